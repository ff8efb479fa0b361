/*
 * Activity whose only work is to show the activity_uup_dialog layout; it holds no state.
 */
package com.calvanix.wezeit.ui;

import android.app.Activity;
import android.os.Bundle;

import com.calvanix.wezeit.R;

public class Uup_Dialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uup_dialog);
	}
}
