/*
 * Draws a filled circle whose radius grows from 0 to maxRadius while its alpha falls from 255 to 0
 * over 500 ms once startAnimation is called. Each frame stores the new radius and alpha and
 * invalidates the drawable; draw reads them, centring the circle vertically and horizontally
 * either on the bounds' centre or on their left edge.
 */
package com.calvanix.wezeit.animation;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A background that spreads a circle of one colour over its bounds and then fades it out: from
 * the centre of the bounds, or from their left edge.
 */
public class WaveDrawable extends Drawable {

    private static final long DURATION = 500;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mMaxRadius;
    private final boolean mFromCenter;
    /**
     * Starts at 0, so nothing visible is drawn until the animation runs.
     */
    private float mRadius;
    private int mAlpha = 255;

    public WaveDrawable(int color, int maxRadius) {
        this(color, maxRadius, false);
    }

    public WaveDrawable(int color, int maxRadius, boolean fromCenter) {
        mPaint.setColor(color);
        mMaxRadius = maxRadius;
        mFromCenter = fromCenter;
    }

    public void startAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                mRadius = mMaxRadius * fraction;
                // Example: at fraction 0.5 with maxRadius 200 the radius is 100 and alpha is (int)
                // 127.5 = 127; at the end they reach 200 and 0.
                mAlpha = (int) (255 * (1f - fraction));
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = mFromCenter ? bounds.exactCenterX() : bounds.left;
        mPaint.setAlpha(mAlpha);
        canvas.drawCircle(cx, bounds.exactCenterY(), mRadius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // An alpha set here lasts only until the next animation frame overwrites it.
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
