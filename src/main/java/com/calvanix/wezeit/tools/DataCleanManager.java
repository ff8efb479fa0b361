package com.calvanix.wezeit.tools;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * The app's cache: the internal and external cache folders (images, web and request caches).
 */
public class DataCleanManager {

    /**
     * Size of both cache folders, formatted for the settings screen, e.g. "0B", "12.5KB", "3.20MB".
     */
    public static String getCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // getExternalCacheDir() returns null when shared storage is unavailable, and getFolderSize
        // counts null as 0.
        size += getFolderSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    /**
     * Deletes everything inside both cache folders (the folders themselves stay).
     */
    public static void clearCache(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles() returns null for an unreadable folder or on an I/O error, so that folder
        // adds 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteChildren(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete() fails on a folder that still has
                // contents.
                deleteChildren(child);
                child.delete();
            }
        }
    }

    private static String formatSize(long size) {
        // "0.##" keeps at most two decimals and drops trailing zeros: 12800 bytes gives "12.5KB"
        // and 3355443 bytes gives "3.2MB".
        DecimalFormat df = new DecimalFormat("0.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
