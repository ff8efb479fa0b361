package com.calvanix.wezeit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Countdown text that reposts itself every second once run, until it passes zero or the view
 * leaves its window.
 */
public class Li_TimerTextView extends TextView implements Runnable {
	private long msecond;

	public Li_TimerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTimes(long times) {
		msecond = times;
	}

	@Override
	public void run() {
		// A new start replaces a countdown that is still running.
		removeCallbacks(this);
		setVisibility(View.VISIBLE);
		// Decrements before display, so setTimes(3) shows 2, 1, 0 and then hides.
		msecond--;
		if (msecond < 0) {
			setVisibility(View.GONE);
			return;
		}
		String strTime = msecond + "秒";
		setText(strTime);
		postDelayed(this, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(this);
		super.onDetachedFromWindow();
	}
}
