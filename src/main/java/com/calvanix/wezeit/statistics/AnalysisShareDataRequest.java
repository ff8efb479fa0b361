/*
 * Sends one share-statistics GET request and only logs its outcome. requestShareAnalysis builds a
 * signed URL and passes a Volley JsonObjectRequest to the inherited request method. Volley then
 * calls back into the success or failure handler, which parses the reply with Gson and logs either
 * success or the reason. Nothing is returned to the caller.
 */
package com.calvanix.wezeit.statistics;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvanix.wezeit.entity.NetDataList;
import com.calvanix.wezeit.network.BaseDataRequest;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.DebugUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 分享统计请求
 * */
public class AnalysisShareDataRequest extends BaseDataRequest {

	private Context mContext;
	
	public AnalysisShareDataRequest(Context context){
		mContext = context;
	}
	
	/**
	 * 请求分享统计
	 * @param puid 用户id
	 * @param postid 文章id
	 * @param platType 分享平台类型
	 * */
	public void requestShareAnalysis(String puid,String postid,int platType) {
		// Current time in whole seconds as a string; for example, 12345678 ms becomes "12345".
		String ts = System.currentTimeMillis()/1000 + "";
		// platType is not passed to the signed parameter map. It is added only when the final URL
		// is built.
		HashMap<String, String> paramsMd5 = WezeitAPI.getShareAnalysisUrlMd5(puid, ts, postid);
		String sig = CommonUtils.getSignature(paramsMd5);
		String requestUrl = WezeitAPI.getShareAnalysisUrl(puid,ts,postid,sig,platType);
		DebugUtils.d("analysis2 requestShareAnalysis url: "+ requestUrl);
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
				requestUrl,null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						handleRequestSuccess(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handleRequestFailed(error);
					}
				});
		request(jsonObjectRequest);
	}
	
	/**
	 * A null body is logged as a failure instead of being parsed.
	 */
	private void handleRequestSuccess(JSONObject response) {
		if(response != null){
			handleRequestDataSuccess(response.toString());
		}else{
			handleRequestDataFailed("json null");
		}
	}
	
	/**
	 * A null error is logged as network error; otherwise the error's toString is logged.
	 */
	private void handleRequestFailed(VolleyError error) {
		String msg = "network error";
		if (error != null) {
			msg = error.toString();
		}
		handleRequestDataFailed(msg);
	}
	
	private void handleRequestDataFailed(String msg){
		DebugUtils.d("analysis2 handleRequestDataFailed msg: "+ msg);
	}
	
	@SuppressWarnings("unchecked")
	private void handleRequestDataSuccess(String json){
		DebugUtils.d("analysis2 handleRequestDataSuccess json: "+ json);
		NetDataList<String> data = null;
		Type type = new TypeToken<NetDataList<String>>() {}.getType();
		try {
			Gson gson = new Gson();
			data = (NetDataList<String>) gson.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DebugUtils.d("analysis2 data null: "+ (data == null));
		if (data == null) {
			handleRequestDataFailed("data empty");
		} else {
			if (!"ok".equals((data.getStatus()))) {
				String msg = data.getMsg();
				handleRequestDataFailed(msg);
			} else {
				DebugUtils.d("analysis2 handleRequestDataSuccess success");
			}
		}
	}
}
