package com.calvanix.wezeit.net;

import android.content.Context;

import com.calvanix.wezeit.interfac.OnSimpleRequestListener;
import com.calvanix.wezeit.network.FavoriteDataRequest;
import com.calvanix.wezeit.tools.CommonUtils;

/**
 * Favourites of the other version's screens on the server (ArticleActivity, MepoSlideActivity,
 * MyFavoriteActivity), through network.FavoriteDataRequest.
 */
public class FavoriteApi {

    private final Context context;

    public FavoriteApi(Context context) {
        this.context = context;
    }

    /** Adds the article (or picture) to the user's favourites; the callback may be null. */
    public void addFavorite(int articleId, String userId, final FavoriteCallback callback) {
        FavoriteDataRequest request = new FavoriteDataRequest(context);
        request.setOnSimpleRequestListener(new OnSimpleRequestListener() {
            @Override
            public void onSimpleRequestSuccess() {
                if (callback != null) {
                    callback.onFavoriteSuccess();
                }
            }

            @Override
            public void onSimpleRequestFailed(String msg) {
                if (callback != null) {
                    callback.onFavoriteFailed(msg);
                }
            }
        });
        request.addFavorite2Server(String.valueOf(articleId), userId, null);
    }

    /** Removes the article (or picture) from the user's favourites; the callback may be null. */
    public void removeFavorite(int articleId, String userId, final UnfavoriteCallback callback) {
        FavoriteDataRequest request = new FavoriteDataRequest(context);
        request.setOnSimpleRequestListener(new OnSimpleRequestListener() {
            @Override
            public void onSimpleRequestSuccess() {
                if (callback != null) {
                    callback.onUnfavoriteSuccess();
                }
            }

            @Override
            public void onSimpleRequestFailed(String msg) {
                if (callback != null) {
                    callback.onUnfavoriteFailed(msg);
                }
            }
        });
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        request.removeFavoriteFromServer(articleId, userId, null, time, CommonUtils.getDeviceId(context));
    }
}
