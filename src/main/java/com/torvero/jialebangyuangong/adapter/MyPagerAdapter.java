/*
 * Serves pages to a FragmentPagerAdapter from two parallel lists. getItem and getCount read the
 * fragment list, and getPageTitle reads the title list at the same index.
 */
package com.torvero.jialebangyuangong.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torvero.jialebangyuangong.common.BaseFragment;

import java.util.List;

/**
 * Pages of fragments with their tab titles; fragment i is titled titles[i].
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;
    /**
     * Needs at least as many entries as fragments, or getPageTitle throws
     * IndexOutOfBoundsException for the last pages.
     */
    private List<String> titles;

    public MyPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> titles) {
        super(fm);
        // Both lists are kept by reference, so later changes to the caller's lists reach the
        // adapter.
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
