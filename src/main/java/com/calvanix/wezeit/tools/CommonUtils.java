/*
 * Static helpers used across the app; the only state they keep is a cached device id. In the
 * signing path, getMapFromUrlWithMd5 splits a url's query into a map, and percentDecode with
 * flushBytes turns %XX runs into UTF-8 text. getSignature then sorts and joins that map, appends
 * WezeitAPI.SIGN_KEY and hashes it, and the result is stored back under "sign". getDeviceId keeps
 * its first computed id in sDeviceId for the rest of the process. The remaining methods are
 * independent input checks, formatters, screen queries and a two-pass stack blur.
 */
package com.calvanix.wezeit.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.service.MusicService;
import com.calvanix.wezeit.utils.Constants;
import com.calvanix.wezeit.utils.DebugUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Common helpers: toasts, device and app info, screen sizes, request signing, input checks,
 * time formatting and a few conversions.
 */
public class CommonUtils {

    /**
     * This preferences file holds the random id that getDeviceId generates when ANDROID_ID can't
     * be used.
     */
    private static final String PREF_DEVICE = "wezeit_device";
    private static final String KEY_DEVICE_ID = "device_id";
    /**
     * getChannelName returns this when the context is null, the package can't be found, or the
     * meta-data is missing or empty.
     */
    private static final String DEFAULT_CHANNEL = "official";
    private static final String CHANNEL_META_KEY = "UMENG_CHANNEL";

    /**
     * This stays null until the first getDeviceId call with a non-null context; after that the
     * same id is returned for the rest of the process.
     */
    private static String sDeviceId;

