// Stand-in for Android-PickerView's OptionsPickerView (not served in this package): a dialog with a wheel of the given options; confirm hands the chosen index to the listener.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Builder mBuilder;
    private List<?> mOptions;
    private NumberPicker mPicker;
    private AlertDialog mDialog;

    private OptionsPickerView(Builder builder) {
        mBuilder = builder;
    }

    public void setPicker(List<?> options) {
        mOptions = options;
        if (mPicker != null) {
            fillPicker();
        }
    }

    /** The dialog is made once, so a picker shown again opens at the last choice. */
    public void show() {
        if (mDialog == null) {
            mPicker = new NumberPicker(mBuilder.context);
            mPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            fillPicker();
            if (Build.VERSION.SDK_INT >= 29) {
                mPicker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        mBuilder.contentTextSize, mBuilder.context.getResources().getDisplayMetrics()));
                mPicker.setTextColor(mBuilder.textColorCenter);
            }
            mDialog = new AlertDialog.Builder(mBuilder.context)
                    .setView(mPicker)
                    .setNegativeButton(mBuilder.cancelText, null)
                    .setPositiveButton(mBuilder.submitText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mBuilder.listener.onOptionsSelect(mPicker.getValue(), 0, 0, mPicker);
                        }
                    })
                    .create();
        }
        mDialog.show();
        Button submit = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        submit.setTextColor(mBuilder.submitColor);
        Button cancel = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancel.setTextColor(mBuilder.cancelColor);
    }

    private void fillPicker() {
        String[] labels = new String[mOptions.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(mOptions.get(i));
        }
        // Displayed values must be cleared before the range shrinks, or NumberPicker rejects them.
        mPicker.setDisplayedValues(null);
        mPicker.setMinValue(0);
        mPicker.setMaxValue(Math.max(labels.length - 1, 0));
        mPicker.setDisplayedValues(labels.length > 0 ? labels : null);
        mPicker.setWrapSelectorWheel(mBuilder.cyclic1);
    }

    public static class Builder {

        private final Context context;
        private final OnOptionsSelectListener listener;
        private String cancelText = "取消";
        private String submitText = "确定";
        private int cancelColor = 0xFF057DFF;
        private int submitColor = 0xFF057DFF;
        private int contentTextSize = 18;
        private int textColorCenter = 0xFF2A2A2A;
        private boolean cyclic1;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setContentTextSize(int sp) {
            contentTextSize = sp;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        /** NumberPicker draws all rows in one colour; the centre colour is used. */
        public Builder setTextColorOut(int color) {
            return this;
        }

        /** NumberPicker has no public divider colour. */
        public Builder setDividerColor(int color) {
            return this;
        }

        /** The callers set no title text, so the dialog shows no title. */
        public Builder setTitleColor(int color) {
            return this;
        }

        /** The callers set no title text, so the dialog shows no title. */
        public Builder setTitleSize(int sp) {
            return this;
        }

        /** Only the first wheel exists here. */
        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            this.cyclic1 = cyclic1;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
