/*
 * Stand-in for DynamicHeightImageView of the etsy AndroidStaggeredGrid library (bundled by the
 * app in an obfuscated form): an image view whose height follows its width times a set ratio, and
 * which loads its picture from a URL (through the ImageViewNext stand-in). Only the members the
 * app calls: a(Drawable) placeholder, a(String) url, a(double) height ratio, a(float) and
 * a(n) load listener.
 */
package third.com.etsy.android.grid.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import net.frakbot.imageviewex.ImageViewNext;

public class DynamicHeightImageView extends ImageViewNext {

    private double heightRatio;

    public DynamicHeightImageView(Context context) {
        super(context);
    }

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the drawable until a loaded picture replaces it. */
    public void a(Drawable placeholder) {
        setImageDrawable(placeholder);
    }

    /** Loads the picture at url. */
    public void a(String url) {
        setUrl(url);
    }

    /** Told when the picture set by a(String) starts, fails or finishes loading. */
    public void a(net.frakbot.imageviewex.n listener) {
        setLoadCallbacks(listener);
    }

    /** Same as a(double), for a float ratio. */
    public void a(float ratio) {
        a((double) ratio);
    }

    /** Height = width * ratio; 0 or less keeps the normal measuring. */
    public void a(double ratio) {
        if (heightRatio != ratio) {
            heightRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightRatio > 0.0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, (int) (width * heightRatio));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
