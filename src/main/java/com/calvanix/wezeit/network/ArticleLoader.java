package com.calvanix.wezeit.network;

import android.content.Context;
import android.widget.BaseAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.interfac.OnHomePageDataRequestListener;
import com.calvanix.wezeit.manager.CacheManager;
import com.calvanix.wezeit.utils.AppUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Articles of the column pages of HomeActivity (NewFragment, NormalFragment, ZooFragment) and
 * single articles by id (ArticleActivity), through HomeDataRequest and the article/detail API.
 * Each category keeps one list, filled from the cache first, that its grid adapter shows.
 */
public class ArticleLoader extends BaseDataRequest {

    public static final int MODE_FIRST = 100;
    public static final int MODE_REFRESH = 101;
    public static final int MODE_NEXT = 102;

    private final Context context;
    private final HashMap<String, ArrayList<Pager>> lists = new HashMap<String, ArrayList<Pager>>();
    private LoadCallback callback;
    private int nowPager = 1;

    public ArticleLoader(Context context) {
        this.context = context;
    }

    public void setLoadCallBack(LoadCallback callback) {
        this.callback = callback;
    }

    public void setNowPager(int page) {
        nowPager = page;
    }

    public int getNowPager() {
        return nowPager;
    }

    /** The list shown for this category; filled from the last cached page the first time. */
    public ArrayList<Pager> getPagerList(String category) {
        ArrayList<Pager> list = lists.get(category);
        if (list == null) {
            list = new ArrayList<Pager>();
            ArrayList<Pager> cached = CacheManager.getLastPagerCacheData(context, category);
            if (cached != null) {
                list.addAll(cached);
            }
            lists.put(category, list);
        }
        return list;
    }

    /**
     * Loads page 1 (modes 100 and 101, which replace the list) or the next page (102, appended)
     * and refreshes the adapter.
     */
    public void requestData(final String category, final BaseAdapter adapter, final int mode) {
        final ArrayList<Pager> list = getPagerList(category);
        final int page = mode == MODE_NEXT ? nowPager + 1 : 1;
        HomeDataRequest request = new HomeDataRequest(context, category);
        request.setHomePageDataRequestListener(new OnHomePageDataRequestListener() {
            @Override
            public void onLoadDataSuccess(ArrayList<Pager> pagers) {
                if (mode != MODE_NEXT) {
                    list.clear();
                }
                list.addAll(pagers);
                nowPager = page;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (callback != null) {
                    callback.onLoadSuccess(pagers, mode);
                }
            }

            @Override
            public void onLoadTopDataSuccess(ArrayList<Pager> pagers) {
            }

            @Override
            public void onHasNoTopData() {
            }

            @Override
            public void onLoadDataFailded(String msg) {
                if (callback != null) {
                    callback.onLoadFailed(msg, mode);
                }
            }

            @Override
            public void onHasNoData() {
                if (callback != null) {
                    callback.onNoData(mode);
                }
            }
        });
        String[] idTime = AppUtils.getLastDataIdAndTime(list, page);
        request.getCategoryDate(category, page, idTime);
    }

    /** Looks one article up by id; the callback gets a one-item list. */
    public void loadArticle(int articleId, final LoadCallback loadCallback) {
        String url = WezeitAPI.getPagerByIdUrl(String.valueOf(articleId));
        request(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                ArrayList<Pager> pagers = AppUtils.convertStr2PagerListData(
                        json.optJSONArray("datas") != null ? json.optJSONArray("datas").toString()
                                : "[" + json.optJSONObject("datas") + "]");
                if (loadCallback == null) {
                    return;
                }
                if (pagers == null || pagers.isEmpty()) {
                    loadCallback.onNoData(MODE_FIRST);
                } else {
                    loadCallback.onLoadSuccess(pagers, MODE_FIRST);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadCallback != null) {
                    loadCallback.onLoadFailed(String.valueOf(error), MODE_FIRST);
                }
            }
        }));
    }
}
