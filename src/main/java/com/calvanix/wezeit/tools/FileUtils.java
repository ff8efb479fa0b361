package com.calvanix.wezeit.tools;

import android.text.TextUtils;

import com.calvanix.wezeit.utils.Constants;
import com.calvanix.wezeit.utils.DebugUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File checks and writes. Methods named "...ByFullPath", exists and isFileExists take absolute
 * paths; isFileExist, delFile and write2SDFromInput take paths relative to the external storage
 * root (Constants.SDPATH), e.g. "wezeit/cooperation/ad.jpg".
 */
public class FileUtils {

    private static File sdFile(String relativePath) {
        // Plain concatenation, so no separator is inserted between SDPATH and the relative path.
        return new File(Constants.SDPATH + relativePath);
    }

    /**
     * True when a file (not a folder) is at the absolute path.
     */
    public static boolean isFileExistByFullPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // A folder at the path gives false.
        return file.exists() && file.isFile();
    }

    /**
     * Deletes the file at the absolute path; true if it is gone afterwards.
     */
    public static boolean delFileByFullPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // A missing file counts as deleted. delete() returns false for a folder that still has
        // contents.
        return !file.exists() || file.delete();
    }

    /**
     * Same check as isFileExistByFullPath.
     */
    public static boolean isFileExists(String path) {
        return isFileExistByFullPath(path);
    }

    /**
     * True when anything (file or folder) is at the absolute path.
     */
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * True when a file is at the path relative to the external storage root.
     */
    public static boolean isFileExist(String relativePath) {
        if (TextUtils.isEmpty(relativePath)) {
            return false;
        }
        File file = sdFile(relativePath);
        return file.exists() && file.isFile();
    }

    /**
     * Deletes the file at the path relative to the external storage root.
     */
    public static boolean delFile(String relativePath) {
        if (TextUtils.isEmpty(relativePath)) {
            return false;
        }
        File file = sdFile(relativePath);
        return !file.exists() || file.delete();
    }

    /**
     * Writes the stream into dir/fileName under the external storage root, making the folder if
     * needed. Returns the file, or null when the stream is null or writing fails (a partly
     * written file is removed).
     */
    public static File write2SDFromInput(String dir, String fileName, InputStream input) {
        if (input == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        // A null dir writes straight into the storage root.
        File folder = sdFile(dir == null ? "" : dir);
        // mkdirs() also makes missing parents. If it fails, nothing is written.
        if (!folder.exists() && !folder.mkdirs()) {
            DebugUtils.d("download2 mkdirs failed: " + folder.getAbsolutePath());
            return null;
        }
        File file = new File(folder, fileName);
        OutputStream output = null;
        try {
            // An existing file of the same name is overwritten.
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4 * 1024];
            int len;
            // read() returns -1 at end of stream. Only len bytes are written because a read may
            // fill the buffer partly. The input is never closed here; the caller keeps it.
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // The partial file is removed so isFileExist never reports a truncated download as
            // present.
            file.delete();
            return null;
        } finally {
            if (output != null) {
                try {
                    // A failure on close is only logged; the file is still returned.
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
