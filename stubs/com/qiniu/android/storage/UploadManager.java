/*
 * Stand-in for Qiniu's Android SDK (com.qiniu.android.storage.UploadManager): the app builds it
 * with no configuration, so the served SDK would always upload to Qiniu's own hosts. This one
 * posts the bytes to the upload endpoint of the app's server setting (system property
 * "wezeit.server", default http://127.0.0.1:8080): POST <server>/qiniu/upload?key=..&token=..,
 * the body being the file; the reply is {"key":..,"hash":..} or {"error":..}. As in the SDK, the
 * upload runs on its own thread and the handler is called on the main thread.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class UploadManager {

    private static final String PROPERTY_SERVER = "wezeit.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8080";

    public UploadManager() {
    }

    public void put(final byte[] data, final String key, final String token,
                    final UpCompletionHandler completionHandler, final UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(data, key, token, completionHandler, options);
            }
        }, "qiniu-upload").start();
    }

    public void put(final File file, final String key, final String token,
                    final UpCompletionHandler completionHandler, final UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data;
                try {
                    data = read(new FileInputStream(file));
                } catch (Exception e) {
                    deliver(completionHandler, key, new ResponseInfo(-3, "file error: " + e), null);
                    return;
                }
                upload(data, key, token, completionHandler, options);
            }
        }, "qiniu-upload").start();
    }

    private void upload(byte[] data, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        // Cancellation is checked only once, before anything is sent, unlike the Qiniu SDK, which
        // also checks while the upload runs.
        if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
            deliver(handler, key, new ResponseInfo(-2, "cancelled by user"), null);
            return;
        }
        if (data == null || data.length == 0) {
            deliver(handler, key, new ResponseInfo(-6, "file or data size is zero"), null);
            return;
        }
        if (token == null || token.isEmpty()) {
            deliver(handler, key, new ResponseInfo(-5, "invalid token"), null);
            return;
        }
        HttpURLConnection conn = null;
        try {
            String server = System.getProperty(PROPERTY_SERVER, DEFAULT_SERVER).trim();
            while (server.endsWith("/")) {
                server = server.substring(0, server.length() - 1);
            }
            String url = server + "/qiniu/upload?key=" + URLEncoder.encode(key == null ? "" : key, "UTF-8")
                    + "&token=" + URLEncoder.encode(token, "UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", options == null ? "application/octet-stream" : options.mimeType);
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "{}" : new String(read(in), "UTF-8");
            JSONObject json = new JSONObject(body);
            // Progress is reported once, at 1.0, only after the server has answered, unlike the
            // Qiniu SDK, which reports it as the bytes go out.
            if (options != null && options.progressHandler != null) {
                options.progressHandler.progress(key, 1.0);
            }
            String error = json.has("error") ? json.getString("error") : (status == 200 ? null : "http " + status);
            // A 200 reply whose body has an error is turned into status 401, so isOK is false: for
            // example, 200 with {"error":"x"} gives ResponseInfo(401, "x").
            deliver(handler, key, new ResponseInfo(status == 200 && error != null ? 401 : status, error), json);
        } catch (Exception e) {
            deliver(handler, key, new ResponseInfo(-1, e.toString()), null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void deliver(final UpCompletionHandler handler, final String key, final ResponseInfo info,
                                final JSONObject response) {
        if (handler == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, response);
            }
        });
    }
}
