package com.calvanix.wezeit.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvanix.wezeit.entity.AppConfig;
import com.calvanix.wezeit.entity.Message;
import com.calvanix.wezeit.entity.MyComment;
import com.calvanix.wezeit.entity.NetData;
import com.calvanix.wezeit.entity.NetDataList;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.interfac.OnPageDataRequestListener;
import com.calvanix.wezeit.interfac.OnSimpleRequestListener;
import com.calvanix.wezeit.manager.CacheManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.DebugUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley request wrapper for the message, my-comment, pager, unread-count and app-config
 * endpoints. Each response goes to its own listener field, and a listener left null silently drops
 * its results.
 */
public class MsgDataRequest extends BaseDataRequest {

	public interface OnLoadMsgCountListener {
		void onLoadMsgCount(String msgCount);
	}

	public interface OnMessageDataRequestListener {
		public void onLoadDataSuccess(List<Message> dataList);

		public void onLoadDataFailded(String msg);

		public void onHasNoData();
	}

	public interface OnCommentDataRequestListener {
		public void onLoadDataSuccess(List<MyComment> dataList);

		public void onLoadDataFailded(String msg);

		public void onHasNoData();
	}

	public interface OnAppConfigListener {
		public void onAppConfigRequestSuccess(AppConfig config);

		public void onAppConfigRequestFaild(String msg);
	}

	/**
	 * The type last passed to fetchMsg, fetchMyComment or fetchUnreadMsgCount. Responses use it as
	 * the cache key, so overlapping requests of different types can cache under the wrong key.
	 */
	private String mCurActionType = "favorite_article";

	/**
	 * Only the comment handler reads this, to cache page 1 alone. A later fetch overwrites it
	 * before an earlier response arrives.
	 */
	private int mCurPageIndex = 1;

	private OnLoadMsgCountListener mLoadMsgCountListener;

	private OnPageDataRequestListener mDataRequestListener;

	private OnMessageDataRequestListener mOnMessageDataRequestListener;

	private OnCommentDataRequestListener mOnCommentDataRequestListener;

	private Context mContext;

	private OnSimpleRequestListener mOnSimpleRequestListener;

	private OnAppConfigListener mAppConfigListener;

	public MsgDataRequest(Context context) {
		mContext = context;
	}

