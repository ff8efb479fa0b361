/*
 * A TextView that holds the state of a counting display and a MagicTextHandler tied to the view.
 * startCounting restarts the count by resetting frame and increment and sending message 1 to that
 * handler.
 */
package com.calvanix.wezeit.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

public class MagicTextView extends TextView {

	int frame = 1;
	int pendingIndex = 0;
	double startValue, targetValue, displayValue, increment;
	DecimalFormat formatter = new DecimalFormat("0");
	boolean running;

	Handler handler = new MagicTextHandler(this);

	public MagicTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Restarts the counting unless it is already running for the same index
	static void startCounting(MagicTextView view, int index) {
		// The same index while running is ignored, so a restart happens only when the index
		// changes or the count has stopped.
		if (view.pendingIndex != index || !view.running) {
			view.pendingIndex = index;
			view.frame = 1;
			// The increment is reset to the target value itself.
			view.increment = view.targetValue;
			view.handler.sendEmptyMessage(1);
		}
	}
}
