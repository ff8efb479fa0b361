/*
 * Stand-in for Umeng push's com.umeng.message.PushAgent, which no registry serves: push is never
 * delivered; switching it on or off changes nothing.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** Records an app start for push statistics; nothing is recorded. */
    public void onAppStart() {
    }

    public void enable() {
    }

    public void disable() {
    }
}
