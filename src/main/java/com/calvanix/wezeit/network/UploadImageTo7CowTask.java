/*
 * Uploads one image to Qiniu cloud storage as an AsyncTask and reports each stage to an
 * IUploadTo7Cow listener. The constructor either crops and encodes a Bitmap or takes bytes and a
 * size string that are already prepared. doInBackground fetches an upload token and then calls
 * publishImageTo7Cow. That method builds a storage key and sends the file from disk for a ".gif"
 * path, or the byte array for anything else. m7CowUploadListener turns Qiniu's completion into
 * success or failure callbacks.
 */
package com.calvanix.wezeit.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.calvanix.wezeit.tools.BitmapUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadImageTo7CowTask extends AsyncTask<Void, Void, String> {
	
	private Context mContext;
	private String mUserId;
	// The results after processing pictures
	private byte[] mBitmapByteArr;
	private String mWidthHeight;
	// 7cow featrue
	private UploadManager m7CowUploadManager;
	private String mKey;
	private String mFilePath;
	private IUploadTo7Cow mUploadTo7CowListener;

	public UploadImageTo7CowTask(Context context, String uid, Bitmap bitmap,
			String path, IUploadTo7Cow listener) {
		mContext = context;
		mUserId = uid;
		// Crops 10 pixels off the right and bottom edges, so a bitmap 10 pixels or less in either
		// dimension makes createBitmap throw.
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth() - 10, bitmap.getHeight() - 10);
		mBitmapByteArr = BitmapUtils.bitmap2Bytes(newBitmap);
		mWidthHeight = AppUtils.getBitmapWidthHeight(newBitmap);
		mFilePath = path;
		mUploadTo7CowListener = listener;
		m7CowUploadManager = new UploadManager();
	}
	
	public UploadImageTo7CowTask(Context context, String uid, byte[] bitmapArr,
			String widthHeight, IUploadTo7Cow listener, String path) {
		mContext = context;
		mUserId = uid;
		mBitmapByteArr = bitmapArr;
		mUploadTo7CowListener = listener;
		mWidthHeight = widthHeight;
		mFilePath = path;
		m7CowUploadManager = new UploadManager();
	}

	/**
	 * A null return means the upload was started; the status strings mean it stopped early.
	 * Listener calls made here run on the background thread.
	 */
	@Override
	protected String doInBackground(Void... params) {
		if (null == mBitmapByteArr) {
			return "status_publish_mepo_file_error";
		}

		String result = null;
		String uploadToken = HttpRequestUtils.get7CowToken();
		// The token is checked only when a listener is set; without one, the upload goes ahead
		// with whatever get7CowToken returned.
		if (null != mUploadTo7CowListener) {
			if (null == uploadToken) {
				mUploadTo7CowListener.onFetch7CowTokenFailed();
				return "status_publish_mepo_error";
			} else {
				mUploadTo7CowListener.onFetch7CowTokenSuccess();
			}
		}

		publishImageTo7Cow(mUserId, uploadToken);

		return result;
	}

	/**
	 * Success hands back the storage key and the stored width/height string. On failure the
	 * server's JSON body is passed on when present, and a fixed message otherwise.
	 */
	UpCompletionHandler m7CowUploadListener = new UpCompletionHandler() {
		@Override
		public void complete(String key, ResponseInfo rinfo, JSONObject response) {
			DebugUtils.d("wezeit2 mepo publish upload image success");
			if (null != mUploadTo7CowListener) {
				if (rinfo != null && rinfo.isOK()) {
					mUploadTo7CowListener.onUploadImageSuccess(key, mWidthHeight);
				} else if (response != null) {
					mUploadTo7CowListener
							.onUploadImageFailed(response.toString());
				} else {
					mUploadTo7CowListener
							.onUploadImageFailed("upload image error");
				}
			}
		}
	};

	public interface IUploadTo7Cow {

		void onUploadImageFailed(String result);

		void onUploadImageSuccess(String key, String widthHeight);
		
		void onFetch7CowTokenSuccess();

		void onFetch7CowTokenFailed();
	}

	/**
	 * 上传图片到7牛
	 */
	private void publishImageTo7Cow(String userId, String uploadToken) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("x:foo", "fooval");
		UploadOptions opt = new UploadOptions(params, null, true, null, null);
		// The extension check ignores case, so "photo.GIF" also takes the file branch. The raw
		// file is uploaded here, which keeps GIF content that the byte array would not hold.
		if (null != mFilePath
				&& mFilePath.toLowerCase().endsWith(".gif")) {
			// The key looks like wp-content/uploads/<formatted time>/<userId>_<epoch millis>.gif,
			// so two uploads by one user differ by their millisecond stamp.
			mKey = "wp-content/uploads/" + AppUtils.getCurTimeByMepoFormat()
					+ "/" + userId + "_" + System.currentTimeMillis() + ".gif";
			File file = new File(mFilePath);
			DebugUtils.d("mepo3 publish mFilePath: " + mFilePath);
			DebugUtils.d("wezeit2 publish gif mKey: " + mKey);
			if (null != file && file.exists()) {
				DebugUtils.d("mepo3 publish upload file");
				m7CowUploadManager.put(file, mKey,
						uploadToken, m7CowUploadListener, opt);
			} else {
				DebugUtils.d("mepo3 publish file, but file not exist");
				if (null != mUploadTo7CowListener) {
					mUploadTo7CowListener.onUploadImageFailed("upload image error");
				}
			}
		} else {
			// Non-GIF images are uploaded from the encoded byte array under a ".jpg" key, whatever
			// format the source path has.
			mKey = "wp-content/uploads/" + AppUtils.getCurTimeByMepoFormat()
					+ "/" + userId + "_" + System.currentTimeMillis() + ".jpg";
			DebugUtils.d("publish normal mKey: " + mKey);
			DebugUtils.d("publish bitmap");
			m7CowUploadManager.put(mBitmapByteArr, mKey,
					uploadToken, m7CowUploadListener, opt);
		}
	}

}
