/*
 * Issues one-off GET requests and turns their replies into OnGetRequestListener or
 * OnDataRequestListener callbacks. run() and vote() share mRequestListener: run() parses a JSON
 * reply with Gson, vote() receives a NetData already built by VolleyGsonRequest, and both end in
 * an overload of handleSimpleResponse that reports "ok" as success and otherwise the server
 * message. requestDiscoveryNewFellow() reads an integer count from the datas object of a raw
 * string reply and reports it to the listener passed with that call. All requests go through the
 * inherited request() helper.
 */
package com.calvanix.wezeit.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvanix.wezeit.entity.NetData;
import com.calvanix.wezeit.interfac.OnDataRequestListener;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.DebugUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDataRequest extends BaseDataRequest {

	private Context mContext;
	/**
	 * Set by the listener constructor or setOnGetRequestListener; with neither, results of run()
	 * and vote() are dropped.
	 */
	private OnGetRequestListener mRequestListener;
	
	/**
	 * vote() reads mContext for the device id, and only this constructor sets it.
	 */
	public GetDataRequest(Context context) {
		mContext = context;
	}

	public GetDataRequest(OnGetRequestListener requestListener) {
		mRequestListener = requestListener;
	}

	public GetDataRequest() {
	}


	private Response.Listener<JSONObject> mResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject arg0) {
			// A null reply produces no callback.
			if (arg0 != null) {
				DebugUtils.d("request2 get2 json: " + arg0.toString());
				handleSimpleResponse(arg0);
			}
		}
	};

	Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError arg0) {
			// Errors on run() are logged and reported to the listener.
			if(arg0 != null) {
				DebugUtils.d("request2 get2 error arg0.toString(): " + arg0.toString());
			}
			if (mRequestListener != null) {
				mRequestListener.onRequestFailed("VOLLEY_ERROR");
			}
		}
	};

	/**
	 * Plain GET of a caller-built URL; nothing is signed here.
	 */
	public void run(String url) {
		DebugUtils.d("request2 get2 url: " + url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, mResponseListener, mErrorListener);
		request(jsonObjectRequest);
	}

	public void vote(String uid, String postId, String qIndex, String aIndex) {
		// Seconds since the epoch as text, for example 12345678 ms gives "12345"; the same value
		// goes into both the signed map and the URL.
		String timeStamp = System.currentTimeMillis() / 1000 + "";
		String deviceId = CommonUtils.getDeviceId(mContext);
		HashMap<String, String> map = WezeitAPI.getVoteUrlMd5(uid, postId,
				timeStamp, deviceId);
		String md5Key = CommonUtils.getSignature(map);
		// The question and answer indexes are sent in the URL but are not part of the map that was
		// signed.
		String url = WezeitAPI.getVoteUrl(uid, postId, qIndex, aIndex, timeStamp,
				deviceId, md5Key);
		DebugUtils.d("signature_tv vote2 url: " + url);
		
		// NetData is used without a type argument, so this reply's payload is not typed.
		Type netDataType = new TypeToken<NetData>() {}.getType();
		VolleyGsonRequest<NetData> gsonRequest = new VolleyGsonRequest<NetData>(url, 
				netDataType, new Response.Listener<NetData>() {

					@Override
					public void onResponse(NetData arg0) {
						handleSimpleResponse(arg0);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						DebugUtils.d("discovery2 onErrorResponse: " + arg0.toString());
						if (mRequestListener != null) {
							mRequestListener.onRequestFailed("VOLLEY_ERROR");
						}
					}
				});
		request(gsonRequest);
	}
	
	/**
	 * A null NetData reports "empty" as a failure and nothing else.
	 */
	private void handleSimpleResponse(NetData data) {
		// A parsed reply whose status is not "ok" reports the server's msg text, which may itself
		// be null.
		if (data != null && !"ok".equals(data.getStatus())) {
			DebugUtils.d("request2 get2 data error");
			String errorMsg = "json error";
			if (data != null) {
				errorMsg = data.getMsg();
			}
			if (mRequestListener != null) {
				mRequestListener.onRequestFailed(errorMsg);
			}
		} else {
			if (data == null) {
				if (mRequestListener != null) {
					mRequestListener.onRequestFailed("empty");
				}
				return;
			}
			DebugUtils.d("request2 get2 data ok");
			if (mRequestListener != null) {
				mRequestListener.onRequestOk();
			}
		}
	}

	/**
	 * A parse failure leaves data null, and the check below reports it as "json error" rather than
	 * "empty".
	 */
	private void handleSimpleResponse(JSONObject response) {
		Type types = new TypeToken<NetData<Object>>() {
		}.getType();
		NetData<Object> data = null;
		try {
			Gson gson = new Gson();
			data = gson.fromJson(response.toString(), types);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (data == null || !"ok".equals(data.getStatus())) {
			DebugUtils.d("request2 get2 data error");
			String errorMsg = "json error";
			if (data != null) {
				errorMsg = data.getMsg();
			}
			if (mRequestListener != null) {
				mRequestListener.onRequestFailed(errorMsg);
			}
		} else {
			DebugUtils.d("request2 get2 data ok");
			if (mRequestListener != null) {
				mRequestListener.onRequestOk();
			}
		}
	}
	
	
	
	/**
	 * 发现好友请求
	 * @param userid
	 * @param clickTime
	 * @param onNewFellowDataRequestListener
	 */
	public void requestDiscoveryNewFellow(String userid, long clickTime,
			final OnDataRequestListener<Integer> onNewFellowDataRequestListener) {
		// The plain URL is rewritten by convertUrl2Md5Url before sending; the result listener is
		// per call, not mRequestListener.
		String url = WezeitAPI.getDiscoveyNewFellowUrl(userid, clickTime);
		url = WezeitAPI.convertUrl2Md5Url(url);
		DebugUtils.d("discovery2 requestDiscovery url: " + url);
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String str) {
				handleDiscoveryNewFellowRequestSuccess(str, onNewFellowDataRequestListener);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (onNewFellowDataRequestListener != null) {
					onNewFellowDataRequestListener.onDataRequsetFailed("volley error");
				}
				DebugUtils.d("discovery2 onErrorResponse arg0: " + arg0);
			}
		});
		request(stringRequest);
	}

	private void handleDiscoveryNewFellowRequestSuccess(String str,
			OnDataRequestListener<Integer> onNewFellowDataRequestListener) {
		DebugUtils.d("discovery2 handleDiscoveryNewFellowRequestSuccess str: " + str);
		JSONObject jsonObject = null;
		// Defaults used when a key is missing: status "" counts as failure, value 0 is what
		// success reports if datas or fellow cannot be read.
		String status = "";
		String msg;
		int value = 0;
		int code = 0;
		// All keys are read in one try block, so parsing stops at the first missing key with
		// earlier values kept: for {"status":"ok"} with no datas, status is "ok", value stays 0
		// and success is reported with 0.
		try {
			jsonObject = new JSONObject(str);
			status = jsonObject.getString("status");
			// datas is read as text and parsed again as an object to get its fellow count.
			String datas = jsonObject.getString("datas");
			msg = jsonObject.getString("msg");
			code = jsonObject.getInt("code");
			JSONObject jsonFellow = new JSONObject(datas);
			value = jsonFellow.getInt("fellow");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only text that is not a JSON object at all leaves jsonObject null and gives "no data".
		if (jsonObject == null) {
			if (onNewFellowDataRequestListener != null) {
				onNewFellowDataRequestListener.onDataRequsetFailed("no data");
			}
		} else {
			// A status other than "ok", including the empty default left when status is missing,
			// is reported as a failure with a fixed message.
			if (!"ok".equals(status)) {
				DebugUtils.d("discovery2 data error");
				String errorMsg = "\u5f53\u524d\u7f51\u7edc\u73af\u5883\u4e0d\u7a33\u5b9a";
				if (code < 3000) {
					errorMsg = "\u5f53\u524d\u7f51\u7edc\u73af\u5883\u4e0d\u7a33\u5b9a";
				}
				if (onNewFellowDataRequestListener != null) {
					onNewFellowDataRequestListener
							.onDataRequsetFailed(errorMsg);
				}
			} else {
				DebugUtils.d("discovery2 handleDiscoveryNewFellowRequestSuccess value: " 
							+ value + " onNewFellowDataRequestListener null: " + (onNewFellowDataRequestListener == null));
				if (onNewFellowDataRequestListener != null) {
					onNewFellowDataRequestListener
							.onDataRequsetSuccess(value);
				}
			}
		}
	}

	/**
	 * Each completed run() or vote() reply calls exactly one of these, provided a listener is set.
	 */
	public static interface OnGetRequestListener {
		void onRequestOk();

		void onRequestFailed(String errorStr);
	}

	public void setOnGetRequestListener(OnGetRequestListener listener) {
		mRequestListener = listener;
	}
}
