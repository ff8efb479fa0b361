/*
 * Splits URL query strings into a key-value map and normalises raw URL text, using plain string
 * splitting and replacement.
 */
package com.calvanix.wezeit.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析url参数，不使用系统方法。
 * <p/>
 * url里面若包含&amp;，则按&amp;分割参数，否则按&分割
 */
public class UrlEncodedUtils {

    /**
     * One shared map reused by every getUrlParam call; it is cleared at the start of each call, so
     * a map already returned changes on the next call.
     */
    private static Map<String, String> urlParams = new HashMap<String, String>();

    private static String HOST = "http://";
    private static String HOSTS = "https://";


    /**
     * Example: "a?x=1&y=2" gives {x=1, y=2}; a URL with no "?" or more than one gives an empty
     * map, and a pair like "x=1=2" or "x" is skipped.
     */
    public static Map<String, String> getUrlParam(String url) {
        urlParams.clear();

        String[] total = url.split("\\?");
        if (total.length != 2) {// 防crash
            return urlParams;
        }

        String[] onces;

        if (url.contains("&amp;")) {
            onces = total[1].split("&amp;");
        } else {
            onces = total[1].split("&");
        }

        for (String once : onces) {
            if (!TextUtils.isEmpty(once)) {
                String[] keyAndValue = once.split("=");
                if (keyAndValue.length == 2) {
                    urlParams.put(keyAndValue[0], keyAndValue[1]);
                }
            }
        }
        return urlParams;

    }


    /**
     * 对url做清洗
     * 类似index.html 自动变成http://index.html
     */
    public static String cleanUrl(String url) {

        url = url.trim();

        url = url.replaceAll(" ", "");

        if (TextUtils.isEmpty(url)) {
            url = null;
        } else {
            if (!url.contains(HOST) && !url.contains(HOSTS)) {
                url = HOST + url;
            }
        }

        return url;
    }

}
