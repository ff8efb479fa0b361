/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK, which no registry serves: it keeps the
 * platform objects by name. No third-party service is contacted.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    /** The platform object last made for each name. */
    private static final HashMap<String, Platform> PLATFORMS = new HashMap<String, Platform>();

    private ShareSDK() {
    }

    /** Nothing to set up in the stand-in. */
    public static void initSDK(Context context) {
    }

    /**
     * The platform object last made for this name, or a new one; null for a name that is not a
     * known platform.
     */
    public static Platform getPlatform(Context context, String name) {
        synchronized (PLATFORMS) {
            Platform platform = PLATFORMS.get(name);
            if (platform != null) {
                return platform;
            }
        }
        if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo(context);
        } else if (QQ.NAME.equals(name)) {
            return new QQ(context);
        } else if (QZone.NAME.equals(name)) {
            return new QZone(context);
        } else if (Wechat.NAME.equals(name)) {
            return new Wechat(context);
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments(context);
        } else if (Email.NAME.equals(name)) {
            return new Email(context);
        }
        return null;
    }

    static void register(Platform platform) {
        synchronized (PLATFORMS) {
            PLATFORMS.put(platform.getName(), platform);
        }
    }
}
