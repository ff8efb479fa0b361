/*
 * Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent, which no registry serves:
 * records nothing and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
