package com.calvanix.wezeit.network;

import android.text.TextUtils;

import com.calvanix.wezeit.li.User;
import com.calvanix.wezeit.tools.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Addresses, parameter maps and signing of the content server's API.
 *
 * <p>The server's base address is a setting, read on every call from the Java system property
 * {@code wezeit.server} (default {@code http://127.0.0.1:8080}); nothing here names a fixed host.
 *
 * <p>Every API address is {@code <server>/api/<path>?client=android[&version=..][&channel=..]}
 * followed by the request's own parameters (values URL-encoded as UTF-8). Replies are JSON
 * {@code {"status":"ok"|"error","code":..,"msg":..,"datas":..}}.
 *
 * <p>Signing: {@code sign = md5(k1=v1&k2=v2...&kn=vn + SIGN_KEY)} over the signed fields sorted
 * by key, lower-case hex (see {@link CommonUtils#getSignature}). The signed fields are either the
 * fields named "signed" below, or, where a request is signed as a whole (getMapFromUrlWithMd5,
 * convertUrl2Md5Url, convertUrlMap2SignedMap), every parameter sent except {@code sign}.
 *
 * <pre>
 * GET  article/list       category,page,last_id,last_time           getCategoryDataUrl
 * GET  mepo/list          category,page,last_id,last_time           getCategoryMepoDataUrl
 * GET  mepo/by_tag        tag,page                                  getMepoDataByTagUrl
 * GET  mepo/mine          uid,page,model                            getFetchMyMepoUrl
 * GET  mepo/delete        uid,post_id                               getDeleteMyMepoUrl
 * POST mepo/add           uid,content,key,tags,size,time,sign (form, whole-signed)
 *                         a new picture post (tags: texts, comma-separated)  getAddMepoUrl
 * GET  article/refresh_info device_id  (reply: JSON array of ids)   getRefreshNewsInfoUrl
 * GET  article/detail     post_id                                   getPagerByIdUrl
 * GET  article/random     count  (that many articles, random order) getRandomArticlesUrl
 * GET  article/click      post_id                                   getAddNewsClickUrl
 * GET  column/list                                                  getSlideMenuListLi
 * GET  ad/config          ad_version                                getAdConfigUrl
 * GET  ad/news_loading    content_id                                getNewsLoadingImageUrl
 * GET  app/config         app_version  (whole-signed)               getAppVersionUrl
 * POST search             key,p                                     getSearchUrl2
 * GET  tag/show | tag/search | tag/hot                              getFetch*TagsUrl
 * GET  comment/list       post_id,page,flag                         getCommentById2
 * GET  card/comment/list  post_id,[under_id],count|page,flag        getUupCommentById2
 * POST comment/add        post_id,uid,content,model,[pid],[under_id],time,device_id,sign
 *                         signed: uid,time,device_id,post_id, or whole-signed  getDoCommentUrl2
 * POST comment/zan        post_id,comment_id,flag,type,uid          getZanUrl2
 * POST card/add           post_id,uid,content,time,device_id,sign (whole-signed) getYouUpAddCardUrl2
 * GET  card/zan           post_id,card_id,good,bad,uid              getUupCardZanUrl2
 * GET  comment/report     uid,comment_id,status,time,post_id,sign   signed: uid,comment_id,time,post_id
 * GET  comment/mine       uid,page,time,device_id,sign              signed: uid,time,device_id
 * GET  mood/update        post_id,action,model,uid                  getUpdateHaMengUrl2
 * POST mood/update        post_id,action,uid,author,cate_id,time,sign (form, whole-signed)
 *                         the same vote from the other version's pages  getUpdateMoodCommentUrl
 * GET  mood/count         post_id,model                             getMoodCommentCountById2
 * GET  favorite/add       uid,post_id,model,time,device_id,sign     signed: uid,post_id,time,device_id
 * GET  favorite/remove    uid,post_id,model,time,device_id,sign     signed: uid,post_id,time,device_id
 * GET  favorite/list      uid,page,[model]                          getFetchFavoriteUrl
 * GET  message/list       uid,page,[type],time,device_id,sign       signed: uid,time,device_id
 * GET  message/read       msg_id,uid,type                           getMessageReadStateUrl
 * GET  message/unread_count uid                                     getUnreadMsgCountUrl
 * GET  message/remove     uid,msg_id (whole-signed)                 getRemoveMessageUrl
 * GET  discover/list | subscribe/mine | subscribe/articles
 *                         uid,page,last_time,last_id (whole-signed)
 * GET  discover/new_count uid,click_time (whole-signed)
 * GET  subscribe/update   uid,channel_id,action=add|cancel (whole-signed)
 * GET  publisher/articles channel_id,page,last_time,last_id
 * GET  publisher/info     channel_id
 * GET  vote/submit        uid,post_id,question,answer,time,device_id,sign  signed: uid,post_id,time,device_id
 * GET  lottery/draw       uid,post_id,time,device_id,sign           signed: uid,post_id,time,device_id
 * GET  stats/share        puid,ts,postid,sig,plat                   signed (as "sig"): puid,ts,postid
 * GET  upload/token       (reply: {"token":..}, no envelope)        getUploadTokenUrl
 * POST user/tourist       time,device_id,sign                       signed: time,device_id
 * POST user/login         username,password,time,device_id,sign     signed: time,device_id
 * POST user/register_name username,password,time,device_id,sign     signed: time,device_id
 * POST user/third_login   open_id,avatar,username,description,type,time,device_id,sign
 *                                                                   signed: time,device_id
 * POST user/update        uid,&lt;field&gt;=&lt;value&gt;,time,device_id,sign (whole-signed)
 * POST user/avatar        uid,key,time,device_id,sign               signed: uid,time,device_id
 * POST user/send_code     mobile,type,[uid],time,device_id,sign (whole-signed)
 * POST user/check_code    mobile,code,request_id,type,[uid],time,device_id,sign (whole-signed)
 * POST user/register      mobile,password,code,request_id,nickname,time,device_id,sign (whole-signed)
 * POST user/set_password  mobile,password,code,request_id,time,device_id,sign (whole-signed)
 * POST user/change_password uid,old_password,new_password,time,device_id,sign (whole-signed)
 * POST user/unbind        uid,mobile,time,device_id,sign (whole-signed)
 * Web pages: &lt;server&gt;/wap/&lt;post_id&gt;.html (getArticleUrlById)
 * </pre>
 */
public class WezeitAPI {

    /** System property holding the server's base address. */
    public static final String PROPERTY_SERVER = "wezeit.server";
    /**
     * Used when the property is unset or empty; getServer drops any trailing '/' from either.
     */
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8080";

    /** Secret appended to the sorted parameters before the MD5 signature is taken. */
    public static final String SIGN_KEY = "wezeit_android_sign_key";
    /** Name of the signature parameter. */
    public static final String KEY_SIGN = "sign";

    /**
     * convertUrl2Md5Url and convertUrlMap2SignedMap look for these keys so that time and device id
     * are added only when missing.
     */
    private static final String KEY_TIME = "time";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * These are process-wide and stay empty until the setters run. An empty device id is still
     * sent as "device_id=" wherever it is appended, because only null values are left out.
     */
    private static String sDeviceId = "";
    private static String sAppVersion = "";
    private static String sChannel = "";

    public static void setDeviceId(String deviceId) {
        // Null is stored as "" so device_id is always sent and signed, even before a real id is
        // known.
        sDeviceId = deviceId == null ? "" : deviceId;
    }

    /**
     * An empty version or channel is left out of api urls altogether rather than sent blank.
     */
    public static void setAppVersion(String appVersion) {
        sAppVersion = appVersion == null ? "" : appVersion;
    }

    public static void setChannel(String channel) {
        sChannel = channel == null ? "" : channel;
    }

    // ------------------------------------------------------------------ building blocks

    /**
     * The server's base address without a trailing '/'.
     */
    private static String getServer() {
        // The property is read on every call and nothing is cached, so a change applies to the
        // next url built.
        String server = System.getProperty(PROPERTY_SERVER, DEFAULT_SERVER);
        if (TextUtils.isEmpty(server)) {
            server = DEFAULT_SERVER;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    /**
     * {@code <server>/api/<path>?client=android[&version=..][&channel=..]} followed by the given
     * key/value pairs; pairs with a null value are left out.
     */
    private static String api(String path, Object... keyValues) {
        StringBuilder sb = new StringBuilder(getServer());
        // client=android always opens the query, so appendParams can join every later pair with
        // '&'.
        sb.append("/api/").append(path).append("?client=android");
        if (!TextUtils.isEmpty(sAppVersion)) {
            sb.append("&version=").append(encode(sAppVersion));
        }
        if (!TextUtils.isEmpty(sChannel)) {
            sb.append("&channel=").append(encode(sChannel));
        }
        appendParams(sb, keyValues);
        return sb.toString();
    }

    private static void appendParams(StringBuilder sb, Object... keyValues) {
        // Pairs are key then value, and a trailing key without a value is ignored. A null value
        // drops the whole pair, while "" is sent as "key=". Keys are appended raw, so they must
        // already be url-safe.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            if (value == null) {
                continue;
            }
            // String.valueOf writes ints and longs as plain decimal text, e.g. page 2 becomes
            // "page=2".
            sb.append('&').append(keyValues[i]).append('=').append(encode(String.valueOf(value)));
        }
    }

    private static String encode(String value) {
        try {
            // URLEncoder form-encodes spaces as '+'. A literal '+' has already become "%2B", so
            // the replace only touches spaces: "a b+c" gives "a+b%2Bc", then "a%20b%2Bc".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so returning the value unencoded does not
            // happen in practice.
            return value;
        }
    }

    /**
     * Unlike appendParams, this keeps null values as entries. A repeated key keeps the later
     * value, and a trailing key without a value is ignored.
     */
    private static HashMap<String, String> map(String... keyValues) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static String nowSeconds() {
        // Unix time in whole seconds, truncated: 1700000000999 ms gives "1700000000". This is the
        // time value the server receives in signed requests.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Adds time and device id (when the url has none) and the signature over all of the url's
     * parameters.
     */
    public static String convertUrl2Md5Url(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf('?') < 0) {
            sb.append('?');
        }
        // The url is parsed before anything is appended, so a time or device id the caller already
        // put in it is kept, and that value is the one signed.
        HashMap<String, String> present = CommonUtils.getMapFromUrlWithMd5(url);
        if (!present.containsKey(KEY_TIME)) {
            appendParams(sb, KEY_TIME, nowSeconds());
        }
        if (!present.containsKey(KEY_DEVICE_ID)) {
            // This is appended even when sDeviceId is empty, so the server always receives the key
            // that was signed.
            appendParams(sb, KEY_DEVICE_ID, sDeviceId);
        }
        String signed = sb.toString();
        // The map of the finished url carries a "sign" over all of its parameters. It is read only
        // after time and device id are in place, so both are covered. Sign is appended last and is
        // not part of what it signs.
        String sign = CommonUtils.getMapFromUrlWithMd5(signed).get(KEY_SIGN);
        return signed + "&" + KEY_SIGN + "=" + sign;
    }

    /**
     * The url's own query parameters plus params, with time and device id added when missing,
     * and the signature over all of them: the body of a signed POST to the url.
     */
    public static HashMap<String, String> convertUrlMap2SignedMap(String url, Map<String, String> params) {
        // This starts from the url's own query parameters. Its "sign" entry is removed next so the
        // new signature is not taken over an old one.
        HashMap<String, String> result = CommonUtils.getMapFromUrlWithMd5(url);
        result.remove(KEY_SIGN);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null keys or values are skipped. Entries of params replace url parameters of the
                // same name.
                if (entry.getKey() != null && entry.getValue() != null) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // These are added after the merge, so a time or device id from params or the url wins over
        // a generated one.
        if (!result.containsKey(KEY_TIME)) {
            result.put(KEY_TIME, nowSeconds());
        }
        if (!result.containsKey(KEY_DEVICE_ID)) {
            result.put(KEY_DEVICE_ID, sDeviceId);
        }
        // The signature is taken last, over every entry except itself; changing the map afterwards
        // makes it stale.
        result.put(KEY_SIGN, CommonUtils.getSignature(result));
        return result;
    }

    // ------------------------------------------------------------------ pages and images

    /**
     * The article's web page.
     */
    public static String getArticleUrlById(String postId) {
        return getServer() + "/wap/" + postId + ".html";
    }

    /**
     * Marks a page url as opened from the app; hideVideo "1" asks the page to leave out its
     * video (the app plays it natively).
     */
    public static String addParams2WezeitUrl(String url, String hideVideo) {
        // Null and empty urls come back as they are.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // The join is '&' when the url already has a query. A null hideVideo leaves hide_video
        // out.
        sb.append(url.indexOf('?') < 0 ? '?' : '&').append("client=android");
        appendParams(sb, "hide_video", hideVideo);
        return sb.toString();
    }

    /**
     * A thumbnail of the picture cropped to width x height (image-view query); other urls (empty,
     * not http, or already with a query) come back unchanged.
     */
    public static String getThumnail(String url, int width, int height) {
        if (!isThumbnailable(url)) {
            return url;
        }
        return url + "?imageView2/1/w/" + width + "/h/" + height;
    }

    /**
     * A thumbnail of a gif (its first frame scaled to fit width x height).
     */
    public static String getThumnailGif(String url, int width, int height) {
        if (!isThumbnailable(url)) {
            return url;
        }
        return url + "?imageMogr2/thumbnail/" + width + "x" + height;
    }

    private static boolean isThumbnailable(String url) {
        // A url that already has a query is refused so a second '?' is never appended.
        return CommonUtils.isImageUrlValid(url) && url.indexOf('?') < 0;
    }

    // ------------------------------------------------------------------ articles

    public static String getCategoryDataUrl(String category, int page, String lastId, String lastTime) {
        // page is always sent, but a null lastId or lastTime is left out of the url.
        return api("article/list", "category", category, "page", page, "last_id", lastId, "last_time", lastTime);
    }

    public static String getCategoryMepoDataUrl(String category, int page, String lastId, String lastTime) {
        return api("mepo/list", "category", category, "page", page, "last_id", lastId, "last_time", lastTime);
    }

    public static String getMepoDataByTagUrl(String tag, int page) {
        return api("mepo/by_tag", "tag", tag, "page", page);
    }

    public static String getRefreshNewsInfoUrl(String deviceId) {
        return api("article/refresh_info", KEY_DEVICE_ID, deviceId);
    }

    public static String getPagerByIdUrl(String postId) {
        return api("article/detail", "post_id", postId);
    }

    public static String getRandomArticlesUrl(int count) {
        return api("article/random", "count", count);
    }

    public static String getAddNewsClickUrl(String postId) {
        return api("article/click", "post_id", postId);
    }

    public static String getSlideMenuListLi() {
        return api("column/list");
    }

    public static String getAdConfigUrl(String adVersion) {
        return api("ad/config", "ad_version", adVersion);
    }

    public static String getNewsLoadingImageUrl(String contentId) {
        return api("ad/news_loading", "content_id", contentId);
    }

    public static String getAppVersionUrl(String appVersion) {
        return api("app/config", "app_version", appVersion);
    }

    public static String getSearchUrl2() {
        return api("search");
    }

    public static String getFetchShowTagsUrl() {
        return api("tag/show");
    }

    public static String getFetchSearchTagsUrl() {
        return api("tag/search");
    }

    public static String getFetchHotTagsUrl() {
        return api("tag/hot");
    }

    // ------------------------------------------------------------------ comments and moods

    public static String getCommentById2(int postId, int page, String flag) {
        return api("comment/list", "post_id", postId, "page", page, "flag", flag);
    }

    /**
     * A null underId leaves under_id out. This overload sends count; the one below sends page.
     */
    public static String getUupCommentById2(int postId, String underId, int count, String flag) {
        return api("card/comment/list", "post_id", postId, "under_id", underId, "count", count, "flag", flag);
    }

    public static String getUupCommentById2(int postId, int page, String flag) {
        return api("card/comment/list", "post_id", postId, "page", page, "flag", flag);
    }

    public static String getDoCommentUrl2() {
        return api("comment/add");
    }

    /**
     * These are the signed fields of comment/add. The caller signs this map and sends the result
     * as "sign" with the comment, using the same time and device id it signed.
     */
    public static HashMap<String, String> getDoCommentUrlMd5Map(String uid, String time, String deviceId,
                                                                String postId) {
        return map("uid", uid, KEY_TIME, time, KEY_DEVICE_ID, deviceId, "post_id", postId);
    }

    public static String getZanUrl2() {
        return api("comment/zan");
    }

    public static String getYouUpAddCardUrl2() {
        return api("card/add");
    }

    public static String getUupCardZanUrl2(String postId, int cardId, String good, String bad, String uid) {
        return api("card/zan", "post_id", postId, "card_id", cardId, "good", good, "bad", bad, "uid", uid);
    }

    public static HashMap<String, String> getReportCommentUrlMd5Map(String uid, String commentId, String time,
                                                                    String postId) {
        // No device id is signed here, and getReportCommentUrl sends none. status is sent but not
        // signed.
        return map("uid", uid, "comment_id", commentId, KEY_TIME, time, "post_id", postId);
    }

    public static String getReportCommentUrl(String uid, String commentId, int status, String time,
                                             String postId, String sign) {
        return api("comment/report", "uid", uid, "comment_id", commentId, "status", status, KEY_TIME, time,
                "post_id", postId, KEY_SIGN, sign);
    }

    public static HashMap<String, String> getMyCommentUrlMd5Map(String uid, String time, String deviceId) {
        return map("uid", uid, KEY_TIME, time, KEY_DEVICE_ID, deviceId);
    }

    public static String getMyCommentUrl(String uid, int page, String time, String deviceId, String sign) {
        // page is sent but not signed, since getMyCommentUrlMd5Map has no page.
        return api("comment/mine", "uid", uid, "page", page, KEY_TIME, time, KEY_DEVICE_ID, deviceId,
                KEY_SIGN, sign);
    }

    /**
     * A mood click (action: ha, dian, meng, yes, cao, good, bad) on an article.
     */
    public static String getUpdateHaMengUrl2(String postId, String action, String model, String uid) {
        return api("mood/update", "post_id", postId, "action", action, "model", model, "uid", uid);
    }

    /** Address of a posted mood vote; its parameters go in the form (AppUtils.buildMoodParams). */
    public static String getUpdateMoodCommentUrl() {
        return api("mood/update");
    }

    public static String getMoodCommentCountById2(String postId, String model) {
        return api("mood/count", "post_id", postId, "model", model);
    }

    // ------------------------------------------------------------------ favorites

    public static HashMap<String, String> getAddFavoriteUrlMapMd5(String uid, String postId, String time,
                                                                  String deviceId) {
        return map("uid", uid, "post_id", postId, KEY_TIME, time, KEY_DEVICE_ID, deviceId);
    }

    public static String getAddFavoriteUrl(String uid, String postId, String model, String time, String deviceId,
                                           String sign) {
        // model is sent but not covered by the signature from getAddFavoriteUrlMapMd5.
        return api("favorite/add", "uid", uid, "post_id", postId, "model", model, KEY_TIME, time,
                KEY_DEVICE_ID, deviceId, KEY_SIGN, sign);
    }

    public static HashMap<String, String> getRemoveFavoriteUrlMapMd5(String uid, String postId, String time,
                                                                     String deviceId) {
        return map("uid", uid, "post_id", postId, KEY_TIME, time, KEY_DEVICE_ID, deviceId);
    }

    public static String getRemoveFavoriteUrl(String uid, int postId, String model, String time, String deviceId,
                                              String sign) {
        // postId is an int here; its decimal text must equal the post_id signed by
        // getRemoveFavoriteUrlMapMd5.
        return api("favorite/remove", "uid", uid, "post_id", postId, "model", model, KEY_TIME, time,
                KEY_DEVICE_ID, deviceId, KEY_SIGN, sign);
    }

    /**
     * Favorites of the user; model null for articles, "3" for pictures.
     */
    public static String getFetchFavoriteUrl(String uid, int page, String model) {
        // A null model is left out of the url.
        return api("favorite/list", "uid", uid, "page", page, "model", model);
    }

    public static String getFetchMyMepoUrl(String uid, int page, String model) {
        return api("mepo/mine", "uid", uid, "page", page, "model", model);
    }

    /** Address of a new picture post; its parameters go in the form (MepoRequestBuilder.build). */
    public static String getAddMepoUrl() {
        return api("mepo/add");
    }

    public static String getDeleteMyMepoUrl(String uid, String postId) {
        return api("mepo/delete", "uid", uid, "post_id", postId);
    }

    // ------------------------------------------------------------------ messages

    public static HashMap<String, String> getMsgUrlMapMd5(String uid, String time, String deviceId) {
        return map("uid", uid, KEY_TIME, time, KEY_DEVICE_ID, deviceId);
    }

    public static String getMsgUrl(String uid, int page, String type, String time, String deviceId, String sign) {
        // page and type are outside the signature, and a null type is left out.
        return api("message/list", "uid", uid, "page", page, "type", type, KEY_TIME, time,
                KEY_DEVICE_ID, deviceId, KEY_SIGN, sign);
    }

    public static String getMessageReadStateUrl(String msgId, String uid, String type) {
        return api("message/read", "msg_id", msgId, "uid", uid, "type", type);
    }

    public static String getUnreadMsgCountUrl(String uid) {
        return api("message/unread_count", "uid", uid);
    }

    public static String getRemoveMessageUrl(String uid, String msgId) {
        return api("message/remove", "uid", uid, "msg_id", msgId);
    }

    // ------------------------------------------------------------------ discovery and subscriptions

    public static String getDiscoveyUrl(String uid, int page, long lastTime, String lastId) {
        // lastTime is a long and always sent, even as 0; only a null lastId is left out.
        return api("discover/list", "uid", uid, "page", page, "last_time", lastTime, "last_id", lastId);
    }

    public static String getMySubscriptionUrl(String uid, int page, long lastTime, String lastId) {
        return api("subscribe/mine", "uid", uid, "page", page, "last_time", lastTime, "last_id", lastId);
    }

    public static String getSubscribeArticleUrl(String uid, int page, long lastTime, String lastId) {
        return api("subscribe/articles", "uid", uid, "page", page, "last_time", lastTime, "last_id", lastId);
    }

    public static String getPublisherArticleListUrl(String channelId, int page, long lastTime, String lastId) {
        return api("publisher/articles", "channel_id", channelId, "page", page, "last_time", lastTime,
                "last_id", lastId);
    }

    public static String getAddCancelSubscribeUrl(String uid, String channelId, boolean isAdd) {
        return api("subscribe/update", "uid", uid, "channel_id", channelId, "action", isAdd ? "add" : "cancel");
    }

    public static String getPublisherInfoUrl(String channelId) {
        return api("publisher/info", "channel_id", channelId);
    }

    /**
     * Number of new followings since clickTime (the last time the user opened discovery).
     */
    public static String getDiscoveyNewFellowUrl(String uid, long clickTime) {
        return api("discover/new_count", "uid", uid, "click_time", clickTime);
    }

    // ------------------------------------------------------------------ votes, lottery, share

    public static HashMap<String, String> getVoteUrlMd5(String uid, String postId, String time, String deviceId) {
        return map("uid", uid, "post_id", postId, KEY_TIME, time, KEY_DEVICE_ID, deviceId);
    }

    public static String getVoteUrl(String uid, String postId, String questionIndex, String answerIndex,
                                    String time, String deviceId, String sign) {
        return api("vote/submit", "uid", uid, "post_id", postId, "question", questionIndex,
                "answer", answerIndex, KEY_TIME, time, KEY_DEVICE_ID, deviceId, KEY_SIGN, sign);
    }

    public static HashMap<String, String> getLotteryUrlMd5(String uid, String postId, String time,
                                                           String deviceId) {
        return map("uid", uid, "post_id", postId, KEY_TIME, time, KEY_DEVICE_ID, deviceId);
    }

    public static String getLotteryUrl(String uid, String postId, String time, String deviceId, String sign) {
        return api("lottery/draw", "uid", uid, "post_id", postId, KEY_TIME, time, KEY_DEVICE_ID, deviceId,
                KEY_SIGN, sign);
    }

    public static HashMap<String, String> getShareAnalysisUrlMd5(String puid, String ts, String postId) {
        // This request uses its own names, "ts" and "postid", so the whole-url helpers, which look
        // for time and device_id, do not fit it.
        return map("puid", puid, "ts", ts, "postid", postId);
    }

    public static String getShareAnalysisUrl(String puid, String ts, String postId, String sig, int platType) {
        // The signature goes out as "sig", not "sign", and plat is sent unsigned.
        return api("stats/share", "puid", puid, "ts", ts, "postid", postId, "sig", sig, "plat", platType);
    }

    /**
     * Token for one image upload to the upload service (UploadImageTo7CowTask).
     */
    public static String getUploadTokenUrl() {
        return api("upload/token");
    }

    // ------------------------------------------------------------------ users

    public static String getTouristUrl() {
        return api("user/tourist");
    }

    public static HashMap<String, String> getTouristUrlMd5Map(String time, String deviceId) {
        // The time and device id signed here must be the ones later passed to getTouristUrlMap, or
        // the sign will not match the body.
        return map(KEY_TIME, time, KEY_DEVICE_ID, deviceId);
    }

    public static HashMap<String, String> getTouristUrlMap(String time, String deviceId, String sign) {
        return map(KEY_TIME, time, KEY_DEVICE_ID, deviceId, KEY_SIGN, sign);
    }

    public static String getUserLoginUrl2() {
        return api("user/login");
    }

    public static HashMap<String, String> getUserLoginUrlMd5Map(String time, String deviceId) {
        // Only time and device id are signed. Username and password travel in getLoginRegisterMap
        // outside the signature.
        return map(KEY_TIME, time, KEY_DEVICE_ID, deviceId);
    }

    public static String getUserRegisterUrl2() {
        return api("user/register_name");
    }

    public static HashMap<String, String> getRegisterMapMd5(String time, String deviceId) {
        return map(KEY_TIME, time, KEY_DEVICE_ID, deviceId);
    }

    /**
     * Body of a login or a name registration.
     */
    public static HashMap<String, String> getLoginRegisterMap(String username, String password, String time,
                                                              String deviceId, String sign) {
        return map("username", username, "password", password, KEY_TIME, time, KEY_DEVICE_ID, deviceId,
                KEY_SIGN, sign);
    }

    public static String getUserThirdPartLogin() {
        return api("user/third_login");
    }

    public static HashMap<String, String> getThirdPartLoginMd5Map(String time, String deviceId) {
        return map(KEY_TIME, time, KEY_DEVICE_ID, deviceId);
    }

    public static String getChangeUserDataUrl() {
        return api("user/update");
    }

    /**
     * One profile field to change, e.g. ("birthday", "946684800") or ("sex", "1"); a null field
     * name sends only the uid.
     */
    public static HashMap<String, String> getChangeUserDataParams(String uid, String field, String value) {
        // A null uid stays in the map as a null value, and convertUrlMap2SignedMap skips it.
        HashMap<String, String> params = map("uid", uid);
        if (field != null) {
            // A null value becomes "" so the field is still sent and signed;
            // convertUrlMap2SignedMap would drop a null value.
            params.put(field, value == null ? "" : value);
        }
        return params;
    }

    public static String getUploadHeaderUrl() {
        return api("user/avatar");
    }

    public static HashMap<String, String> getUploadHeaderUrlMd5Map(String uid, String time, String deviceId) {
        // key is not signed; it appears only in getUploadHeaderMap.
        return map("uid", uid, KEY_TIME, time, KEY_DEVICE_ID, deviceId);
    }

    /**
     * Body telling the server the key under which the new header picture was uploaded.
     */
    public static HashMap<String, String> getUploadHeaderMap(String uid, String key, String time, String deviceId,
                                                             String sign) {
        return map("uid", uid, "key", key, KEY_TIME, time, KEY_DEVICE_ID, deviceId, KEY_SIGN, sign);
    }

    // The phone account requests below are built as urls with their parameters; the callers turn
    // them into a signed POST body (CommonUtils.getMapFromUrlWithMd5) sent to the url's prefix.

    /**
     * Asks for an SMS verification code; type is "registerpwd", "findpwd" or "bindmobile".
     */
    public static String getCheckNicknameUrl(User user, String type) {
        // user must not be null. Time is fixed when the url is built, so the signature made later
        // from this url covers that time. A null uid leaves uid out of the url and so out of the
        // signature.
        return api("user/send_code", "mobile", user.getAccount(), "type", type, "uid", user.getUid(),
                KEY_TIME, nowSeconds(), KEY_DEVICE_ID, sDeviceId);
    }

    /**
     * Checks a verification code (and binds the number for type "bindmobile").
     */
    public static String getVerificationUrl(User user, String type) {
        // Null fields are left out of the url and so out of the signature taken over it.
        return api("user/check_code", "mobile", user.getAccount(), "code", user.getVerifyCode(),
                "request_id", user.getRequestId(), "type", type, "uid", user.getUid(),
                KEY_TIME, nowSeconds(), KEY_DEVICE_ID, sDeviceId);
    }

    /**
     * Finishes a phone registration with the checked code and the chosen password.
     */
    public static String getRegisterUrlByGet(User user) {
        return api("user/register", "mobile", user.getAccount(), "password", user.getPwd(),
                "code", user.getVerify(), "request_id", user.getRequestId(), "nickname", user.getNickname(),
                KEY_TIME, nowSeconds(), KEY_DEVICE_ID, sDeviceId);
    }

    /**
     * Sets a new password after a "findpwd" code check.
     */
    public static String getSetNewPsdUrl(User user) {
        return api("user/set_password", "mobile", user.getPhone(), "password", user.getPwd(),
                "code", user.getVerify(), "request_id", user.getRequestId(),
                KEY_TIME, nowSeconds(), KEY_DEVICE_ID, sDeviceId);
    }

    public static String getChangePsdUrl(User user, String oldPassword, String newPassword) {
        return api("user/change_password", "uid", user.getUid(), "old_password", oldPassword,
                "new_password", newPassword, KEY_TIME, nowSeconds(), KEY_DEVICE_ID, sDeviceId);
    }

    public static String getUnbindUrl(User user) {
        return api("user/unbind", "uid", user.getUid(), "mobile", user.getAccount(),
                KEY_TIME, nowSeconds(), KEY_DEVICE_ID, sDeviceId);
    }
}
