/*
 * State and answers of the content-server stand-in (see StubServer): the seed data plus what
 * clients post (users, codes, comments, likes, moods, reports, favourites, subscriptions,
 * messages, votes, draws, uploads), kept in memory. Every answer is computed from that state.
 * Replies use the envelope {"status":"ok"|"error","code":..,"msg":..,"datas":..}; errors carry a
 * code above 3000 so the app shows their msg.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Handles each request under the instance lock: dispatch first picks a handler by path prefix
 * (generated images, stored uploads, silent audio, the upload endpoint, article pages) and then by
 * the text after /api/. Handlers that guard a request check the signature first, then the user,
 * then the target, and return the first failing error envelope. The constructor copies the seed
 * articles, indexes publishers and users, and gives each seeded user a welcome message when the
 * seed has one. Comment, message and user ids come from one counter whose first value is 10001,
 * while picture posts take the highest numeric article id plus one. Lists are sliced by page using
 * pageSize (the seed's page_size, else 4) or commentPageSize (else 10), and article lists can
 * instead continue after a last_id cursor. A signature is the MD5 of the sorted key=value pairs
 * followed by the shared key, computed either over named fields or over every parameter except the
 * signature itself.
 */
public class ServerState {

    /** Must equal WezeitAPI.SIGN_KEY: the secret appended before the MD5 signature. */
    static final String SIGN_KEY = "wezeit_android_sign_key";

    static final int CODE_BAD_SIGN = 3001;
    static final int CODE_NOT_LOGGED_IN = 3002;
    static final int CODE_WRONG_PASSWORD = 3003;
    static final int CODE_NAME_TAKEN = 3004;
    static final int CODE_BAD_CODE = 3005;
    static final int CODE_NOT_FOUND = 3006;
    static final int CODE_ALREADY = 3007;
    static final int CODE_BAD_REQUEST = 3008;

    private final JsonObject seed;
    private final StubServer server;
    private final Random random = new Random();
    private int nextId = 10000;

    // ---- state
    private final Map<String, JsonObject> articles = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> publishers = new LinkedHashMap<String, JsonObject>();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, String> codes = new HashMap<String, String>();          // mobile -> code
    private final Map<String, String[]> codeRequests = new HashMap<String, String[]>(); // request_id -> mobile, code, type, checked
    private final List<Comment> comments = new ArrayList<Comment>();
    private final Set<String> commentZans = new HashSet<String>();                    // uid|comment
    private final Map<String, Map<String, Integer>> moods = new HashMap<String, Map<String, Integer>>();
    private final Map<String, Comment> articleCards = new HashMap<String, Comment>();   // post -> its own card
    private final List<String[]> reports = new ArrayList<String[]>();
    private final Map<String, LinkedHashMap<String, Long>> favorites = new HashMap<String, LinkedHashMap<String, Long>>();
    private final Map<String, LinkedHashMap<String, Long>> subscriptions = new HashMap<String, LinkedHashMap<String, Long>>();
    private final List<Msg> messages = new ArrayList<Msg>();
    private final Map<String, String> votes = new HashMap<String, String>();           // uid|post|question -> answer
    private final Map<String, String> draws = new HashMap<String, String>();           // uid|post -> prize
    private final Map<String, Integer> shares = new HashMap<String, Integer>();
    private final Map<String, Long> refreshSeen = new HashMap<String, Long>();
    private final Set<String> uploadTokens = new HashSet<String>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();

    static class User {
        String uid, username, password, nickname, mobile = "", avatar = "", signature = "", sex = "0",
                inviteCard = "", openId = "", deviceId = "", email = "";
        long birthday;
        int type;
        long lastLogin;
    }

    static class Comment {
        String id, postId, uid, content, pid = "0", underId = "", model;
        long time;
        int good, bad;
        boolean card;
    }

    static class Msg {
        String id, uid, type, model, postId, title, content, thumbnail, avatar, from;
        long time;
        boolean read;
    }

    ServerState(JsonObject seed, StubServer server) {
        this.seed = seed;
        this.server = server;
        for (JsonElement e : seed.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            articles.put(a.get("id").getAsString(), a);
        }
        for (JsonElement e : seed.getAsJsonArray("publishers")) {
            JsonObject p = e.getAsJsonObject();
            publishers.put(p.get("uid").getAsString(), p);
        }
        if (seed.has("users")) {
            for (JsonElement e : seed.getAsJsonArray("users")) {
                JsonObject o = e.getAsJsonObject();
                User u = new User();
                u.uid = o.get("uid").getAsString();
                u.username = o.get("username").getAsString();
                u.password = o.get("password").getAsString();
                u.nickname = o.get("nickname").getAsString();
                u.mobile = str(o, "mobile");
                u.type = 2;
                users.put(u.uid, u);
                welcome(u);
            }
        }
    }

    // ================================================================== public views for tests

    synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** The stored upload under that key, or null. */
    public synchronized byte[] upload(String key) {
        return uploads.get(key);
    }

    /** The user's messages, as "id:read" (read is true or false), oldest first. */
    public synchronized List<String> messagesOf(String uid) {
        List<String> list = new ArrayList<String>();
        for (Msg m : messages) {
            if (m.uid.equals(uid)) {
                list.add(m.id + ":" + m.read);
            }
        }
        return list;
    }

    /** How many times that mood (good, bad, ha...) was cast on the article. */
    public synchronized int moodOf(String postId, String action) {
        return mood(postId, action);
    }

    /** The ids of the user's favourite articles, oldest first. */
    public synchronized List<String> favoritesOf(String uid) {
        LinkedHashMap<String, Long> fav = favorites.get(uid);
        return fav == null ? new ArrayList<String>() : new ArrayList<String>(fav.keySet());
    }

    /** The ids of the publishers the user subscribes to, oldest first. */
    public synchronized List<String> subscriptionsOf(String uid) {
        LinkedHashMap<String, Long> s = subscriptions.get(uid);
        return s == null ? new ArrayList<String>() : new ArrayList<String>(s.keySet());
    }

    /** How many shares of the article to that platform were reported. */
    public synchronized int sharesOf(String postId, String plat) {
        Integer n = shares.get(postId + "|" + plat);
        return n == null ? 0 : n;
    }

    // ================================================================== dispatch

    synchronized StubServer.Response dispatch(StubServer.Request r) throws Exception {
        String path = r.path;
        if (path.startsWith("/img/")) {
            return new StubServer.Response(200, png(path), "image/png");
        }
        if (path.startsWith("/uploads/")) {
            byte[] data = uploads.get(path.substring("/uploads/".length()));
            return data == null ? notFound(path) : new StubServer.Response(200, data, "image/jpeg");
        }
        if (path.startsWith("/media/")) {
            return new StubServer.Response(200, new byte[1024], "audio/mpeg");
        }
        if (path.equals("/qiniu/upload")) {
            return json(qiniuUpload(r));
        }
        if (path.startsWith("/wap/") && path.endsWith(".html")) {
            return wap(path.substring(5, path.length() - 5));
        }
        if (!path.startsWith("/api/")) {
            return notFound(path);
        }
        String api = path.substring(5);
        switch (api) {
            case "article/list": return json(articleList(r, false));
            case "mepo/list": return json(articleList(r, true));
            case "mepo/by_tag": return json(mepoByTag(r));
            case "mepo/mine": return json(mepoMine(r));
            case "mepo/add": return json(mepoAdd(r));
            case "mepo/delete": return json(mepoDelete(r));
            case "article/refresh_info": return json(refreshInfo(r));
            case "article/detail": return json(articleDetail(r));
            case "article/random": return json(articleRandom(r));
            case "article/click": return json(articleClick(r));
            case "column/list": return json(columnList());
            case "ad/config": return json(adConfig());
            case "ad/news_loading": return json(newsLoading());
            case "app/config": return json(appConfig(r));
            case "search": return json(search(r));
            case "tag/show": case "tag/search": case "tag/hot": return json(tags(api));
            case "comment/list": return json(commentList(r));
            case "card/comment/list": return json(cardCommentList(r));
            case "comment/add": return json(commentAdd(r, false));
            case "card/add": return json(commentAdd(r, true));
            case "comment/zan": return json(commentZan(r));
            case "card/zan": return json(cardZan(r));
            case "comment/report": return json(commentReport(r));
            case "comment/mine": return json(commentMine(r));
            case "mood/update": return json(moodUpdate(r));
            case "mood/count": return json(moodCount(r));
            case "favorite/add": return json(favorite(r, true));
            case "favorite/remove": return json(favorite(r, false));
            case "favorite/list": return json(favoriteList(r));
            case "message/list": return json(messageList(r));
            case "message/read": return json(messageRead(r));
            case "message/unread_count": return json(unreadCount(r));
            case "message/remove": return json(messageRemove(r));
            case "discover/list": return json(discoverList(r));
            case "discover/new_count": return json(discoverNewCount(r));
            case "subscribe/mine": return json(subscribeMine(r));
            case "subscribe/articles": return json(subscribeArticles(r));
            case "subscribe/update": return json(subscribeUpdate(r));
            case "publisher/articles": return json(publisherArticles(r));
            case "publisher/info": return json(publisherInfo(r));
            case "vote/submit": return json(vote(r));
            case "lottery/draw": return json(lottery(r));
            case "stats/share": return json(share(r));
            case "upload/token": return json(uploadToken());
            case "user/tourist": return json(tourist(r));
            case "user/login": return json(login(r));
            case "user/register_name": return json(registerName(r));
            case "user/third_login": return json(thirdLogin(r));
            case "user/update": return json(userUpdate(r));
            case "user/avatar": return json(userAvatar(r));
            case "user/send_code": return json(sendCode(r));
            case "user/check_code": return json(checkCode(r));
            case "user/register": return json(registerMobile(r));
            case "user/set_password": return json(setPassword(r));
            case "user/change_password": return json(changePassword(r));
            case "user/unbind": return json(unbind(r));
            default: return notFound(path);
        }
    }

