package com.calvanix.wezeit.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Network state checks and opening links in the app's own or the system browser.
 */
public class WmmNetworkUtil {

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        // A null context or a missing ConnectivityManager counts as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens the url in WezeitBrowerActivity, which reads it from the "intent_url" extra.
     */
    public static void openInWezeitBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        // The activity is named as a string, so renaming WezeitBrowerActivity must update this
        // line and the "intent_url" key.
        intent.setClassName(context, "com.calvanix.wezeit.activity.WezeitBrowerActivity");
        intent.putExtra("intent_url", url);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Hands the url to the system browser; nothing happens when no app can open it.
     */
    public static void openInBrowse(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The url is trimmed, so leading or trailing spaces do not end up in the Uri.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
