package com.calvanix.wezeit.tools;

import java.io.File;
import java.util.Locale;

/**
 * Sizes of cache folders for the other version's "clear cache" entry.
 */
public class CacheSizeUtils {

    private static final CacheSizeUtils INSTANCE = new CacheSizeUtils();

    public static CacheSizeUtils getInstance() {
        return INSTANCE;
    }

    /** Bytes in the folder and everything below it; 0 for a missing folder. */
    public long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            // A file passed directly counts as its length.
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        // listFiles is null for an unreadable folder, which then counts as 0.
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /** e.g. "0B", "12.5KB", "3.20MB". */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Locale.US keeps '.' as the decimal mark: 1536 gives "1.5KB", 1048576 gives "1.00MB".
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        }
        return String.format(Locale.US, "%.2fMB", size / (1024f * 1024f));
    }
}