    private static StubServer.Response json(JsonElement e) {
        return StubServer.Response.json(e);
    }

    private static StubServer.Response notFound(String path) {
        return new StubServer.Response(404, ("{\"status\":\"error\",\"code\":404,\"msg\":\"no such path " + path + "\"}")
                .getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    // ================================================================== envelope, signing, helpers

    static JsonObject ok(JsonElement datas) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        o.addProperty("code", 200);
        o.addProperty("msg", "ok");
        o.add("datas", datas == null ? JsonNull.INSTANCE : datas);
        return o;
    }

    static JsonObject ok(JsonElement datas, String msg) {
        JsonObject o = ok(datas);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("datas", JsonNull.INSTANCE);
        return o;
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** md5 of the fields sorted by key as k=v&k=v followed by the key, as the app signs. */
    static String signature(Map<String, String> fields) {
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (!"sign".equals(e.getKey())) {
                sorted.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb.append(SIGN_KEY).toString());
    }

    /**
     * True when the request's signature (under signKey) matches either the named fields or, when
     * wholeAllowed, every parameter sent but the signature.
     */
    private static boolean signed(StubServer.Request r, String signKey, boolean wholeAllowed, String... names) {
        String sign = r.get(signKey);
        if (sign == null) {
            return false;
        }
        if (names.length > 0) {
            Map<String, String> m = new HashMap<String, String>();
            for (String n : names) {
                m.put(n, r.get(n) == null ? "" : r.get(n));
            }
            if (sign.equals(signature(m))) {
                return true;
            }
        }
        if (wholeAllowed) {
            Map<String, String> all = new HashMap<String, String>(r.params);
            all.remove(signKey);
            return sign.equals(signature(all));
        }
        return false;
    }

    private static boolean signed(StubServer.Request r, String... names) {
        return signed(r, "sign", names.length == 0, names);
    }

    private static JsonObject badSign() {
        return error(CODE_BAD_SIGN, "签名错误");
    }

    private static JsonObject notLoggedIn() {
        return error(CODE_NOT_LOGGED_IN, "请先登录");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static long toLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private String base() {
        return "http://127.0.0.1:" + server.port();
    }

    /** Seed paths starting with '/' become absolute urls on this server. */
    private String url(String path) {
        return path == null || path.isEmpty() || !path.startsWith("/") ? path : base() + path;
    }

    private String newId() {
        return String.valueOf(++nextId);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Unix seconds as the screens show a time. */
    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    private int pageSize() {
        return seed.has("page_size") ? seed.get("page_size").getAsInt() : 4;
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        if (from >= list.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private User user(String uid) {
        return uid == null ? null : users.get(uid);
    }

    // ================================================================== articles

    private List<JsonObject> sortedArticles() {
        List<JsonObject> list = new ArrayList<JsonObject>(articles.values());
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong());
                return c != 0 ? c : Integer.compare(toInt(str(b, "id"), 0), toInt(str(a, "id"), 0));
            }
        });
        return list;
    }

    private static boolean inColumn(JsonObject a, String column) {
        if (empty(column) || "0".equals(column) || "6".equals(column)) {
            return true;
        }
        for (JsonElement e : a.getAsJsonArray("columns")) {
            if (column.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private String wapUrl(String id) {
        return base() + "/wap/" + id + ".html";
    }

    private int commentCount(String postId) {
        int n = 0;
        for (Comment c : comments) {
            if (c.postId.equals(postId)) {
                n++;
            }
        }
        return n;
    }

    private int mood(String postId, String action) {
        Map<String, Integer> m = moods.get(postId);
        Integer v = m == null ? null : m.get(action);
        return v == null ? 0 : v;
    }

    /** The article as the app's Pager reads it. */
    private JsonObject pager(JsonObject a) {
        String id = str(a, "id");
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("title", str(a, "title"));
        p.addProperty("author", str(a, "author"));
        p.addProperty("thumbnail", url(str(a, "thumbnail")));
        p.addProperty("excerpt", str(a, "excerpt"));
        p.addProperty("share", wapUrl(id));
        p.addProperty("html5", wapUrl(id));
        p.addProperty("model", str(a, "model"));
        p.addProperty("tpl", str(a, "tpl"));
        p.addProperty("view", String.valueOf(a.get("view").getAsInt()));
        int count = commentCount(id);
        p.addProperty("comment", String.valueOf(count));
        p.addProperty("commentnum", String.valueOf(count));
        p.addProperty("commentCount", String.valueOf(count));
        p.addProperty("good", String.valueOf(mood(id, "good")));
        p.addProperty("bad", String.valueOf(mood(id, "bad")));
        p.addProperty("columns", columnTitles(a));
        String pub = str(a, "publisher");
        JsonObject publisher = publishers.get(pub);
        if (publisher != null) {
            p.addProperty("discover", "2");
            p.addProperty("uid", pub);
            p.addProperty("name", str(publisher, "nickname"));
            p.addProperty("avatar", url(str(publisher, "avatar")));
        } else {
            p.addProperty("discover", "1");
            p.addProperty("uid", "0");
            p.addProperty("name", str(a, "author"));
        }
        p.addProperty("status", "1");
        p.addProperty("create_time", str(a, "create_time"));
        p.addProperty("update_time", date(a.get("create_time").getAsLong()));
        p.addProperty("article_id", toInt(id, 0));
        p.addProperty("articleURL", wapUrl(id));
        p.addProperty("articleCategory", str(a, "kind"));
        if (a.has("video_model")) {
            p.addProperty("video_model", a.get("video_model").getAsInt());
        }
        if (a.has("audio")) {
            p.addProperty("audio", url(str(a, "audio")));
        }
        if (a.has("card_id")) {
            p.addProperty("card_id", a.get("card_id").getAsInt());
        }
        String kind = str(a, "kind");
        // "2": the article screens show their footer (comment count, moods); links carry their own
        p.addProperty("wezeit_jump", "2");
        if ("ad".equals(kind)) {
            p.addProperty("link_url", wapUrl(id));
        } else if ("link".equals(kind)) {
            p.addProperty("link_url", wapUrl(id));
            p.addProperty("wezeit_jump", str(a, "wezeit_jump"));
            JsonArray show = new JsonArray();
            JsonObject big = new JsonObject();
            big.addProperty("show_big", str(a, "show_big"));
            show.add(big);
            p.addProperty("show", show.toString());
        } else if ("video".equals(kind) && a.has("video")) {
            // the video screen plays the first url of show
            JsonArray show = new JsonArray();
            JsonObject v = new JsonObject();
            v.addProperty("url", url(str(a, "video")));
            v.addProperty("width", 640);
            v.addProperty("height", 360);
            show.add(v);
            p.addProperty("show", show.toString());
        } else if ("vote".equals(kind)) {
            p.addProperty("show", voteShow(a).toString());
        } else if ("images".equals(kind)) {
            JsonArray show = new JsonArray();
            for (JsonElement e : a.getAsJsonArray("images")) {
                JsonObject u = new JsonObject();
                u.addProperty("url", url(e.getAsString()));
                u.addProperty("width", 640);
                u.addProperty("height", 480);
                show.add(u);
            }
            p.addProperty("show", show.toString());
        } else if ("card_invite".equals(kind)) {
            JsonObject inv = a.getAsJsonObject("invite").deepCopy();
            inv.addProperty("big_image", url(str(inv, "big_image")));
            JsonArray imgs = new JsonArray();
            for (JsonElement e : inv.getAsJsonArray("images")) {
                imgs.add(url(e.getAsString()));
            }
            inv.add("images", imgs);
            JsonArray show = new JsonArray();
            show.add(inv);
            p.addProperty("show", show.toString());
        }
        JsonArray tags = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("tags")) {
            JsonObject t = new JsonObject();
            t.addProperty("name", e.getAsString());
            for (JsonElement known : seed.getAsJsonArray("tags")) {
                if (e.getAsString().equals(str(known.getAsJsonObject(), "name"))) {
                    t.addProperty("color", str(known.getAsJsonObject(), "color"));
                }
            }
            tags.add(t);
        }
        p.add("tags", tags);
        return p;
    }

    /**
     * The titles of the article's columns other than home ("0", which holds every article), or
     * home's title for an article in no other: rows and screen titles show the value as one name.
     */
    private String columnTitles(JsonObject a) {
        Map<String, String> titles = new HashMap<String, String>();
        for (JsonElement e : seed.getAsJsonArray("columns")) {
            titles.put(str(e.getAsJsonObject(), "id"), str(e.getAsJsonObject(), "title"));
        }
        StringBuilder cols = new StringBuilder();
        for (JsonElement e : a.getAsJsonArray("columns")) {
            String title = titles.get(e.getAsString());
            if (title != null && !"0".equals(e.getAsString())) {
                cols.append(cols.length() > 0 ? "、" : "").append(title);
            }
        }
        return cols.length() > 0 ? cols.toString() : titles.get("0");
    }

    /** [{q_index, answer:[{a_index,text,count}]}] with the counts of the votes cast. */
    private JsonArray voteShow(JsonObject a) {
        JsonObject v = a.getAsJsonObject("vote");
        String q = str(v, "q_index");
        JsonArray answers = new JsonArray();
        for (JsonElement e : v.getAsJsonArray("answers")) {
            JsonObject ans = e.getAsJsonObject();
            int count = 0;
            for (Map.Entry<String, String> vote : votes.entrySet()) {
                if (vote.getKey().endsWith("|" + str(a, "id") + "|" + q) && vote.getValue().equals(str(ans, "a_index"))) {
                    count++;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("a_index", str(ans, "a_index"));
            o.addProperty("text", str(ans, "text"));
            o.addProperty("count", count);
            answers.add(o);
        }
        JsonObject question = new JsonObject();
        question.addProperty("q_index", q);
        question.add("answer", answers);
        JsonArray show = new JsonArray();
        show.add(question);
        return show;
    }

    private JsonArray pagers(List<JsonObject> list) {
        JsonArray arr = new JsonArray();
        for (JsonObject a : list) {
            arr.add(pager(a));
        }
        return arr;
    }

    /**
     * Items after the (last_id, last_time) cursor when one is given, else the page'th slice.
     */
    private List<JsonObject> pageOf(List<JsonObject> list, StubServer.Request r) {
        String lastId = r.get("last_id");
        int page = toInt(r.get("page") == null ? "1" : r.get("page"), 1);
        if (page > 1 && !empty(lastId) && !"0".equals(lastId)) {
            int index = -1;
            for (int i = 0; i < list.size(); i++) {
                if (lastId.equals(str(list.get(i), "id"))) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                return page(list.subList(index + 1, list.size()), 1, pageSize());
            }
        }
        return page(list, page, pageSize());
    }

    private JsonObject articleList(StubServer.Request r, boolean mepo) {
        String category = r.get("category");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject a : sortedArticles()) {
            if (mepo ? "3".equals(str(a, "model")) : inColumn(a, category)) {
                list.add(a);
            }
        }
        if ("6".equals(category)) {
            Collections.sort(list, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Integer.compare(b.get("view").getAsInt(), a.get("view").getAsInt());
                }
            });
        }
        return ok(pagers(pageOf(list, r)));
    }

    private JsonObject mepoByTag(StubServer.Request r) {
        String tag = r.get("tag");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject a : sortedArticles()) {
            if ("3".equals(str(a, "model")) && hasTag(a, tag)) {
                list.add(a);
            }
        }
        return ok(pagers(page(list, toInt(r.get("page"), 1), pageSize())));
    }

    private static boolean hasTag(JsonObject a, String tag) {
        for (JsonElement e : a.getAsJsonArray("tags")) {
            if (e.getAsString().equals(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The user's pictures (model 3): those the user posted (mepo/add), newest first, then those
     * the user favourited.
     */
    private JsonObject mepoMine(StubServer.Request r) {
        String uid = r.get("uid");
        if (user(uid) == null) {
            return notLoggedIn();
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject a : sortedArticles()) {
            if ("3".equals(str(a, "model")) && uid.equals(str(a, "owner"))) {
                list.add(pager(a));
            }
        }
        LinkedHashMap<String, Long> fav = favorites.get(uid);
        List<String> ids = fav == null ? new ArrayList<String>() : new ArrayList<String>(fav.keySet());
        Collections.reverse(ids);
        for (String id : ids) {
            JsonObject a = articles.get(id);
            if (a != null && "3".equals(str(a, "model")) && !uid.equals(str(a, "owner"))) {
                JsonObject p = pager(a);
                p.addProperty("collectTime", String.valueOf(fav.get(id)));
                list.add(p);
            }
        }
        JsonArray arr = new JsonArray();
        for (JsonObject p : page(list, toInt(r.get("page"), 1), pageSize())) {
            arr.add(p);
        }
        return ok(arr);
    }

    /**
     * A new picture post of the user: the uploaded picture (key), its text, its tags (texts,
     * comma-separated) and size. It is a model 3 article of the pictures column, owned by the user.
     */
    private JsonObject mepoAdd(StubServer.Request r) {
        if (!signed(r)) {
            return badSign();
        }
        User u = user(r.get("uid"));
        if (u == null) {
            return notLoggedIn();
        }
        String key = r.get("key");
        if (empty(key) || !uploads.containsKey(key)) {
            return error(CODE_BAD_REQUEST, "图片不存在");
        }
        int id = 0;
        for (String existing : articles.keySet()) {
            id = Math.max(id, toInt(existing, 0));
        }
        String postId = String.valueOf(id + 1);
        String content = r.get("content") == null ? "" : r.get("content");
        JsonObject a = new JsonObject();
        a.addProperty("id", postId);
        a.addProperty("kind", "images");
        a.addProperty("model", "3");
        a.addProperty("tpl", "3");
        JsonArray cols = new JsonArray();
        cols.add("3");
        a.add("columns", cols);
        a.addProperty("title", content);
        a.addProperty("author", u.nickname);
        a.addProperty("excerpt", content);
        a.addProperty("thumbnail", "/uploads/" + key);
        a.addProperty("create_time", now());
        a.addProperty("view", 0);
        JsonArray tags = new JsonArray();
        for (String t : (r.get("tags") == null ? "" : r.get("tags")).split(",")) {
            if (!t.trim().isEmpty()) {
                tags.add(t.trim());
            }
        }
        a.add("tags", tags);
        JsonArray images = new JsonArray();
        images.add("/uploads/" + key);
        a.add("images", images);
        a.addProperty("body", content);
        a.addProperty("size", r.get("size") == null ? "" : r.get("size"));
        a.addProperty("owner", u.uid);
        articles.put(postId, a);
        JsonObject d = new JsonObject();
        d.addProperty("post_id", postId);
        return ok(d);
    }

    /** Deletes one of the user's pictures: a post of the user's own is removed, a favourite is dropped. */
    private JsonObject mepoDelete(StubServer.Request r) {
        String uid = r.get("uid");
        String postId = r.get("post_id");
        if (user(uid) == null) {
            return notLoggedIn();
        }
        JsonObject a = articles.get(postId);
        if (a == null) {
            return error(CODE_NOT_FOUND, "内容不存在");
        }
        if (uid.equals(str(a, "owner"))) {
            articles.remove(postId);
        }
        LinkedHashMap<String, Long> fav = favorites.get(uid);
        if (fav != null) {
            fav.remove(postId);
        }
        return ok(new JsonObject());
    }

    private JsonElement refreshInfo(StubServer.Request r) {
        String device = r.get("device_id") == null ? "" : r.get("device_id");
        Long seen = refreshSeen.get(device);
        JsonArray ids = new JsonArray();
        long newest = 0;
        for (JsonObject a : sortedArticles()) {
            long t = a.get("create_time").getAsLong();
            newest = Math.max(newest, t);
            if (seen == null || t > seen) {
                ids.add(str(a, "id"));
            }
        }
        refreshSeen.put(device, newest);
        return ids;
    }

    /** Up to count (default 10) articles other than picture posts, in a random order. */
    private JsonObject articleRandom(StubServer.Request r) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject a : sortedArticles()) {
            if (!"3".equals(str(a, "model"))) {
                list.add(a);
            }
        }
        Collections.shuffle(list, random);
        int count = Math.max(1, toInt(r.get("count"), 10));
        return ok(pagers(list.subList(0, Math.min(count, list.size()))));
    }

    private JsonObject articleDetail(StubServer.Request r) {
        JsonObject a = articles.get(r.get("post_id"));
        return a == null ? error(CODE_NOT_FOUND, "内容不存在") : ok(pager(a));
    }

    private JsonObject articleClick(StubServer.Request r) {
        JsonObject a = articles.get(r.get("post_id"));
        if (a == null) {
            return error(CODE_NOT_FOUND, "内容不存在");
        }
        a.addProperty("view", a.get("view").getAsInt() + 1);
        JsonObject d = new JsonObject();
        d.addProperty("view", a.get("view").getAsInt());
        return ok(d);
    }

    private StubServer.Response wap(String id) {
        JsonObject a = articles.get(id);
        if (a == null) {
            return notFound("/wap/" + id + ".html");
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(str(a, "title"))).append("</title></head><body><h1>").append(esc(str(a, "title")))
                .append("</h1><p class=\"author\">").append(esc(str(a, "author"))).append("</p><img src=\"")
                .append(url(str(a, "thumbnail"))).append("\"/><p>").append(esc(str(a, "body"))).append("</p>");
        html.append("<p class=\"count\">").append(commentCount(id)).append(" comments, ")
                .append(a.get("view").getAsInt()).append(" views</p></body></html>");
        return new StubServer.Response(200, html.toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private JsonObject columnList() {
        JsonArray arr = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("columns")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("area_type", areaType(str(c, "id")));
            arr.add(c);
        }
        return ok(arr);
    }

    /**
     * Which page the other version's home shows a column on: 0 the latest articles ("0"), 1 the
     * hot list ("6"), 3 pictures (all its articles are model 3), 2 quizzes (all are quizzes), 4 a
     * plain article list.
     */
    private int areaType(String column) {
        if ("0".equals(column)) {
            return 0;
        }
        if ("6".equals(column)) {
            return 1;
        }
        boolean any = false, allPictures = true, allQuizzes = true;
        for (JsonObject a : articles.values()) {
            if (!inColumn(a, column)) {
                continue;
            }
            any = true;
            allPictures &= "3".equals(str(a, "model"));
            allQuizzes &= "quiz".equals(str(a, "kind"));
        }
        if (any && allPictures) {
            return 3;
        }
        return any && allQuizzes ? 2 : 4;
    }

    /** The splash ad as the app's ServerAdData reads it (no envelope). */
    private JsonObject adConfig() {
        JsonObject ad = seed.getAsJsonObject("ad");
        JsonObject o = new JsonObject();
        long t = now();
        if (ad == null || t < toLong(str(ad, "start_time"), 0) || t > toLong(str(ad, "end_time"), Long.MAX_VALUE)) {
            return o;
        }
        o.addProperty("id", str(ad, "id"));
        o.addProperty("android_img_large", url(str(ad, "image")));
        o.addProperty("adv_url", url(str(ad, "url")));
        o.addProperty("analysis_url", base() + "/api/article/click?post_id=0");
        o.addProperty("is_jump", str(ad, "is_jump"));
        o.addProperty("show_time", str(ad, "show_time"));
        o.addProperty("show_type", str(ad, "show_type"));
        o.addProperty("start_time", str(ad, "start_time"));
        o.addProperty("end_time", str(ad, "end_time"));
        return o;
    }

    private JsonObject newsLoading() {
        JsonObject n = seed.getAsJsonObject("news_loading");
        JsonObject img = new JsonObject();
        img.addProperty("small", url(str(n, "small")));
        img.addProperty("medium", url(str(n, "medium")));
        img.addProperty("large", url(str(n, "large")));
        JsonObject d = new JsonObject();
        d.add("android_img", img);
        return ok(d);
    }

    /** {"<app_version>": AppConfig}: the app reads the entry of its own version. */
    private JsonObject appConfig(StubServer.Request r) {
        if (!signed(r)) {
            return badSign();
        }
        JsonObject o = new JsonObject();
        o.add(r.get("app_version") == null ? "" : r.get("app_version"), seed.getAsJsonObject("app_config").deepCopy());
        return o;
    }

    private JsonObject search(StubServer.Request r) {
        String key = r.get("key") == null ? "" : r.get("key").trim();
        int page = toInt(r.get("p"), 1);
        List<JsonObject> found = new ArrayList<JsonObject>();
        LinkedHashSet<String> tagNames = new LinkedHashSet<String>();
        for (JsonObject a : sortedArticles()) {
            boolean tagHit = false;
            for (JsonElement t : a.getAsJsonArray("tags")) {
                if (!key.isEmpty() && t.getAsString().contains(key)) {
                    tagHit = true;
                    tagNames.add(t.getAsString());
                }
            }
            if (!key.isEmpty() && (str(a, "title").contains(key) || str(a, "excerpt").contains(key)
                    || str(a, "body").contains(key) || tagHit)) {
                found.add(a);
            }
        }
        JsonObject d = new JsonObject();
        d.add("lists", pagers(page(found, page, pageSize())));
        JsonArray tags = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("tags")) {
            if (tagNames.contains(str(e.getAsJsonObject(), "name"))) {
                tags.add(e.getAsJsonObject().deepCopy());
            }
        }
        d.add("tags", tags);
        return ok(d);
    }

    /** show: every tag; search: tags carried by some article; hot: by number of articles. */
    private JsonObject tags(String which) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        final Map<String, Integer> uses = new HashMap<String, Integer>();
        for (JsonElement e : seed.getAsJsonArray("tags")) {
            JsonObject t = e.getAsJsonObject();
            int n = 0;
            for (JsonObject a : articles.values()) {
                if (hasTag(a, str(t, "name"))) {
                    n++;
                }
            }
            uses.put(str(t, "name"), n);
            if (!"tag/search".equals(which) || n > 0) {
                list.add(t);
            }
        }
        if ("tag/hot".equals(which)) {
            Collections.sort(list, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return uses.get(str(b, "name")) - uses.get(str(a, "name"));
                }
            });
        }
        JsonArray arr = new JsonArray();
        for (JsonObject t : list) {
            arr.add(t.deepCopy());
        }
        return ok(arr);
    }

    // ================================================================== comments and moods

    private Comment comment(String id) {
        for (Comment c : comments) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private JsonObject commentInfo(Comment c, String viewer) {
        User u = user(c.uid);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("pid", c.pid);
        o.addProperty("under_id", c.underId);
        boolean parent = "0".equals(c.pid) || empty(c.pid);
        o.addProperty("isParent", parent ? 1 : 0);
        o.addProperty("content", c.content);
        o.addProperty("nickname", u == null ? "" : u.nickname);
        o.addProperty("username", u == null ? "" : u.username);
        o.addProperty("avatar", u == null ? "" : u.avatar);
        Comment p = parent ? null : comment(c.pid);
        User pu = p == null ? null : user(p.uid);
        o.addProperty("to_author_name", pu == null ? "" : pu.nickname);
        o.addProperty("update_time", date(c.time));
        o.addProperty("good", String.valueOf(c.good));
        o.addProperty("hasZan", viewer != null && commentZans.contains(viewer + "|" + c.id));
        return o;
    }

    private int commentPageSize() {
        return seed.has("comment_page_size") ? seed.get("comment_page_size").getAsInt() : 10;
    }

    private JsonObject commentList(StubServer.Request r) {
        String postId = r.get("post_id");
        String flag = r.get("flag") == null ? "all" : r.get("flag");
        int page = toInt(r.get("page"), 1);
        int size = commentPageSize();
        List<Comment> top = new ArrayList<Comment>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            if (!c.card && c.postId.equals(postId) && ("0".equals(c.pid) || empty(c.pid))) {
                top.add(c);
            }
        }
        JsonArray news = new JsonArray();
        if (!"hot".equals(flag)) {
            for (Comment c : page(top, page, size)) {
                JsonObject o = commentInfo(c, null);
                JsonArray child = new JsonArray();
                for (Comment reply : comments) {
                    if (reply.postId.equals(postId) && c.id.equals(rootOf(reply))) {
                        child.add(commentInfo(reply, null));
                    }
                }
                o.add("child", child);
                news.add(o);
            }
        }
        JsonArray hots = new JsonArray();
        if (!"new".equals(flag)) {
            List<Comment> liked = new ArrayList<Comment>();
            for (Comment c : comments) {
                if (!c.card && c.postId.equals(postId) && c.good > 0) {
                    liked.add(c);
                }
            }
            Collections.sort(liked, new Comparator<Comment>() {
                @Override
                public int compare(Comment a, Comment b) {
                    return b.good - a.good;
                }
            });
            for (Comment c : page(liked, page, size)) {
                hots.add(commentInfo(c, null));
            }
        }
        return ok(netComment(news, hots, size, size));
    }

    /** The top-level comment a reply hangs under (null for a top-level comment). */
    private String rootOf(Comment c) {
        Comment cur = c;
        int guard = 0;
        while (cur != null && !("0".equals(cur.pid) || empty(cur.pid)) && guard++ < 100) {
            Comment parent = comment(cur.pid);
            if (parent == null || "0".equals(parent.pid) || empty(parent.pid)) {
                return cur.pid;
            }
            cur = parent;
        }
        return null;
    }

    /** count.news/count.hots are the page size: the app's comment requests end on a shorter page. */
    private static JsonObject netComment(JsonArray news, JsonArray hots, int newsCount, int hotsCount) {
        JsonObject count = new JsonObject();
        count.addProperty("news", String.valueOf(newsCount));
        count.addProperty("hots", String.valueOf(hotsCount));
        JsonObject d = new JsonObject();
        d.add("count", count);
        d.add("news", news);
        d.add("hots", hots);
        return d;
    }

    /**
     * YouUp cards of a post, newest first; with under_id, the comments posted under that card
     * (the card page sends its page number as count).
     */
    private JsonObject cardCommentList(StubServer.Request r) {
        String postId = r.get("post_id");
        String under = r.get("under_id");
        List<Comment> cards = new ArrayList<Comment>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            if (c.postId.equals(postId) && (empty(under) ? c.card : under.equals(c.underId))) {
                cards.add(c);
            }
        }
        int size = commentPageSize();
        JsonArray news = new JsonArray();
        for (Comment c : page(cards, toInt(r.get(empty(under) ? "page" : "count"), 1), size)) {
            JsonObject o = commentInfo(c, null);
            o.add("child", new JsonArray());
            news.add(o);
        }
        return ok(netComment(news, new JsonArray(), size, size));
    }

