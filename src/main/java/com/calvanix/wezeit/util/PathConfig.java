package com.calvanix.wezeit.util;

import android.os.Environment;

/**
 * Folders on external storage used by the mepo screens.
 */
public class PathConfig {

    /** Where photos taken for a new mepo are written. */
    public static final String CAMERA_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/wezeit/camera";
}
