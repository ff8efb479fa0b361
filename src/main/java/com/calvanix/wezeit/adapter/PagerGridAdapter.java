/*
 * Splits one caller-owned article list between a header view and a grid: index 0 goes to the
 * header, and grid position p shows article p + 1. The header is bound in the constructor and
 * again on each notifyDataSetChanged, before the grid redraws. Callers must therefore go through
 * notifyDataSetChanged after changing the list for the header to follow. With an empty list, the
 * header is hidden and the grid has no cells.
 */
package com.calvanix.wezeit.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.Pager;

import java.util.List;

/**
 * Grid of NewFragment: the column's first article is shown large in the header view above the
 * grid, the following ones in the grid cells.
 */
public class PagerGridAdapter extends BasePagerAdapter {

    private final RelativeLayout headerView;

    public PagerGridAdapter(Context context, List<Pager> pagers, RelativeLayout headerView) {
        super(context, pagers);
        this.headerView = headerView;
        bindHeader();
    }

    /** The article shown in the header, or null while the list is empty. */
    public Pager getHeaderPager() {
        return pagers.isEmpty() ? null : pagers.get(0);
    }

    @Override
    public int getCount() {
        // One fewer than the list because the first article sits in the header; max keeps an empty
        // list at 0 rather than -1, and 5 articles give 4 cells.
        return Math.max(0, pagers.size() - 1);
    }

    @Override
    public Object getItem(int position) {
        // Skips the header article: grid position 0 is list index 1.
        return pagers.get(position + 1);
    }

    @Override
    public void notifyDataSetChanged() {
        bindHeader();
        super.notifyDataSetChanged();
    }

    private void bindHeader() {
        // Without a header view, only the grid is bound.
        if (headerView == null) {
            return;
        }
        Pager pager = getHeaderPager();
        TextView title = (TextView) headerView.findViewById(R.id.random_item_title_tv);
        ImageView image = (ImageView) headerView.findViewById(R.id.random_item_img_iv);
        if (pager == null) {
            // INVISIBLE hides the header while keeping its space in the layout.
            headerView.setVisibility(View.INVISIBLE);
            return;
        }
        headerView.setVisibility(View.VISIBLE);
        title.setText(pager.getTitle());
        if (!TextUtils.isEmpty(pager.getThumbnail())) {
            Glide.with(context).load(pager.getThumbnail()).centerCrop().into(image);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_random, parent, false);
        }
        Pager pager = (Pager) getItem(position);
        ((TextView) convertView.findViewById(R.id.random_item_title_tv)).setText(pager.getTitle());
        ((TextView) convertView.findViewById(R.id.random_item_author_tv)).setText(pager.getAuthor());
        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.random_item_img_iv);
        if (!TextUtils.isEmpty(pager.getThumbnail())) {
            Glide.with(context).load(pager.getThumbnail()).centerCrop().into(thumbnail);
        } else {
            thumbnail.setImageDrawable(null);
        }
        return convertView;
    }
}
