package com.calvanix.wezeit.view;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class ViewUtils {
	/**
	 * Builds a fade-in from 0 to 1 when visble is true, otherwise a fade-out from 1 to 0, over
	 * duration milliseconds.
	 */
	public static Animation getVisibleAnim(boolean visble, int duration){
		Animation anim = null;
		if(visble){
			anim = new AlphaAnimation(0, 1);
		}else {
			anim = new AlphaAnimation(1, 0);	
		}
		anim.setDuration(duration);
		return anim;
	}
	
}
