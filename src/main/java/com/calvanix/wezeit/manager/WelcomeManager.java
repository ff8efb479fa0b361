/*
 * Plays the bundled intro video in the welcome screen's VideoView and later hides its container.
 * initWelcome must run before show or hide because it looks up both views, and show starts
 * playback only after the player has reported that it is prepared.
 */
package com.calvanix.wezeit.manager;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmUiUtil;

public class WelcomeManager {

    private VideoView mVideoView;
    private final static int HIDE_CONTAINER = 1;
    private View mContainer;
    private Activity mActivity;
    /**
     * Set only by the prepared callback and reset to false by each initWelcome call.
     */
    private boolean isPrepared = false;


    public WelcomeManager(Activity activity) {
        this.mActivity = activity;
    }


    public void initWelcome() {

        isPrepared = false;

        mContainer = WmmUiUtil.findViewById(mActivity, R.id.welcome_container);

        mVideoView = (VideoView) WmmUiUtil.findViewById(mActivity, R.id.video1);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                isPrepared = true;
            }

        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });

        // swallow touches so the intro video can't be interacted with
        mVideoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Builds an android.resource URI from the package name and the raw resource id, so the
        // video is read from the app's own resources.
        Uri uri = Uri.parse("android.resource://" + mActivity.getPackageName() + "/" + R.raw.wezeit_intro);
        mVideoView.setVideoURI(uri);
        DebugUtils.d("wel2 uri: " + uri);
    }

    public void show() {
        // If preparation has not finished yet, the call does nothing and nothing retries it.
        if (isPrepared) {
            mVideoView.start();
        }
    }

    public void hide() {
        mContainer.setVisibility(View.GONE);
    }

}
