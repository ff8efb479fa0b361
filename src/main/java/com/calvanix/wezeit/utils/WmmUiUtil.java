package com.calvanix.wezeit.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small view helpers: typed findViewById, dp to px, screen width and the soft keyboard.
 */
public class WmmUiUtil {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(Activity activity, int id) {
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
        // assignment. An unknown id gives null.
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    /**
     * Converts dp to pixels for the context's screen density, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel. For example, 3 dp at density 1.5
        // is 4.5 + 0.5, which gives 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Hides the soft keyboard of the activity's focused view, if any.
     */
    public static void closeInput(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token, so nothing is hidden.
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the view and shows the soft keyboard for it.
     */
    public static void showInput(View view) {
        if (view == null) {
            return;
        }
        // requestFocus does nothing on a view that cannot take focus, so both flags are set first.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Forces the soft keyboard open after the given delay in ms, once the page has its layout.
     */
    public static void showInputForce(final Activity activity, int delay) {
        if (activity == null) {
            return;
        }
        // The Runnable keeps the activity referenced until the delay has passed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have closed during the delay, so nothing is shown then.
                if (activity.isFinishing()) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        }, delay);
    }
}
