/*
 * Issues two Volley GET requests through the inherited request method and turns the JSON replies
 * into callbacks. fetchAdConfigData parses the reply into ServerAdData with Gson and reports a
 * parse failure, no ad (null id) or success to the IAdDataRequest given at construction; a network
 * error is also reported and clears the stored ad config via SettingManager.
 * requestNewsLoadingImage parses a NetData wrapper and passes its Android image to an
 * OnDataRequestListener. Every callback is skipped when its listener is null.
 */
package com.calvanix.wezeit.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvanix.wezeit.entity.AdImageUrl;
import com.calvanix.wezeit.entity.NetData;
import com.calvanix.wezeit.entity.NewsLoadingImage;
import com.calvanix.wezeit.entity.ServerAdData;
import com.calvanix.wezeit.interfac.OnDataRequestListener;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.utils.DebugUtils;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class AdDataRequest extends BaseDataRequest {

    private Context mContext;

    /**
     * Null when built with the single-argument constructor, so ad config results are then only
     * logged.
     */
    private IAdDataRequest mRequestCallback;

    public interface IAdDataRequest {
        public void onLoadDataSuccess(ServerAdData wezeitAdData);

        public void onLoadDataError(String error);

        public void onHasNoAd();
    }

    public AdDataRequest(Context context, IAdDataRequest requestCallback) {
        super();
        this.mContext = context;
        mRequestCallback = requestCallback;
    }

    public AdDataRequest(Context context) {
        super();
        this.mContext = context;
    }

    private Response.Listener<JSONObject> mRequestRespListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            // A null reply triggers no callback at all.
            if (response != null) {

                DebugUtils.d("download2 ad result json: " + response.toString());
                ServerAdData serverAdData = null;

                Type type = new TypeToken<ServerAdData>() {
                }.getType();
                try {
                    Gson gson = new Gson();
                    serverAdData = gson.fromJson(response.toString(), type);

                } catch (Exception e) {

                    e.printStackTrace();
                }


                DebugUtils.d("download2 mRequestRespListener data == null: " + (serverAdData == null));

                // Gson failures are caught above and leave the data null, so a malformed reply
                // takes this error path instead of throwing.
                if (serverAdData == null) {
                    // 解析错误
                    if (mRequestCallback != null) {
                        mRequestCallback.onLoadDataError("prase ad data json wrong");
                    }
                } else {

                    // A reply that parses but carries no id is treated as having no ad rather than
                    // as an error.
                    if (serverAdData.getId() == null) {
                        // 数据为空，没有广告
                        if (mRequestCallback != null) {
                            mRequestCallback.onHasNoAd();
                        }
                    } else {
                        DebugUtils.d("download2 ad result prase json ok: ");

                        if (mRequestCallback != null) {
                            mRequestCallback.onLoadDataSuccess(serverAdData);
                        }

                    }
                }


            }

        }
    };

    /**
     * Used by the ad config request; a failure clears the stored ad config and notifies
     * mRequestCallback.
     */
    Response.ErrorListener mRequestErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError arg0) {

            DebugUtils.d("download2 ad error arg0: " + arg0.toString());
            if (mRequestCallback != null) {
                mRequestCallback.onLoadDataError(arg0.toString());
            }
            // Runs even when no callback is set, so any failed fetch resets the stored ad config.
            SettingManager.clearAdConfig(mContext);
        }
    };


    public void fetchAdConfigData(String curVersion) {

        String url = WezeitAPI.getAdConfigUrl(curVersion);

        DebugUtils.d("download2 requestAdData  url: " + url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, mRequestRespListener, mRequestErrorListener);

        request(jsonObjectRequest);

    }

    /**
     * Holds the listener of the latest requestNewsLoadingImage call; both reply handlers read this
     * field when the reply arrives, so a newer call redirects an earlier pending reply to the
     * newer listener.
     */
    public OnDataRequestListener<AdImageUrl> mNewsLoadingListener;

    public void requestNewsLoadingImage(String contentId, OnDataRequestListener<AdImageUrl> listener) {

        mNewsLoadingListener = listener;
        String url = WezeitAPI.getNewsLoadingImageUrl(contentId);

        DebugUtils.d("loading2 requestNewsLoadingImage  url: " + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                if (response != null) {
                    handleRequestNewsLoadingSuccess(response.toString());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {

                DebugUtils.d("loading2 requestNewsLoadingImage error arg0: " + arg0.toString());
                if (mNewsLoadingListener != null) {
                    mNewsLoadingListener.onDataRequsetFailed(arg0.toString());
                }
            }
        });

        request(jsonObjectRequest);
    }

    /**
     * Checks in order: parse result, status equal to "ok", then presence of datas and its
     * android_img. Example: status "ok" with datas present but android_img null calls onHasNoData;
     * a status of "error" calls onDataRequsetFailed("json error").
     */
    private void handleRequestNewsLoadingSuccess(String json) {
        NetData<NewsLoadingImage> netData = null;

        Type type = new TypeToken<NetData<NewsLoadingImage>>() {
        }.getType();
        try {
            Gson gson = new Gson();
            netData = gson.fromJson(json.toString(), type);

        } catch (Exception e) {

            e.printStackTrace();
        }


        DebugUtils.d("loading2 handleRequestNewsLoadingSuccess data == null: " + (netData == null));

        if (netData == null) {
            // 解析错误
            if (mNewsLoadingListener != null) {
                mNewsLoadingListener.onDataRequsetFailed("prase ad data json wrong");
            }
        } else {

            if (!"ok".equals(netData.getStatus())) {

                DebugUtils.d("loading2 handleRequestNewsLoadingSuccess data error");
                if (mNewsLoadingListener != null) {
                    mNewsLoadingListener.onDataRequsetFailed("json error");
                }

            } else {

                DebugUtils.d("loading2 handleRequestNewsLoadingSuccess data.getDatas() == null: " + ((netData.getDatas() != null) ? false : true));

                if (netData.getDatas() == null || netData.getDatas().getAndroid_img() == null) {
                    if (mNewsLoadingListener != null) {
                        mNewsLoadingListener.onHasNoData();
                    }

                } else {
                    DebugUtils.d("loading2 handleRequestNewsLoadingSuccess result prase json ok: ");
                    if (mNewsLoadingListener != null) {
                        mNewsLoadingListener.onDataRequsetSuccess(netData.getDatas().getAndroid_img());
                    }

                }


            }

        }
    }
}
