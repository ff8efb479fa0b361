package com.calvanix.wezeit.stats;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Launch and exit statistics of the other version's home screen, sent as analytics events.
 */
public class StatsReporter {

    /** The home screen was opened (a fresh launch or a return after leaving it). */
    public static void reportStatic(Context context) {
        // The event ids "home_launch" and "home_exit" are the report keys; renaming one starts a
        // new, separate count.
        MobclickAgent.onEvent(context, "home_launch");
    }

    /** The user left the app with the back key. */
    public static void reportExit(Context context) {
        MobclickAgent.onEvent(context, "home_exit");
    }
}
