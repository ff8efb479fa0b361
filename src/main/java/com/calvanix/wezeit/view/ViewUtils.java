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
	

	/** Pixels of dp density-independent pixels on this screen. */
	public static int dpToPx(android.content.Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** Takes the view out of sight (GONE). */
	public static void hideView(android.view.View view) {
		if (view != null) {
			view.setVisibility(android.view.View.GONE);
		}
	}

	/** Hides the soft keyboard of the activity's focused view. */
	public static void hideKeyboard(android.app.Activity activity) {
		android.view.View focus = activity.getCurrentFocus();
		android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
				activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken()
					: activity.getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/** Shows the soft keyboard for the activity's focused view. */
	public static void showKeyboard(android.app.Activity activity) {
		android.view.View focus = activity.getCurrentFocus();
		android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
				activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		if (imm != null && focus != null) {
			imm.showSoftInput(focus, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