    /**
     * A comment (or a YouUp card). Signed over uid,time,device_id,post_id or over everything; the
     * post's own author uid in place of the user's is accepted too (one caller signs with it).
     */
    private JsonObject commentAdd(StubServer.Request r, boolean card) {
        String postId = r.get("post_id");
        JsonObject a = articles.get(postId);
        boolean ok = signed(r, "sign", true, "uid", "time", "device_id", "post_id");
        if (!ok && a != null) {
            Map<String, String> m = new HashMap<String, String>();
            m.put("uid", pager(a).get("uid").getAsString());
            m.put("time", r.get("time") == null ? "" : r.get("time"));
            m.put("device_id", r.get("device_id") == null ? "" : r.get("device_id"));
            m.put("post_id", postId);
            ok = signature(m).equals(r.get("sign"));
        }
        if (!ok) {
            return badSign();
        }
        User u = user(r.get("uid"));
        if (u == null) {
            return notLoggedIn();
        }
        if (a == null) {
            return error(CODE_NOT_FOUND, "内容不存在");
        }
        String content = r.get("content") == null ? "" : r.get("content").trim();
        if (content.isEmpty()) {
            return error(CODE_BAD_REQUEST, "评论内容不能为空");
        }
        Comment c = new Comment();
        c.id = newId();
        c.postId = postId;
        c.uid = u.uid;
        c.content = content;
        c.card = card;
        c.model = empty(r.get("model")) ? str(a, "model") : r.get("model");
        c.pid = empty(r.get("pid")) ? "0" : r.get("pid");
        c.underId = r.get("under_id") == null ? "" : r.get("under_id");
        c.time = now();
        Comment parent = "0".equals(c.pid) ? null : comment(c.pid);
        if (!"0".equals(c.pid) && parent == null) {
            return error(CODE_NOT_FOUND, "回复的评论不存在");
        }
        comments.add(c);
        if (parent != null && !parent.uid.equals(u.uid)) {
            message(parent.uid, "1", a, u, u.nickname + " 回复了你：" + content);
        }
        JsonObject info = commentInfo(c, u.uid);
        info.add("child", new JsonArray());
        return ok(info);
    }

