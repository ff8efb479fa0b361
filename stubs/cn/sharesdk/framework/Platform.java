/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform, which no registry serves. Third-party
 * sign-in and sharing are not available: every action reports an error to the platform's
 * PlatformActionListener, asynchronously on the main thread, as the real SDK reports failures.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    /** Action code of a user-info request (showUser). */
    public static final int ACTION_USER_INFOR = 8;
    /** Action code of a share. */
    public static final int ACTION_SHARE = 9;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public Platform(Context context) {
        ShareSDK.register(this);
    }

    /** The platform's name, one of the NAME constants of the platform classes. */
    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** true: authorize through the web page instead of the platform's app (SSO). */
    public void SSOSetting(boolean disabled) {
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * Requests the user's profile, authorizing first if needed. The platform is not available, so
     * the listener gets onError for ACTION_USER_INFOR.
     */
    public void showUser(String account) {
        reportNotAvailable(ACTION_USER_INFOR, getName() + " sign-in is not available");
    }

    /** Following an account needs a signed-in user, which the stand-in never has; does nothing. */
    public void followFriend(String account) {
    }

    /** Forgets the stored authorization of this platform. */
    public void removeAccount() {
        db.clear();
    }

    /**
     * Shares the given content. The platform is not available, so the listener gets onError for
     * ACTION_SHARE.
     */
    public void share(HashMap<String, Object> shareParams) {
        reportNotAvailable(ACTION_SHARE, "sharing to " + getName() + " is not available");
    }

    private void reportNotAvailable(final int action, final String message) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                PlatformActionListener l = listener;
                if (l != null) {
                    l.onError(Platform.this, action, new UnsupportedOperationException(message));
                }
            }
        });
    }
}
