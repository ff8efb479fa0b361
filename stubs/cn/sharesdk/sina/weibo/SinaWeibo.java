/*
 * Stand-in for ShareSDK's Sina Weibo platform (cn.sharesdk.sina.weibo.SinaWeibo), which no registry serves.
 * Sign-in and sharing through it report "not available" (see Platform).
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
