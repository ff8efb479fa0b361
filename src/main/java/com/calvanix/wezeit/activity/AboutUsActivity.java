/*
 * Shows a fixed about page by setting its layout when the activity is created, with no other
 * logic.
 */
package com.calvanix.wezeit.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calvanix.wezeit.R;

/**
 * 关于我们页面
 */
public class AboutUsActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
	}
	
}
