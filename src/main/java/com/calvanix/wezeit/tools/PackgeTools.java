package com.calvanix.wezeit.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app package.
 */
public class PackgeTools {

    /**
     * The app's version name from its package info, e.g. "2.1.0"; "" when it can't be read.
     */
    public static String getVersionValue(Context context) {
        try {
            // Flag 0 asks for no extra package data. versionName is null when the manifest sets
            // none.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
