package com.calvanix.wezeit.listener;

import android.os.Handler;
import android.os.Looper;

/**
 * A bare callback and a helper that calls it later on the main thread.
 */
public class JustListener {

    public interface JustaListener {
        void listen();
    }

    public static class ListenDelay {

        private static final Handler HANDLER = new Handler(Looper.getMainLooper());

        /**
         * Calls the listener on the main thread after delay ms (at once for 0 or less, still
         * posted). A null listener is ignored.
         */
        public static void listen(int delay, final JustaListener listener) {
            if (listener == null) {
                return;
            }
            // Posted even at delay 0, so the call comes after the current main-thread work, never
            // inside the caller. Posts are not cancelled.
            HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.listen();
                }
            }, delay < 0 ? 0 : delay);
        }
    }
}
