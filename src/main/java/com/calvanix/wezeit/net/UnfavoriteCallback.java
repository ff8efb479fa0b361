package com.calvanix.wezeit.net;

/**
 * Answer of FavoriteApi.removeFavorite: the server dropped the favourite, or it failed.
 */
public interface UnfavoriteCallback {

    void onUnfavoriteSuccess();

    void onUnfavoriteFailed(String msg);
}
