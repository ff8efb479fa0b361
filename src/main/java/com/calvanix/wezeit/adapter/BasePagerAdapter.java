package com.calvanix.wezeit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.calvanix.wezeit.entity.Pager;

import java.util.List;

/**
 * Base of the article adapters of the home column pages: holds the column's article list, which
 * the loader fills in place.
 */
public abstract class BasePagerAdapter extends BaseAdapter {

    protected final Context context;
    /**
     * The loader fills this list in place; changes show only after notifyDataSetChanged.
     */
    protected final List<Pager> pagers;
    protected final LayoutInflater inflater;

    public BasePagerAdapter(Context context, List<Pager> pagers) {
        this.context = context;
        this.pagers = pagers;
        this.inflater = LayoutInflater.from(context);
    }

    /** The whole article list of the column. */
    public List<Pager> getData() {
        return pagers;
    }

    @Override
    public int getCount() {
        // An empty list gives zero rows.
        return pagers.size();
    }

    @Override
    public Object getItem(int position) {
        return pagers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever articles are inserted or removed.
        return position;
    }
}
