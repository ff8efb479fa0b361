package com.calvanix.wezeit.tools;

import android.content.Context;

import java.io.File;

/**
 * "Clear cache" of HomeActivity's drawer: the app's files, its cache folders (DataCleanManager)
 * and the image cache.
 */
public class CacheCleaner {

    /** Size of the cache folders, formatted (see DataCleanManager). */
    public static String getCacheSize(Context context) {
        return DataCleanManager.getCacheSize(context);
    }

    /** Deletes the files the app downloaded (its files folder). */
    public static void cleanFileCache(Context context) {
        // The files folder itself stays; only its contents are removed.
        deleteChildren(context.getFilesDir());
    }

    /** Deletes the cache folders. */
    public static void cleanDataCache(Context context) {
        DataCleanManager.clearCache(context);
    }

    /** Drops the pictures kept in memory by Glide. */
    public static void cleanImageCache(Context context) {
        // Glide requires this call on the main thread.
        com.bumptech.glide.Glide.get(context).clearMemory();
    }

    private static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Children go first because File.delete fails on a directory that isn't empty.
                // Failed deletes are ignored.
                deleteChildren(child);
            }
            child.delete();
        }
    }
}
