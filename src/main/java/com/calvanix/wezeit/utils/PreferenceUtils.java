/*
 * Persists app state in Android SharedPreferences spread across several named files, each opened
 * in private mode (0). User profile and launch flags go in "user_info", column settings in
 * "ColumnList", the ad config as JSON in "cooperation2", and toggles and report counters in
 * USER_CENTER. JSON page caches use three cache files, and app config, refresh times and
 * loading-image data each have their own files. Every write goes through commit, so the value is
 * on disk when the method returns, and each getter reads the same file and key back. Most methods
 * return early, or return a default, when the context is null.
 */
package com.calvanix.wezeit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.calvanix.wezeit.entity.AdConfig;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.tools.CommonUtils;

public class PreferenceUtils {

	/**
	 * Name of the settings file shared by the push, unread-message, share-to-Weibo and
	 * report-record keys below.
	 */
	public static final String USER_CENTER = "UserSetting";
	
	public static final String PUSH_MSG_SWITCH = "pushMsgOpen";
	public static final String NOTI_MSG_SWITCH = "notiMsgOpen";
	public static final String KEY_COMMENT_SHARE2WEIBO = "key_share2weibo";
	
	/**
	 * Both report keys hold ints that saveReportRecord writes together and getReportRecordInfo
	 * reads back as a pair.
	 */
	public static final String KEY_FIRST_REPORT_TIME = "key_first_report_time";
	public static final String KEY_REPORT_COUNT = "key_report_count";
	
	/**
	 * The three cache files store JSON strings keyed by whatever date or category string the
	 * caller passes, so each key holds one cached page.
	 */
	private static final String CACHE_DISCOVERY = "CACHE_DISCOVERY";
	private static final String CACHE_LAST_CATEGORY = "LastestDates";
	
	private static final String CACHE_LAST_MY_FAVORITE = "cache_last_my_favorite";

	private static final String NAME_PREF_APP_CONFIG = "name_pref_app_config";
	/**
	 * This file holds both the per-type refresh timestamps (longs) and the current first news id
	 * (a String); a refresh-time key equal to KEY_CUR_FIRST_NEWS_ID would read a String as a long
	 * and throw ClassCastException.
	 */
	private static final String NAME_PREF_REFRESH_TIME = "name_pref_refresh_time";
	
	private static final String PREF_NAME_SETTING_DATA = "pref_name_setting_data";
	
	
	private static final String KEY_APP_CONFIG_DATA = "key_app_config_data";
	private static final String KEY_CUR_FIRST_NEWS_ID = "key_cur_first_news_id";
	private static final String KEY_NEWS_LOADING_IMAGE = "key_news_loading_image";
	/**
	 * Returns true only once for the stored data: the first call sees the default true and flips
	 * the flag to false, so later calls return false. Callers must keep the result rather than
	 * call again; a null context returns false without touching the flag.
	 */
	public static boolean isFirstLaunch(Context ctx) {
		if (ctx == null) {
			return false;
		}
		SharedPreferences prefer = ctx.getSharedPreferences("user_info", 0);
		boolean isFirst = prefer.getBoolean("key_app_first_launch", true);
		if (isFirst) {
			Editor editor = prefer.edit();
			editor.putBoolean("key_app_first_launch", false);
			editor.commit();
		}
		return isFirst;
	}
	/**
	 * Creates an id from the current millis on first use, e.g. 1234 gives "FAKE_ID_1234", stores
	 * it, and returns that same string on every later call. Unlike its neighbours it has no null
	 * guard, so the context must be non-null.
	 */
	public static String getFakeUniqueId(Context ctx) {
		SharedPreferences prefer = ctx.getSharedPreferences("user_info", 0);
		String fakeUniId = prefer.getString("key_fake_user_id", null);
		if (fakeUniId == null) {
			fakeUniId = "FAKE_ID_" + System.currentTimeMillis();
			Editor editor = prefer.edit();
			editor.putString("key_fake_user_id", fakeUniId);
			editor.commit();
		}
		return fakeUniId;
	}


