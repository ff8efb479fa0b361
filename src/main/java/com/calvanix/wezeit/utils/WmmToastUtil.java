/*
 * Shows msg as an info-style AppMsg at priority 0, attached to the given parent layout id unless
 * that id is 0.
 */
package com.calvanix.wezeit.utils;

import android.app.Activity;

import third.com.devspark.appmsg.AppMsg;

public class WmmToastUtil {
	public static void showAppMsg(Activity activity, int layout, String msg) {
		AppMsg app = null;
		AppMsg.Style style = AppMsg.STYLE_INFO;
		if (app == null) {
			app = AppMsg.makeText(activity, msg, style);
		}
		app.setPriority(0);
		if (layout != 0)
			app.setParent(layout);
		app.show();
	}
}
