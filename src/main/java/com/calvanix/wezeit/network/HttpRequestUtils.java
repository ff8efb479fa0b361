package com.calvanix.wezeit.network;

import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static network helpers that block the calling thread.
 */
public class HttpRequestUtils {

    /**
     * Blocks on an HTTP GET, so it must not run on the Android main thread. Returns null if there
     * is no answer, or its body has no "token" field or is not valid JSON.
     */
    public static String get7CowToken() {
        String url = WezeitAPI.getUploadTokenUrl();
        DebugUtils.d("publish cow url: " + url);
        String result = WmmHttpUtil.doHttpGet(url, null);
        DebugUtils.d("publish cow token result: " + result);
        String token = null;
        if (result == null) {
            return null;
        }

        try {
            JSONObject rootObj = new JSONObject(result);
            token = rootObj.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return token;
    }

}
