package com.calvanix.wezeit.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Fades of HomeActivity's title and search bars: the view fades in or out while moving a quarter
 * of its height down or up.
 */
public enum AnimationType {
    /**
     * Direction is the sign of the shift: -1 is above the resting place, 1 below. FadeInDown
     * starts above and drops in; FadeOutUp rises away.
     */
    FadeInDown(true, -1), FadeOutDown(false, 1), FadeInUp(true, 1), FadeOutUp(false, -1);

    private final boolean fadeIn;
    private final int direction;

    AnimationType(boolean fadeIn, int direction) {
        this.fadeIn = fadeIn;
        this.direction = direction;
    }

    /** A new animator of this kind. */
    public BaseViewAnimator newAnimator() {
        return new BaseViewAnimator() {
            @Override
            protected void prepare(View target) {
                // A quarter of the height, for example 200 px high gives a 50 px shift; before
                // layout the height is 0, so only the fade plays.
                float shift = direction * target.getHeight() / 4f;
                getAnimatorAgent().playTogether(
                        ObjectAnimator.ofFloat(target, "alpha", fadeIn ? 0f : 1f, fadeIn ? 1f : 0f),
                        ObjectAnimator.ofFloat(target, "translationY", fadeIn ? shift : 0f, fadeIn ? 0f : shift));
            }
        };
    }
}