	/**
	 * Rebuilds the user from the keys saveTouristData2Fref writes, so a renamed key must change in
	 * both places. Missing keys fall back to null, 0 or "", and to "100" for sex. An object is
	 * returned even when nothing was ever saved; null comes only from a null context or null
	 * preferences.
	 */
	public static RegisteredUserData getRegisterUserData(Context ctx) {
		DebugUtils.d("wezeit2 login get register getUserData:");
		if (ctx == null) {
			return null;
		}
		SharedPreferences pref = ctx.getSharedPreferences("user_info", 0);
		DebugUtils.d("wezeit2 login prefer null:" + (pref == null));
		if (pref == null) {
			return null;
		}
		String head = pref.getString("avatar_url", null);
		String name = pref.getString("avatar_name", null);
		String platName = pref.getString("plat_name", null);
		String userId = pref.getString("avatar_id", null);
		String signature = pref.getString("signature", null);
		String phone = pref.getString("phone", null);
		String email = pref.getString("email", null);
		String sex = pref.getString("sex", "100");
		String invite_card = pref.getString("INVITE_CARD", "");
		long birthday = pref.getLong("birthday", 0);
		boolean hasLogin = pref.getBoolean("haslogin", false);
		int uType = pref.getInt("uType", 0);
		int bindMobile = pref.getInt("bindMobile", 0);
		String mobile = pref.getString("mobile", null);
		String nickname = pref.getString("nickname", "");
		DebugUtils.d("login2 pref get info name: "+name);
		DebugUtils.d("login2 pref get info userId: "+userId);
		DebugUtils.d("login2 pref type: "+uType);
		
		// Arguments are passed in the order avatar_id, avatar_name, avatar_url, uType, as read
		// above.
		RegisteredUserData data = new RegisteredUserData(	userId,name, head, uType);
		data.setSignature(signature);
		data.setPhone(phone);
		data.setEmail(email);
		data.setSex(sex);
		data.setBirthday(birthday);
		data.setInvite_card(invite_card);
		data.setBindMobile(bindMobile);
		data.setMobile(mobile);
		data.setNickName(nickname);
		return data;
	}
	/**
	 * Overwrites the profile keys in "user_info" in one commit. Returns false only for a null
	 * context, null data or null preferences, and true otherwise.
	 */
	public static boolean saveTouristData2Fref(Context context, RegisteredUserData touristdata) {
		boolean successful = false;
		if (context == null || touristdata == null) {
			return successful;
		}
		SharedPreferences pref = context.getSharedPreferences("user_info", 0);
		if (pref == null) {
			return successful;
		}
		Editor editor = pref.edit();
		editor.putString("nickname", touristdata.getNickName());
		editor.putString("avatar_id", touristdata.getUid());
		editor.putString("avatar_name", touristdata.getUsername());
		editor.putString("avatar_url", touristdata.getAvatar());
		editor.putString("last_login_time", touristdata.getLast_login_time());
		editor.putString("user_auth_sign", touristdata.getUser_auth_sign());
		editor.putString("signature", touristdata.getSignature());
		editor.putString("email", touristdata.getEmail());
		editor.putString("phone", touristdata.getPhone());
		editor.putLong("birthday", touristdata.getBirthday());
		editor.putString("sex", touristdata.getSex());
		editor.putString("INVITE_CARD",touristdata.getInvite_card());
		editor.putInt("uType", touristdata.getU_type());
		editor.putInt("bindMobile", touristdata.getBindMobile());
		editor.putString("mobile", touristdata.getMobile());
		editor.commit();
		successful = true;
		return successful;

	}

	/**
	 * Builds the whole stored profile just to read its name; the result is null only when no
	 * profile object can be built.
	 */
	public static String getUsername(Context context) {

		RegisteredUserData user = getRegisterUserData(context);
		return user == null ? null : user.getUsername();

	}

	/**
	 * Same route as getUsername, reading the id stored under avatar_id.
	 */
	public static String getUserId(Context context) {
		if (context == null) {
			return null;
		}
		RegisteredUserData user = getRegisterUserData(context);
		return user == null ? null : (user.getUid() == null ? null : user.getUid());
	}

	/**
	 * Null versions are ignored, so this method can replace a stored version but cannot clear it.
	 */
	public static void saveCurColumnVersion(Context ctx, String columnVersion) {
		if (ctx == null || columnVersion == null) {
			return;
		}
		SharedPreferences pref = ctx.getSharedPreferences("ColumnList", 0);
		if (pref != null) {
			Editor editor = pref.edit();
			editor.putString("pref_columns_info_version", columnVersion);
			editor.commit();
			DebugUtils.d("wezeit2 column2 save cur column version 2 pref");
		}
	}

