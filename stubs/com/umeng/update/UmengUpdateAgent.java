/*
 * Stand-in for Umeng update's com.umeng.update.UmengUpdateAgent, which no registry serves: an
 * update check that finds no update. Like the real check it answers later on the main thread,
 * telling the update listener set at that time "no update" (status 1); no dialog is shown.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static final int STATUS_NO_UPDATE = 1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static UmengUpdateListener updateListener;

    private UmengUpdateAgent() {
    }

    /** Checks for an update in the background (the automatic check). */
    public static void update(Context context) {
        check();
    }

    /** Checks for an update at the user's request. */
    public static void forceUpdate(Context context) {
        check();
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /** For the update dialog, which never shows since no update is found. */
    public static void setDialogListener(UmengDialogButtonListener listener) {
    }

    private static void check() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener listener = updateListener;
                if (listener != null) {
                    listener.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            }
        });
    }
}
