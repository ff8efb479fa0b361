/*
 * Wraps PreferenceUtils so the rest of the app reads and writes persisted settings through static
 * calls: the stored RegisteredUserData, the cached AppConfig and loading-image AdConfig (kept as
 * JSON strings), refresh timestamps and a report counter. Most methods check the Context for null
 * first and then fall back to a default: true for the two display flags, null for objects, and 0
 * or false otherwise. The user helpers all read the same stored RegisteredUserData, so
 * updateUserData, updateUserHeader, updateUserBg and clearUserDataWhenLogout change what hasUser,
 * hasUserLogin and getUserLoginState report next. The two report methods share one stored record
 * of window start and count.
 */
package com.calvanix.wezeit.manager;

import android.content.Context;
import android.text.TextUtils;

import com.calvanix.wezeit.entity.AdConfig;
import com.calvanix.wezeit.entity.AppConfig;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.PreferenceUtils;

public class SettingManager {

    // report gap in seconds
    private static final int TIME_REPORT_GAP = 300;
    /**
     * Reports allowed inside one TIME_REPORT_GAP window; isReportCountOvered returns true once six
     * or more reports are recorded in the current window.
     */
    private static final int COUNT_REPORT = 5;

    /**
     * Preference key under which the new-follower count is kept, in the same slot that holds
     * last-refresh times.
     */
    private static final String TYPE_FELLOW = "TYPE_FELLOW";

    public static void setAllowPushMsgOrNot(Context context, boolean isAllow) {
        if (context != null) {
            PreferenceUtils.setAllowPushMsgOrNot(context, isAllow);
        }
    }

    /**
     * Returns true without reading preferences when context is null.
     */
    public static boolean isAllowPushMsg(Context context) {
        boolean isAllowPush = true;
        if (context != null) {
            isAllowPush = PreferenceUtils.isAllowPushMsg(context);
        }
        return isAllowPush;
    }

    public static void setShowUnreadMsgOrNot(Context context, boolean isShow) {
        if (context != null) {
            PreferenceUtils.setShowUnreadMsgOrNot(context, isShow);
        }
    }

    public static boolean isShowUnreadMsg(Context context) {
        boolean isShow = true;
        if (context != null) {
            isShow = PreferenceUtils.isShowUnreadMsg(context);
        }
        return isShow;
    }

    /**
     * @return return registered user data, or null if context is null
     */
    public static RegisteredUserData getRegisterUserData(Context context) {
        RegisteredUserData navigationData2 = null;
        if (context != null) {
            navigationData2 = PreferenceUtils.getRegisterUserData(context);
        }
        return navigationData2;
    }

    public static void updateUserData(Context context, RegisteredUserData registeredUserData) {
        if (context != null) {
            PreferenceUtils.saveTouristData2Fref(context, registeredUserData);
        }
    }

    /**
     * Logs out by overwriting the stored user with a newly constructed RegisteredUserData rather
     * than deleting the entry, so later reads see that object's default fields instead of null.
     */
    public static void clearUserDataWhenLogout(Context context) {
        if (context != null) {
            RegisteredUserData registeredUserData = new RegisteredUserData();
            PreferenceUtils.saveTouristData2Fref(context, registeredUserData);
        }
    }

    /**
     * Returns the stored u_type only when a uid is present; with no context, no stored data or an
     * empty uid the result is 0.
     */
    public static int getUserLoginState(Context context) {
        int loginState = 0;
        if (context != null) {
            RegisteredUserData registeredUserData = PreferenceUtils.getRegisterUserData(context);
            if (registeredUserData != null && !TextUtils.isEmpty(registeredUserData.getUid())) {
                loginState = registeredUserData.getU_type();
            }
        }

        return loginState;
    }

    public static boolean hasUserLogin(Context context) {
        RegisteredUserData registeredUserData = PreferenceUtils.getRegisterUserData(context);

        DebugUtils.d("user2 data null: " + (registeredUserData == null));

        return hasUserLogin(registeredUserData);
    }

