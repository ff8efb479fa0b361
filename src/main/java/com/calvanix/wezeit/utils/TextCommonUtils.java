/*
 * String helpers that parse integers leniently and test array membership after trimming.
 */
package com.calvanix.wezeit.utils;

import android.text.TextUtils;

public class TextCommonUtils {

	/**
	 * Returns 0 for null, empty or unparseable input such as "12a" or a value beyond int range; "
	 * 42 " gives 42.
	 */
	public static int convertStr2Integer(String str) {
		int result = 0;
		if (TextUtils.isEmpty(str))
			return result;
		try {
			result = Integer.valueOf(str.trim());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Compares trimmed text, so " a " matches "a"; empty items never match.
	 */
	public static boolean isStrInArr(String[] array,String str){
		boolean isContain = false;
		if(array==null||TextUtils.isEmpty(str)){
			return isContain;
		}
		for(String item:array){
			if(!TextUtils.isEmpty(item)&&item.trim().equals(str.trim())){
				isContain = true;
				break;
			}
		}
		return isContain;
	}
	
}