    // ---------------------------------------------------------------- toast

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * The string resource is resolved first, so the String overload applies its empty-text check
     * to the resolved text.
     */
    public static void showToast(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId), duration);
    }

    /**
     * Shows the text in a toast of the given length; nothing for a null context or empty text.
     */
    public static void showToast(Context context, String msg, int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, duration).show();
    }

    // ---------------------------------------------------------------- device and app

    /**
     * A stable id of this install: the system ANDROID_ID, or else a random id made once and kept
     * in the app's preferences.
     */
    public static String getDeviceId(Context context) {
        // Once the id is cached, it is returned even when the context is null.
        if (!TextUtils.isEmpty(sDeviceId)) {
            return sDeviceId;
        }
        // Nothing is cached on this path, so a later call with a context still computes the real
        // id.
        if (context == null) {
            return "";
        }
        String id = null;
        try {
            // Exceptions from the resolver are caught so that the preference fallback below still
            // runs.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty id, or this one specific ANDROID_ID value, falls back to the stored random id.
        if (TextUtils.isEmpty(id) || "9774d56d682e549c".equals(id)) {
            SharedPreferences prefs = context.getSharedPreferences(PREF_DEVICE, Context.MODE_PRIVATE);
            id = prefs.getString(KEY_DEVICE_ID, null);
            if (TextUtils.isEmpty(id)) {
                // This gives 32 hex characters, a random UUID with its four hyphens removed. apply
                // writes asynchronously, while the value is returned and cached at once.
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_DEVICE_ID, id).apply();
            }
        }
        sDeviceId = id;
        return id;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The app's versionName, e.g. "2.1.0"; "" when it can't be read.
     */
    public static String getVersionValue(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can be missing from the manifest; it then gives "" just as a lookup
            // failure does.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The app version sent to the server (the versionName).
     */
    public static String getAppVersion(Context context) {
        return getVersionValue(context);
    }

    /**
     * The distribution channel from the manifest meta-data UMENG_CHANNEL, or "official".
     */
    public static String getChannelName(Context context) {
        if (context == null) {
            return DEFAULT_CHANNEL;
        }
        try {
            // The GET_META_DATA flag is needed; without it, metaData is not filled in.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(CHANNEL_META_KEY);
                // toString also covers meta-data that isn't a string, so a numeric channel value
                // comes back as its digits.
                if (value != null && !TextUtils.isEmpty(value.toString())) {
                    return value.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return DEFAULT_CHANNEL;
    }

    // ---------------------------------------------------------------- screen

    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getScreenWidthHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getStatusbarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    /**
     * Looks up a framework dimension by name and gives 0 when the platform doesn't define one, so
     * callers get 0 rather than an exception.
     */
    private static int getSystemDimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Whether the device draws on-screen navigation keys: the system setting
     * config_showNavigationBar (overridden by the qemu.hw.mainkeys property), else the absence of
     * hardware menu and back keys.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            boolean has = res.getBoolean(id);
            try {
                // android.os.SystemProperties is not in the public SDK, so it is reached by
                // reflection. Any failure keeps the framework value.
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                String navBarOverride = (String) systemProperties.getMethod("get", String.class)
                        .invoke(null, "qemu.hw.mainkeys");
                // "1" declares hardware keys, so there is no on-screen bar; "0" forces the bar.
                // Any other value leaves the framework setting.
                if ("1".equals(navBarOverride)) {
                    has = false;
                } else if ("0".equals(navBarOverride)) {
                    has = true;
                }
            } catch (Exception e) {
                // no override
            }
            return has;
        }
        // This path runs only when the framework resource is absent. Having neither a permanent
        // menu key nor a back key is taken to mean on-screen keys.
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    /**
     * Bottom of the view on the screen, in pixels.
     */
    public static int getViewRealBottom(View view) {
        if (view == null) {
            return 0;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // This is the on-screen y of the top plus the height. For example, a top at 300 with a
        // height of 120 gives 420.
        return location[1] + view.getHeight();
    }

    /**
     * Focuses the view and shows the soft keyboard for it.
     */
    public static void showInput(View view) {
        if (view == null) {
            return;
        }
        // Focusability is forced on first, because requestFocus has no effect on a view that can't
        // take focus.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void copyStr2Clipboard(Context context, String str) {
        if (context == null || str == null) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("wezeit", str));
        }
    }

    /**
     * Pauses the audio of MusicService if it is playing.
     */
    public static void pauseMusic(Context context) {
        // This acts only when the Constants flags say the service runs and is playing. The playing
        // flag is cleared before the intent is sent, so a second call in a row does nothing.
        if (context == null || !Constants.ISMUSICSERVICEON || !Constants.ISPLAYINGMUSIC) {
            return;
        }
        Constants.ISPLAYINGMUSIC = false;
        Intent intent = new Intent(context, MusicService.class);
        intent.putExtra("path", "");
        intent.putExtra("title", "");
        intent.putExtra("detail", "");
        intent.putExtra("action", "pause");
        context.startService(intent);
    }

    // ---------------------------------------------------------------- signing

    /**
     * Signature of request parameters: the entries sorted by key (a "sign" entry and null keys
     * left out, null values as ""), joined as "k1=v1&k2=v2...", with WezeitAPI.SIGN_KEY appended,
     * then MD5 as 32 lower-case hex digits.
     */
    public static String getSignature(Map<String, String> params) {
        // The TreeMap orders keys by natural String order (case-sensitive, with uppercase before
        // lowercase), which fixes the join order regardless of the input map's order.
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The sign entry itself is left out, so a map that already carries "sign" produces
                // the same signature as one without it.
                if (entry.getKey() == null || WezeitAPI.KEY_SIGN.equals(entry.getKey())) {
                    continue;
                }
                sorted.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // For example, {b=2, a=1, sign=x} joins as "a=1&b=2". Values are not escaped, so a
            // value containing '&' or '=' is joined as it is.
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // The key is appended directly after the last value, with no separator.
        sb.append(WezeitAPI.SIGN_KEY);
        return hash(sb.toString());
    }

    /**
     * MD5 of the UTF-8 bytes of the text, as 32 lower-case hex digits.
     */
    public static String hash(String text) {
        // A null text is hashed as the empty string.
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two hex digits, high nibble first. The masks handle negative
                // bytes, so 0xAB gives "ab" and 0x05 gives "05".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 must be available on every Java platform, so these branches only wrap
            // checked exceptions.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The parameters of the url's query string (values %-decoded; a '+' stays a '+'), plus their
     * signature under "sign" (see getSignature). Empty pieces and pieces without '=' are skipped;
     * a repeated key keeps its last value.
     */
    public static HashMap<String, String> getMapFromUrlWithMd5(String url) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (url != null) {
            int index = url.indexOf('?');
            // Without a '?', the query is empty and the map ends up holding only its sign.
            String query = index >= 0 ? url.substring(index + 1) : "";
            for (String piece : query.split("&")) {
                int eq = piece.indexOf('=');
                // eq <= 0 skips pieces that have no '=' or that start with one, such as "=5". A
                // piece like "a=" is kept, with an empty value.
                if (eq <= 0) {
                    continue;
                }
                // For example, "?b=x%20y&a=1" gives {b=x y, a=1}, and the sign is added next.
                map.put(percentDecode(piece.substring(0, eq)), percentDecode(piece.substring(eq + 1)));
            }
        }
        // The signature is computed only after every piece is in, so it covers all the decoded
        // parameters.
        map.put(WezeitAPI.KEY_SIGN, getSignature(map));
        return map;
    }

    /**
     * The url without its query string.
     */
    public static String getPrefixUrl(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf('?');
        return index >= 0 ? url.substring(0, index) : url;
    }

    /**
     * Decodes %XX sequences as UTF-8 and leaves everything else (including '+') as it is; a
     * broken sequence is kept as text.
     */
    private static String percentDecode(String s) {
        // Without a '%' there is nothing to decode, so the same string is returned.
        if (s.indexOf('%') < 0) {
            return s;
        }
        // Decoded bytes are collected first, so that a multi-byte UTF-8 character spread over
        // several consecutive %XX escapes is decoded as one character.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            // A '%' needs two hex digits after it. A trailing "%4" or a "%zz" fails this test, and
            // those characters are copied literally.
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                // Pending bytes are turned into text before the literal character is added, which
                // keeps the output in order.
                flushBytes(bytes, out);
                out.append(c);
                i++;
            }
        }
        // This flushes the bytes that remain when the text ends with an escape.
        flushBytes(bytes, out);
        return out.toString();
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private static void flushBytes(java.io.ByteArrayOutputStream bytes, StringBuilder out) {
        if (bytes.size() > 0) {
            try {
                // Byte runs that are not valid UTF-8 become replacement characters instead of
                // throwing.
                out.append(new String(bytes.toByteArray(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            bytes.reset();
        }
    }

    // ---------------------------------------------------------------- input checks

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * This pattern limits the second digit to 3–9, while PHONE accepts any second digit.
     */
    private static final Pattern LI_PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Unlike the phone and email checks, isCode and isPasswordOk don't trim, so leading or
     * trailing spaces make them fail.
     */
    private static final Pattern CODE = Pattern.compile("^[0-9a-zA-Z]{4,20}$");
    private static final Pattern PASSWORD = Pattern.compile("^[0-9a-zA-Z]{6,20}$");
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /** Letters, digits, underscore and CJK characters are allowed in names. */
    private static final Pattern NORMAL_CHARS = Pattern.compile("^[0-9a-zA-Z_\\u4e00-\\u9fa5]*$");

    /**
     * Eleven digits starting with 1.
     */
    public static boolean isPhone(String str) {
        // The input is trimmed first, so spaces around an otherwise valid number are accepted.
        return str != null && PHONE.matcher(str.trim()).matches();
    }

    /**
     * A mainland mobile number: 1, then 3 to 9, then nine digits.
     */
    public static boolean liisphone(String str) {
        return str != null && LI_PHONE.matcher(str.trim()).matches();
    }

    /**
     * A mobile number for the profile (same rule as liisphone).
     */
    public static boolean isMobile(String str) {
        return liisphone(str);
    }

    /**
     * 4 to 20 letters or digits: a verification code, or a new password typed on the reset page.
     */
    public static boolean isCode(String str) {
        return str != null && CODE.matcher(str).matches();
    }

    /**
     * 6 to 20 letters or digits.
     */
    public static boolean isPasswordOk(String str) {
        return str != null && PASSWORD.matcher(str).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str.trim()).matches();
    }

    /**
     * True when the text holds anything other than letters, digits, '_' or CJK characters.
     */
    public static boolean hasSpecialSymbol(String str) {
        // The pattern also matches an empty string, so "" reports no special symbol, and null
        // reports none either.
        return str != null && !NORMAL_CHARS.matcher(str).matches();
    }

    /**
     * An http(s) address.
     */
    public static boolean isImageUrlValid(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.US);
        return (lower.startsWith("http://") || lower.startsWith("https://")) && lower.length() > 8;
    }

    public static boolean isFileExist(String path) {
        // A directory path gives false, because isFile is checked.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    // ---------------------------------------------------------------- conversions and time

    public static String convertObj2Str(Object obj) {
        // A null object gives the text "null".
        return new Gson().toJson(obj);
    }

    /**
     * Parses a JSON array of strings; null when the text isn't one.
     */
    public static ArrayList<String> convertStrArr2List(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Any other text, such as a JSON object or malformed input, throws inside Gson, is
            // caught here, and gives null.
            return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The text split at each occurrence of the symbol (taken literally); null for null input.
     */
    public static String[] spliteStrBySymbol(String str, String symbol) {
        if (str == null || symbol == null) {
            return null;
        }
        // The symbol is quoted so that characters such as "|" or "." match literally rather than
        // as regex syntax. String.split drops trailing empty pieces.
        return str.split(Pattern.quote(symbol));
    }

    /**
     * Sum of the values; null entries count as 0.
     */
    public static int getSumInList(List<Integer> list) {
        int sum = 0;
        if (list != null) {
            for (Integer value : list) {
                if (value != null) {
                    sum += value;
                }
            }
        }
        return sum;
    }

    /**
     * Now as "MM-dd HH:mm", for "last updated" labels.
     */
    public static String getCurSystemFormatTime() {
        // A new formatter is created on each call because SimpleDateFormat keeps internal state.
        // It uses the default time zone.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * A birthday in ms as "yyyy.M.d", e.g. "2000.3.1".
     */
    public static String getBirthdayFormatTime(long timeMillis) {
        return new SimpleDateFormat("yyyy.M.d", Locale.CHINA).format(new Date(timeMillis));
    }

    // ---------------------------------------------------------------- blur

    /**
     * A blurred copy of the bitmap (stack blur with the given radius, 1 or more); null for a null
     * bitmap, the copy unchanged for a radius below 1.
     */
    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
        if (sentBitmap == null) {
            return null;
        }
        // A bitmap with no reported config is copied as ARGB_8888. The copy is mutable, so
        // setPixels can write into it and the source stays untouched.
        Bitmap.Config config = sentBitmap.getConfig() != null ? sentBitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = sentBitmap.copy(config, true);
        // The copy returns null when the bitmap can't be copied, and that null is passed on.
        if (bitmap == null) {
            return null;
        }
        if (radius < 1) {
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The pixels and the three channel arrays each hold w*h ints, so memory grows with the
        // image area.
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        // div is the width of the blur window; for example, radius 2 gives div 5.
        int div = radius + radius + 1;

        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int rsum, gsum, bsum, x, y, i, p, yp, yi, yw;
        int[] vmin = new int[Math.max(w, h)];

        // divsum is the total of the triangular weights. For radius 2, r1 is 3, the weights are
        // 1,2,3,2,1, and (5+1)>>1 squared gives 9.
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        // This lookup table replaces division: dv[s] is s/divsum. The largest weighted sum,
        // 255*divsum, fits in the 256*divsum entries.
        int[] dv = new int[256 * divsum];
        for (i = 0; i < 256 * divsum; i++) {
            dv[i] = (i / divsum);
        }

        yw = yi = 0;

        // This ring buffer holds the div RGB entries currently inside the window; the slot of the
        // pixel leaving the window is reused for the one entering.
        int[][] stack = new int[div][3];
        int stackpointer;
        int stackstart;
        int[] sir;
        int rbs;
        int r1 = radius + 1;
        int routsum, goutsum, boutsum;
        int rinsum, ginsum, binsum;

        // The horizontal pass keeps the weighted sums running as the window slides along each row,
        // and writes the blurred channels into r, g and b.
        for (y = 0; y < h; y++) {
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
            for (i = -radius; i <= radius; i++) {
                // Column indices outside the row are clamped, so the edge pixel is repeated to
                // fill the window.
                p = pix[yi + Math.min(wm, Math.max(i, 0))];
                sir = stack[i + radius];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                // This is the triangular weight: the centre counts r1 times, and each step away
                // counts one less.
                rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                // insum holds the right half of the window, whose weights rise on each step.
                // outsum holds the centre and the left half, whose weights fall.
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            stackpointer = radius;

            for (x = 0; x < w; x++) {
                // The output for x is taken from the current window before the window moves.
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];

                // Moving one step lowers every weight in the left half and the centre by one,
                // which removes outsum from the total.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                // This is the oldest slot, holding the pixel that leaves on the left; its channels
                // are removed from outsum before it is overwritten with the entering pixel.
                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];

                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                // The entering column depends only on x, so it is computed on the first row and
                // reused for every later row.
                if (y == 0) {
                    // The index is clamped to the last column, so near the right edge the edge
                    // pixel keeps entering the window.
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                p = pix[yw + vmin[x]];

                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];

                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                // The centre moves one slot to the right; that pixel now counts in outsum instead
                // of insum.
                stackpointer = (stackpointer + 1) % div;
                sir = stack[(stackpointer) % div];

                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];

                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];

                yi++;
            }
            yw += w;
        }
        // The vertical pass blurs the r, g and b results of the horizontal pass along each column,
        // using the same scheme, and writes the final pixels into pix.
        for (x = 0; x < w; x++) {
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
            // yp starts radius rows above the top; Math.max clamps those rows to row 0.
            yp = -radius * w;
            for (i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;

                sir = stack[i + radius];

                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];

                rbs = r1 - Math.abs(i);

                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;

                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }

                // yp stops advancing once i reaches hm, so for an image shorter than the window,
                // the lower window slots repeat the last row reached.
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackpointer = radius;
            for (y = 0; y < h; y++) {
                // keep the alpha of the source pixel
                pix[yi] = (0xff000000 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];

                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                if (x == 0) {
                    // The row is stored as an offset (row times w), computed on the first column
                    // and reused for every later column.
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                p = x + vmin[y];

                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];

                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];

                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];

                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];

                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];

                yi += w;
            }
        }

        // The result is written into the mutable copy, which is returned, so the caller's bitmap
        // is left unchanged.
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        DebugUtils.d("blur2 fastblur done " + w + "x" + h + " radius " + radius);
        return bitmap;
    }
}
