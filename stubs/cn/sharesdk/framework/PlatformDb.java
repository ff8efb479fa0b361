/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb, which no registry serves: the stored
 * authorization of a platform. Since no sign-in can succeed, it never holds a user.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private String userId;

    PlatformDb() {
    }

    /** The signed-in user's id on the platform, or null when no account is stored. */
    public String getUserId() {
        return userId;
    }

    void clear() {
        userId = null;
    }
}
