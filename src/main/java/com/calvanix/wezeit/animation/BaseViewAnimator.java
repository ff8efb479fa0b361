package com.calvanix.wezeit.animation;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

/**
 * Base of the view animations: a subclass fills the animator set in prepare(View), which runs
 * over getDuration() milliseconds.
 */
public abstract class BaseViewAnimator {

    public static final long DURATION = 1000;

    /**
     * Filled by prepare on each animate; Techniques and AnimationType hand out a new instance for
     * each play.
     */
    private AnimatorSet mAnimatorSet = new AnimatorSet();

    private long mDuration = DURATION;

    protected abstract void prepare(View target);

    public AnimatorSet getAnimatorAgent() {
        return mAnimatorSet;
    }

    public long getDuration() {
        return mDuration;
    }

    public BaseViewAnimator setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    /**
     * Puts the target back to its plain state, fills the set for it and starts it.
     */
    public void animate(View target) {
        // Reset first, so properties a run leaves untouched do not keep values from an earlier,
        // interrupted run.
        reset(target);
        prepare(target);
        // Set after prepare so the duration applies to every animator the subclass added.
        mAnimatorSet.setDuration(mDuration);
        mAnimatorSet.start();
    }

    /**
     * Clears what an earlier run may have left on the target (alpha, scale, rotation, translation).
     */
    public void reset(View target) {
        ViewHelper.setAlpha(target, 1);
        ViewHelper.setScaleX(target, 1);
        ViewHelper.setScaleY(target, 1);
        ViewHelper.setTranslationX(target, 0);
        ViewHelper.setTranslationY(target, 0);
        ViewHelper.setRotation(target, 0);
        ViewHelper.setRotationY(target, 0);
        ViewHelper.setRotationX(target, 0);
        // Scale and rotation turn around the middle; before measuring the size is 0, putting the
        // pivot at the top-left corner.
        ViewHelper.setPivotX(target, target.getMeasuredWidth() / 2.0f);
        ViewHelper.setPivotY(target, target.getMeasuredHeight() / 2.0f);
    }
}
