package com.calvanix.wezeit.tools;

import android.content.Context;

/**
 * The app's version name (from the package info, see CommonUtils).
 */
public class VersionUtils {

    public static String getVersionName(Context context) {
        // Only delegates. Any fallback for an unreadable version is CommonUtils'.
        return CommonUtils.getVersionValue(context);
    }
}
