package com.calvanix.wezeit.animation;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * Base of the view animations: a subclass fills the animator set in prepare(View), which runs
 * over getDuration() milliseconds.
 */
public abstract class BaseViewAnimator {

    public static final long DURATION = 1000;

    private AnimatorSet mAnimatorSet = new AnimatorSet();

    private long mDuration = DURATION;

    protected abstract void prepare(View target);

    public AnimatorSet getAnimatorAgent() {
        return mAnimatorSet;
    }

    public long getDuration() {
        return mDuration;
    }
}
