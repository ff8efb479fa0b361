package com.calvanix.wezeit.network;

import java.util.HashMap;

/**
 * Addresses and parameters of the picture post ("mepo") requests.
 */
public class MepoRequestBuilder {

    /** Parameters of a new picture post: author, text, uploaded image key, tag ids and size. */
    public static HashMap<String, String> build(String userId, String description, String key,
            String tagIds, String widthHeight) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", userId);
        map.put("content", description);
        map.put("key", key);
        map.put("tags", tagIds);
        map.put("size", widthHeight);
        return map;
    }

    /** Detail of one picture post. */
    public static String buildUrl(String id) {
        return WezeitAPI.getPagerByIdUrl(id);
    }

    /** The picture at a width of size pixels (image service "?imageView2/2/w/" form). */
    public static String resizeUrl(String url, int size) {
        if (url == null || size <= 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "imageView2/2/w/" + size;
    }
}
