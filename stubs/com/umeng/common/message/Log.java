/*
 * Stand-in for Umeng push's logger com.umeng.common.message.Log, which no registry serves: writes
 * to the Android log.
 */
package com.umeng.common.message;

public class Log {

    private Log() {
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
