/*
 * Lists favourites from a caller-owned list, inflating item_favorite_list rows and binding title
 * and author on each getView call. The delete button's listener is replaced on every bind, so it
 * carries the row's current position, which the listener uses to find the item to remove.
 */
package com.calvanix.wezeit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.Pager;

import java.util.List;

/**
 * Rows of MyFavoriteActivity: each favourite's title and author, and a delete button that goes
 * to the listener with the row's position.
 */
public class FavoriteListAdapter extends BaseAdapter {

    private final List<Pager> pagers;
    private final FavoriteItemListener listener;
    private final LayoutInflater inflater;

    public FavoriteListAdapter(Context context, List<Pager> pagers, FavoriteItemListener listener) {
        this.pagers = pagers;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return pagers.size();
    }

    @Override
    public Pager getItem(int position) {
        return pagers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a row is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_favorite_list, parent, false);
        }
        Pager pager = pagers.get(position);
        ((TextView) convertView.findViewById(R.id.favorite_item_title)).setText(pager.getTitle());
        ((TextView) convertView.findViewById(R.id.favorite_item_author)).setText(pager.getAuthor());
        // A new click listener on each bind keeps recycled rows from reporting an earlier
        // position.
        convertView.findViewById(R.id.favorite_item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the delete tap does nothing.
                if (listener != null) {
                    listener.onDeleteFavorite(position);
                }
            }
        });
        return convertView;
    }
}