    /**
     * Requires both a u_type above 1 and a non-empty uid; for example u_type 1 with a uid set
     * gives false here, while hasUser gives true.
     */
    public static boolean hasUserLogin(RegisteredUserData registeredUserData) {
        boolean isHasUserLogin = false;
        if (registeredUserData != null) {
            int type = registeredUserData.getU_type();
            DebugUtils.d("msg2 login2 type: " + type);
            if (type > 1 && !TextUtils.isEmpty(registeredUserData.getUid())) {
                isHasUserLogin = true;
            }
        }
        return isHasUserLogin;
    }

    public static boolean hasUser(Context context) {
        RegisteredUserData registeredUserData = PreferenceUtils.getRegisterUserData(context);

        DebugUtils.d("user2 data null: " + (registeredUserData == null));

        return hasUser(registeredUserData);
    }

    /**
     * Only checks that a uid is present, whatever the u_type.
     */
    public static boolean hasUser(RegisteredUserData registeredUserData) {
        boolean isHasUser = false;
        if (registeredUserData != null) {
            if (!TextUtils.isEmpty(registeredUserData.getUid())) {
                isHasUser = true;
            }
        }
        return isHasUser;
    }

    /**
     * Reads the stored user, replaces only the avatar and writes the whole object back, so the
     * other stored fields are kept; updateUserBg does the same for invite_card.
     */
    public static void updateUserHeader(Context context, String url) {
        RegisteredUserData registeredUserData = getRegisterUserData(context);
        registeredUserData.setAvatar(url);
        PreferenceUtils.saveTouristData2Fref(context, registeredUserData);
    }

    public static void updateUserBg(Context context, String url) {
        RegisteredUserData registeredUserData = getRegisterUserData(context);
        registeredUserData.setInvite_card(url);
        PreferenceUtils.saveTouristData2Fref(context, registeredUserData);
    }

    public static boolean isFirstAppLauch(Context context) {
        return PreferenceUtils.isFirstLaunch(context);
    }

    /**
     * Serialises with CommonUtils, while getAppConfig parses with AppUtils, so the two must agree
     * on the JSON format.
     */
    public static void saveAppConfig(Context context, AppConfig appConfig) {
        if (context != null && appConfig != null) {
            String appJson = CommonUtils.convertObj2Str(appConfig);
            PreferenceUtils.saveAppConfig(context, appJson);
        }
    }

    public static AppConfig getAppConfig(Context context) {
        AppConfig appConfig = null;
        if (context != null) {
            String appJson = PreferenceUtils.getAppConfigJson(context);
            appConfig = AppUtils.convertStr2AppConfigData(appJson);
        }

        return appConfig;
    }

    /**
     * Force update holds only when the cached config's update_status is exactly the string "1"; no
     * cached config or any other value gives false.
     */
    public static boolean isForceUpdate(Context context) {
        boolean isForceUpdate = false;
        if (context != null) {
            AppConfig appConfig = getAppConfig(context);
            if (appConfig != null) {
                isForceUpdate = "1".equals(appConfig.getUpdate_status());
            }

        }
        return isForceUpdate;
    }

    /**
     * Overwrites the stored ad config with a newly constructed AdConfig; AdDataRequest calls this
     * when its ad config request fails.
     */
    public static void clearAdConfig(Context context) {
        if (context != null) {
            AdConfig emptyConfig = new AdConfig();
            PreferenceUtils.saveWezeitAdConfig(context, emptyConfig);
        }

    }

    public static String getFakeUniqueId(Context context) {
        String fakeUniqueId = PreferenceUtils.getFakeUniqueId(context);
        return fakeUniqueId;
    }

    public static void setCommentShare2Weibo(Context context, boolean isLogo) {
        PreferenceUtils.setCommentShare2Weibo(context, isLogo);
    }

    public static boolean isCommentShare2Weibo(Context context) {
        return PreferenceUtils.isCommentShare2Weibo(context);
    }

    public static long getLastRefreshTime(Context context, String type) {
        return PreferenceUtils.getLastRefreshTime(context, type);
    }

    public static void saveLastRefreshTime(Context context, String type, long newRefreshTime) {
        PreferenceUtils.saveLastRefreshTime(context, type, newRefreshTime);
    }

