package com.calvanix.wezeit;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Debug print helpers: log lines under one tag and a quick short toast.
 */
public class DP {

    /**
     * Every line from these helpers is logged under this one tag.
     */
    private static final String TAG = "wezeit";

    /**
     * Debug-level line; String.valueOf logs a null message as the text "null".
     */
    public static void D(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * Error-level line; a null message is logged as "null" too.
     */
    public static void E(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Shows the text in a short toast; a null context shows nothing.
     */
    public static void toast(Context context, String msg) {
        if (context == null) {
            return;
        }
        // The application context keeps the toast from holding on to an activity; the given
        // context is the fallback.
        Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                msg, Toast.LENGTH_SHORT).show();
    }
}
