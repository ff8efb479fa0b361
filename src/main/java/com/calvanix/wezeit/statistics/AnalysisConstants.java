/*
 * Integer codes for share targets, passed as platType in share-statistics requests; 0 stands for
 * an unrecognized platform.
 */
package com.calvanix.wezeit.statistics;

/**
 * 统计要使用到的常量值
 * */
public class AnalysisConstants {

	public static final int TYPE_PLATFORM_UNKNOWN = 0;// 未知平台
	public static final int TYPE_PLATFORM_WECHAT = 1;// 微信好友
	public static final int TYPE_PLATFORM_WECHAT_MOMMENTS = 2;// 微信朋友圈
	public static final int TYPE_PLATFORM_WEIBO = 3;// 新浪微博
	public static final int TYPE_PLATFORM_QQ = 4;// QQ朋友
	public static final int TYPE_PLATFORM_QZONE = 5;// QQ空间
	public static final int TYPE_PLATFORM_EMAIL = 6;// 邮件
	public static final int TYPE_PLATFORM_COPY = 7;// 复制链接
	
}
