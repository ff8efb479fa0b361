/*
 * Stand-in for the Cobub Razor analytics client com.wbtech.ums.UmsAgent, which no registry serves:
 * records nothing and sends nothing.
 */
package com.wbtech.ums;

import android.content.Context;

public class UmsAgent {

    private UmsAgent() {
    }

    public static void setBaseURL(String url) {
    }

    public static void setDefaultReportPolicy(Context context, int policy) {
    }

    public static void bindUserIdentifier(Context context, String identifier) {
    }

    public static void postClientData(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
