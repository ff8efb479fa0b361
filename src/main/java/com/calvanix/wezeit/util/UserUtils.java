package com.calvanix.wezeit.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvanix.wezeit.entity.AdConfig;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.utils.PreferenceUtils;

/**
 * The signed-in user of the HomeActivity screens, read from the "user_info" preferences that
 * the login screens write (see utils.PreferenceUtils).
 */
public class UserUtils {

    /**
     * This name must stay the same as the preferences file the login screens write, or every check
     * here reads as logged out.
     */
    private static final String PREF_USER = "user_info";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
    }

    /** Logged in when the login flag is set and a user id is stored. */
    public static boolean isLoggedIn(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences pref = prefs(context);
        // Both the flag and a non-empty "avatar_id" are needed, so a flag set without a stored id
        // counts as logged out.
        String id = pref.getString("avatar_id", null);
        return pref.getBoolean("haslogin", false) && id != null && id.length() > 0;
    }

    /**
     * True when the stored user signed in through a third-party platform rather than with a
     * wezeit account (a platform name is stored).
     */
    public static boolean isAnotherAccountLoggedIn(Context context) {
        if (!isLoggedIn(context)) {
            return false;
        }
        // The default is empty, so a missing or empty platform name means a wezeit account.
        String plat = prefs(context).getString("plat_name", "");
        return plat != null && plat.length() > 0;
    }

    /**
     * This and the next two getters are the same read under different names.
     */
    public static RegisteredUserData getRegisteredUser(Context context) {
        return PreferenceUtils.getRegisterUserData(context);
    }

    public static RegisteredUserData getRegisteredUserData(Context context) {
        return PreferenceUtils.getRegisterUserData(context);
    }

    public static RegisteredUserData getUserData(Context context) {
        return PreferenceUtils.getRegisterUserData(context);
    }

    public static String getUserId(Context context) {
        return PreferenceUtils.getUserId(context);
    }

    public static String getUserName(Context context) {
        return PreferenceUtils.getUsername(context);
    }

    /** The id that comments and moods are sent with: the user's id when logged in, else null. */
    public static String getCommentUserId(Context context) {
        // Tourists get null, so callers must accept a null id.
        return isLoggedIn(context) ? getUserId(context) : null;
    }

    /** The launch ad mode saved by the ad manager (101 show the downloaded ad, 100 none). */
    public static int getAdLoadMode(Context context) {
        AdConfig config = PreferenceUtils.getWezeitWelcomeAdConfig(context);
        // With no saved config the mode is 100 (no ad).
        return config == null ? 100 : config.getMode();
    }

    /** Large mode shows the mepo grid with fewer, bigger columns (the "pinterest" style). */
    public static boolean isLargeMode(Context context) {
        // A null context reads as the normal grid.
        return context != null && PreferenceUtils.isMepoPinterestStyle(context);
    }

    /** Re-reads the stored user after a login and keeps the login flag in step with it. */
    public static void refresh(Context context) {
        // The context must not be null. The flag becomes true only for a stored user with a
        // non-empty uid. commit() writes synchronously, so later reads already see it.
        RegisteredUserData user = getRegisteredUser(context);
        boolean has = user != null && user.getUid() != null && user.getUid().length() > 0;
        prefs(context).edit().putBoolean("haslogin", has).commit();
    }
}
