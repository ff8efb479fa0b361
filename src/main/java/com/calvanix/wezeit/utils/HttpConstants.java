/*
 * Shared string keys and values for the fields of server responses (status, code, msg, datas) and
 * of user profile fields. Also holds fixed values such as the gender symbols and the network-error
 * message.
 */
package com.calvanix.wezeit.utils;

public class HttpConstants {
    public static final String PREFIX_HTTP = "http://";
    public static final String PREFIX_HTTPS = "https://";

    public static final String KEY_RESPONSE_STATUS = "status";
    public static final String KEY_RESPONSE_CODE = "code";
    public static final String KEY_RESPONSE_MSG = "msg";
    /**
     * Compared against a response code: per the note, only codes above 3000 are shown to the user.
     */
    public static final int CODE_MIN_SHOW_TO_USER = 3000;  // code 大于3000才显示给用户查看

    public static final String VALUE_RESPONSE_OK = "ok";
    /**
     * User-facing Chinese text meaning "the current network environment is unstable".
     */
    public static final String VALUE_RESPONSE_BAD_NETWORK = "当前网络环境不稳定";

    public static final String KEY_RESPONSE_DATAS = "datas";

    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_INVITE_CARD = "invite_card";

    /**
     * Profile field keys; KEY_SEX takes one of the three SYMBOL_SEX values defined below.
     */
    public static final String KEY_BIRTHDAY = "birthday";  //出生年月
    public static final String KEY_EMAIL = "email";        //邮箱
    public static final String KEY_SEX = "sex";            //性别： 1男 2女 100 保密
    public static final String KEY_SIGNATURE = "signature"; //个性签名

    // 性别
    public static final String SYMBOL_SEX_MALE = "1";   // 男
    public static final String SYMBOL_SEX_FEMALE = "2"; // 女
    public static final String SYMBOL_SEX_NONE = "100"; // 保密

    /**
     * Plain marker string, separate from the user-facing bad-network text above.
     */
    public static final String MSG_VOLLEY_ERROR = "VOLLEY_ERROR";
}
