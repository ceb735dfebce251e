/*
 * Shows a screen with a fixed title, a back icon and the activity_news_details layout; it loads no
 * data and its click handler does nothing.
 */
package com.torvero.jialebangyuangong.ui.activity.workers;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.common.BaseActivity;

public class NewsDetailsActivity extends BaseActivity {

    /**
     * Starts the screen with a plain intent that carries no extras, so the screen receives no
     * input.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, NewsDetailsActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void initView() {
        setTitle("消息详情");
        setHeaderLeft(R.mipmap.login_back);
    }

    @Override
    public void initData() {

    }

    @Override
    public int initLayoutId() {
        return R.layout.activity_news_details;
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()){
            default:
                break;
        }
    }

}
