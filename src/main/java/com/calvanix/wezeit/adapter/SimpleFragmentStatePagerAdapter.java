package com.calvanix.wezeit.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * State pager adapter over a caller-owned list of fragments (pages not shown are destroyed and
 * their state kept), for long picture slides.
 */
public class SimpleFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments;

    public SimpleFragmentStatePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is kept as given; the caller adds pages and then calls notifyDataSetChanged.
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
