package com.calvanix.wezeit.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.calvanix.wezeit.application.WezeitApplication;

public class BaseDataRequest {
    protected static RequestQueue mRequestQueue;

    /**
     * The method is already synchronized, so the inner lock and second null check only repeat that
     * guard; the queue is still created once.
     */
    public synchronized static void initialize() {
        // Do not initialize the queue more than once.
        if (mRequestQueue == null) { // 双重校验锁定
            synchronized(BaseDataRequest.class) {
                if (mRequestQueue == null) {
                    mRequestQueue = Volley.newRequestQueue(
                                                WezeitApplication.getWezeitApplication());
                }
            }
        }
    }

    /** The shared queue, also for image loaders, so that no screen starts threads of its own. */
    public static RequestQueue getRequestQueue() {
        initialize();
        return mRequestQueue;
    }

    /**
     * Lazily creates the shared queue, so subclasses may send requests without calling initialize
     * first.
     */
    protected void request(Request request) {
        if (mRequestQueue == null) {
            initialize();
        }

        mRequestQueue.add(request);
    }
}
