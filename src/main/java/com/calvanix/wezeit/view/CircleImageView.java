package com.calvanix.wezeit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Round avatar: a Volley NetworkImageView (setImageUrl with an ImageLoader, or a local resource)
 * drawn clipped to the largest circle that fits the view.
 */
public class CircleImageView extends NetworkImageView {

    private final Path mClipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Same as loadImage (HomeActivity's drawer). */
    public void loadUrl(String url, ImageLoader imageLoader) {
        // This is the same as loadImage.
        loadImage(url, imageLoader);
    }

    /** Loads the avatar at url through the loader (Volley's setImageUrl). */
    public void loadImage(String url, ImageLoader imageLoader) {
        setImageUrl(url, imageLoader);
    }

    /**
     * Volley clears the picture at layout while no URL is set; a local picture (setImageResource,
     * a drawable) is kept until setImageUrl is called.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getImageURL() != null) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the view has a size there is no circle to clip to, so it draws unclipped.
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            super.onDraw(canvas);
            return;
        }
        // The one Path is reused on every draw, so no allocation happens per frame.
        mClipPath.reset();
        // This is the largest centred circle. For example, a 100x80 view gets radius 40 centred at
        // (50, 40).
        mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        // Restoring removes the clip before anything else is drawn on this canvas.
        canvas.restoreToCount(save);
    }
}
