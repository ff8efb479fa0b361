/*
 * Displays the li_item_home_hot layout as a whole activity and does nothing else.
 */
package com.calvanix.wezeit.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calvanix.wezeit.R;

public class Li_ShowTest extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.li_item_home_hot);
	}

}
