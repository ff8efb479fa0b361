/*
 * String identifiers for analytics events (commenting on, viewing and sharing an article) and the
 * keys of the parameters sent with them.
 */
package com.calvanix.wezeit.utils;

public class AnalyzeConstants {

    public static final String ID_COMMENT_ARTICLE = "commentJSSJ";
    public static final String ID_SCAN_ARTICLE = "viewArticleJSSJ";
    public static final String ID_SHARE_ARTICLE = "shareJSSJ";

    public static final String CALCULATE_EVENT_KEY_DEVICE_ID = "device_id";
    /**
     * Unlike the other keys, this one is a Chinese label meaning "share channel", not an
     * identifier.
     */
    public static final String CALCULATE_EVENT_KEY_PLAT = "分享渠道";
    public static final String CALCULATE_EVENT_KEY_POST_ID = "postid";
    public static final String CALCULATE_EVENT_KEY_TITLE = "title";

}
