/*
 * Animates a view landing: it shrinks from eight times its size, overshoots to 1.02, settles at 1
 * and fades in from transparent.
 */
package com.calvanix.wezeit.animation;

import android.view.View;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.nineoldandroids.animation.ObjectAnimator;

public class LandingAnimator extends BaseViewAnimator {
    @Override
    protected void prepare(View target) {
        // All three animators share the set duration and a quintic ease-out, so most of the shrink
        // happens early.
        getAnimatorAgent().playTogether(
                Glider.glide(Skill.QuintEaseOut, getDuration(), ObjectAnimator.ofFloat(target,"scaleX", 8, 1, 1.02f, 1)),
                Glider.glide(Skill.QuintEaseOut, getDuration(), ObjectAnimator.ofFloat(target, "scaleY", 8, 1, 1.02f, 1)),
                Glider.glide(Skill.QuintEaseOut, getDuration(), ObjectAnimator.ofFloat(target, "alpha", 0, 1))
        );
    }
}
