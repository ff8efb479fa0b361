/*
 * Stand-in for the app's obfuscated copy of NineOldAndroids' ObjectAnimator (com.c.a.q): q.a(target,
 * property, values) makes a float animator, b(ms) sets its duration, a() starts it. It runs on the
 * real com.nineoldandroids.animation.ObjectAnimator.
 */
package com.c.a;

import com.nineoldandroids.animation.ObjectAnimator;

public class q {

    private final ObjectAnimator animator;

    private q(ObjectAnimator animator) {
        this.animator = animator;
    }

    /** ObjectAnimator.ofFloat(target, property, values). */
    public static q a(Object target, String property, float[] values) {
        return new q(ObjectAnimator.ofFloat(target, property, values));
    }

    /** setDuration(ms). */
    public q b(long duration) {
        animator.setDuration(duration);
        return this;
    }

    /** start(). */
    public void a() {
        animator.start();
    }
}