    private JsonObject commentZan(StubServer.Request r) {
        User u = user(r.get("uid"));
        if (u == null) {
            return notLoggedIn();
        }
        Comment c = comment(r.get("comment_id"));
        if (c == null) {
            return error(CODE_NOT_FOUND, "评论不存在");
        }
        if (!commentZans.add(u.uid + "|" + c.id)) {
            return error(CODE_ALREADY, "已经赞过了");
        }
        if ("down".equals(r.get("flag"))) {
            c.bad++;
        } else {
            c.good++;
        }
        if (!c.uid.equals(u.uid)) {
            message(c.uid, "4", articles.get(c.postId), u, u.nickname + " 赞了你的评论");
        }
        JsonObject d = new JsonObject();
        d.addProperty("good", String.valueOf(c.good));
        return ok(d);
    }

    private JsonObject cardZan(StubServer.Request r) {
        Comment c = null;
        for (Comment x : comments) {
            if (x.card && x.id.equals(r.get("card_id")) && x.postId.equals(r.get("post_id"))) {
                c = x;
            }
        }
        JsonObject a = articles.get(r.get("post_id"));
        if (c == null && a != null && !str(a, "card_id").isEmpty() && str(a, "card_id").equals(r.get("card_id"))) {
            c = articleCards.computeIfAbsent(str(a, "id"), k -> new Comment());
            c.id = "post" + str(a, "id");
        }
        if (c == null) {
            return error(CODE_NOT_FOUND, "卡片不存在");
        }
        String who = empty(r.get("uid")) ? "guest" : r.get("uid");
        c.good += cardVote(who + "|" + c.id + "|good", r.get("good"));
        c.bad += cardVote(who + "|" + c.id + "|bad", r.get("bad"));
        JsonObject d = new JsonObject();
        d.addProperty("good", String.valueOf(c.good));
        d.addProperty("bad", String.valueOf(c.bad));
        return ok(d);
    }

