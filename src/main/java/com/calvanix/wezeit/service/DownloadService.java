package com.calvanix.wezeit.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calvanix.wezeit.tools.HttpDownloader;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.Constants;
import com.calvanix.wezeit.utils.DebugUtils;

/**
 * Saves one image ("path_download_url" of the start intent) to the app's folder on storage, under
 * the name AppUtils.getSaveImageNameFromUrl gives it, and registers it with the media library.
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// This service is start-only; binding is refused.
		return null;
	}

	@Override
	public void onStart(Intent intent, final int startId) {
		super.onStart(intent, startId);
		// Without an intent or url, this start is stopped at once so the service does not linger.
		if (intent != null) {
			String url = intent.getStringExtra("path_download_url");
			DebugUtils.d("download2 image download service url: " + url);
			if (url != null) {
				downloadImage(url, startId);
				return;
			}
		}
		stopSelf(startId);
	}

	/**
	 * Downloads on its own thread; the service stops itself when the last started download ends.
	 */
	private void downloadImage(final String picURL, final int startId) {
		// onStart runs on the main thread, so the transfer gets its own thread; several downloads
		// may run at once.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String name = AppUtils.getSaveImageNameFromUrl(picURL);
				int status = HttpDownloader.downFile(picURL, "wezeit", name);
				DebugUtils.d("download2 image download status: " + status);
				if (status == HttpDownloader.STATUS_DOWNLOAD_SUCCESS) {
					HttpDownloader.updateMediaLib(DownloadService.this, Constants.SDPATH_WEZEIT, name);
				}
				// This runs on failure too. stopSelf(startId) stops only if this is the latest
				// start, so an earlier download never ends a later one.
				stopSelf(startId);
			}
		}).start();
	}
}
