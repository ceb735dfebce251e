package com.torvero.jialebangyuangong.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 底部导航栏: a LinearLayout of NavView children that behaves like a radio group. Tapping a
 * child checks it, unchecks the others and tells the listener.
 */
public class NavGroup extends LinearLayout implements View.OnClickListener {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(NavGroup group, NavView navView, @IdRes int checkedId);
    }

    private OnCheckedChangeListener listener;

    public NavGroup(Context context) {
        super(context);
    }

    public NavGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof NavView) {
            child.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        check((NavView) v);
    }

    /**
     * 选中第position个NavView(从0开始),并通知监听
     */
    public void setCheckedChildByPosition(int position) {
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof NavView) {
                if (index == position) {
                    check((NavView) child);
                    return;
                }
                index++;
            }
        }
    }

    private void check(NavView navView) {
        if (navView.isChecked()) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof NavView) {
                ((NavView) child).setChecked(child == navView);
            }
        }
        if (listener != null) {
            listener.onCheckedChanged(this, navView, navView.getId());
        }
    }
}
