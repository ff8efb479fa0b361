/*
 * Fetches a JSON detail with a Volley GET through BaseDataRequest.request and passes the comment
 * count of the first parsed Pager to the listener. Failed requests, and responses without a usable
 * datas field or with no parsed pagers, reach no callback.
 */
package com.calvanix.wezeit.data;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.net.CommentCallback;
import com.calvanix.wezeit.network.BaseDataRequest;
import com.calvanix.wezeit.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Detail of the picture MepoSlideActivity shows (article/detail, address from
 * MepoRequestBuilder.buildUrl): its fresh comment count goes to the listener, when one is set.
 */
public class DetailApi extends BaseDataRequest {

    private final Context context;
    private CommentCallback listener;

    public DetailApi(Context context) {
        this.context = context;
    }

    public void setListener(CommentCallback listener) {
        this.listener = listener;
    }

    public void loadDetail(String url) {
        request(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                JSONArray arr = json.optJSONArray("datas");
                // The server's datas may be an array or a single object; an object is wrapped as a
                // one-element array string so the same list parser handles both, e.g. {"id":1}
                // becomes [{"id":1}].
                String datas = arr != null ? arr.toString()
                        : (json.optJSONObject("datas") != null ? "[" + json.optJSONObject("datas") + "]" : null);
                ArrayList<Pager> pagers = datas == null ? null : AppUtils.convertStr2PagerListData(datas);
                // The listener is read when the response arrives, so one set after loadDetail but
                // before the answer is still told.
                if (listener != null && pagers != null && !pagers.isEmpty()) {
                    listener.onCommentCount(pagers.get(0).getCommentCount());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }
}
