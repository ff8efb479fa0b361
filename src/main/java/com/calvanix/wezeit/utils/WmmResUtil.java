/*
 * Thin wrappers that read a string or colour resource by id; the context must be non-null.
 */
package com.calvanix.wezeit.utils;

import android.content.Context;

public class WmmResUtil {
	public static String getStringRes(Context context,int resId){
		return context.getResources().getString(resId);
	}
	
	public static int getColor(Context context,int resId){
		return context.getResources().getColor(resId);
	}
}
