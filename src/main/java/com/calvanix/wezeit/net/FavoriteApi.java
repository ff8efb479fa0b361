package com.calvanix.wezeit.net;

import android.content.Context;

import com.calvanix.wezeit.data.FavoriteLoadCallback;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.interfac.OnSimpleRequestListener;
import com.calvanix.wezeit.network.FavoriteDataRequest;
import com.calvanix.wezeit.tools.CommonUtils;

import java.util.List;

/**
 * Favourites of the other version's screens on the server (ArticleActivity, MepoSlideActivity,
 * MyFavoriteActivity), through network.FavoriteDataRequest.
 */
public class FavoriteApi {

    private final Context context;
    private FavoriteLoadCallback loadCallback;

    public FavoriteApi(Context context) {
        this.context = context;
    }

    /** For loadFavorites: the callback gets each loaded page. */
    public FavoriteApi(Context context, FavoriteLoadCallback loadCallback) {
        this.context = context;
        this.loadCallback = loadCallback;
    }

    /** Loads one page (from 1) of the user's favourite articles and pictures. */
    public void loadFavorites(final int page, String userId) {
        FavoriteDataRequest request = new FavoriteDataRequest(context, new FavoriteDataRequest.IFetchFavorite() {
            @Override
            public void onFetchFavoriteSuccess(List<Pager> dataList) {
                if (loadCallback != null) {
                    loadCallback.onFavoritesLoaded(page, dataList);
                }
            }

            @Override
            public void onFetchFavoriteFailed(String errorMsg) {
                if (loadCallback != null) {
                    loadCallback.onFavoritesFailed(errorMsg);
                }
            }

            @Override
            public void onHasNoData() {
                if (loadCallback != null) {
                    loadCallback.onNoMoreFavorites(page);
                }
            }
        });
        request.fetchFavoriteFromServer(page, userId, "favorite_article");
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
