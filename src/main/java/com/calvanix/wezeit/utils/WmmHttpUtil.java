/*
 * Sends GET and form-encoded POST requests over HttpURLConnection and returns the reply body.
 * doHttpGet builds a query string with encodeParams and passes it on to get, and doHttpPost sends
 * the same encoding as its body. Both request paths hand the open connection to readResponse,
 * which rejects statuses outside 2xx before reading anything. Each path disconnects in a finally
 * block, whether the call succeeds or fails, and calls share nothing but the fixed timeouts and
 * charset.
 */
package com.calvanix.wezeit.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls for use off the main thread (AsyncTask, worker threads). Each returns the
 * reply body as UTF-8 text, or null when the request fails or the server answers with an error
 * status.
 */
public class WmmHttpUtil {

    /**
     * Timeouts are in milliseconds: 15 s to connect and 30 s for each read. A timeout surfaces as
     * an IOException, so the call returns null.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final String CHARSET = "UTF-8";

    /**
     * GET of the url; the params, if any, are added to its query string.
     */
    public static String doHttpGet(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String query = encodeParams(params);
        String fullUrl = url;
        if (query.length() > 0) {
            fullUrl += (url.contains("?") ? "&" : "?") + query;
        }
        return get(fullUrl);
    }

    /**
     * Plain GET of the url.
     */
    public static String get(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            return readResponse(conn);
        } catch (IOException e) {
            DebugUtils.e("http2 get failed: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * POST of the params as an application/x-www-form-urlencoded body.
     */
    public static String doHttpPost(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            // The body is encoded first so that its exact byte length is known for
            // setFixedLengthStreamingMode, which has to be set before getOutputStream is called.
            byte[] body = encodeParams(params).getBytes(CHARSET);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
                out.flush();
            } finally {
                out.close();
            }
            return readResponse(conn);
        } catch (IOException e) {
            DebugUtils.e("http2 post failed: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readResponse(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Any status outside 200..299 yields null without reading the body.
        if (code < 200 || code >= 300) {
            DebugUtils.e("http2 response code: " + code);
            return null;
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies the body in 4 KB chunks until end of stream, then decodes all bytes at once,
            // so a multi-byte UTF-8 character split across two chunks is not broken.
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return new String(bos.toByteArray(), CHARSET);
        } finally {
            in.close();
        }
    }

    private static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key are skipped and a null value is sent as an empty string,
                // so {a: null} encodes as "a=". Keys and values are percent-encoded by URLEncoder
                // (a space becomes '+'), and pairs appear in the map's iteration order.
                if (entry.getKey() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                        .append(URLEncoder.encode(value, CHARSET));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
