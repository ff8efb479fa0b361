package com.calvanix.wezeit.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calvanix.wezeit.entity.MyImage;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.util.MepoUtil;
import com.calvanix.wezeit.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picture posts ("mepo") of one user (mepo/mine, mepo/delete) and of one tag (mepo/by_tag), as
 * MyImage lists for the picture grids; the results go to the ImageDataListener.
 */
public class MyImageService extends BaseDataRequest {

    private final Context context;
    private ImageDataListener listener;
    private String userId;
    private int page = 1;
    private final HashMap<String, ArrayList<MyImage>> cache = new HashMap<String, ArrayList<MyImage>>();

    public MyImageService(Context context) {
        this.context = context;
    }

    public MyImageService(Context context, ImageDataListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public MyImageService(Context context, ImageDataListener listener, String userId) {
        this(context, listener);
        this.userId = userId;
    }

    public void setUploadCallback(ImageDataListener listener) {
        this.listener = listener;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void resetPage() {
        page = 1;
    }

    /** The list kept for a category; the grid adapter shows it and later pages are added to it. */
    public ArrayList<MyImage> getCachedImages(String category) {
        ArrayList<MyImage> list = cache.get(category);
        if (list == null) {
            list = new ArrayList<MyImage>();
            cache.put(category, list);
        }
        return list;
    }

    public void loadMyImages(int page) {
        this.page = page;
        load(WezeitAPI.getFetchMyMepoUrl(userId, page, "mepo"), page);
    }

    /** A page of the picture posts of a column (mepo/list), for MepoFragment. */
    public void loadCategoryImages(String category, int page) {
        this.page = page;
        load(WezeitAPI.getCategoryMepoDataUrl(category, page, null, null), page);
    }

    public void loadTagImages(String tag, int page) {
        this.page = page;
        load(WezeitAPI.getMepoDataByTagUrl(tag, page), page);
    }

    /** Deletes one of the user's pictures on the server; the caller removes it from its list. */
    public void deleteImage(int id) {
        request(new JsonObjectRequest(Request.Method.GET,
                WezeitAPI.getDeleteMyMepoUrl(userId, String.valueOf(id)), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            listener.onImagesFailed(String.valueOf(error));
                        }
                    }
                }));
    }

    private void load(String url, final int page) {
        request(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                JSONArray datas = json.optJSONArray("datas");
                ArrayList<Pager> pagers = datas == null ? null
                        : AppUtils.convertStr2PagerListData(datas.toString());
                ArrayList<MyImage> images = MepoUtil.toMyImages(pagers);
                if (listener != null) {
                    listener.onImagesLoaded(images, page);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onImagesFailed(String.valueOf(error));
                }
            }
        }));
    }
}
