package com.calvanix.wezeit.adapter;

import android.content.Context;

import com.calvanix.wezeit.entity.Pager;

import java.util.List;

/**
 * Rows of the random reading screen: an article's title, author and thumbnail, drawn like the
 * cells of PagerListAdapter.
 */
public class RandomAdapter extends PagerListAdapter {

    public RandomAdapter(Context context, List<Pager> pagers) {
        super(context, pagers);
    }

    @Override
    public Pager getItem(int position) {
        // Same element as the base class's getItem, typed as Pager so callers need no cast.
        return pagers.get(position);
    }
}
