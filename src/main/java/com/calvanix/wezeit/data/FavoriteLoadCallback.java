package com.calvanix.wezeit.data;

import com.calvanix.wezeit.entity.Pager;

import java.util.List;

/**
 * Answer of FavoriteApi.loadFavorites (MyFavoriteActivity): one page of the user's favourites, an
 * empty page, or a failure.
 */
public interface FavoriteLoadCallback {

    /**
     * page is the page number that was requested.
     */
    void onFavoritesLoaded(int page, List<Pager> pagers);

    /**
     * page is the requested page that came back empty.
     */
    void onNoMoreFavorites(int page);

    void onFavoritesFailed(String msg);
}
