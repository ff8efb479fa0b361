package com.calvanix.wezeit.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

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
	public static int dpToPx(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** Takes the view out of sight (GONE). */
	public static void hideView(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	/** Hides the soft keyboard of the activity's focused view. */
	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager)
				activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken()
					: activity.getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/** Shows the soft keyboard for the activity's focused view. */
	public static void showKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager)
				activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && focus != null) {
			imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