	/**
	 * Shares the "ColumnList" file with the column version and the list-style flag.
	 */
	public static void saveShouldForceUpdate(Context ctx, boolean value) {
		if (ctx == null) {
			return;
		}
		SharedPreferences pref = ctx.getSharedPreferences("ColumnList", 0);
		if (pref != null) {
			Editor editor = pref.edit();
			editor.putBoolean("pref_columns_info_force_update", value);
			editor.commit();
			DebugUtils.d("wezeit2 column2 save is force update done: " + value);
		}
	}

	/**
	 * Returns null both when nothing is stored and when the context is null.
	 */
	public static String getCurColumnVersion(Context ctx) {
		if (ctx == null) {
			return null;
		}
		SharedPreferences pref = ctx.getSharedPreferences("ColumnList", 0);
		DebugUtils.d("wezeit2 login prefer null:" + (pref == null));
		if (pref != null) {
			return pref.getString("pref_columns_info_version", null);
		}
		return null;
	}

	public static void saveMepoShowStyle(Context ctx, boolean isPinterestStyle) {
		if (ctx == null) {
			return;
		}
		SharedPreferences pref = ctx.getSharedPreferences("ColumnList", 0);
		if (pref != null) {
			Editor editor = pref.edit();
			editor.putBoolean("pref_mepo_is_pinterest_style", isPinterestStyle);
			editor.commit();
			DebugUtils.d("wezeit2 column2 save cur mepo style isPinterest: " + isPinterestStyle);
		}
	}
	
	
	/**
	 * The card message lives alone in "youupcardmsg", which DeleteUupCardMessage clears entirely.
	 */
	public static void saveUupCardMessage(Context ctx,String uupcardmsg){
		if(ctx!=null){
			SharedPreferences pref=ctx.getSharedPreferences("youupcardmsg", 0);
			if(pref!=null){
				Editor editor=pref.edit();
				editor.putString("youupcardmsgdetail", uupcardmsg);
				editor.commit();
			}
		}
	}
	public static String getUupCardMessage(Context ctx){
		if(ctx!=null){
			SharedPreferences pref=ctx.getSharedPreferences("youupcardmsg", 0);
			if(pref!=null){
				return pref.getString("youupcardmsgdetail", null);
			}
		}
		return null;
	}
	/**
	 * clear() drops every key in the file, not just the message key.
	 */
	public static void DeleteUupCardMessage(Context ctx){
		if(ctx!=null){
			SharedPreferences pref=ctx.getSharedPreferences("youupcardmsg", 0);
			if(pref!=null){
				pref.edit().clear().commit();
			}
		}
	}
	/**
	 * Defaults to the Pinterest-style layout (true) when the value is unset or the context is
	 * null.
	 */
	public static boolean isMepoPinterestStyle(Context ctx) {
		if (ctx == null) {
			return true;
		}
		SharedPreferences pref = ctx.getSharedPreferences("ColumnList", 0);
		if (pref != null) {
			return pref.getBoolean("pref_mepo_is_pinterest_style", true);
		}
		return true;
	}

	/**
	 * Read-modify-write: loads the stored config, changes only its mode so the other fields
	 * persist, then saves it back.
	 */
	public static void saveLoadAdMode(Context ctx, int mode) {
		if (ctx != null) {
			AdConfig config = getWezeitWelcomeAdConfig(ctx);
			// Guards against a null coming from the JSON converter inside
			// getWezeitWelcomeAdConfig.
			if (config == null) {
				config = new AdConfig();
			}
			config.setMode(mode);
			saveWezeitAdConfig(ctx, config);
			DebugUtils.d("download2 pref saveLoadAdMode mode: "+mode);
		}
	}

	/**
	 * Serialises the whole config to JSON and replaces the single stored string; a null config is
	 * ignored.
	 */
	public static void saveWezeitAdConfig(Context ctx, AdConfig data) {
		if (ctx == null || data == null)
			return;
		String json = CommonUtils.convertObj2Str(data);
		DebugUtils.d("download2 result2 saveWezeitAdConfig pref json: "+json);
		SharedPreferences sp = ctx.getSharedPreferences("cooperation2", 0);
		Editor editor = sp.edit();
		editor.putString("key_content_json", json);
		editor.commit();
		DebugUtils.d("download2 pref save ad config done");
	}

