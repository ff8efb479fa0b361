/*
 * Stand-in for ShareSDK's one-key share helper (cn.sharesdk.onekeyshare.OnekeyShare), which no
 * registry serves. It collects the share content and, on show, hands it to the chosen platform,
 * whose share reports "not available" to its listener; the user is told by a short toast.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private String platform;
    private boolean ssoDisabled;

    public OnekeyShare() {
    }

    /** Authorize through the web page, not through the platform's app. */
    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    /** The name of the platform to share to directly, without the platform list. */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /** true: share without the edit page. The stand-in has no edit page either way. */
    public void setSilent(boolean silent) {
    }

    public void show(Context context) {
        // With no platform set, OnekeyShare shows its platform list; this stub then shares nothing
        // and only toasts.
        Platform target = platform == null ? null : ShareSDK.getPlatform(context, platform);
        if (target != null) {
            target.SSOSetting(ssoDisabled);
            target.share(new HashMap<String, Object>(params));
        }
        Toast.makeText(context, "分享功能暂不可用", Toast.LENGTH_SHORT).show();
    }
}
