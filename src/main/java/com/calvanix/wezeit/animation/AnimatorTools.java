/*
 * Builds view animations: a ripple background drawn in the indicator colour, either from the touch
 * point or from the centre, and a short fade with a fixed start delay.
 */
package com.calvanix.wezeit.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.utils.WmmResUtil;
import com.calvanix.wezeit.utils.WmmUiUtil;

public class AnimatorTools {


    /** The wave of a tapped row, not started from the centre (as the clear-cache row uses it). */
    public static void WaveAnimation(Context context, View targetView) {
        WaveAnimation(context, targetView, false);
    }

    /**
     * Replaces the view's background with a new WaveDrawable and starts it at once; its size is
     * twice the screen width, so a 1080-pixel-wide screen gives 2160, and the three-argument
     * constructor is used only when a centre start is asked for.
     */
    public static void WaveAnimation(Context context, View targetView, boolean isWaveFromCenter) {

        WaveDrawable waveDrawable = null;
        if (isWaveFromCenter) {
            waveDrawable = new WaveDrawable(WmmResUtil.getColor(context, R.color.firstpager_tabs_indicatorcolor), WmmUiUtil.getScreenWidth(context) * 2, true);
        } else {
            waveDrawable = new WaveDrawable(WmmResUtil.getColor(context, R.color.firstpager_tabs_indicatorcolor), WmmUiUtil.getScreenWidth(context) * 2);
        }
        targetView.setBackgroundDrawable(waveDrawable);
        waveDrawable.startAnimation();
    }

    /**
     * Returns an unstarted fade lasting during milliseconds; it begins 100 ms after being started,
     * so a 300 ms fade ends 400 ms after start.
     */
    public static Animation AlphaAnimationTool(float from,float to,int during){

        Animation alphaAnim = new AlphaAnimation(from, to);
        alphaAnim.setDuration(during);
        alphaAnim.setStartOffset(100);
        return alphaAnim;


    }



}
