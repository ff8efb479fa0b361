/*
 * Binds a caller-owned article list to item_random cells, one per article at the same index. Each
 * cell's views are looked up once and kept in a ViewHolder in the view's tag, so recycled cells
 * only rebind text and thumbnail.
 */
package com.calvanix.wezeit.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.Pager;

import java.util.List;

/**
 * Cells of the column pages NormalFragment and ZooFragment (and, through RandomAdapter, rows of
 * the random reading screen): each article's title, author and thumbnail.
 */
public class PagerListAdapter extends BasePagerAdapter {

    public PagerListAdapter(Context context, List<Pager> pagers) {
        super(context, pagers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_random, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.random_item_title_tv);
            holder.author = (TextView) convertView.findViewById(R.id.random_item_author_tv);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.random_item_img_iv);
            // Recycled views are cast back to this holder below, so every convertView must carry
            // one in its tag.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Pager pager = pagers.get(position);
        holder.title.setText(pager.getTitle());
        holder.author.setText(pager.getAuthor());
        // An empty thumbnail clears the image, so a recycled cell does not show the previous
        // article's picture.
        if (!TextUtils.isEmpty(pager.getThumbnail())) {
            Glide.with(context).load(pager.getThumbnail()).centerCrop().into(holder.thumbnail);
        } else {
            holder.thumbnail.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Per-cell cache of the three child views found at inflation.
     */
    static class ViewHolder {
        TextView title;
        TextView author;
        ImageView thumbnail;
    }
}
