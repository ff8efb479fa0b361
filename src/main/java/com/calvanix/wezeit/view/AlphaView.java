/*
 * A view that fades in and out using two animation resources and settles its visibility when each
 * fade ends. show() makes the view visible and starts the fade-in, while dismiss() starts the
 * fade-out. Both share one listener, which reads mIsShow when an animation ends, so the view
 * finishes VISIBLE or GONE according to the latest call.
 */
package com.calvanix.wezeit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.utils.DebugUtils;

public class AlphaView extends View {
    private Animation mAnimation;
    private Context mContext;
    /**
     * Direction of the latest request, true after show() and false after dismiss(); the listener
     * reads it only at animation end.
     */
    private boolean mIsShow = false;
    private Animation.AnimationListener mListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            DebugUtils.d("wezeit2 anim2 onAnimationStart");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            DebugUtils.d("wezeit2 anim2 onAnimationEnd: " + mIsShow);
            // The outcome follows mIsShow at the moment the animation ends, not which animation
            // finished.
            if (mIsShow) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
        }
    };

    public AlphaView(Context context) {
        super(context);
        mContext = context;
    }
    
    public AlphaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AlphaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }
    
    public void show() {
        DebugUtils.d("touch2 show");
        // The view is made visible before the fade-in starts so the fade can be drawn. Show does
        // nothing while the view is already VISIBLE, unless a fade-out is still running.
        if (getVisibility() != View.VISIBLE
                || (!mIsShow && mAnimation != null && !mAnimation.hasEnded())) {
            setVisibility(View.VISIBLE);
            mIsShow = true;
            // Each call loads a fresh Animation and stores it, so a later show() can check through
            // hasEnded() whether this fade is still running.
            mAnimation = AnimationUtils.loadAnimation(mContext,
                    R.anim.alpha_comment_bg_show);
            mAnimation.setAnimationListener(mListener);
            startAnimation(mAnimation);
        }
    }

    public void dismiss() {
        DebugUtils.d("touch2 dismiss");
        // Unlike show(), there is no guard here: calling it on a view that is already GONE plays
        // the fade-out again, and the view ends GONE.
        mIsShow = false;
        mAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.alpha_comment_bg_dismiss);
        mAnimation.setAnimationListener(mListener);
        startAnimation(mAnimation);
    }
}
