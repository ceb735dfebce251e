/*
 * Hosts the worker's four order tabs, each backed by a ServiceAllFragment that is swapped into
 * main_flyContainer when its tab is selected. initView attaches the tab listener before initData
 * adds the tabs, so selecting the first tab already shows its list. The tab can then change in two
 * ways: through an Order2Event on RxBus while this fragment is visible, and through a one-time
 * w_status value left in the app's value store, which initData reads and then removes.
 */
package com.torvero.jialebangyuangong.ui.fragment;

import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.adapter.MyPagerAdapter;
import com.torvero.jialebangyuangong.bean.Order2Event;
import com.torvero.jialebangyuangong.common.BaseFragment;
import com.torvero.jialebangyuangong.retrofit.RxBus;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyShare;

import java.lang.reflect.Field;
import java.util.ArrayList;

import rx.Subscription;

public class WorkersHomeFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {
    public static WorkersHomeFragment newInstance() {
        return new WorkersHomeFragment();
    }

    MyPagerAdapter mMyPagerAdapter;
    FrameLayout main_flyContainer;

    private ArrayList<String> titles;
    /**
     * Child list fragments, one per title in the same order, built once and reused on later
     * initData calls so the same instances are swapped back in.
     */
    private ArrayList<BaseFragment> fragments;
    private TabLayout tabLayout;
    public Subscription rxSubscription;

    @Override
    public void initView() {
        tabLayout = getView(R.id.tablayout);
        tabLayout.addOnTabSelectedListener(this);
        main_flyContainer = getView(R.id.main_flyContainer);
    }

    @Override
    public int initLayoutId() {
        return R.layout.frg_home;
    }


    @Override
    public void initData() {
        setTitle("家乐帮");
        titles = new ArrayList<>();
        titles.add("抢单");
        titles.add("待服务");
        titles.add("服务中");
        titles.add("已完成");


        // Tab position i holds the fragment for page i - 1: i runs from -1 up to titles.size() -
        // 2, giving pages -1, 0, 1 and 2.
        if (fragments == null) {
            fragments = new ArrayList<BaseFragment>();
            for (int i = -1; i < titles.size() - 1; i++) {
                fragments.add(ServiceAllFragment.newInstance(i));
            }
        }
        // Adding the first tab as selected fires onTabSelected, which places its fragment in the
        // container.
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)), true);// 默认选中第一个
        for (int i = 1; i < titles.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles.get(i)));
        }

        setIndicator(tabLayout, 15, 15);

        // On an Order2Event, w_status 0, 1 and 2 select tabs 1, 2 and 3, and any other value
        // selects tab 0. Events are handled only while this fragment is visible. A subscription
        // from an earlier initData ends first.
        if (rxSubscription != null) rxSubscription.unsubscribe();
        rxSubscription = RxBus.getDefault()
                .toObservable(Order2Event.class)
                .subscribe(s -> {

                    MyLog.d("ServiceHomeFragment ------------1");
                    if (isVisible()) {
                        MyLog.d("ServiceHomeFragment ------------2");
                        int w_status = s.getW_status();
                        if (w_status == 0) {
                            tabLayout.getTabAt(1).select();
                        } else if (w_status == 1) {
                            tabLayout.getTabAt(2).select();
                        } else if (w_status == 2) {
                            tabLayout.getTabAt(3).select();
                        } else{
                            tabLayout.getTabAt(0).select();
                        }

                    }
                }, error -> {

                });
        // Applies a status handed over through the app value store: 100 and any unlisted value
        // select tab 0, while 0, 1 and 2 select tabs 1, 2 and 3. For example, 1 selects tab 2,
        // whose fragment has page 1 and so requests state "1".
        if (getApp().getValue("w_status") != null) {
            // The stored value is cast straight to int, so it must have been put as an Integer.
            int w_status = (int) getApp().getValue("w_status");
            if (w_status == 100) {
                tabLayout.getTabAt(0).select();
            } else if (w_status == 0) {
                tabLayout.getTabAt(1).select();
            } else if (w_status == 1) {
                tabLayout.getTabAt(2).select();
            } else if (w_status == 2) {
                tabLayout.getTabAt(3).select();
            } else{
                tabLayout.getTabAt(0).select();
            }
            // Removing the value makes the handover apply once, so a later initData keeps the tab
            // that addTab selected.
            getApp().removeValue("w_status");
        }
    }

    @Override
    public void onViewClick(View view) {

    }


    @Override
    public void onResume() {
        super.onResume();
        // Drops the stored service_ing key on each resume, if it exists.
        if (MyShare.get(getActivity()).contains("service_ing")) {
            MyShare.get(getActivity()).remove("service_ing");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the bus subscription only if it is still active, so the tab handler no longer runs
        // after the fragment is destroyed.
        if (rxSubscription != null && !rxSubscription.isUnsubscribed())
            rxSubscription.unsubscribe();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab position indexes straight into fragments, so fragments must hold one entry for
        // each tab.
        Fragment fragment = fragments.get(tab.getPosition());
        replaceFragment(fragment);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    private void replaceFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the swap run even after the activity has saved its state,
        // where commit would throw, at the cost that the change can be lost on restore.
        getChildFragmentManager().beginTransaction().replace(R.id.main_flyContainer, fragment).commitAllowingStateLoss();
    }

    /**
     * Reads TabLayout's private mTabStrip field by reflection to reach the LinearLayout holding
     * the tab views, then gives every tab an equal share of the width (width 0, weight 1) with the
     * given side margins and no padding.
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayoutClass = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout ll_tab = null;
        try {
            ll_tab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts dp to pixels with the system display metrics and truncates; at a density of
        // 2.0, 15 dp gives 30 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < ll_tab.getChildCount(); i++) {
            View child = ll_tab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

}
