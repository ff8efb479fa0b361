/*
 * Builds Volley GET requests from WezeitAPI URLs and queues them through the inherited request
 * method. The comment update and the card vote requests only log the status field of the reply.
 * The count query parses the reply into NetData<MoodCommentInfo> and reports to the
 * MoodCommentListener. The listener can be set at any time before a response arrives; without one,
 * results are dropped. The constructor does not keep the Activity it is given.
 */
package com.calvanix.wezeit.network;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvanix.wezeit.DP;
import com.calvanix.wezeit.entity.MoodCommentInfo;
import com.calvanix.wezeit.entity.NetData;
import com.calvanix.wezeit.utils.DebugUtils;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class MoodCommentDataRequest extends BaseDataRequest{
	
	/**
	 * May be null, and every use checks it first.
	 */
	private MoodCommentListener mDataRequestListener;

	public void setMoodCommentListener(MoodCommentListener l){
		this.mDataRequestListener = l;
	}
	
	public MoodCommentDataRequest(Activity activity){
	}

	public void updateMoodComment(String post_id ,String action,String model,String uid){
		String url = WezeitAPI.getUpdateHaMengUrl2(post_id, action, model, uid);
		DebugUtils.d("mood2 add mood begin url: " + url);
		
		// The error listener is null, so a failed request is reported nowhere.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, 
				url, null, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						handleSimpleResponse(json);
					}
				}, 
				null);
		request(jsonObjectRequest);
	}


	/**
	 * The empty error listener swallows failures just as the null one above does.
	 */
	public void update_Uup_Card_Zan(String post_id,int card_id,String good,String bad,String uid){
		String url = WezeitAPI.getUupCardZanUrl2(post_id,card_id,good,bad,uid);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
				url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						handleSimpleResponse(json);

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
		request(jsonObjectRequest);
	}

	/**
	 * The status is read and logged only. "ok" and every other value take the same path, so
	 * neither update reaches the listener.
	 */
	private void handleSimpleResponse(JSONObject json) {
		if(json != null){
			DebugUtils.e("点赞点赞点赞服务器返回的数据："+json.toString());
			String status = null;
			try {
				// getString throws when the key is missing. status then stays null and is logged
				// as null.
				status = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			DebugUtils.d("favorite2 mood2 status: " + status);
			if("ok".equals(status)){
			}
			
		}
	}

	public void getMoodCommentCountAction(String id, String model){
		String url = WezeitAPI.getMoodCommentCountById2(id, model);
		DebugUtils.d("mood2 url: " + url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, 
				url, null, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject json) {
						handleRequestData(json);
					}

				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						DP.E("volley error when get json:" + arg0);
						if(mDataRequestListener != null){
							String msg = "mood2 request error";
							// Falls back to a fixed message when Volley passes no error object.
							if(arg0 != null){
								msg = arg0.toString();
							}
							mDataRequestListener.onLoadDataFailded(msg);
						}
					} 
		});

		request(jsonObjectRequest);
	}


	private void handleRequestData(JSONObject json){
		// A null JSON object produces no callback at all.
		if(json != null){
			DebugUtils.d("mood2 json.toString(): " + json.toString());
			Type type = new TypeToken<NetData<MoodCommentInfo>>(){}.getType();
			NetData<MoodCommentInfo> data = null;
			try {
				Gson gson = new Gson();
                // The JSONObject is serialized back to text so that Gson can map it onto the typed
                // classes.
                data = gson.fromJson(json.toString(), type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(data != null && "ok".equals(data.getStatus())){
				MoodCommentInfo moodData = data.getDatas();
				if(mDataRequestListener != null){
					// An "ok" reply without datas is reported as "json prase error", while a
					// non-ok status or a parse failure gives "json error".
					if(moodData == null){
						mDataRequestListener.onLoadDataFailded("json prase error");
						DebugUtils.d("mood2 mCategoryFlag dataList is null");
					} else {
						mDataRequestListener.onLoadDataSuccess(moodData);
					}
				}
			} else {
				DebugUtils.d("mood2 data error");
				if(mDataRequestListener != null) mDataRequestListener.onLoadDataFailded("json error");
			}
		}
	}

	/**
	 * onLoadDataFailded receives either Volley's error text or one of the fixed strings set by
	 * this class.
	 */
	public interface MoodCommentListener{
		void onLoadDataSuccess(MoodCommentInfo data);
		void onLoadDataFailded(String error);
	}
}
