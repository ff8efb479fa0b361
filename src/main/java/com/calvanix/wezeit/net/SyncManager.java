package com.calvanix.wezeit.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calvanix.wezeit.network.BaseDataRequest;
import com.calvanix.wezeit.network.WezeitAPI;

import org.json.JSONObject;

/**
 * Syncs the logged-in user's state on HomeActivity: the count of unread messages
 * (message/unread_count), for the drawer's badge.
 */
public class SyncManager extends BaseDataRequest {

    private final Context context;
    private final LoginListener listener;

    public SyncManager(Context context, LoginListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void sync(String userId) {
        request(new JsonObjectRequest(Request.Method.GET, WezeitAPI.getUnreadMsgCountUrl(userId), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        JSONObject datas = json.optJSONObject("datas");
                        if (datas == null) {
                            listener.onSyncFailed(json.optString("msg"));
                        } else {
                            listener.onUnreadCount(datas.optInt("count", 0));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onSyncFailed(String.valueOf(error));
                    }
                }));
    }
}
