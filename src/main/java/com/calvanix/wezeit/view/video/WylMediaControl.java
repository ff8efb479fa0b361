package com.calvanix.wezeit.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;
import android.widget.SeekBar;

import com.calvanix.wezeit.R;

/**
 * Control bar placed in a layout (id media_control) around its own views; the screen handles
 * the play/pause and full-screen buttons and shows or hides the bar itself. This class keeps
 * the bar's seek bar (id mediacontroller_seekbar) in step with the player once a second while
 * shown, seeks when the user drags it, and passes the seek bar events on to an additional
 * listener. Unlike android.widget.MediaController it never opens a window of its own: the
 * anchor the VideoView gives it is ignored and show/hide only change its visibility.
 */
public class WylMediaControl extends MediaController {

    /**
     * The seek bar runs 0..1000, so each step is a thousandth of the duration: 45 000 ms into a 90
     * 000 ms video shows as 500.
     */
    private static final int PROGRESS_MAX = 1000;
    private static final long PROGRESS_INTERVAL = 1000;

    private MediaPlayerControl mPlayer;
    private SeekBar mSeekBar;
    private boolean mDragging;
    private SeekBar.OnSeekBarChangeListener mAdditionalSeekBarListener;

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // The tick re-posts itself only while the bar is shown and not being dragged. hide()
            // and the start of a drag also remove it, so nothing keeps ticking once the bar is
            // hidden.
            if (!mDragging && getVisibility() == View.VISIBLE) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public WylMediaControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mSeekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
        if (mSeekBar != null) {
            mSeekBar.setMax(PROGRESS_MAX);
            mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        }
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        super.setMediaPlayer(player);
        // Kept here for updateProgress and for seeking when the user moves the bar.
        mPlayer = player;
    }

    public void setAdditionalSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        mAdditionalSeekBarListener = listener;
    }

    /** The bar stays inside its layout; no floating window is attached to the anchor. */
    @Override
    public void setAnchorView(View view) {
    }

    /**
     * With no timeout, the bar stays until hide() is called. The timeout of show(int) is ignored
     * too.
     */
    @Override
    public void show() {
        show(0);
    }

    @Override
    public void show(int timeout) {
        setVisibility(View.VISIBLE);
        // Removing the tick first means repeated show() calls leave one loop running, not several.
        removeCallbacks(mShowProgress);
        post(mShowProgress);
    }

    @Override
    public void hide() {
        setVisibility(View.INVISIBLE);
        removeCallbacks(mShowProgress);
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the tick so no posted Runnable runs after the view has left its window.
        removeCallbacks(mShowProgress);
        super.onDetachedFromWindow();
    }

    private void updateProgress() {
        if (mPlayer == null || mDragging || mSeekBar == null) {
            return;
        }
        int duration = mPlayer.getDuration();
        if (duration > 0) {
            // Long arithmetic, because 1000 times a position over about 2 147 483 ms would
            // overflow an int. A duration of 0 or less (not known yet) leaves the progress as it
            // was.
            long pos = (long) PROGRESS_MAX * mPlayer.getCurrentPosition() / duration;
            mSeekBar.setProgress((int) pos);
        }
        // Buffer percent 0..100 is scaled to the bar's range: 40 becomes 400.
        mSeekBar.setSecondaryProgress(mPlayer.getBufferPercentage() * PROGRESS_MAX / 100);
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // While the flag is set, updateProgress leaves the thumb where the finger puts it.
            mDragging = true;
            removeCallbacks(mShowProgress);
            if (mAdditionalSeekBarListener != null) {
                mAdditionalSeekBarListener.onStartTrackingTouch(bar);
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // setProgress from updateProgress also lands here with fromUser false. Without the
            // check, the player would seek to its own position every second.
            if (fromUser && mPlayer != null) {
                // Progress 250 of a 90 000 ms duration seeks to 22 500 ms. Long avoids int
                // overflow.
                long newPosition = (long) mPlayer.getDuration() * progress / PROGRESS_MAX;
                mPlayer.seekTo((int) newPosition);
            }
            if (mAdditionalSeekBarListener != null) {
                mAdditionalSeekBarListener.onProgressChanged(bar, progress, fromUser);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            // Syncs to the player at once, then restarts the tick only if the bar is still shown.
            updateProgress();
            if (getVisibility() == View.VISIBLE) {
                post(mShowProgress);
            }
            if (mAdditionalSeekBarListener != null) {
                mAdditionalSeekBarListener.onStopTrackingTouch(bar);
            }
        }
    };
}
