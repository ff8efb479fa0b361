/*
 * Opens the ShareSDK one-key share dialog for an article, a quiz result, an article with custom
 * quiz text, or a bare link, filling title, text, image and URLs from the given data. Each
 * overload sets the chosen platform's listener to a wrapper that first logs through the shared
 * mListener and then reports a result string to the caller's OnShareListener. All four log a
 * "shareClick" event to Umeng before showing; the article and quiz overloads also record the share
 * through addShareAnalyze, which sends Umeng and Zhuge events, and the first two call
 * AnalysisUtils.analysisShare after show. Analytics are recorded when the dialog opens, not when
 * the share succeeds.
 */
package com.calvanix.wezeit.tools;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.QuizResult;
import com.calvanix.wezeit.statistics.AnalysisUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTools {


    // 分享
    public static void onSharing(boolean isShowNotification,Pager data, Activity a, final Platform platform, final OnShareListener listener) {
        // The flag goes to setSilent, so true asks for a silent share; the listener is set on the
        // platform before show so the dialog's result reaches the wrapper. The text is the title
        // plus a credit line and the share link.
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(data.getTitle() + " | 微在");
        oks.setTitleUrl(data.getShare());
        oks.setText(data.getTitle() + " 来自@微在Wezeit\n" + data.getShare());
        oks.setImageUrl(data.getThumbnail());
        oks.setPlatform(platform.getName());
        oks.setUrl(data.getShare());
        oks.setSite("wezeit");
        oks.setSiteUrl(data.getShare());
        oks.setSilent(isShowNotification);
        platform.setPlatformActionListener(wrapListener(listener));

        MobclickAgent.onEvent(a, "shareClick");

        //注册分享
        addShareAnalyze(a,data.getId(),platform.getName());


        oks.show(a);
        AnalysisUtils.analysisShare(a, data.getId(), platform);
    }

    /**
     * Takes a Context rather than an Activity; show and the analytics calls receive it as it is.
     */
    public static void onSharing(boolean isShowNotification, QuizResult data, Context a, final Platform platform, final OnShareListener listener) {

        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitleUrl(data.getShareUrl());
        // Moments gets only a title, from getShare or the article title when getShare is empty,
        // and no text is set; other platforms get the quiz title plus " | 微在" and text built from
        // getShare or, when that is empty, getDescription, followed by the share URL.
        if (WechatMoments.NAME.equals(platform.getName())) {
            if(TextUtils.isEmpty(data.getShare())){
                oks.setTitle(data.getArticleTitle());
            }else{
                oks.setTitle(data.getShare());
            }
            DebugUtils.d("quiz2 onSharing share: " + data.getShare());
        } else {
            oks.setTitle(data.getTitle() + " | 微在");
            if(TextUtils.isEmpty(data.getShare())){
                oks.setText(data.getDescription() + " 来自@微在Wezeit\n" + data.getShareUrl());
            }else{
                oks.setText(data.getShare() + " 来自@微在Wezeit\n" + data.getShareUrl());
            }
        }
        oks.setImageUrl(data.getShareImage());
        oks.setPlatform(platform.getName());
        oks.setUrl(data.getShareUrl());
        oks.setSite("wezeit");
        oks.setSiteUrl(data.getShareUrl());
        oks.setSilent(isShowNotification);

        platform.setPlatformActionListener(wrapListener(listener));

        MobclickAgent.onEvent(a, "shareClick");

        //注册分享
        addShareAnalyze(a,data.getId(),platform.getName());


        oks.show(a);
        AnalysisUtils.analysisShare(a, data.getId(), platform);
    }

    // 分享
    public static void onSharing(boolean isShowNotification,Pager data, Activity a, final Platform platform,String quiz, final OnShareListener listener) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(data.getTitle() + " | 微在");
        oks.setTitleUrl(data.getShare());
        // Same as the first article overload except that the text starts with the quiz string, and
        // AnalysisUtils.analysisShare is not called.
        oks.setText(quiz + " 来自@微在Wezeit\n" + data.getShare());
        oks.setImageUrl(data.getThumbnail());
        oks.setPlatform(platform.getName());
        oks.setUrl(data.getShare());
        oks.setSite("wezeit");
        oks.setSiteUrl(data.getShare());
        oks.setSilent(isShowNotification);
        platform.setPlatformActionListener(wrapListener(listener));

        MobclickAgent.onEvent(a, "shareClick");

        //注册分享
        addShareAnalyze(a,data.getId(),platform.getName());


        oks.show(a);
    }


    public static void onSharing(boolean isShowNotification,String shareUrl, Activity a, final Platform platform, final OnShareListener listener) {
        // With no article id, this overload skips addShareAnalyze; the title is a fixed message
        // and the text is the link alone.
        String shareMsg = "我用微在分享了一个链接，快去看看吧!";
        //logo用微在logo
        String shareLogoUrl = "http://static.app-cdn.example/favicon.png";
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(shareMsg + " | 微在");
        oks.setTitleUrl(shareUrl);
        oks.setText(shareUrl);
        oks.setImageUrl(shareLogoUrl);
        oks.setPlatform(platform.getName());
        oks.setUrl(shareUrl);
        oks.setSite("wezeit");
        oks.setSiteUrl(shareUrl);
        oks.setSilent(isShowNotification);
        platform.setPlatformActionListener(wrapListener(listener));
        MobclickAgent.onEvent(a, "shareClick");
        oks.show(a);
    }





    /**
     * This single static listener logs all shares; it never calls an OnShareListener itself,
     * wrapListener does that.
     */
    private static PlatformActionListener mListener = new PlatformActionListener() {

        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            DebugUtils.d("share3 onError arg1");
        }

        @Override
        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
            DebugUtils.d("share3 onComplete arg1");
        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
            DebugUtils.d("share3 onCancel arg1");
        }
    };

    /**
     * A new wrapper per share; each callback logs through mListener, then, if a listener was
     * given, reports "分享失败" on error, "分享成功" on completion or "分享已取消" on cancel.
     */
    private static PlatformActionListener wrapListener(final OnShareListener listener) {
        return new PlatformActionListener() {
            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                mListener.onError(arg0, arg1, arg2);
                if (listener != null) listener.onShareResult("分享失败");
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                mListener.onComplete(arg0, arg1, arg2);
                if (listener != null) listener.onShareResult("分享成功");
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                mListener.onCancel(arg0, arg1);
                if (listener != null) listener.onShareResult("分享已取消");
            }
        };
    }

    private static void addShareAnalyze(Context context,String pagerId,String platName){
        // Umeng gets the shareJSSJ event with post id, channel and device id and a value of 1.
        HashMap<String, String> map = getShareAnalaMap(pagerId,CommonUtils.getDeviceId(context),platName);
        MobclickAgent.onEventValue(context, "shareJSSJ", map, 1);
        // When no avatar_id was saved, user_id is sent as a single space.
        String user_id = context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getString("avatar_id"," ");
        JSONObject eventObject = new JSONObject();
        try {
            eventObject.put("device_id", CommonUtils.getDeviceId(context));
            // A null or empty platform name is sent as an empty share field.
            if(platName !=null && !"".equals(platName)){
                eventObject.put("share", platName);
            }else{
                eventObject.put("share", "");
            }
            eventObject.put("post_id", pagerId);
            eventObject.put("user_id", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event is tracked even if building the JSON failed partway, with whichever fields
        // were put before the exception.
        ZhugeSDK.getInstance().track(context, "分享",  eventObject);
    }

    /**
     * Receives a Chinese status message rather than a code; wrapListener supplies the message.
     */
    public interface OnShareListener {
        public void onShareResult(String shareResult);
    }

    /**
     * The channel key is the Chinese label 分享渠道; a null platform name is stored as null here,
     * unlike the empty string sent to Zhuge.
     */
    public static HashMap<String,String> getShareAnalaMap(String pagerId,String deviceid,String platName){
        HashMap<String, String> map = new HashMap<>();
        map.put("postid", pagerId); // id
        map.put("分享渠道", platName);
        map.put("device_id", deviceid);
        return map;
    }

}
