package com.calvanix.wezeit.utils;

import android.os.Environment;

import com.calvanix.wezeit.R;

import java.io.File;

/**
 * App wide constants: storage paths, mood tag types and the shared state of the music player.
 */
public class Constants {

    /**
     * Root of the external storage, ending with a separator, e.g. "/sdcard/".
     */
    public static final String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator;

    /**
     * The app's own folder on the external storage (no trailing separator).
     */
    public static final String SDPATH_WEZEIT = SDPATH + "wezeit";

    /**
     * The cropped user header picture, written by BitmapUtils.saveHeaderBitmap.
     */
    public static final String HEADER_ICON_FILE = SDPATH_WEZEIT + File.separator + "header_icon.jpg";

    /**
     * Image file endings a mepo picture may have; compared with the upper-cased path.
     */
    public static final String[] MEPO_IMAGE_FORMAT_ARR = {".JPG", ".JPEG", ".PNG"};

    /**
     * The mood ("face") values an article can carry, the same names the mood buttons send.
     * An unknown face falls back to index 0.
     */
    public static final String[] articleTypes = {"ha", "dian", "meng", "yes", "cao", "good", "bad"};

    /**
     * Tag images for articleTypes, index for index.
     */
    public static final int[] articleTypeRes = {
            R.drawable.article_type_ha,
            R.drawable.article_type_dian,
            R.drawable.article_type_meng,
            R.drawable.article_type_yes,
            R.drawable.article_type_cao,
            R.drawable.article_type_good,
            R.drawable.article_type_bad
    };

    /**
     * Whether a registered (not tourist) user is logged in.
     */
    public static boolean IS_USER = false;

    // State of MusicService, shared with the pages that show the audio bar.
    /** The service has been started and not destroyed. */
    public static boolean ISMUSICSERVICEON = false;
    /** Music is playing (not paused). */
    public static boolean ISPLAYINGMUSIC = false;
    /** Id of the article whose audio is loaded, "" when none. */
    public static String MUSIC_ON_ID = "";
    /** Path or url of the loaded audio, "" when none. */
    public static String MUSIC_PATH = "";
    /** Length of the loaded audio as text ("mm:ss"). */
    public static String MUSIC_TIME = "";
    /** Title and detail shown in the bottom audio bar. */
    public static String BOTTOM_TITLE = "";
    /**
     * Like the other music fields, these are plain mutable statics. They live only as long as the
     * process and start again at these defaults after a restart. An empty string, not null, means
     * nothing loaded, so readers can show or compare them directly as long as writers keep that
     * rule.
     */
    public static String BOTTOM_DETAIL = "";
    /** Progress of the bottom audio bar in percent. */
    public static int BOTTOM_COUNT = 0;
}