    /**
     * The count is stored as a long through the refresh-time slot under TYPE_FELLOW, and
     * getNewFellowValue casts it back to int.
     */
    public static void saveNewFellowValue(Context context, int newFellowCount) {
        PreferenceUtils.saveLastRefreshTime(context, TYPE_FELLOW, newFellowCount);
    }

    public static int getNewFellowValue(Context context) {
        long newCount = PreferenceUtils.getLastRefreshTime(context, TYPE_FELLOW);
        return (int) newCount;
    }

    public static String getCurFirstNewsId(Context context) {
        return PreferenceUtils.getCurFirstNewsId(context);
    }

    public static void saveCurFirstNewsId(Context context, String newsId) {
        PreferenceUtils.saveCurFirstNewsId(context, newsId);
    }

    public static void saveNewsLoadingImageData(Context context, AdConfig appConfig) {
        if (context != null && appConfig != null) {
            String appJson = CommonUtils.convertObj2Str(appConfig);
            PreferenceUtils.saveNewsLoadingImageData(context, appJson);
        }
    }

    /**
     * Clears by storing an empty string rather than removing the key; getNewsLoadingImageData then
     * hands that empty string to AppUtils.
     */
    public static void clearNewLoadingImageData(Context context) {
        if (context != null) {
            PreferenceUtils.saveNewsLoadingImageData(context, "");
        }
    }

    public static AdConfig getNewsLoadingImageData(Context context) {
        AdConfig appConfig = null;
        if (context != null) {
            String appJson = PreferenceUtils.getNewsLoadingImageData(context);
            appConfig = AppUtils.convertStr2AdConfigData(appJson);
        }

        return appConfig;
    }

    /**
     * The stored record is an int pair of window start in epoch seconds and report count. With no
     * record or a zero start, a new window opens now with count 1; otherwise only the count grows
     * and the start is kept, so only isReportCountOvered resets the window.
     */
    public static void reportRecordAddOne(Context context) {
        if (context == null) {
            return;
        }

        int[] reportRecords = PreferenceUtils.getReportRecordInfo(context);

        if (reportRecords == null || reportRecords[0] == 0) {
            // Seconds since the epoch, cast to int to match the int pair kept in preferences.
            int curTime = (int) (System.currentTimeMillis() / 1000);
            reportRecords = new int[] { curTime, 1 };
        } else {
            reportRecords[1]++;
        }

        PreferenceUtils.saveReportRecord(context, reportRecords[0], reportRecords[1]);
    }

    /**
     * Example: window start 1000 with count 6; at 1200 the delta of 200 is inside the gap and 6
     * exceeds 5, so it returns true; at 1301 the delta of 301 exceeds the gap, the record becomes
     * (1301, 0) and it returns false.
     */
    public static boolean isReportCountOvered(Context context) {
        boolean isOver = false;

        if (context == null) {
            return isOver;
        }

        int[] reportRecords = PreferenceUtils.getReportRecordInfo(context);

        // With no record, this check itself opens a window with count 1 and reports not over.
        if (reportRecords == null || reportRecords[0] == 0) {
            int curTime = (int) (System.currentTimeMillis() / 1000);
            reportRecords = new int[] { curTime, 1 };
            PreferenceUtils.saveReportRecord(context, reportRecords[0], reportRecords[1]);
        } else {
            int curTime = (int) (System.currentTimeMillis() / 1000);

            int timeDelta = curTime - reportRecords[0];

            DebugUtils.d("report2 isReportCountOvered delta: " + timeDelta + " count: "
                    + reportRecords[1]);

            // Strictly greater, so a delta of exactly 300 seconds still counts as inside the
            // window.
            if (timeDelta > TIME_REPORT_GAP) {
                DebugUtils.d("report2 isReportCountOvered count: " + reportRecords[1]
                        + " time is up so clear-------------");
                // time is up,so i will clear it and start the statics again
                PreferenceUtils.saveReportRecord(context, curTime, 0);
            } else {
                int recordLimt = COUNT_REPORT;
                if (reportRecords[1] > recordLimt) {
                    DebugUtils.d("report2 isReportCountOvered count: " + reportRecords[1]
                            + " too quick-------------");
                    isOver = true;
                }
            }

        }
        return isOver;
    }

}
