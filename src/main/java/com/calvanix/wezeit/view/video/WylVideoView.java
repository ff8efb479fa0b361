/*
 * Every constructor runs init, so the gesture detector exists before the first touch arrives. Each
 * setter stores its value and calls requestLayout, which makes onMeasure run again with the new
 * state. onMeasure picks one of three cases in order: the full-screen flag, then a video size
 * whose width and height are both positive, then VideoView's own measuring. Until both video
 * dimensions are set to positive values, the view is measured as a plain VideoView.
 */
package com.calvanix.wezeit.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * VideoView for the video pages and the feed's inline videos. Taps are reported through
 * OnGestureListener (a confirmed single tap toggles the control bar, a double tap plays or
 * pauses) instead of VideoView's own control toggling. In full-screen mode it fills the size its
 * parent gives it; otherwise it keeps the video's aspect ratio across the given width.
 */
public class WylVideoView extends VideoView {

    /**
     * Set in init by all three constructors and never reassigned, so onTouchEvent can use it
     * without a null check.
     */
    private GestureDetector mGestureDetector;
    private OnGestureListener mOnGestureListener;
    private boolean mIsFullScreenMode;
    /**
     * Both sizes stay 0 until the caller sets them; while either is 0 or less, onMeasure falls
     * back to super.onMeasure.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    public WylVideoView(Context context) {
        super(context);
        init(context);
    }

    public WylVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WylVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Returning true for ACTION_DOWN is what makes onTouchEvent consume the gesture's
            // start. Without it the view would get no further events of that gesture, and no tap
            // or double tap would ever be recognised.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // With no listener, the tap is still consumed and nothing else happens.
                if (mOnGestureListener != null) {
                    mOnGestureListener.onSingleTapConfirmed();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mOnGestureListener != null) {
                    mOnGestureListener.onDoubleTap();
                }
                return true;
            }
        });
    }

    public void setOnGestureListener(OnGestureListener listener) {
        mOnGestureListener = listener;
    }

    public void setIsFullScreenMode(boolean isFullScreenMode) {
        mIsFullScreenMode = isFullScreenMode;
        requestLayout();
    }

    public void setVideoWidth(int width) {
        mVideoWidth = width;
        requestLayout();
    }

    public void setVideoHeight(int height) {
        mVideoHeight = height;
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector's result replaces VideoView's touch handling entirely, so VideoView's own
        // response to a touch never runs here.
        return mGestureDetector.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mIsFullScreenMode) {
            // A preferred size of 0 means an EXACTLY or AT_MOST spec yields the parent's size,
            // while an UNSPECIFIED spec yields 0.
            int width = getDefaultSize(0, widthMeasureSpec);
            int height = getDefaultSize(0, heightMeasureSpec);
            setMeasuredDimension(width, height);
        } else if (mVideoWidth > 0 && mVideoHeight > 0) {
            int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
            // Height follows the stored ratio, with integer division rounding it down. For a
            // 640x360 video at a width of 1080, the height is 1080*360/640 = 607. resolveSize then
            // lets an EXACTLY height win, or caps the height at an AT_MOST limit.
            int height = width * mVideoHeight / mVideoWidth;
            setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public interface OnGestureListener {
        void onSingleTapConfirmed();

        void onDoubleTap();
    }
}
