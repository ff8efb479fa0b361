package com.calvanix.wezeit.util;

import android.content.Context;

import com.calvanix.wezeit.tools.CommonUtils;

/**
 * Short toasts of the HomeActivity screens, shown through tools.CommonUtils.
 */
public class ToastUtil {

    /**
     * show and showToast(Context, String) make the same call, so either may be used.
     */
    public static void show(Context context, String msg) {
        CommonUtils.showToast(context, msg);
    }

    public static void showToast(Context context, String msg) {
        CommonUtils.showToast(context, msg);
    }

    /** The search field was left empty. */
    public static void showToast(Context context) {
        // This fixed message is for an empty search only.
        CommonUtils.showToast(context, "请输入搜索内容");
    }
}
