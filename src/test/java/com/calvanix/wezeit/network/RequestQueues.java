package com.calvanix.wezeit.network;

/** Drops the app's static Volley queue, so that a test's requests run on a queue of their own. */
final class RequestQueues {

    private RequestQueues() {
    }

    static void fresh() {
        // Stopping the old queue ends its dispatcher threads; dropping the reference alone would
        // leave them running.
        if (BaseDataRequest.mRequestQueue != null) {
            BaseDataRequest.mRequestQueue.stop();
        }
        BaseDataRequest.mRequestQueue = null;
    }
}
