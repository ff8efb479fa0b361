/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener, which no registry serves:
 * the callback of a platform action (sign-in, user info, share). The stand-in platforms only ever
 * call onError, since no third-party service is available.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