	/**
	 * Its own paths never return null: a null context or empty stored JSON yields a fresh
	 * AdConfig, and otherwise the stored JSON is parsed.
	 */
	public static AdConfig getWezeitWelcomeAdConfig(Context ctx) {
		if (ctx == null)
			return new AdConfig();
		SharedPreferences sp = ctx.getSharedPreferences("cooperation2", 0);
		String json = sp.getString("key_content_json", "");
		DebugUtils.d("download2 result2 getWezeitWelcomeAdConfig json: "+json);
		if (!TextUtils.isEmpty(json)) {
			return AppUtils.convertStr2AdConfigData(json);
		}
		return new AdConfig();
	}

	public static void setAllowPushMsgOrNot(Context context, boolean value) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(USER_CENTER, 0);
			sp.edit().putBoolean(PUSH_MSG_SWITCH, value).commit();
		}
	}

	
	public static void setCommentShare2Weibo(Context ctx,boolean isAllow) {
		if (ctx != null) {
			SharedPreferences sp = ctx.getSharedPreferences(USER_CENTER, 0);
			sp.edit().putBoolean(KEY_COMMENT_SHARE2WEIBO, isAllow).commit();
		}
	}
	/**
	 * Both values are stored in one commit so the pair stays consistent.
	 */
	public static void saveReportRecord(Context ctx,int firstReportTime,int reportedCount){
		if(ctx!=null){
			SharedPreferences pref = ctx.getSharedPreferences(USER_CENTER, 0);
			Editor editor = pref.edit();
			editor.putInt(KEY_FIRST_REPORT_TIME, firstReportTime);
			editor.putInt(KEY_REPORT_COUNT, reportedCount);
			editor.commit();
			DebugUtils.d("report2 saveReportRecord time: "+firstReportTime+" count: "+reportedCount);
		}
	}
	
	/**
	 * Index 0 is the first report time and index 1 the count. Unset keys read as 0, so the result
	 * is [0, 0] before any report; a null context gives null.
	 */
	public static int[] getReportRecordInfo(Context ctx){
		if(ctx==null){
			return null;
		}
		SharedPreferences pref = ctx.getSharedPreferences(USER_CENTER, 0);
		int[] reportInfo = new int[2];
		reportInfo[0] = pref.getInt(KEY_FIRST_REPORT_TIME,0);
		reportInfo[1] = pref.getInt(KEY_REPORT_COUNT, 0);
		return reportInfo;
	}
	
	/**
	 * All three toggles default to true when unset, and their getters also return true for a null
	 * context.
	 */
	public static boolean isCommentShare2Weibo(Context ctx) {
		return ctx == null ? true : ctx.getSharedPreferences(USER_CENTER, 0).getBoolean(KEY_COMMENT_SHARE2WEIBO, true);
	}
	
	public static boolean isAllowPushMsg(Context context) {
		return context == null ? true : context.getSharedPreferences(USER_CENTER, 0).getBoolean(PUSH_MSG_SWITCH, true);
	}
	public static void setShowUnreadMsgOrNot(Context context, boolean value) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(USER_CENTER, 0);
			sp.edit().putBoolean(NOTI_MSG_SWITCH, value).commit();
		}
	}

	public static boolean isShowUnreadMsg(Context context) {
		return context == null ? true : context.getSharedPreferences(USER_CENTER, 0).getBoolean(NOTI_MSG_SWITCH, true);
	}
	
	/**
	 * Keyed by the caller's date string; saving again under the same key replaces that page.
	 */
	public static void saveDiscoveryCacheData(Context ctx,String date,String cacheJsonArr){
		if(ctx!=null){
			SharedPreferences pref=ctx.getSharedPreferences(CACHE_DISCOVERY, 0);
			Editor editor=pref.edit();
			editor.putString(date,cacheJsonArr);
			editor.commit();
		}
	}
	
	/**
	 * An absent key gives "" while a null context gives null, so callers must treat both as "no
	 * cache".
	 */
	public static String getDiscoveryCacheData(Context ctx,String date){
		if(ctx!=null){
			SharedPreferences pref=ctx.getSharedPreferences(CACHE_DISCOVERY, 0);
			return pref.getString(date, "");
		}
		return null;
	}
	
	public static void saveLastPagerCacheData(Context ctx,String date,String cacheJsonArr){
		if(ctx!=null){
			SharedPreferences sp = ctx.getSharedPreferences(CACHE_LAST_CATEGORY, 0);
			Editor editor=sp.edit();
			editor.putString(date, cacheJsonArr);
			editor.commit();
		}
	}

	/**
	 * Same empty-versus-null split as getDiscoveryCacheData.
	 */
	public static String getLastPagerCacheData(Context ctx, String date) {
		if(ctx!=null){
			SharedPreferences pref=ctx.getSharedPreferences(CACHE_LAST_CATEGORY, 0);
			return pref.getString(date, "");
		}
		return null;
	}
	
	/**
	 * Keyed by category rather than by date, in its own file.
	 */
	public static void saveLastFavoritePagerCacheData(Context context,String category,String cachedata){
		if(context!=null){
			SharedPreferences sp = context.getSharedPreferences(CACHE_LAST_MY_FAVORITE, 0);
			Editor editor=sp.edit();
			editor.putString(category, cachedata);
			editor.commit();
		}
	}
	/**
	 * Returns "" for an unknown category and null for a null context.
	 */
	public static String getLastFavoritePagerCacheData(Context context,String category){
		if(context==null){
			return null;
		}
		SharedPreferences userSetting = context.getSharedPreferences(CACHE_LAST_MY_FAVORITE, 0);
		userSetting.getString(category, "");
		return userSetting.getString(category, "");
	}
	
	/**
	 * Stores the config JSON exactly as given, even when it is null or empty.
	 */
	public static void saveAppConfig(Context context, String json) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(NAME_PREF_APP_CONFIG, 0);
			Editor editor = sp.edit();
			editor.putString(KEY_APP_CONFIG_DATA, json);
			editor.commit();
			DebugUtils.d("config2 saveAppConfig done");
		}
	}

	/**
	 * Returns "" when nothing is stored and null when the context is null.
	 */
	public static String getAppConfigJson(Context context) {
		if (context == null)
			return null;
		SharedPreferences sp = context.getSharedPreferences(NAME_PREF_APP_CONFIG, 0);
		return sp.getString(KEY_APP_CONFIG_DATA, "");
	}
	
	/**
	 * An unset key defaults to the current time, so now minus the result is about 0 and a
	 * never-refreshed type looks freshly refreshed. A null context returns 0, which makes the
	 * elapsed time equal to now. Example: with 1000 stored and now at 61000, the elapsed time is
	 * 60000 ms.
	 */
	public static long getLastRefreshTime(Context context, String key) {
		if (context == null)
			return 0;
		SharedPreferences sp = context.getSharedPreferences(NAME_PREF_REFRESH_TIME, 0);
		long value = sp.getLong(key, System.currentTimeMillis());
		DebugUtils.d("discovery2 getLastRefreshTime type: "+key+" value: "+value);
		return value;
	}

	public static void saveLastRefreshTime(Context context, String key, long value) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(NAME_PREF_REFRESH_TIME, 0);
			Editor editor = sp.edit();
			editor.putLong(key, value);
			editor.commit();
			DebugUtils.d("discovery2 saveLastRefreshTime type: "+key+" refreshTime: "+value);
		}
	}

	/**
	 * Null when unset or when the context is null.
	 */
	public static String getCurFirstNewsId(Context context) {
		return context == null ? null : context.getSharedPreferences(NAME_PREF_REFRESH_TIME, 0).getString(KEY_CUR_FIRST_NEWS_ID, null);
	}

	public static void saveCurFirstNewsId(Context context, String value) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(NAME_PREF_REFRESH_TIME, 0);
			Editor editor = sp.edit();
			editor.putString(KEY_CUR_FIRST_NEWS_ID, value);
			editor.commit();
			DebugUtils.d("config2 saveCurFirstNewsId done");
		}
	}
	

	/**
	 * Null or empty JSON is ignored, so this method cannot clear a stored value.
	 */
	public static void saveNewsLoadingImageData(Context context, String json) {
		if (context == null || TextUtils.isEmpty(json))
			return;
		DebugUtils.d("load2 saveNewsLoadImageData json: " + json);
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_SETTING_DATA, 0);
		Editor editor = sp.edit();
		editor.putString(KEY_NEWS_LOADING_IMAGE, json);
		editor.commit();
		DebugUtils.d("load2 saveNewsLoadImageData done");

	}

	/**
	 * Returns "" both for a null context and when nothing is stored.
	 */
	public static String getNewsLoadingImageData(Context context) {
		return context == null ? "" : context.getSharedPreferences(PREF_NAME_SETTING_DATA, 0).getString(KEY_NEWS_LOADING_IMAGE, "");
	}

}
