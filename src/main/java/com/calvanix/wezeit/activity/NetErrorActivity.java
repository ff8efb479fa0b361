/*
 * Sets up a screen with the network-error layout and a return button, opened by the jumps when
 * offline.
 */
package com.calvanix.wezeit.activity;

import android.os.Bundle;

import com.calvanix.wezeit.R;

/**
 * description:  网络错误展示页面
 */
public class NetErrorActivity extends BaseActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neterror);
		initReturnButton();
	}
}
