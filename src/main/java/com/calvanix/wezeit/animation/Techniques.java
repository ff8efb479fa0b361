package com.calvanix.wezeit.animation;

/**
 * The view animations YoYo can play, each backed by its BaseViewAnimator.
 */
public enum Techniques {

    Tada(TadaAnimator.class);

    private Class<? extends BaseViewAnimator> animatorClazz;

    private Techniques(Class<? extends BaseViewAnimator> clazz) {
        animatorClazz = clazz;
    }

    /**
     * A new animator each time, since an animator set is bound to the view it was prepared for.
     */
    public BaseViewAnimator getAnimator() {
        try {
            // Needs an accessible no-argument constructor; an animator class without one makes
            // this throw an Error.
            return animatorClazz.newInstance();
        } catch (Exception e) {
            throw new Error("Can not init animatorClazz instance");
        }
    }
}
