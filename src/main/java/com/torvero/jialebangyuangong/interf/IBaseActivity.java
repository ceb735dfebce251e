/*
 * Contract for activities: give a layout resource id, set up views and data, and handle left,
 * right and view clicks.
 */
package com.torvero.jialebangyuangong.interf;

import android.support.annotation.LayoutRes;
import android.view.View;

public interface IBaseActivity {
    @LayoutRes
    int initLayoutId();

    void onLeftClick();

    void onRightClick(View view);

    void onViewClick(View view);

    void onStartData();

    void initView();

    void initData();
}
