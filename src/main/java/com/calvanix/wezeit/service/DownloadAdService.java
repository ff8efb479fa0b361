/*
 * Downloads an advertisement image named in an AdConfig passed to the service, and records where
 * it was saved. onStart reads the config from the start intent and hands its image URL to
 * downloadImage, which runs HttpDownloader on a new thread for each call. On success the local
 * path is written into the config, and the config is stored as news-loading image data or as the
 * general ad config, depending on its flag. On failure the file is deleted.
 */
package com.calvanix.wezeit.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calvanix.wezeit.entity.AdConfig;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.tools.FileUtils;
import com.calvanix.wezeit.tools.HttpDownloader;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.Constants;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.PreferenceUtils;

/**
 * 广告下载的service
 * */
public class DownloadAdService extends Service {

	/**
	 * Set by onStart. The download thread later writes the image path into this object and saves
	 * it.
	 */
	private AdConfig mAdConfig;

	/**
	 * Returns null, so the service can be started but not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			mAdConfig = intent
					.getParcelableExtra("key_intent_obj");
			DebugUtils.d("download2 loading2 download ad service onStart, mAdConfig == null: "+ (mAdConfig == null));
			// A start intent without the key_intent_obj extra downloads nothing.
			if (mAdConfig != null) {
				String url = mAdConfig.getAdv_img();
				DebugUtils.d("download2 loading2 download ad service mUrl: "+ url);
				downloadImage(url);
			}
		}
	}

	/**
	 * 下载图片
	 * @param picURL 图片地址
	 */
	public void downloadImage(final String picURL) {
		Thread mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// The name derived from the URL is used for the download target, for the saved
				// path on success and for the deletion on failure.
				String name = AppUtils.getSaveImageNameFromUrl(picURL);
				try {
					DebugUtils.d("loading2 download2 ad download start");
					int isSuccess = HttpDownloader.downFile(picURL,
							"wezeit/cooperation", name);// 下载文件
					DebugUtils.d("loading2 download2 ad download status: "+ isSuccess);
					// A result of -1 is treated as failure, and any other value as success.
					if (isSuccess != -1) {
						String path = Constants.SDPATH_WEZEIT + "/cooperation/"
								+ name;
						// 设置广告图片的地址
						mAdConfig.setImagePath(path);
						// A getIsNewsLoading value of 1 sends the config to the news-loading
						// store; any other value stores it as the general ad config preference.
						if(mAdConfig.getIsNewsLoading() == 1){
							SettingManager.saveNewsLoadingImageData(DownloadAdService.this, mAdConfig);
						}else{
							// 保存到sp中
							PreferenceUtils.saveWezeitAdConfig(
									DownloadAdService.this, mAdConfig);
						}
						DebugUtils.d("download2 loading2 ad download ok, and save to pref");
					} else {
						// 下载失败，删除
						String filePath = "wezeit/cooperation/" + name;
						FileUtils.delFileByFullPath(filePath);
						DebugUtils.d("download2 loading2 ad download failed, so delete it. filePath: "+ filePath);
					}
				} catch (Exception e) {
					// An exception takes the same delete-and-log path as a -1 result, but deletes
					// through FileUtils.delFile.
					e.printStackTrace();
					// 下载失败，删除
					String filePath = "wezeit/cooperation/" + name;
					FileUtils.delFile(filePath);
					DebugUtils.d("download2 loading2 ad download failed, so delete it. exception filePath: "+ filePath);
				}
			}

		});
		mThread.start();
	}
}
