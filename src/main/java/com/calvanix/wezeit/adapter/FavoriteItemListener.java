package com.calvanix.wezeit.adapter;

/**
 * Delete button of a row of FavoriteListAdapter (MyFavoriteActivity).
 */
public interface FavoriteItemListener {

    /**
     * The position is the row's index in the adapter's list at the time it was bound.
     */
    void onDeleteFavorite(int position);
}
