/*
 * Each share method opens a list dialog of sharing platforms and turns the tapped row into a
 * ShareSDK Platform. It then hands that platform to ShareTools.onSharing, along with a listener
 * that toasts whatever result text comes back. The PlatformChoice callback carries the
 * article-specific or picture-specific send step into the shared choosePlatform. choosePlatform
 * also clears the passed view's selected state when the dialog is dismissed, which happens both
 * after a row tap and when the dialog is cancelled.
 */
package com.calvanix.wezeit.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.calvanix.wezeit.entity.MyImage;
import com.calvanix.wezeit.entity.Pager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Share button of the other version's pages (ArticleActivity, MepoSlideActivity): asks for the
 * platform, then shares the article or the picture's page through ShareTools. The share button
 * is unselected again when the chooser closes.
 */
public class ShareUtil {

    /**
     * Labels pair with PLATFORM_NAMES by position, so both arrays must be edited together; a
     * mismatch sends a tap to the wrong platform or past the end of PLATFORM_NAMES.
     */
    private static final String[] PLATFORM_LABELS = {"新浪微博", "微信好友", "QQ空间"};
    private static final String[] PLATFORM_NAMES = {SinaWeibo.NAME, Wechat.NAME, QZone.NAME};

    public static void share(final Pager pager, final Activity activity, final View view) {
        choosePlatform(activity, view, new PlatformChoice() {
            @Override
            public void onChosen(Platform platform) {
                // Article shares always pass true as isShowNotification, unlike the picture
                // overload, which forwards the caller's flag.
                ShareTools.onSharing(true, pager, activity, platform, resultToast(activity));
            }
        });
    }

    /** Shares a picture's page; isShowNotification is passed on to ShareTools. */
    public static void share(final boolean isShowNotification, final MyImage image, final Activity activity,
                             final View view) {
        choosePlatform(activity, view, new PlatformChoice() {
            @Override
            public void onChosen(Platform platform) {
                // Only a null share URL falls back to the article URL, so an empty share URL is
                // still the one shared.
                String url = image.getShareURL() != null ? image.getShareURL() : image.getArticleURL();
                ShareTools.onSharing(isShowNotification, url, activity, platform, resultToast(activity));
            }
        });
    }

    /**
     * Lets each share overload supply its own send step, which runs once a platform row is tapped.
     */
    private interface PlatformChoice {
        void onChosen(Platform platform);
    }

    private static void choosePlatform(final Activity activity, final View view, final PlatformChoice choice) {
        new AlertDialog.Builder(activity)
                .setItems(PLATFORM_LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index, so it picks the matching entry of
                        // PLATFORM_NAMES.
                        choice.onChosen(ShareSDK.getPlatform(activity, PLATFORM_NAMES[which]));
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A null view is allowed; nothing is reset then.
                        if (view != null) {
                            view.setSelected(false);
                        }
                    }
                })
                .show();
    }

    /**
     * Builds a fresh listener per share that shows the result text as a toast on the given
     * activity.
     */
    private static ShareTools.OnShareListener resultToast(final Activity activity) {
        return new ShareTools.OnShareListener() {
            @Override
            public void onShareResult(String shareResult) {
                CommonUtils.showToast(activity, shareResult);
            }
        };
    }
}
