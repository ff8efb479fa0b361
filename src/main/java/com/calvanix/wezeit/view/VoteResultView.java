package com.calvanix.wezeit.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calvanix.wezeit.R;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * Result bar of a vote: the share of each option as coloured segments (drawn by CustomRatioView),
 * alternating the two vote colours; optionally it grows in from the left.
 */
public class VoteResultView extends CustomRatioView {

    private static final long ANIM_DURATION = 500;

    public VoteResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressAndNameData(int[] progressArr, String[] nameArr, boolean isAnim) {
        int[] colors = { getResources().getColor(R.color.vote_result_left),
                getResources().getColor(R.color.vote_result_right) };
        // A null array gives no segments.
        int size = progressArr == null ? 0 : progressArr.length;
        int[] bgColorArr = new int[size];
        for (int i = 0; i < size; i++) {
            // Even options get the left colour and odd options the right colour.
            bgColorArr[i] = colors[i % colors.length];
        }
        setProgressAndNameData(progressArr, nameArr, bgColorArr);
        if (isAnim) {
            // With the pivot at the left edge, the bar grows from the left.
            ViewHelper.setPivotX(this, 0);
            ObjectAnimator.ofFloat(this, "scaleX", 0, 1).setDuration(ANIM_DURATION).start();
        } else {
            // Resets the scale, so a bar animated before is shown in full.
            ViewHelper.setScaleX(this, 1);
        }
    }
}