    /** A card's good or bad as the app sends it: +1 for an "add" not yet made, -1 for a "remove" of one made. */
    private int cardVote(String key, String action) {
        if ("add".equals(action)) {
            return commentZans.add(key) ? 1 : 0;
        }
        return "remove".equals(action) && commentZans.remove(key) ? -1 : 0;
    }

    private JsonObject commentReport(StubServer.Request r) {
        if (!signed(r, "uid", "comment_id", "time", "post_id")) {
            return badSign();
        }
        if (comment(r.get("comment_id")) == null) {
            return error(CODE_NOT_FOUND, "评论不存在");
        }
        reports.add(new String[] {r.get("uid"), r.get("comment_id"), r.get("status"), r.get("post_id")});
        JsonObject d = new JsonObject();
        d.addProperty("reports", reports.size());
        return ok(d);
    }

    private JsonObject commentMine(StubServer.Request r) {
        if (!signed(r, "uid", "time", "device_id")) {
            return badSign();
        }
        if (user(r.get("uid")) == null) {
            return notLoggedIn();
        }
        List<Comment> mine = new ArrayList<Comment>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).uid.equals(r.get("uid"))) {
                mine.add(comments.get(i));
            }
        }
        JsonArray arr = new JsonArray();
        for (Comment c : page(mine, toInt(r.get("page"), 1), commentPageSize())) {
            JsonObject a = articles.get(c.postId);
            JsonObject o = new JsonObject();
            o.addProperty("post_id", c.postId);
            o.addProperty("pid", c.pid);
            o.addProperty("model", a == null ? c.model : str(a, "model"));
            o.addProperty("content", c.content);
            Comment p = comment(c.pid);
            // a reply names the replied comment's writer, a comment on an article its author
            o.addProperty("to_author_name", p != null ? (user(p.uid) == null ? "" : user(p.uid).nickname)
                    : a == null ? "" : str(a, "author"));
            o.addProperty("thumbnail", a == null ? "" : url(str(a, "thumbnail")));
            o.addProperty("update_time", date(c.time));
            arr.add(o);
        }
        return ok(arr);
    }

    private static final String[] MOODS = {"good", "bad", "yes", "ha", "meng", "cao", "dian"};

    private JsonObject moodUpdate(StubServer.Request r) {
        String postId = r.get("post_id");
        String action = r.get("action");
        if (articles.get(postId) == null) {
            return error(CODE_NOT_FOUND, "内容不存在");
        }
        boolean known = false;
        for (String m : MOODS) {
            known |= m.equals(action);
        }
        if (!known) {
            return error(CODE_BAD_REQUEST, "未知的心情");
        }
        Map<String, Integer> m = moods.get(postId);
        if (m == null) {
            m = new HashMap<String, Integer>();
            moods.put(postId, m);
        }
        m.put(action, mood(postId, action) + 1);
        return moodCount(r);
    }

    private JsonObject moodCount(StubServer.Request r) {
        String postId = r.get("post_id");
        if (articles.get(postId) == null) {
            return error(CODE_NOT_FOUND, "内容不存在");
        }
        JsonObject d = new JsonObject();
        for (String m : MOODS) {
            d.addProperty(m, String.valueOf(mood(postId, m)));
        }
        return ok(d);
    }

    // ================================================================== favourites

    private JsonObject favorite(StubServer.Request r, boolean add) {
        if (!signed(r, "uid", "post_id", "time", "device_id")) {
            return badSign();
        }
        String uid = r.get("uid");
        if (user(uid) == null) {
            return notLoggedIn();
        }
        String postId = r.get("post_id");
        if (articles.get(postId) == null) {
            return error(CODE_NOT_FOUND, "内容不存在");
        }
        LinkedHashMap<String, Long> fav = favorites.get(uid);
        if (fav == null) {
            fav = new LinkedHashMap<String, Long>();
            favorites.put(uid, fav);
        }
        if (add) {
            if (fav.containsKey(postId)) {
                return error(CODE_ALREADY, "已经收藏过了");
            }
            fav.put(postId, now());
        } else if (fav.remove(postId) == null) {
            return error(CODE_NOT_FOUND, "没有收藏过");
        }
        JsonObject d = new JsonObject();
        d.addProperty("count", fav.size());
        return ok(d);
    }

    private JsonObject favoriteList(StubServer.Request r) {
        if (user(r.get("uid")) == null) {
            return notLoggedIn();
        }
        return favoriteListOf(r.get("uid"), r.get("model"), toInt(r.get("page"), 1));
    }

    /** The user's favourites, newest first; model "3" keeps pictures only, none keeps the rest. */
    private JsonObject favoriteListOf(String uid, String model, int page) {
        LinkedHashMap<String, Long> fav = favorites.get(uid);
        List<String> ids = fav == null ? new ArrayList<String>() : new ArrayList<String>(fav.keySet());
        Collections.reverse(ids);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (String id : ids) {
            JsonObject a = articles.get(id);
            boolean picture = "3".equals(str(a, "model"));
            if ("3".equals(model) == picture) {
                JsonObject p = pager(a);
                p.addProperty("collectTime", String.valueOf(fav.get(id)));
                list.add(p);
            }
        }
        JsonArray arr = new JsonArray();
        for (JsonObject p : page(list, page, pageSize())) {
            arr.add(p);
        }
        return ok(arr);
    }

    // ================================================================== messages

    private void message(String uid, String type, JsonObject article, User from, String content) {
        Msg m = new Msg();
        m.id = newId();
        m.uid = uid;
        m.type = type;
        m.model = article == null ? "1" : str(article, "model");
        m.postId = article == null ? "0" : str(article, "id");
        m.title = article == null ? "" : str(article, "title");
        m.thumbnail = article == null ? "" : str(article, "thumbnail");
        m.content = content;
        m.avatar = from == null ? "" : from.avatar;
        m.from = from == null ? "微在" : from.nickname;
        m.time = now();
        messages.add(m);
    }

    private void welcome(User u) {
        if (seed.has("welcome_message")) {
            message(u.uid, "3", null, null, seed.get("welcome_message").getAsString());
        }
    }

    private JsonObject messageList(StubServer.Request r) {
        if (!signed(r, "uid", "time", "device_id")) {
            return badSign();
        }
        String uid = r.get("uid");
        if (user(uid) == null) {
            return notLoggedIn();
        }
        List<Msg> mine = new ArrayList<Msg>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Msg m = messages.get(i);
            if (m.uid.equals(uid) && (empty(r.get("type")) || r.get("type").equals(m.type))) {
                mine.add(m);
            }
        }
        JsonArray arr = new JsonArray();
        for (Msg m : page(mine, toInt(r.get("page"), 1), commentPageSize())) {
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("type", m.type);
            o.addProperty("model", m.model);
            o.addProperty("post_id", m.postId);
            o.addProperty("title", m.title);
            o.addProperty("content", m.content);
            o.addProperty("thumbnail", url(m.thumbnail));
            o.addProperty("avatar", m.avatar);
            o.addProperty("from_username", m.from);
            o.addProperty("create_time", date(m.time));
            o.addProperty("is_read", m.read ? "1" : "0");
            o.addProperty("show_detail", "0".equals(m.postId) ? "0" : "1");
            arr.add(o);
        }
        return ok(arr);
    }

    private Msg msg(String uid, String id) {
        for (Msg m : messages) {
            if (m.id.equals(id) && m.uid.equals(uid)) {
                return m;
            }
        }
        return null;
    }

    private JsonObject messageRead(StubServer.Request r) {
        Msg m = msg(r.get("uid"), r.get("msg_id"));
        if (m == null) {
            return error(CODE_NOT_FOUND, "消息不存在");
        }
        m.read = true;
        return unreadCount(r);
    }

    private JsonObject unreadCount(StubServer.Request r) {
        int n = 0;
        for (Msg m : messages) {
            if (m.uid.equals(r.get("uid")) && !m.read) {
                n++;
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("count", String.valueOf(n));
        return ok(d);
    }

    private JsonObject messageRemove(StubServer.Request r) {
        if (!signed(r)) {
            return badSign();
        }
        Msg m = msg(r.get("uid"), r.get("msg_id"));
        if (m == null) {
            return error(CODE_NOT_FOUND, "消息不存在");
        }
        messages.remove(m);
        return ok(new JsonArray());
    }

    // ================================================================== discovery and subscriptions

    private LinkedHashMap<String, Long> subs(String uid) {
        LinkedHashMap<String, Long> s = subscriptions.get(uid == null ? "" : uid);
        return s == null ? new LinkedHashMap<String, Long>() : s;
    }

    private JsonObject discovery(JsonObject p) {
        String uid = str(p, "uid");
        int followers = 0;
        for (LinkedHashMap<String, Long> s : subscriptions.values()) {
            if (s.containsKey(uid)) {
                followers++;
            }
        }
        int posts = 0;
        for (JsonObject a : articles.values()) {
            if (uid.equals(str(a, "publisher"))) {
                posts++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("nickname", str(p, "nickname"));
        o.addProperty("avatar", url(str(p, "avatar")));
        o.addProperty("excerpt", str(p, "excerpt"));
        o.addProperty("invite_card", "");
        o.addProperty("fellow_all", String.valueOf(followers));
        o.addProperty("post_all", String.valueOf(posts));
        o.addProperty("type", 0);
        return o;
    }

    private List<JsonObject> publishersAfter(List<JsonObject> list, String lastId) {
        if (empty(lastId) || "0".equals(lastId)) {
            return list;
        }
        for (int i = 0; i < list.size(); i++) {
            if (lastId.equals(str(list.get(i), "uid"))) {
                return list.subList(i + 1, list.size());
            }
        }
        return list;
    }

    private JsonObject discoverList(StubServer.Request r) {
        if (!signed(r)) {
            return badSign();
        }
        List<JsonObject> list = new ArrayList<JsonObject>(publishers.values());
        JsonArray arr = new JsonArray();
        for (JsonObject p : page(publishersAfter(list, r.get("last_id")), 1, pageSize())) {
            arr.add(discovery(p));
        }
        return ok(arr);
    }

    /** {"fellow": n}: articles of the user's publishers newer than click_time. */
    private JsonObject discoverNewCount(StubServer.Request r) {
        if (!signed(r)) {
            return badSign();
        }
        long since = toLong(r.get("click_time") == null ? "" : r.get("click_time"), 0);
        if (since > 100000000000L) {
            since /= 1000;
        }
        LinkedHashMap<String, Long> s = subs(r.get("uid"));
        int n = 0;
        for (JsonObject a : articles.values()) {
            if (s.containsKey(str(a, "publisher")) && a.get("create_time").getAsLong() > since) {
                n++;
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("fellow", n);
        return ok(d);
    }

    private JsonObject subscribeMine(StubServer.Request r) {
        if (!signed(r)) {
            return badSign();
        }
        if (user(r.get("uid")) == null) {
            return notLoggedIn();
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (String id : subs(r.get("uid")).keySet()) {
            list.add(publishers.get(id));
        }
        JsonArray arr = new JsonArray();
        for (JsonObject p : page(publishersAfter(list, r.get("last_id")), 1, pageSize())) {
            arr.add(discovery(p));
        }
        return ok(arr);
    }

    private JsonObject homeData(List<JsonObject> list, StubServer.Request r) {
        JsonObject d = new JsonObject();
        d.add("list", pagers(pageOf(list, r)));
        d.add("top", new JsonArray());
        return ok(d);
    }

    private JsonObject subscribeArticles(StubServer.Request r) {
        if (!signed(r)) {
            return badSign();
        }
        LinkedHashMap<String, Long> s = subs(r.get("uid"));
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject a : sortedArticles()) {
            if (s.containsKey(str(a, "publisher"))) {
                list.add(a);
            }
        }
        return homeData(list, r);
    }

    private JsonObject publisherArticles(StubServer.Request r) {
        String channel = r.get("channel_id");
        if (!publishers.containsKey(channel)) {
            return error(CODE_NOT_FOUND, "作者不存在");
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject a : sortedArticles()) {
            if (channel.equals(str(a, "publisher"))) {
                list.add(a);
            }
        }
        return homeData(list, r);
    }

    private JsonObject publisherInfo(StubServer.Request r) {
        JsonObject p = publishers.get(r.get("channel_id"));
        if (p == null) {
            return error(CODE_NOT_FOUND, "作者不存在");
        }
        JsonArray arr = new JsonArray();
        arr.add(discovery(p));
        return ok(arr);
    }

    private JsonObject subscribeUpdate(StubServer.Request r) {
        if (!signed(r)) {
            return badSign();
        }
        String uid = r.get("uid");
        if (user(uid) == null) {
            return notLoggedIn();
        }
        String channel = r.get("channel_id");
        if (!publishers.containsKey(channel)) {
            return error(CODE_NOT_FOUND, "作者不存在");
        }
        LinkedHashMap<String, Long> s = subscriptions.get(uid);
        if (s == null) {
            s = new LinkedHashMap<String, Long>();
            subscriptions.put(uid, s);
        }
        if ("add".equals(r.get("action"))) {
            if (s.containsKey(channel)) {
                return error(CODE_ALREADY, "已经订阅过了");
            }
            s.put(channel, now());
        } else if (s.remove(channel) == null) {
            return error(CODE_NOT_FOUND, "没有订阅过");
        }
        JsonArray ids = new JsonArray();
        for (String id : s.keySet()) {
            ids.add(id);
        }
        return ok(ids);
    }

    // ================================================================== votes, draws, shares

    private JsonObject vote(StubServer.Request r) {
        if (!signed(r, "uid", "post_id", "time", "device_id")) {
            return badSign();
        }
        String uid = r.get("uid");
        if (user(uid) == null) {
            return notLoggedIn();
        }
        JsonObject a = articles.get(r.get("post_id"));
        if (a == null || !a.has("vote")) {
            return error(CODE_NOT_FOUND, "投票不存在");
        }
        JsonObject v = a.getAsJsonObject("vote");
        String q = r.get("question");
        boolean known = false;
        for (JsonElement e : v.getAsJsonArray("answers")) {
            known |= str(e.getAsJsonObject(), "a_index").equals(r.get("answer"));
        }
        if (!str(v, "q_index").equals(q) || !known) {
            return error(CODE_BAD_REQUEST, "没有这个选项");
        }
        String key = uid + "|" + str(a, "id") + "|" + q;
        if (votes.containsKey(key)) {
            return error(CODE_ALREADY, "你已经投过票了");
        }
        votes.put(key, r.get("answer"));
        return ok(voteShow(a), "投票成功");
    }

    private JsonObject lottery(StubServer.Request r) {
        if (!signed(r, "uid", "post_id", "time", "device_id")) {
            return badSign();
        }
        String uid = r.get("uid");
        if (user(uid) == null) {
            return notLoggedIn();
        }
        JsonObject a = articles.get(r.get("post_id"));
        if (a == null || !a.has("prizes")) {
            return error(CODE_NOT_FOUND, "抽奖不存在");
        }
        String key = uid + "|" + str(a, "id");
        if (draws.containsKey(key)) {
            return error(CODE_ALREADY, "你已经抽过奖了：" + draws.get(key));
        }
        JsonArray prizes = a.getAsJsonArray("prizes");
        String prize = prizes.get(Math.abs(md5(key).hashCode()) % prizes.size()).getAsString();
        draws.put(key, prize);
        JsonObject d = new JsonObject();
        d.addProperty("prize", prize);
        return ok(d, prize);
    }

    private JsonObject share(StubServer.Request r) {
        if (!signed(r, "sig", false, "puid", "ts", "postid")) {
            return badSign();
        }
        String key = r.get("postid") + "|" + r.get("plat");
        shares.put(key, (shares.containsKey(key) ? shares.get(key) : 0) + 1);
        JsonArray d = new JsonArray();
        d.add(String.valueOf(shares.get(key)));
        return ok(d);
    }

    // ================================================================== uploads

    private JsonObject uploadToken() {
        String token = "stub:" + md5("token" + random.nextLong());
        uploadTokens.add(token);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return o;
    }

    /** The upload service's endpoint: body = file bytes, key and token in the query. */
    private JsonObject qiniuUpload(StubServer.Request r) {
        String token = r.get("token");
        String key = r.get("key");
        JsonObject o = new JsonObject();
        if (token == null || !uploadTokens.contains(token)) {
            o.addProperty("error", "invalid token");
            return o;
        }
        if (empty(key) || r.body.length == 0) {
            o.addProperty("error", "empty file");
            return o;
        }
        uploads.put(key, r.body);
        server.log("stored upload " + key + " (" + r.body.length + " bytes)");
        o.addProperty("key", key);
        o.addProperty("hash", md5(new String(r.body, StandardCharsets.ISO_8859_1)));
        return o;
    }

    private String uploadUrl(String key) {
        return base() + "/uploads/" + key;
    }

    // ================================================================== users

    private JsonObject userData(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("username", u.username);
        o.addProperty("avatar", u.avatar);
        o.addProperty("u_type", u.type);
        o.addProperty("nickName", u.nickname);
        o.addProperty("signature", u.signature);
        o.addProperty("email", u.email);
        o.addProperty("phone", u.mobile);
        o.addProperty("sex", u.sex);
        o.addProperty("birthday", u.birthday);
        o.addProperty("mobile", u.mobile);
        o.addProperty("bindMobile", empty(u.mobile) ? 0 : 1);
        o.addProperty("invite_card", u.inviteCard);
        o.addProperty("last_login_time", String.valueOf(u.lastLogin));
        o.addProperty("user_auth_sign", md5(u.uid + SIGN_KEY));
        return o;
    }

    private User findByLogin(String name) {
        for (User u : users.values()) {
            if (u.type != 0 && (name.equals(u.username) || name.equals(u.mobile))) {
                return u;
            }
        }
        return null;
    }

    private boolean nicknameTaken(String nickname, String exceptUid) {
        for (User u : users.values()) {
            if (nickname.equals(u.nickname) && !u.uid.equals(exceptUid)) {
                return true;
            }
        }
        return false;
    }

    private User newUser(int type, String username, String password, String nickname) {
        User u = new User();
        u.uid = newId();
        u.type = type;
        u.username = username;
        u.password = password;
        u.nickname = nickname;
        u.lastLogin = now();
        users.put(u.uid, u);
        welcome(u);
        server.log("new user " + u.uid + " " + username);
        return u;
    }

    private JsonObject tourist(StubServer.Request r) {
        if (!signed(r, "time", "device_id")) {
            return badSign();
        }
        String device = r.get("device_id") == null ? "" : r.get("device_id");
        for (User u : users.values()) {
            if (u.type == 0 && u.deviceId.equals(device)) {
                u.lastLogin = now();
                return ok(userData(u));
            }
        }
        User u = newUser(0, "tourist" + (nextId + 1), "", "游客" + (nextId + 1));
        u.deviceId = device;
        return ok(userData(u));
    }

    private JsonObject login(StubServer.Request r) {
        if (!signed(r, "time", "device_id")) {
            return badSign();
        }
        String name = r.get("username") == null ? "" : r.get("username").trim();
        User u = findByLogin(name);
        if (u == null) {
            return error(CODE_WRONG_PASSWORD, "用户不存在");
        }
        if (!u.password.equals(r.get("password"))) {
            return error(CODE_WRONG_PASSWORD, "密码错误");
        }
        u.lastLogin = now();
        return ok(userData(u));
    }

    private JsonObject registerName(StubServer.Request r) {
        if (!signed(r, "time", "device_id")) {
            return badSign();
        }
        String name = r.get("username") == null ? "" : r.get("username").trim();
        String password = r.get("password") == null ? "" : r.get("password");
        if (name.isEmpty() || password.length() < 6) {
            return error(CODE_BAD_REQUEST, "用户名不能为空，密码至少6位");
        }
        if (findByLogin(name) != null || nicknameTaken(name, null)) {
            return error(CODE_NAME_TAKEN, "用户名已被占用");
        }
        return ok(userData(newUser(2, name, password, name)));
    }

    private JsonObject thirdLogin(StubServer.Request r) {
        if (!signed(r, "time", "device_id")) {
            return badSign();
        }
        String openId = r.get("open_id");
        String type = r.get("type");
        if (empty(openId) || empty(type)) {
            return error(CODE_BAD_REQUEST, "缺少第三方账号");
        }
        for (User u : users.values()) {
            if (u.type == 3 && (type + ":" + openId).equals(u.openId)) {
                u.lastLogin = now();
                return ok(userData(u));
            }
        }
        String nickname = empty(r.get("username")) ? type + openId : r.get("username");
        while (nicknameTaken(nickname, null)) {
            nickname = nickname + "_";
        }
        User u = newUser(3, type + "_" + openId, "", nickname);
        u.openId = type + ":" + openId;
        u.avatar = r.get("avatar") == null ? "" : r.get("avatar");
        u.signature = r.get("description") == null ? "" : r.get("description");
        return ok(userData(u));
    }

    private static final String[] PROFILE_FIELDS = {"nickname", "nickName", "signature", "sex", "birthday",
            "email", "invite_card", "avatar"};

    private JsonObject userUpdate(StubServer.Request r) {
        if (!signed(r)) {
            return badSign();
        }
        User u = user(r.get("uid"));
        if (u == null) {
            return notLoggedIn();
        }
        JsonObject d = new JsonObject();
        for (String field : PROFILE_FIELDS) {
            String value = r.get(field);
            if (value == null) {
                continue;
            }
            if (field.startsWith("nick")) {
                if (value.trim().isEmpty()) {
                    return error(CODE_BAD_REQUEST, "昵称不能为空");
                }
                if (nicknameTaken(value.trim(), u.uid)) {
                    return error(CODE_NAME_TAKEN, "昵称已被占用");
                }
                u.nickname = value.trim();
            } else if ("signature".equals(field)) {
                u.signature = value;
            } else if ("email".equals(field)) {
                u.email = value;
            } else if ("sex".equals(field)) {
                u.sex = value;
            } else if ("birthday".equals(field)) {
                u.birthday = toLong(value, 0);
            } else if ("invite_card".equals(field)) {
                if (!uploads.containsKey(value)) {
                    return error(CODE_NOT_FOUND, "图片不存在");
                }
                u.inviteCard = uploadUrl(value);
                d.addProperty("invite_card", u.inviteCard);
            } else if ("avatar".equals(field)) {
                u.avatar = value;
            }
        }
        return ok(d);
    }

    private JsonObject userAvatar(StubServer.Request r) {
        if (!signed(r, "uid", "time", "device_id")) {
            return badSign();
        }
        User u = user(r.get("uid"));
        if (u == null) {
            return notLoggedIn();
        }
        String key = r.get("key");
        if (key == null || !uploads.containsKey(key)) {
            return error(CODE_NOT_FOUND, "图片不存在");
        }
        u.avatar = uploadUrl(key);
        JsonObject d = new JsonObject();
        d.addProperty("avatar", u.avatar);
        return ok(d);
    }

    private JsonObject sendCode(StubServer.Request r) {
        if (!signed(r)) {
            return badSign();
        }
        String mobile = r.get("mobile") == null ? "" : r.get("mobile").trim();
        String type = r.get("type");
        if (!mobile.matches("1\\d{10}")) {
            return error(CODE_BAD_REQUEST, "手机号格式不正确");
        }
        boolean registered = findByLogin(mobile) != null;
        if (("registerpwd".equals(type) || "bindmobile".equals(type)) && registered) {
            return error(CODE_NAME_TAKEN, "该手机号已注册");
        }
        if ("findpwd".equals(type) && !registered) {
            return error(CODE_NOT_FOUND, "该手机号未注册");
        }
        if ("bindmobile".equals(type) && user(r.get("uid")) == null) {
            return notLoggedIn();
        }
        String code = String.format("%06d", random.nextInt(1000000));
        String requestId = md5(mobile + code + random.nextLong()).substring(0, 16);
        codes.put(mobile, code);
        codeRequests.put(requestId, new String[] {mobile, code, type, "0"});
        System.out.println("[stub-server] SMS to " + mobile + ": verification code " + code);
        JsonObject d = new JsonObject();
        d.addProperty("request_id", requestId);
        return ok(d);
    }

    /** The request's code entry when mobile and code match it, else null. */
    private String[] codeEntry(StubServer.Request r, String mobile) {
        String[] e = codeRequests.get(r.get("request_id") == null ? "" : r.get("request_id"));
        if (e == null || !e[0].equals(mobile) || !e[1].equals(r.get("code"))) {
            return null;
        }
        return e;
    }

    private JsonObject checkCode(StubServer.Request r) {
        if (!signed(r)) {
            return badSign();
        }
        String mobile = r.get("mobile") == null ? "" : r.get("mobile").trim();
        String[] e = codeEntry(r, mobile);
        if (e == null) {
            return error(CODE_BAD_CODE, "验证码错误");
        }
        e[3] = "1";
        if ("bindmobile".equals(r.get("type"))) {
            User u = user(r.get("uid"));
            if (u == null) {
                return notLoggedIn();
            }
            u.mobile = mobile;
        }
        JsonObject d = new JsonObject();
        d.addProperty("request_id", r.get("request_id"));
        return ok(d);
    }

    private JsonObject registerMobile(StubServer.Request r) {
        if (!signed(r)) {
            return badSign();
        }
        String mobile = r.get("mobile") == null ? "" : r.get("mobile").trim();
        String[] e = codeEntry(r, mobile);
        if (e == null || !"1".equals(e[3])) {
            return error(CODE_BAD_CODE, "验证码错误");
        }
        if (findByLogin(mobile) != null) {
            return error(CODE_NAME_TAKEN, "该手机号已注册");
        }
        String nickname = r.get("nickname") == null ? "" : r.get("nickname").trim();
        if (nickname.isEmpty()) {
            nickname = "用户" + mobile.substring(mobile.length() - 4);
        }
        if (nicknameTaken(nickname, null)) {
            return error(CODE_NAME_TAKEN, "昵称已被占用");
        }
        String password = r.get("password") == null ? "" : r.get("password");
        if (password.length() < 6) {
            return error(CODE_BAD_REQUEST, "密码至少6位");
        }
        User u = newUser(2, mobile, password, nickname);
        u.mobile = mobile;
        codeRequests.remove(r.get("request_id"));
        JsonObject d = new JsonObject();
        d.addProperty("uid", u.uid);
        d.addProperty("account", mobile);
        d.addProperty("phone", mobile);
        d.addProperty("nickname", nickname);
        return ok(d);
    }

    private JsonObject setPassword(StubServer.Request r) {
        if (!signed(r)) {
            return badSign();
        }
        String mobile = r.get("mobile") == null ? "" : r.get("mobile").trim();
        String[] e = codeEntry(r, mobile);
        if (e == null || !"1".equals(e[3])) {
            return error(CODE_BAD_CODE, "验证码错误");
        }
        User u = findByLogin(mobile);
        if (u == null) {
            return error(CODE_NOT_FOUND, "该手机号未注册");
        }
        String password = r.get("password") == null ? "" : r.get("password");
        if (password.length() < 6) {
            return error(CODE_BAD_REQUEST, "密码至少6位");
        }
        u.password = password;
        codeRequests.remove(r.get("request_id"));
        return ok(new JsonObject());
    }

    private JsonObject changePassword(StubServer.Request r) {
        if (!signed(r)) {
            return badSign();
        }
        User u = user(r.get("uid"));
        if (u == null) {
            return notLoggedIn();
        }
        if (!u.password.equals(r.get("old_password"))) {
            return error(CODE_WRONG_PASSWORD, "原密码错误");
        }
        String password = r.get("new_password") == null ? "" : r.get("new_password");
        if (password.length() < 6) {
            return error(CODE_BAD_REQUEST, "密码至少6位");
        }
        u.password = password;
        JsonObject d = new JsonObject();
        d.addProperty("uid", u.uid);
        return ok(d, "密码修改成功");
    }

    private JsonObject unbind(StubServer.Request r) {
        if (!signed(r)) {
            return badSign();
        }
        User u = user(r.get("uid"));
        if (u == null) {
            return notLoggedIn();
        }
        if (empty(u.mobile) || !u.mobile.equals(r.get("mobile"))) {
            return error(CODE_NOT_FOUND, "没有绑定这个手机号");
        }
        u.mobile = "";
        return ok(new JsonObject());
    }

    // ================================================================== images

    /** A small PNG in a colour taken from the path, so each picture looks different. */
    static byte[] png(String path) throws Exception {
        int w = 64, h = 48;
        int rgb = md5(path).hashCode();
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                int shade = (x + y) % 16 == 0 ? 40 : 0;
                raw[i++] = (byte) (((rgb >> 16) & 0xff) - shade);
                raw[i++] = (byte) (((rgb >> 8) & 0xff) - shade);
                raw[i++] = (byte) ((rgb & 0xff) - shade);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        java.io.ByteArrayOutputStream z = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13);
        ihdr.putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        java.io.DataOutputStream d = new java.io.DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
