package com.calvanix.wezeit.animation;

import android.view.View;

/**
 * Plays one AnimationType on a view: AnimatorBuilder.create(type).setDuration(ms).start(view).
 */
public class AnimatorBuilder {

    private final AnimationType type;
    /**
     * 1000 ms unless setDuration is called.
     */
    private long duration = BaseViewAnimator.DURATION;

    private AnimatorBuilder(AnimationType type) {
        this.type = type;
    }

    public static AnimatorBuilder create(AnimationType type) {
        return new AnimatorBuilder(type);
    }

    public AnimatorBuilder setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /** Starts the animation on the view and returns the running animator. */
    public BaseViewAnimator start(View target) {
        // Each start builds a fresh animator, so a set prepared for one view is never reused.
        BaseViewAnimator animator = type.newAnimator().setDuration(duration);
        animator.animate(target);
        return animator;
    }
}