	private Response.Listener<JSONObject> mFetchFavoriteRespListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject json) {
			// A null body produces no callback at all, neither success nor failure.
			if (json != null) {
				DebugUtils.d("request2 msg2 json toString: " + json.toString());

				Type type = new TypeToken<NetDataList<Message>>() {
				}.getType();
				NetDataList<Message> data = null;
				try {
					Gson gson = new Gson();
					// Parse failures are swallowed, leaving data null, which the check below
					// reports as "json error".
					data = gson.fromJson(json.toString(), type);
				} catch (Exception e) {
					e.printStackTrace();
				}

				DebugUtils.d("request2 msg2 data null: " + (data == null));
				if (data != null && "ok".equals(data.getStatus())
						&& data.getDatas() != null) {

					ArrayList<Message> dataList = data.getDatas();
					// An empty list is reported as onHasNoData, not as success with an empty list.
					if (dataList.size() < 1) {
						// 没有更多数据
						if (mOnMessageDataRequestListener != null) {
							DebugUtils.d("favorite2 msg2 get data call back");
							mOnMessageDataRequestListener.onHasNoData();
						}
					} else {

						// The order matters here. Items are filtered and read flags patched before
						// caching, so the cache and the listener both get the same altered list.
						removeMepoDataList(dataList);

						setLikeMsgRead(dataList);

						// Every non-empty page of messages is cached under mCurActionType, not
						// only page 1 as for comments.
						saveMessageCacheDataAsync(mContext, dataList, mCurActionType);

						if (mOnMessageDataRequestListener != null) {

							DebugUtils.d("msg2 get data call back--------------");
							// The list handed over here is also read by the cache thread started
							// above, so the listener should not modify it.
							mOnMessageDataRequestListener.onLoadDataSuccess(dataList);
						}
					}

				} else {
					// 请求数据失败
					DebugUtils.d("request2 msg2 data error");
					if (mOnMessageDataRequestListener != null) {
						mOnMessageDataRequestListener.onLoadDataFailded("json error");
					}
				}
			}
		}
	};

	Response.ErrorListener mFetchFavoriteRespErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// error is dereferenced without a null check, unlike the other error listeners in this
			// class.
			DebugUtils.d("msg2 fetch favorite error: " + error.toString());
			if (mOnMessageDataRequestListener != null) {
				mOnMessageDataRequestListener.onLoadDataFailded("json error");
			}
		}

	};

	private Response.Listener<JSONObject> mRemoveFavoriteRespListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject json) {
			if (json != null) {
				DebugUtils.d("msg2 remove json: " + json.toString());

				String status = null;
				try {
					// A missing "status" key leaves status null, which is reported as "status
					// error".
					status = json.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				DebugUtils.d("msg2 status: " + status);

				if ("ok".equals(status)) {
					if (mOnSimpleRequestListener != null) {
						mOnSimpleRequestListener.onSimpleRequestSuccess();
					}
				} else {
					if (mOnSimpleRequestListener != null) {
						mOnSimpleRequestListener.onSimpleRequestFailed("status error");
					}
				}

			}
		}
	};

	Response.ErrorListener mRemoveFavoriteRespErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (mOnSimpleRequestListener != null) {
				mOnSimpleRequestListener.onSimpleRequestFailed("volley error");
			}
		}
	};

	/**
	 * Requests one page of messages. The signature is computed over the map from getMsgUrlMapMd5,
	 * and the same timeStamp and deviceId must go into the URL or the two will disagree.
	 */
	public void fetchMsg(String uid, int pageIndex, String actionType) {
		mCurPageIndex = pageIndex;
		mCurActionType = actionType;

		// Unix time in whole seconds, e.g. 1700000000123 ms gives "1700000000".
		String timeStamp = System.currentTimeMillis() / 1000 + "";
		String deviceId = CommonUtils.getDeviceId(mContext);
		HashMap<String, String> params = WezeitAPI.getMsgUrlMapMd5(uid, timeStamp, deviceId);

		String signature = CommonUtils.getSignature(params);
		String url = WezeitAPI.getMsgUrl(uid, pageIndex, null, timeStamp, deviceId,
				signature);
		DebugUtils.d("request2 fetch msg2 url: " + url);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
				mFetchFavoriteRespListener, mFetchFavoriteRespErrorListener);
		request(jsonObjectRequest);
	}

	/**
	 * A network error reports "net error", as fetchPagerById does.
	 */
	public void fetchMepoById(String pagerId) {

		String url = WezeitAPI.getPagerByIdUrl(pagerId);
		DebugUtils.d("request2 fetch msg2 url: " + url);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						handlePagerJsonData(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mDataRequestListener != null) {
							mDataRequestListener.onLoadDataFailded("net error");
						}
					}
				});

		request(jsonObjectRequest);
	}

	public void fetchPagerById(String pagerId) {
		String url = WezeitAPI.getPagerByIdUrl(pagerId);
		DebugUtils.d("request2 jump3 fetch msg2 url: " + url);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						handlePagerJsonData(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mDataRequestListener != null) {
							mDataRequestListener.onLoadDataFailded("net error");
						}
					}
				});
		this.request(jsonRequest);
	}

	/**
	 * Fire-and-forget. The response and the error are only logged and no listener is called.
	 */
	public void sendMsgReadState(String msgId, String uid, String type) {

		String url = WezeitAPI.getMessageReadStateUrl(msgId, uid, type);
		DebugUtils.d("request2 sendMsgReadState msg2 url: " + url);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						DebugUtils.d("request2 sendMsgReadState msg2 arg0 == null: "
								+ (arg0 == null));
						if (arg0 != null) {
							DebugUtils.d("request2 sendMsgReadState msg2 arg0: "
									+ arg0.toString());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							DebugUtils.d("request2 sendMsgReadState msg2 onErrorResponse: "
									+ error.toString());
						}
					}
				});
		request(jsonObjectRequest);
	}

	/**
	 * Wraps the single Pager in a one-element list so it fits the page-list listener.
	 */
	private void handlePagerJsonData(JSONObject json) {
		// json is dereferenced without a check, so a null response body throws here.
		DebugUtils.d("request2 msg2 json: " + json.toString());

		Type type = new TypeToken<NetData<Pager>>() {
		}.getType();
		NetData<Pager> data = null;
		try {
			Gson gson = new Gson();
			data = gson.fromJson(json.toString(), type);
		} catch (Exception e) {
			e.printStackTrace();
		}

		DebugUtils.d("request2 data null: " + (data == null));
		// getDatas() has already been checked non-null here, so the pager == null branch below
		// cannot be reached as long as getDatas() returns the same value both times.
		if (data != null && "ok".equals(data.getStatus()) && data.getDatas() != null) {

			Pager pager = data.getDatas();
			if (mDataRequestListener != null) {
				if (pager != null) {

					ArrayList<Pager> dataList = new ArrayList<Pager>();
					dataList.add(pager);

					mDataRequestListener.onLoadDataSuccess(dataList);
				} else {
					mDataRequestListener.onLoadDataFailded("json2 prase error");
					DebugUtils.d("request2 mCategoryFlag dataList is null");
				}
			}
		} else {
			// 请求数据失败
			DebugUtils.d("request2 data error");
			if (mDataRequestListener != null) {
				mDataRequestListener.onLoadDataFailded("json error");
			}
		}
	}

	/**
	 * Unlike fetchMsg, the signature here uses macAddress instead of a device id.
	 */
	public void fetchMyComment(String uid, int pageIndex, String actionType, String macAddress) {
		mCurPageIndex = pageIndex;
		mCurActionType = actionType;

		String timeStamp = System.currentTimeMillis() / 1000 + "";
		HashMap<String, String> params = WezeitAPI.getMyCommentUrlMd5Map(uid, timeStamp, macAddress);
		String signature = CommonUtils.getSignature(params);
		String url = WezeitAPI.getMyCommentUrl(uid, pageIndex, timeStamp, macAddress, signature);
		DebugUtils.d("request2 fetch comment2 url: " + url);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						handleMyCommentJson(json);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mOnCommentDataRequestListener != null) {
							mOnCommentDataRequestListener.onLoadDataFailded("net error");
						}
					}
				});

		request(jsonObjectRequest);
	}

	private void handleMyCommentJson(JSONObject json) {
		DebugUtils.d("request2 comment2 json toString: " + json.toString());

		Type type = new TypeToken<NetDataList<MyComment>>() {
		}.getType();
		NetDataList<MyComment> data = null;
		try {
			Gson gson = new Gson();
			data = gson.fromJson(json.toString(), type);
		} catch (Exception e) {
			e.printStackTrace();
		}

		DebugUtils.d("request2 comment2 data null: " + (data == null));
		if (data != null && "ok".equals(data.getStatus()) && data.getDatas() != null) {

			ArrayList<MyComment> dataList = data.getDatas();
			if (dataList.size() < 1) {
				// 没有更多数据
				if (mOnCommentDataRequestListener != null) {
					DebugUtils.d("favorite2 comment2 get data call back");
					mOnCommentDataRequestListener.onHasNoData();
				}
			} else {

				removeMepoDataListInMyComment(dataList);

				// Only the first page is cached, so the cache holds the latest comments.
				if (mCurPageIndex == 1) {
					saveMyCommentCacheDataAsync(mContext, dataList, mCurActionType);
				}

				if (mOnCommentDataRequestListener != null) {

					DebugUtils.d("wezeit2 msg2 get data call back");
					mOnCommentDataRequestListener.onLoadDataSuccess(dataList);
				}
			}

		} else {
			// 请求数据失败
			DebugUtils.d("request2 comment2 data error");
			if (mOnCommentDataRequestListener != null) {
				mOnCommentDataRequestListener.onLoadDataFailded("json error");
			}
		}
	}

	private void removeMepoDataListInMyComment(ArrayList<MyComment> dataList) {
		// A null or empty list is left as it is.
		if (dataList == null || dataList.size() < 1) {
			return;
		}
		ArrayList<MyComment> resultList = new ArrayList<MyComment>();

		// Items whose model is "3" are dropped, and so are null items. The list is changed in
		// place, so the caller's reference sees the filtered result.
		for (MyComment data : dataList) {
			if (data != null) {
				String model = data.getModel();
				if (!"3".equals(model)) {
					resultList.add(data);
				}
			}
		}

		dataList.clear();
		dataList.addAll(resultList);
	}

	private void saveMyCommentCacheDataAsync(final Context context, final List<MyComment> dataList,
			final String type) {
		// A plain thread per save, with no ordering between saves. Two quick saves may finish in
		// either order.
		new Thread() {
			public void run() {

				// The threshold is > 1, so a single-comment page is never cached. Messages use >
				// 0.
				if (dataList != null && dataList.size() > 1) {
					CacheManager.saveLastedMyCommentCache(context, dataList, type);
				}
			}
		}.start();
	}

	private void saveMessageCacheDataAsync(final Context context, final List<Message> dataList,
			final String type) {
		new Thread() {
			public void run() {
				if (dataList != null && dataList.size() > 0) {
					CacheManager.saveLastedMessageCache(context, dataList, type);
				}
			}
		}.start();
	}

	/**
	 * The count request carries no signature, but it still overwrites mCurActionType.
	 */
	public void fetchUnreadMsgCount(String uid, String actionType) {
		mCurActionType = actionType;
		String url = WezeitAPI.getUnreadMsgCountUrl(uid);
		DebugUtils.d("request2 fetch msg2 url: " + url);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						hanleMsgCountJsonData(json);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						String errorMsg = "msg2 fetch msg count error";
						if (error != null) {
							errorMsg += ": " + error.toString();
						}
						Log.e("", errorMsg);
					}
				});

		request(jsonObjectRequest);
	}

	public void fetchAppConfigData() {
		String version = CommonUtils.getVersionValue(mContext);
		String url = WezeitAPI.getAppVersionUrl(version);
		// The URL is rewritten into its signed form before it is sent.
		url = WezeitAPI.convertUrl2Md5Url(url);
		DebugUtils.d("download2 request2 config2 url: " + url);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						handleAppConfigData(json);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						String errorMsg = "config2 fetch msg count error";
						if (error != null) {
							errorMsg += ": " + error.toString();
						}
						Log.e("", errorMsg);
					}
				});

		request(jsonObjectRequest);
	}

	/**
	 * Failures are reported in three stages: null body, no object for this app version, and a Gson
	 * conversion error. Success is reported only after the config is saved.
	 */
	private void handleAppConfigData(JSONObject json) {
		if (json == null) {
			DebugUtils.d("config2 json null");
			if (mAppConfigListener != null) {
				mAppConfigListener.onAppConfigRequestFaild("json null");
			}
			return;
		}

		String version = CommonUtils.getVersionValue(mContext);
		JSONObject configJson = null;
		try {
			// The response is keyed by the app version string, so a version missing from the
			// response fails as "json object null".
			configJson = json.getJSONObject(version);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (configJson == null) {
			DebugUtils.d("config2 json object null");
			if (mAppConfigListener != null) {
				mAppConfigListener.onAppConfigRequestFaild("json object null");
			}
			return;
		}

		Type type = new TypeToken<AppConfig>() {
		}.getType();
		AppConfig data = null;
		try {
			Gson gson = new Gson();
			data = gson.fromJson(configJson.toString(), type);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (data == null) {
			DebugUtils.d("config2 convert json config error");
			if (mAppConfigListener != null) {
				mAppConfigListener.onAppConfigRequestFaild("convert json config error");
			}
			return;
		}

		// The config is persisted before the listener is notified, so the listener can read it
		// back from settings.
		SettingManager.saveAppConfig(mContext, data);

		DebugUtils.d("config2 fetch app config ok");
		if (mAppConfigListener != null) {
			mAppConfigListener.onAppConfigRequestSuccess(data);
		}

	}

	public void setOnAppConfigListener(OnAppConfigListener listener) {
		mAppConfigListener = listener;
	}

	private void hanleMsgCountJsonData(JSONObject json) {
		DebugUtils.d("msg2 fetch msg json null: " + (json == null));
		if (json != null) {
			DebugUtils.d("msg2 fetch msg json: " + json.toString());
			// The initial "" is never equal to "ok", so an exception on the first getString is
			// treated as a failure.
			String status = "";
			JSONObject data = null;
			try {
				status = json.getString("status");
				data = json.getJSONObject("datas");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if ("ok".equals(status) && data != null) {

				String count = null;
				try {
					count = data.getString("count");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				DebugUtils.d("msg2 fetch msg count: " + count);
				// An empty or missing count is dropped without any failure callback.
				if (!TextUtils.isEmpty(count) && mLoadMsgCountListener != null) {
					mLoadMsgCountListener.onLoadMsgCount(count);
				}
			} else {
				DebugUtils.d("msg2 fetch msg count error");
			}
		}
	}

	private void showMsgIsRead(ArrayList<Message> dataList) {
		int size = dataList.size();
		for (int i = 0; i < size; i++) {
			Message data = dataList.get(i);
			DebugUtils.d("msg2 isread: " + data.getIs_read() + " i: " + i);
		}
	}

	private void removeMepoDataList(ArrayList<Message> dataList) {
		if (dataList == null || dataList.size() < 1) {
			return;
		}
		ArrayList<Message> resultList = new ArrayList<Message>();

		for (Message data : dataList) {
			if (data != null) {
				String model = data.getModel();
				if (!"3".equals(model)) {
					resultList.add(data);
				}
			}
		}

		dataList.clear();
		dataList.addAll(resultList);
	}

	/**
	 * Types "2", "4" and "5" are forced to read locally. This changes only the client copy;
	 * nothing is sent to the server.
	 */
	private void setLikeMsgRead(ArrayList<Message> dataList) {

		if (dataList != null && dataList.size() > 0) {
			for (Message data : dataList) {
				if (data != null) {
					// Despite the variable name, this reads the message type, not its read flag.
					String isRead = data.getType();
					if ("4".equals(isRead) || "5".equals(isRead) || "2".equals(isRead)) {
						data.setIs_read("1");
					}
				}
			}
		}
	}

	public void removeMessageFromServer(String messageId, String uid) {

		String url = WezeitAPI.getRemoveMessageUrl(uid, messageId);
		DebugUtils.d("msg2 remove url before: " + url);
		url = WezeitAPI.convertUrl2Md5Url(url);
		DebugUtils.d("msg2 remove url: " + url);

		JsonObjectRequest removeFavoritetRequest = new JsonObjectRequest(Method.GET, url, null,
				mRemoveFavoriteRespListener, mRemoveFavoriteRespErrorListener);

		request(removeFavoritetRequest);
	}

	/**
	 * This listener gets the result of removeMessageFromServer.
	 */
	public void setOnDeleteMsgListener(OnSimpleRequestListener listener) {
		mOnSimpleRequestListener = listener;
	}

	public void setOnLoadMsgCountListener(OnLoadMsgCountListener listener) {
		mLoadMsgCountListener = listener;
	}

	public void setDataRequestListener(OnPageDataRequestListener dataRequestListener) {
		mDataRequestListener = dataRequestListener;
	}

	public void setMessageDataRequestListener(
			OnMessageDataRequestListener messageDataRequestListener) {
		mOnMessageDataRequestListener = messageDataRequestListener;
	}

	public void setOnCommentDataRequestListener(
			OnCommentDataRequestListener commentRequestListener) {
		mOnCommentDataRequestListener = commentRequestListener;
	}
}
