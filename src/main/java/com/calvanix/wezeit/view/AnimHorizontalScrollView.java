/*
 * Slides each item of a horizontal row in from the right, with an overshoot, when
 * showChildWithAnim is called. It only acts when the scroll view holds exactly one LinearLayout.
 * Each child of that layout gets its own AnimationSet moving it from 200 px right of its place
 * back to 0 over mAnimDurTime ms, and all of them start at once.
 */
package com.calvanix.wezeit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * HorizontalScrollView that support list with animation
 */
public class AnimHorizontalScrollView extends HorizontalScrollView {

    /**
     * Duration in milliseconds, applied to every child's animation set.
     */
    private int mAnimDurTime = 800;
    
    public AnimHorizontalScrollView(Context context) {
        super(context);
    }

    public AnimHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void showChildWithAnim() {
        // With no child, several children or a non-LinearLayout child, nothing is animated.
        if (getChildCount() == 1 && getChildAt(0) instanceof LinearLayout) {
            LinearLayout view = (LinearLayout) getChildAt(0);
            handleChildApproach2LeftByAnim(view);
        }
    }
    
    /**
     * Returns the set given to the last child, or null when the layout has no children.
     */
    private Animation handleChildApproach2LeftByAnim(LinearLayout parent) {
        int count = parent.getChildCount();
        AnimationSet animSet = null;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            
            // A shared interpolator (true) makes the overshoot drive the translation, so the child
            // passes its resting place to the left before settling.
            animSet = new AnimationSet(true);
            animSet.setInterpolator(new OvershootInterpolator(2.0f));
            // slide in from the right towards the resting position
            TranslateAnimation transAnim = new TranslateAnimation(200.0f, 0, 0, 0);
            animSet.addAnimation(transAnim);
            animSet.setDuration(mAnimDurTime);
            
            child.startAnimation(animSet);
        }
        return animSet;
    }
}
