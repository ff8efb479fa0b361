/*
 * Chains the choice of a Techniques entry, a duration and a target view: with() makes a composer
 * holding a new animator for the technique, duration() replaces the default of 1000 ms, and
 * playOn() copies both into a YoYo that sets the duration on the animator and starts it. The
 * animator is returned so callers can reach its animator set.
 */
package com.calvanix.wezeit.animation;

import android.view.View;

/**
 * Plays a view animation in one chain: YoYo.with(Techniques.Tada).duration(550).playOn(view).
 */
public class YoYo {

    private BaseViewAnimator animator;
    private long duration;

    private YoYo(AnimationComposer animationComposer) {
        animator = animationComposer.animator;
        duration = animationComposer.duration;
    }

    public static AnimationComposer with(Techniques techniques) {
        return new AnimationComposer(techniques);
    }

    private BaseViewAnimator play(View target) {
        animator.setDuration(duration);
        animator.animate(target);
        return animator;
    }

    public static final class AnimationComposer {

        private BaseViewAnimator animator;
        private long duration = BaseViewAnimator.DURATION;

        private AnimationComposer(Techniques techniques) {
            this.animator = techniques.getAnimator();
        }

        public AnimationComposer duration(long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Starts the animation on the target and returns the animator that runs it.
         */
        public BaseViewAnimator playOn(View target) {
            return new YoYo(this).play(target);
        }
    }
}
