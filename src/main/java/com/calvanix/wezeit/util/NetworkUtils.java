package com.calvanix.wezeit.util;

import android.content.Context;

import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.WmmNetworkUtil;

/**
 * Network checks and link opening for the HomeActivity screens; the work is done by
 * utils.AppUtils and utils.WmmNetworkUtil.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        // A null context gives false without calling AppUtils.
        return context != null && AppUtils.isNetworkAvailable(context);
    }

    /**
     * Same answer as isNetworkAvailable; either name may be used.
     */
    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Opens a link that is not an http page (an app or market link) with whatever the system has
     * for it.
     */
    public static void openUrl(Context context, String url) {
        // There is no check here; WmmNetworkUtil.openInBrowse does nothing for a null context or
        // an empty url.
        WmmNetworkUtil.openInBrowse(context, url);
    }
}
