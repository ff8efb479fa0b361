package com.calvanix.wezeit.data;

/**
 * Told MyFavoriteActivity's removal of one favourite was done on the server, or failed.
 */
public interface FavoriteCallbackResultListener {

    /**
     * articleId is the favourite the server removed.
     */
    void onFavoriteRemoved(int articleId);

    /**
     * articleId is the favourite whose removal failed.
     */
    void onFavoriteRemoveFailed(int articleId, String msg);
}
