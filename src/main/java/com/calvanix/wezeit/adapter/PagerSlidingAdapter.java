/*
 * Pages a view pager over caller-supplied fragments, taking the page count and each tab title from
 * a parallel list of ColumnInfo. The two lists are matched by position, so fragments needs at
 * least as many entries as columns, or getItem throws IndexOutOfBoundsException.
 */
package com.calvanix.wezeit.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calvanix.wezeit.entity.ColumnInfo;
import com.calvanix.wezeit.fragment.BaseFragment;

import java.util.ArrayList;

public class PagerSlidingAdapter extends FragmentStatePagerAdapter {
	private ArrayList<BaseFragment> fragments;
	private ArrayList<ColumnInfo> columns;

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	public PagerSlidingAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments, ArrayList<ColumnInfo> columns) {
		super(fm);
		this.fragments = fragments;
		this.columns = columns;
	}

	@Override
	public int getCount() {
		return columns.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return columns.get(position).getName();
	}

}
