/*
 * Stand-in for the com.tracking.sdk.TrackingAgent analytics client, which no registry serves:
 * records nothing and sends nothing.
 */
package com.tracking.sdk;

import android.content.Context;

public class TrackingAgent {

    private TrackingAgent() {
    }

    public static void setServerUrl(String url) {
    }

    public static void setReportMode(Context context, int mode) {
    }

    public static void setChannel(Context context, String channel) {
    }
}
