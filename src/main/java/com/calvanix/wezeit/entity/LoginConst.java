/*
 * Gathers string keys for user and login data in one place, and holds only constants with no
 * logic. Several names differ from their values: USER_ID holds "avatar_id", USER_HEADER holds
 * "avatar_url" and HASLOGFLAG holds "haslogin", so any match on a key has to use the value, not
 * the constant's name.
 */
package com.calvanix.wezeit.entity;

public class LoginConst {

    public final static String USER_INFO_PF = "user_info";

    // 账号绑定状态
    public static final String TYPE = "uType";
    public static final String LAST_LOGIN_TIME = "last_login_time";

    public final static String USER_AUTH_SIGN = "user_auth_sign";
    public final static String USER_ID = "avatar_id";
    public final static String USER_HEADER = "avatar_url";
    public final static String USER_NAME = "avatar_name";
    public final static String USER_LOGIN_TYPE = "user_login_type";
    public final static String PLAT_NAME = "plat_name";

    /**
     * The only value written in upper case; that case is part of the key and must be kept.
     */
    public static final String INVITE_CARD = "INVITE_CARD";// 邀请卡地址

    public final static String NICKNAME = "nickname";
    public final static String SIGNATURE = "signature";
    public final static String EMAIL = "email";
    public final static String SEX = "sex";
    public final static String BIRTHDAY = "birthday";
    public final static String MOBILE = "mobile";
    public final static String PHONE = "phone";
    public final static String ULOGINTYPE = "ulogintype";
    public final static String BINDMOBILE = "bindMobile";
    public final static String HASLOGFLAG = "haslogin";// 登陆状态

    public final static String KEY_APP_FIRST_LAUNCH = "key_app_first_launch";
    public final static String KEY_FAKE_USER_ID = "key_fake_user_id";
}
