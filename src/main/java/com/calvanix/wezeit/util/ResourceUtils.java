package com.calvanix.wezeit.util;

import android.content.Context;

/**
 * Resource look-ups for the HomeActivity screens.
 */
public class ResourceUtils {

    public static String getString(Context context, int resId) {
        // The context must not be null. An unknown id throws Resources.NotFoundException.
        return context.getResources().getString(resId);
    }
}
