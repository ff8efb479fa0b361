package com.calvanix.wezeit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar with round ends showing a share from 0 to 100 (a mood's share of all votes on an
 * article): a light track and an orange fill of the same height.
 */
public class RoundCornerProgressBar extends View {

    private static final int MAX = 100;
    private static final int TRACK_COLOR = 0xFFEEEEEE;
    private static final int PROGRESS_COLOR = 0xFFFFA42F;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;

    public RoundCornerProgressBar(Context context) {
        super(context);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the share shown, clamped to 0..100.
     */
    public void setProgress(int progress) {
        // Values outside 0..100 are clamped, so 120 shows a full bar and -5 an empty one.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void incrementProgressBy(int diff) {
        // The sum is clamped as well. For example, 95 + 10 shows 100.
        setProgress(mProgress + diff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn before layout, or when the padding takes up the whole view.
        if (w <= 0 || h <= 0) {
            return;
        }
        // A radius of half the height makes both ends semicircles.
        float radius = h / 2f;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        mPaint.setColor(TRACK_COLOR);
        mRect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        if (mProgress > 0) {
            // The fill is at least as wide as it is high so its round ends stay round.
            float fill = Math.max(h, w * mProgress / MAX);
            // For example, w 200 and h 10: 30% fills 60px, and 3% would be 6px but is drawn 10px
            // wide.
            mPaint.setColor(PROGRESS_COLOR);
            mRect.set(left, top, left + fill, top + h);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
    }
}
