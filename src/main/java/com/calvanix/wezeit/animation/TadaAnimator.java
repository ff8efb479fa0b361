package com.calvanix.wezeit.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * "Tada": the view shrinks a little, then swells while wobbling left and right, and settles back.
 */
public class TadaAnimator extends BaseViewAnimator {
    @Override
    protected void prepare(View target) {
        // Ten evenly spaced keyframes over 9 steps, about 111 ms each at 1000 ms. Scale runs 0.9
        // to 1.1, and rotation swings ±3 degrees.
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", 1, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1),
                ObjectAnimator.ofFloat(target, "scaleY", 1, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1),
                ObjectAnimator.ofFloat(target, "rotation", 0, -3, -3, 3, -3, 3, -3, 3, -3, 0)
        );
    }
}
