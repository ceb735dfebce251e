/*
 * Shows balance records in two tabs, income and withdrawals. Each tab is a BalanceDetailsFragment
 * inside a ViewPager, and a SlidingTabLayout is linked to that pager. initData uses the views
 * found in initView, so it must run after initView.
 */
package com.torvero.jialebangyuangong.ui.activity.workers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.adapter.MyPagerAdapter;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.common.BaseFragment;
import com.torvero.jialebangyuangong.ui.fragment.BalanceDetailsFragment;

import java.util.ArrayList;
import java.util.List;

/****
 *
 * 类功能说明：余额详情
 */
public class BalanceDetailsActivity extends BaseActivity {

    MyPagerAdapter mMyPagerAdapter;
    private ViewPager viewpager;
    private SlidingTabLayout mCommonTabLayout;
    /**
     * titles and mFragments are matched by index, so title i labels fragment i.
     */
    private List<String> titles = new ArrayList<String>();
    private ArrayList<BaseFragment> mFragments = new ArrayList<BaseFragment>();

    public static void start(Context context) {
        Intent starter = new Intent(context, BalanceDetailsActivity.class);
        context.startActivity(starter);
    }

    @Override
    public int initLayoutId() {
        return R.layout.activity_balance_details;
    }

    @Override
    public void initView() {
        setTitle("明细");
        setHeaderLeft(R.mipmap.login_back);
        mCommonTabLayout = getView(R.id.tablayout);
        viewpager = getView(R.id.main_flyContainer);
    }

    @Override
    public void initData() {
        titles.add("收入明细");
        titles.add("提现明细");

        // The arguments run opposite to the titles: the income tab gets 2 and the withdrawal tab
        // gets 1.
        mFragments.add(BalanceDetailsFragment.newInstance(2));
        mFragments.add(BalanceDetailsFragment.newInstance(1));



        mMyPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragments, titles);
        viewpager.setAdapter(mMyPagerAdapter);

        // This call comes after setAdapter because the tab layout builds its tabs from the pager's
        // adapter.
        mCommonTabLayout.setViewPager(viewpager);
    }

    @Override
    public void onViewClick(View view) {

    }
}
