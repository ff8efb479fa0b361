package com.calvanix.wezeit.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvanix.wezeit.application.WezeitApplication;
import com.calvanix.wezeit.entity.MyImage;
import com.calvanix.wezeit.entity.Pager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.tsz.afinal.FinalDb;

/**
 * Per-user local state of the HomeActivity screens: which articles and images are favourites and
 * which were rated (1 liked, 2 disliked). Kept in the "wezeit_config" preferences; initConfig
 * keeps the application context for the calls that take no context. Favourite articles are also
 * kept whole, with the day they were collected, in the FinalDb "favorite_db" that FavoriteActivity
 * lists.
 */
public class ConfigUtils {

    private static final String PREF_NAME = "wezeit_config";
    private static final String KEY_FAVORITE = "favorite_";
    private static final String KEY_RATING = "rating_";
    private static final String FAVORITE_DB = "favorite_db";

    /**
     * The application context, so no Activity is held in this static field.
     */
    private static Context appContext;

    public static void initConfig(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    private static SharedPreferences prefs(Context context) {
        Context ctx = context;
        if (ctx == null) {
            // Falls back to initConfig's context, then the application instance. With neither,
            // this is null and callers do nothing or return the default.
            ctx = appContext != null ? appContext : WezeitApplication.getWezeitApplication();
        }
        return ctx == null ? null : ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Drops every stored favourite and rating, as on logout. */
    public static void clearConfig(Context context) {
        SharedPreferences pref = prefs(context);
        if (pref != null) {
            // commit() writes synchronously before returning.
            pref.edit().clear().commit();
        }
        // Unlike the preferences, the database is opened with the given context as is, without the
        // fallback.
        FinalDb db = FinalDb.create(context, FAVORITE_DB);
        for (Pager pager : db.findAll(Pager.class)) {
            db.delete(pager);
        }
    }

    public static void addFavorite(Context context, Pager pager) {
        if (pager != null) {
            // Removing first drops any earlier copy, so the database keeps one row per article and
            // its collect day becomes today.
            removeFavorite(context, pager.getArticle_id());
            setFavorite(context, pager.getArticle_id(), true);
            // A fixed locale keeps the yyyy-MM-dd digits the same on every device.
            pager.setCollectTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
            FinalDb.create(context, FAVORITE_DB).save(pager);
        }
    }

    public static void addFavorite(Context context, MyImage image) {
        if (image != null) {
            // Images are only flagged in the preferences; nothing goes to the database.
            setFavorite(context, image.getId(), true);
        }
    }

    public static void removeFavorite(Context context, int id) {
        setFavorite(context, id, false);
        FinalDb db = FinalDb.create(context, FAVORITE_DB);
        // Every row with this id is deleted, duplicates included, by scanning all rows.
        for (Pager pager : db.findAll(Pager.class)) {
            if (pager.getArticle_id() == id) {
                db.delete(pager);
            }
        }
    }

    public static boolean isFavorite(Context context, int id) {
        SharedPreferences pref = prefs(context);
        return pref != null && pref.getBoolean(KEY_FAVORITE + id, false);
    }

    /**
     * Articles and images share the "favorite_" keys, so an image and an article with the same id
     * share one flag.
     */
    private static void setFavorite(Context context, int id, boolean favorite) {
        SharedPreferences pref = prefs(context);
        if (pref == null) {
            return;
        }
        if (favorite) {
            pref.edit().putBoolean(KEY_FAVORITE + id, true).commit();
        } else {
            // Removes the key rather than storing false; isFavorite reads a missing key as false.
            pref.edit().remove(KEY_FAVORITE + id).commit();
        }
    }

    /** 1 when the article was liked, 2 when disliked, 0 when not rated. */
    public static int getRatingState(int id) {
        // No context is passed, so this gives 0 before initConfig and without an application
        // instance.
        SharedPreferences pref = prefs(null);
        return pref == null ? 0 : pref.getInt(KEY_RATING + id, 0);
    }

    public static void saveRatingState(Context context, int id, boolean like) {
        SharedPreferences pref = prefs(context);
        if (pref != null) {
            // Liked is stored as 1 and disliked as 2. A new rating overwrites the old one, and
            // nothing here resets it to 0.
            pref.edit().putInt(KEY_RATING + id, like ? 1 : 2).commit();
        }
    }

    /** Same store as getRatingState, for images. */
    public static int getRatingType(int id) {
        // Images use the same "rating_" keys as articles, so equal ids share one rating.
        return getRatingState(id);
    }

    public static void saveRating(Context context, int id, boolean like) {
        saveRatingState(context, id, like);
    }
}
