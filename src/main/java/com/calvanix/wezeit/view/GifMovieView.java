/*
 * Draws a decoded Movie frame by frame, picking the frame from elapsed uptime modulo the movie's
 * duration. The setMovieResource variants decode the GIF and pass it to setMovie, which resets the
 * timing and requests a new measure, because the natural size is the movie's size plus padding.
 * start, stop and setPaused only change the timing fields. onDraw reads those fields, draws the
 * frame scaled to fit and centred, and schedules the next frame while the GIF plays and the view
 * is visible.
 */
package com.calvanix.wezeit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays an animated GIF (from a raw/drawable resource or a file path) with android.graphics.Movie,
 * centred and scaled to fit. It can be paused and resumed; while paused the current frame stays.
 * If the data cannot be decoded nothing is drawn.
 */
public class GifMovieView extends View {

    private Movie mMovie;
    /**
     * Uptime in ms at which frame 0 played; 0 means not yet started, and the next onDraw then sets
     * it to the current time.
     */
    private long mMovieStart;
    /**
     * Position within the loop in ms, kept while paused so that drawing and resuming continue from
     * the same frame.
     */
    private int mCurrentAnimationTime;
    private boolean mPaused;

    public GifMovieView(Context context) {
        super(context);
    }

    public GifMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Plays the GIF held in a resource (e.g. R.drawable.news_loading).
     */
    public void setMovieResource(int movieResId) {
        Movie movie = null;
        InputStream in = null;
        try {
            in = getResources().openRawResource(movieResId);
            movie = Movie.decodeStream(in);
        } catch (Throwable e) {
            movie = null;
        } finally {
            closeQuietly(in);
        }
        setMovie(movie);
    }

    /**
     * Plays the GIF stored at a file path.
     */
    public void setMovieResource(String path) {
        Movie movie = null;
        try {
            movie = path == null ? null : Movie.decodeFile(path);
        } catch (Throwable e) {
            movie = null;
        }
        setMovie(movie);
    }

    public void setGifPath(String path) {
        setMovieResource(path);
    }

    /**
     * Starts the GIF again from its first frame.
     */
    public void start() {
        mMovieStart = 0;
        mCurrentAnimationTime = 0;
        setPaused(false);
    }

    public void stop() {
        setPaused(true);
    }

    public void setPaused(boolean paused) {
        mPaused = paused;
        if (!paused) {
            // Resume from the frame shown when paused.
            mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
        }
        invalidate();
    }

    public boolean isPaused() {
        return mPaused;
    }

    private void setMovie(Movie movie) {
        mMovie = movie;
        mMovieStart = 0;
        mCurrentAnimationTime = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie != null && mMovie.width() > 0 && mMovie.height() > 0) {
            int w = resolveSize(mMovie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
            int h = resolveSize(mMovie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
            setMeasuredDimension(w, h);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMovie == null) {
            return;
        }
        int duration = mMovie.duration();
        if (!mPaused) {
            long now = SystemClock.uptimeMillis();
            if (mMovieStart == 0) {
                mMovieStart = now;
            }
            // Example: started at uptime 9700 with a 1000 ms GIF, a draw at 12050 shows time 2350
            // % 1000 = 350. A duration of 0 keeps the first frame.
            mCurrentAnimationTime = duration > 0 ? (int) ((now - mMovieStart) % duration) : 0;
        }
        mMovie.setTime(mCurrentAnimationTime);
        int mw = mMovie.width();
        int mh = mMovie.height();
        if (mw <= 0 || mh <= 0) {
            return;
        }
        float availW = getWidth() - getPaddingLeft() - getPaddingRight();
        float availH = getHeight() - getPaddingTop() - getPaddingBottom();
        // Picks a uniform scale that fits both sides, then centres the image. Example: 200x100
        // available for a 50x50 GIF gives scale 2, a 100x100 image and a left offset of 50. An
        // empty area gives scale 0, and nothing is drawn.
        float scale = Math.min(availW / mw, availH / mh);
        if (scale <= 0) {
            return;
        }
        int save = canvas.save();
        canvas.translate(getPaddingLeft() + (availW - mw * scale) / 2f,
                getPaddingTop() + (availH - mh * scale) / 2f);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restoreToCount(save);
        // The next frame is requested only while playing and visible, so the redraw loop stops
        // when the view is paused or hidden.
        if (!mPaused && getVisibility() == View.VISIBLE) {
            postInvalidateOnAnimation();
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }
}
