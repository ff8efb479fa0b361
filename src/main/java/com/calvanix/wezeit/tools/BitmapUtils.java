package com.calvanix.wezeit.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.calvanix.wezeit.utils.Constants;
import com.calvanix.wezeit.utils.DebugUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap decoding, scaling, compressing and saving.
 */
public class BitmapUtils {

    /** JPEG quality used for uploads and saved files. */
    private static final int JPEG_QUALITY = 90;
    /** Upper size of a compressed mepo picture, in KB. */
    private static final int MAX_COMPRESS_KB = 300;

    /**
     * The drawable's own bitmap when it is a BitmapDrawable, otherwise the drawable drawn into a
     * new bitmap of its intrinsic size. Null for a null drawable or one without a size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable without a bitmap falls through and is drawn like any other drawable.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                // This is the drawable's own bitmap, not a copy, so recycling it breaks the
                // drawable.
                return bitmap;
            }
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables such as ColorDrawable report -1 here, so no bitmap can be made for them.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes the file scaled down (by a power of two) so that it is not much larger than the
     * screen. Null when the path is empty or the file can't be decoded.
     */
    public static Bitmap getBitmapAutoResize(String path, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return decodeSampled(path, dm.widthPixels, dm.heightPixels);
    }

    /**
     * Decodes the file for preview and upload, scaled to at most twice the screen size.
     */
    public static Bitmap decodeBitmap(String path, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return decodeSampled(path, dm.widthPixels * 2, dm.heightPixels * 2);
    }

    private static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the size, so a huge file costs no pixel memory.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Halves while either half-size still reaches the request. E.g. 4000x3000 for
            // 1080x1920: 2000>=1080 gives 2, then 1000 and 750 stop, so 2000x1500 is decoded. An
            // unreadable file leaves outWidth -1 and sample 1.
            while (opts.outWidth / (sample * 2) >= reqWidth || opts.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Memory size of the bitmap in bytes, 0 for null.
     */
    public static long getBitmapsize(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        // Row bytes include padding, so this can exceed width times height times bytes per pixel.
        return (long) bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Memory size of the bitmap in MB.
     */
    public static float getSizeInMb(Bitmap bitmap) {
        return getBitmapsize(bitmap) / 1024f / 1024f;
    }

    /**
     * Same as getSizeInMb.
     */
    public static float getBitmapsizeByM(Bitmap bitmap) {
        return getSizeInMb(bitmap);
    }

    /**
     * JPEG bytes of the bitmap for upload.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        return toJpeg(bitmap, JPEG_QUALITY);
    }

    /**
     * JPEG bytes of the bitmap; null for a null bitmap.
     */
    public static byte[] toBytes(Bitmap bitmap) {
        return toJpeg(bitmap, JPEG_QUALITY);
    }

    private static byte[] toJpeg(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        return bos.toByteArray();
    }

    /**
     * Re-encodes the bitmap as JPEG, lowering the quality until it fits maxKb (or the quality
     * reaches 10), and decodes the result. The input itself is returned when it already fits or
     * is null.
     */
    public static Bitmap getExpectedBitmap(Bitmap bitmap, int maxKb) {
        if (bitmap == null) {
            return null;
        }
        int quality = 100;
        byte[] data = toJpeg(bitmap, quality);
        // Sizes are whole KB by integer division: 307,199 bytes is 299 KB and fits a limit of 300.
        if (data.length / 1024 <= maxKb) {
            return bitmap;
        }
        // Steps of 10 from 100 mean at most nine re-encodes. The loop ends at quality 10 even if
        // the result is still too large.
        while (data.length / 1024 > maxKb && quality > 10) {
            quality -= 10;
            data = toJpeg(bitmap, quality);
        }
        // The result is a new bitmap decoded from the JPEG; if decoding fails, the original comes
        // back.
        Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
        return result != null ? result : bitmap;
    }

    /**
     * Compresses a mepo picture to about MAX_COMPRESS_KB (see getExpectedBitmap).
     */
    public static Bitmap compress(Bitmap bitmap) {
        return getExpectedBitmap(bitmap, MAX_COMPRESS_KB);
    }

    /**
     * Saves the bitmap as the user header picture (Constants.HEADER_ICON_FILE).
     */
    public static boolean saveHeaderBitmap(Bitmap bitmap) {
        File file = new File(Constants.HEADER_ICON_FILE);
        return saveBitmapToSdCard(bitmap, file.getParent(), file.getName());
    }

    /**
     * Saves the bitmap as a JPEG file dir/fileName (dir is an absolute folder, made if missing).
     */
    public static boolean saveBitmapToSdCard(Bitmap bitmap, String dir, String fileName) {
        if (bitmap == null || TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        File folder = new File(dir);
        // An existing folder is used as is; a failed mkdirs gives false.
        if (!folder.exists() && !folder.mkdirs()) {
            DebugUtils.d("photo2 mkdirs failed: " + dir);
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, fileName));
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
            // true means no IOException occurred while writing and flushing.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
