/*
 * Shows a bottom action sheet built entirely in code: a rounded white box with one centred row per
 * string of an array resource, and below it a separate "取消" row in its own rounded box. The
 * setters only store values in fields. The first show() reads those fields, builds the Dialog once
 * and keeps it, so later calls to show() reuse it. Tapping an item closes the sheet and passes
 * that item's array index to the listener. Tapping cancel only closes it.
 */
package com.torvero.jialebangyuangong.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ArrayRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部操作菜单: a sheet at the bottom of the screen with one row per item of a string array and
 * a separate "取消" row. Tapping an item closes the sheet and reports its index (0 = first).
 * The views are built in code, so no layout resource is needed.
 */
public class UIActionSheetView {

    /**
     * which is the position in the array given to setItems, counted from 0.
     */
    public interface OnSheetItemListener {
        void onClick(int which);
    }

    private final Context context;
    /**
     * Created on the first show() and then kept, so setter calls made after that first show() do
     * not change the sheet.
     */
    private Dialog dialog;
    /**
     * Must be set through setItems before show(), because build() reads items.length.
     */
    private String[] items;
    private OnSheetItemListener listener;

    private float dimAmount = 0.5f;
    private float alpha = 1f;
    private int itemsTextColor = Color.BLACK;
    private int itemsTextUnit = TypedValue.COMPLEX_UNIT_SP;
    private float itemsTextSize = 18;
    /**
     * In dp, converted when the rows are laid out; the cancel row uses the same height.
     */
    private int itemsHeight = 50;
    private int cancelTextUnit = TypedValue.COMPLEX_UNIT_SP;
    private float cancelTextSize = 18;
    private int cancelColor = Color.BLACK;

    /**
     * @param type sheet type; every caller passes 1, the bottom sheet, which is the only type
     */
    public UIActionSheetView(Context context, int type) {
        this.context = context;
    }

    public void setItems(@ArrayRes int arrayRes, OnSheetItemListener listener) {
        // The strings are resolved here, once, not when the sheet is built.
        this.items = context.getResources().getStringArray(arrayRes);
        this.listener = listener;
    }

    /**
     * Colour of the title row. No caller sets a title, so there is no title row.
     */
    public void setTitleColor(int color) {
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setItemsTextColor(int color) {
        this.itemsTextColor = color;
    }

    public void setItemsTextSize(int unit, float size) {
        this.itemsTextUnit = unit;
        this.itemsTextSize = size;
    }

    /**
     * @param height row height in dp
     */
    public void setItemsHeight(int height) {
        this.itemsHeight = height;
    }

    public void setCancelMessageTextSize(int unit, float size) {
        this.cancelTextUnit = unit;
        this.cancelTextSize = size;
    }

    public void setCancelColor(int color) {
        this.cancelColor = color;
    }

    public void show() {
        // Builds the dialog on the first call only; later calls reopen the same views.
        if (dialog == null) {
            build();
        }
        dialog.show();
    }

    private void build() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The same 8 dp serves as the padding around the sheet and as the gap above the cancel
        // row.
        int margin = dp(8);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(margin, margin, margin, margin);
        // Applies to the whole sheet, both boxes included.
        root.setAlpha(alpha);

        LinearLayout itemBox = new LinearLayout(context);
        itemBox.setOrientation(LinearLayout.VERTICAL);
        itemBox.setBackground(roundBackground());
        for (int i = 0; i < items.length; i++) {
            // Dividers go only between rows, so 3 items give 2 lines.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#DDDDDD"));
                // The divider height is 1 raw pixel, not dp.
                itemBox.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            // The lambda needs a final copy of the loop index to report the right item.
            final int which = i;
            TextView item = row(items[i], itemsTextColor, itemsTextUnit, itemsTextSize);
            item.setOnClickListener(v -> {
                // The dialog is dismissed before the listener runs, so the listener may open
                // another screen or dialog.
                dialog.dismiss();
                listener.onClick(which);
            });
            itemBox.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(itemsHeight)));
        }
        root.addView(itemBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = row("取消", cancelColor, cancelTextUnit, cancelTextSize);
        cancel.setBackground(roundBackground());
        // Cancel dismisses without calling the listener.
        cancel.setOnClickListener(v -> dialog.dismiss());
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(itemsHeight));
        cancelParams.topMargin = margin;
        root.addView(cancel, cancelParams);

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // A transparent window background lets the root's padding show as space around the white
        // rounded boxes.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // dimAmount only has an effect together with FLAG_DIM_BEHIND, which is added below.
        lp.dimAmount = dimAmount;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private TextView row(String text, int color, int unit, float size) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(unit, size);
        return tv;
    }

    private GradientDrawable roundBackground() {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(10));
        return bg;
    }

    private int dp(float value) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 8 dp at density 1.33 gives
        // 10.64, plus 0.5 is 11.14, so 11 px.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
