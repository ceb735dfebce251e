/*
 * Main screen that hosts two tab fragments in main_flyContainer and switches between them from the
 * footer NavGroup. The fragment pair depends on the stored user_type: 1 gives the service-side
 * home and mine pages, and any other value gives the worker pages. Switching hides the current
 * fragment and adds or shows the target, so a fragment stays alive once added. pager holds the
 * index shown. Back on the first tab needs a second press within two seconds to exit; on another
 * tab it returns to the first.
 */
package com.torvero.jialebangyuangong.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.common.BaseFragment;
import com.torvero.jialebangyuangong.ui.fragment.IsServiceSideMineFragment;
import com.torvero.jialebangyuangong.ui.fragment.ServiceHomeFragment;
import com.torvero.jialebangyuangong.ui.fragment.WorkersHomeFragment;
import com.torvero.jialebangyuangong.ui.fragment.WorkersMineFragment;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;
import com.torvero.jialebangyuangong.view.NavGroup;
import com.torvero.jialebangyuangong.view.NavView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements NavGroup.OnCheckedChangeListener {

    private NavGroup groupFooter;
    private List<BaseFragment> fragments;
    /**
     * Index of the visible fragment; it starts at 0 to match the fragment committed in initData.
     */
    private int pager;
    private int userType = 0;

    @Override
    public int initLayoutId() {
        return R.layout.act_main;
    }

    @Override
    public void initView() {
    }

    @Override
    protected boolean isTranslucentStatus() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideHeader();

        groupFooter = getView(R.id.main_groupFooter);
        groupFooter.setOnCheckedChangeListener(this);
    }

    @Override
    public void initData() {
            userType = myShare.getInt("user_type");
            // The list is built only once, so a later initData keeps the existing fragments even
            // if user_type has changed.
            if (fragments == null) {
                fragments = new ArrayList<>();
                if (userType==1) {
                    fragments.add(new ServiceHomeFragment());//首页
                    fragments.add(new IsServiceSideMineFragment());
                } else {
                    fragments.add(WorkersHomeFragment.newInstance());
                    fragments.add(WorkersMineFragment.newInstance());
                }
            }
        // replace puts the first fragment in directly; the others are added on their first switch.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_flyContainer, fragments.get(0)).commit();
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void onCheckedChanged(NavGroup group, NavView navView, @IdRes int checkedId) {
        // Each footer item's tag must be "0" or "1", the index of a fragment. A non-numeric tag
        // throws NumberFormatException, and any other number is outside the two-item list. Items
        // without a tag are ignored.
        if (navView.getTag() != null)
            changePager(Integer.parseInt(navView.getTag().toString()));
    }

    /**
     * 切换Fragment
     *
     * @param index
     */
    private void changePager(int index) {
        // Selecting the tab that is already visible does nothing.
        if (index == pager) return;
        Fragment lastFragment = fragments.get(pager);
        Fragment currentFragment = fragments.get(index);
        pager = index;
        switchFragment(lastFragment, currentFragment);
    }

    /**
     * A fragment not yet added is added beside the hidden one. One already added is shown and gets
     * onStartData, so the first visit to a fragment does not call onStartData here. A fragment
     * that is not a BaseFragment makes the cast fail, and that is only logged.
     */
    public void switchFragment(Fragment from, Fragment to) {
        if (from == null || to == null)
            return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        if (!to.isAdded()) {
            transaction.hide(from).add(R.id.main_flyContainer, to).commit();
        } else {
            transaction.hide(from).show(to).commit();
            try {
                ((BaseFragment) to).onStartData();
            } catch (Exception e) {
                MyLog.e("Fragment not extends BaseFragment!");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On any other tab, Back selects the first footer item instead of leaving.
        if (pager == 0)
            exit();
        else
            groupFooter.setCheckedChildByPosition(0);
    }

    private boolean isExit;

    /**
     * Any message clears isExit, which closes the two-second window for a second Back press.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * The first press shows a toast and schedules the reset 2000 ms later. A second press before
     * then calls the application's clear().
     */
    public void exit() {
        if (!isExit) {
            isExit = true;
            MyToast.show(context, "再按一次退出程序");
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            getApp().clear();
        }
    }

    @Override
    protected void onDestroy() {
        MyLog.e(getClass(), "主页挂掉");
        super.onDestroy();
    }
}
