/*
 * Pages a view pager over a list of MeopDetailFragment objects supplied by the caller, returning
 * the stored instance for each position. The list reference is kept, so its size at each getCount
 * call sets the page count.
 */
package com.calvanix.wezeit.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calvanix.wezeit.fragment.MeopDetailFragment;

import java.util.ArrayList;

public class MepoDetailFragmentAdapter extends FragmentStatePagerAdapter {
	private ArrayList<MeopDetailFragment> fragments;

	public MepoDetailFragmentAdapter(FragmentManager fm, ArrayList<MeopDetailFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}
	
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}


}
