/*
 * Screen whose only behaviour is returning the act_area layout id from initLayoutId; the view,
 * data and click hooks it overrides have empty bodies.
 */
package com.torvero.jialebangyuangong.ui.area;

import android.view.View;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.common.BaseActivity;

public class AreaActivity extends BaseActivity {
    @Override
    public int initLayoutId() {
        return R.layout.act_area;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onViewClick(View view) {

    }
}
