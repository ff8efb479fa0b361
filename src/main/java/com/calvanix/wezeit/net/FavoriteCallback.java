package com.calvanix.wezeit.net;

/**
 * Answer of FavoriteApi.addFavorite: the server stored the favourite, or it failed.
 */
public interface FavoriteCallback {

    void onFavoriteSuccess();

    void onFavoriteFailed(String msg);
}
