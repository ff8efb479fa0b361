/*
 * Crops each bitmap Glide hands it to a centred square and paints that square as an anti-aliased
 * circle into an ARGB_8888 bitmap. The bitmap comes from Glide's pool when one fits. When the
 * width is above zero, a ring is stroked over the circle's edge. The border width and the resolved
 * colour are fixed at construction and also form getId, so Glide's cache keeps differently
 * bordered results apart.
 */
package com.calvanix.wezeit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that crops a picture (an avatar) to a circle, optionally with a ring of the
 * given width (px) and color resource around it.
 */
public class GlideTransform extends BitmapTransformation {

    private final float mBorderWidth;
    private final int mBorderColor;

    public GlideTransform(Context context) {
        this(context, 0, 0);
    }

    public GlideTransform(Context context, float borderWidth, int borderColorRes) {
        super(context);
        mBorderWidth = borderWidth;
        // The colour resource is looked up only when a ring will be drawn, so the one-argument
        // constructor can pass 0 as the resource id.
        mBorderColor = borderWidth > 0 ? context.getResources().getColor(borderColorRes) : 0;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        // Example: a 300x200 picture gives size 200, x 50 and y 0, so the middle 200x200 square is
        // kept. The outWidth and outHeight Glide asks for are not used; the result is always size
        // by size.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader maps the squared bitmap pixel for pixel onto the canvas because both are size
        // by size, so the circle shows the square's inscribed disc.
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        if (mBorderWidth > 0) {
            Paint border = new Paint();
            border.setAntiAlias(true);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(mBorderWidth);
            border.setColor(mBorderColor);
            // A stroke is centred on its path, so the radius is pulled in by half the width to
            // keep the ring inside the bitmap; for example, size 200 and width 4 give radius 98,
            // and the ring covers 96 to 100.
            canvas.drawCircle(r, r, r - mBorderWidth / 2f, border);
        }
        return result;
    }

    @Override
    public String getId() {
        // The cache key is the class name followed by the width and the colour, so bordered and
        // plain circles of the same image are cached separately.
        return getClass().getName() + mBorderWidth + "_" + mBorderColor;
    }
}
