package com.calvanix.wezeit.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a caller-owned list of fragments; the caller adds to the list and then calls
 * notifyDataSetChanged.
 */
public class SimpleFragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public SimpleFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is kept as given, so pages added by the caller show after notifyDataSetChanged.
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return mFragments == null ? 0 : mFragments.size();
    }
}
