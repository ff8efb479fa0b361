/*
 * Reports a share of an article to the statistics endpoint. Both overloads look up the registered
 * user and fall back to uid "0" when there is none or its uid is empty, then send one
 * AnalysisShareDataRequest. One overload maps a share platform object to a code, and the other
 * takes a code directly, such as the copy-link code. A null context sends nothing.
 */
package com.calvanix.wezeit.statistics;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.manager.SettingManager;

/**
 * 分析工具
 * */
public class AnalysisUtils {

	/**
	 * 进行分享统计，统计那些文章，以及是从哪里分析
	 * @param platform 微信好友，朋友圈，微博，qq，qq空间等
	 * */
	public static void analysisShare(Context context, String postid,
			Platform platform) {
		if (context != null) {
			RegisteredUserData userData = SettingManager
					.getRegisterUserData(context);
			String puid = "0";
			if (userData != null && !TextUtils.isEmpty(userData.getUid())) {
				puid = userData.getUid();
			}

			// Each share builds its own request object.
			AnalysisShareDataRequest request = new AnalysisShareDataRequest(
					context);
			request.requestShareAnalysis(puid, postid,
					getPlatTypeByName(platform));
		}
	}
	
	/**
	 * 用于进行分享统计，用于复制链接的统计
	 * @param platform 平台类型，如AnalysisConstants.TYPE_PLATFORM_COPY复制链接
	 * */
	public static void analysisShare(Context context, String postid,
			int platform) {
		if (context != null) {
			RegisteredUserData userData = SettingManager
					.getRegisterUserData(context);
			String puid = "0";
			if (userData != null && !TextUtils.isEmpty(userData.getUid())) {
				puid = userData.getUid();
			}

			AnalysisShareDataRequest request = new AnalysisShareDataRequest(
					context);
			request.requestShareAnalysis(puid, postid, platform);
		}
	}

	/**
	 * 根据平台名称获取统计用的平台类型
	 * */
	private static int getPlatTypeByName(Platform platform) {
		// Platform names are checked in order and the first match sets the code. A null platform
		// or an unmatched name gives TYPE_PLATFORM_UNKNOWN.
		int type = AnalysisConstants.TYPE_PLATFORM_UNKNOWN;
		if (platform != null) {
			String platName = platform.getName();
			if (Wechat.NAME.equals(platName)) {
				type = AnalysisConstants.TYPE_PLATFORM_WECHAT;
			} else if (WechatMoments.NAME.endsWith(platName)) {
				type = AnalysisConstants.TYPE_PLATFORM_WECHAT_MOMMENTS;
			} else if (SinaWeibo.NAME.equals(platName)) {
				type = AnalysisConstants.TYPE_PLATFORM_WEIBO;
			} else if (QQ.NAME.endsWith(platName)) {
				type = AnalysisConstants.TYPE_PLATFORM_QQ;
			} else if (QZone.NAME.equals(platName)) {
				type = AnalysisConstants.TYPE_PLATFORM_QZONE;
			} else if (Email.NAME.endsWith(platName)) {
				type = AnalysisConstants.TYPE_PLATFORM_EMAIL;
			}
		}
		return type;
	}
}
