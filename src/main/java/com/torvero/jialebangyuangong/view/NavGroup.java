/*
 * A LinearLayout whose children each report a tap to one listener, passing the tapped child and
 * its view id.
 */
package com.torvero.jialebangyuangong.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 底部导航栏: a LinearLayout of NavView children. Tapping a child tells the listener; the
 * listener itself ignores the tab already shown.
 */
public class NavGroup extends LinearLayout implements View.OnClickListener {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(NavGroup group, NavView navView, @IdRes int checkedId);
    }

    private OnCheckedChangeListener listener;

    public NavGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Listeners are set once inflation ends, so only children present then report taps; each
        // one must be a NavView for the cast in onClick.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        listener.onCheckedChanged(this, (NavView) v, v.getId());
    }

    /**
     * 选中第position个NavView(从0开始),并通知监听
     */
    public void setCheckedChildByPosition(int position) {
        // Goes through onClick, so the listener runs just as for a tap and must already be set;
        // position 0 is the first child.
        onClick(getChildAt(position));
    }
}
