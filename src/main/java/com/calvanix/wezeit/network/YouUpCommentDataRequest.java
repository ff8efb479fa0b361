/*
 * Loads comment pages through Volley GETs, parses them with Gson into NetData<NetComment>, and
 * reports results to one listener set with setOnCommentRequestListener. Both fetchCommentData
 * overloads build a URL, queue the request, and hand successful JSON to handleCommentInfo2. That
 * method decides whether more comments remain and signals the end of the list.
 * reportCommentRequest sends a signed, timestamped report and only logs the reply.
 */
package com.calvanix.wezeit.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvanix.wezeit.DP;
import com.calvanix.wezeit.entity.CommentInfo;
import com.calvanix.wezeit.entity.NetComment;
import com.calvanix.wezeit.entity.NetData;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.DebugUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class YouUpCommentDataRequest extends BaseDataRequest {
	private YouUpOnCommentRequestListener mActionListener;

	/**
	 * The context is not kept; no field stores it.
	 */
	public YouUpCommentDataRequest(Context context) {
	}

	/**
	 * Passes underid2 and count into the URL so the server can page relative to a given comment.
	 */
	public void fetchCommentData(int id, String underid2,final String flag,int count) {
		String urlString = WezeitAPI.getUupCommentById2(id, underid2, count, flag);
		Log.e("zzzzzzzzzzzzzzzzz", "          "+urlString);
		DebugUtils.d("comment2 more2 url: "+urlString);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, urlString, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						handleCommentInfo2(json,flag);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						DP.E("volley error when get json:" + arg0);
						if (null != mActionListener)
							mActionListener.onNewCommentEnd(true);
						if (null != mActionListener)
							mActionListener.onLoadDataError();
					}
				});
		request(jsonObjectRequest);
	}

	public void fetchCommentData(int id, final String flag,int count) {
		// Builds the URL from the id, a fixed 1 and the flag; this overload does not pass count to
		// the URL.
		String urlString = WezeitAPI.getUupCommentById2(id, 1, flag);
		Log.e("zzzzzzzzzzzzzzzzz", "          "+urlString);
		DebugUtils.d("comment2 more2 url: "+urlString);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, urlString, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						handleCommentInfo2(json,flag);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						DP.E("volley error when get json:" + arg0);
						if (null != mActionListener)
							mActionListener.onNewCommentEnd(true);
						if (null != mActionListener)
							mActionListener.onLoadDataError();
					}
				});
		request(jsonObjectRequest);
	}

	private void handleCommentInfo2(JSONObject json, final String flag) {
		DebugUtils.d("comment2 json: "+json.toString());
		Log.e("ssssssssssssssssssssssss","     "+json.toString());
		NetData<NetComment> netCommentDatas = null;
		Type type = new TypeToken<NetData<NetComment>>() {
		}.getType();
		NetComment netCommentData = null;
		try {
			Gson gson = new Gson();
			netCommentDatas =gson.fromJson(json.toString(), type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Needs a parse that succeeds, status exactly "ok", and a non-null datas object; any other
		// result goes to onLoadDataError.
		if (netCommentDatas != null && "ok".equals(netCommentDatas.getStatus())&&netCommentDatas.getDatas()!=null) {
			DebugUtils.d("comment2 prase data ok");
			netCommentData = netCommentDatas.getDatas();
			ArrayList<CommentInfo> mDataList = netCommentData.getNews();
			// Ten is the fallback page size if the server's news count is not a valid integer.
			int countNews = 10;
			try {
				countNews = Integer.valueOf(netCommentData.getCount().getNews().trim());
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
			// More pages are assumed only when a full page arrived. With count "10" and 7
			// comments, hasMore is false; with 10 comments it is true.
			boolean hasMore = mDataList == null ||  mDataList.size() < countNews ? false : true;

			// The end-of-list signal is sent only for the "new" and "all" flags; other flags get
			// data without it.
			if (!hasMore&&(TextUtils.equals(flag, "new")||TextUtils.equals(flag, "all")) && null != mActionListener)
				mActionListener.onNewCommentEnd(true);

			// Runs even when mDataList is null, so the listener must accept a null list.
			if (null != mActionListener)
				mActionListener.onLoadDataSuccesss(mDataList);
		} else {
			DebugUtils.d("comment2 json data error");
			if (null != mActionListener)
				mActionListener.onLoadDataError();
		}
	}

	public void reportCommentRequest(String uid, String commentId, int type, final String postId) {
		// The timestamp is in whole seconds. It goes into both the signed map and the URL, so both
		// must use this same value.
		String timeStamp = (System.currentTimeMillis() / 1000) + "";
		HashMap<String,String> hashMap = WezeitAPI.getReportCommentUrlMd5Map(uid, commentId, timeStamp, postId);
		// The report type is left out of the map, so it is not covered by the signature.
		String signature = CommonUtils.getSignature(hashMap);
		String urlString = WezeitAPI.getReportCommentUrl(uid, commentId, type, timeStamp, 
													postId, signature);
		DebugUtils.d("report2 reportCommentRequest url: "+urlString);
		// Success and failure are only logged; no listener is told about the outcome of a report.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, urlString, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						DebugUtils.d("report2 json null: "+(null==json));
						if (null != json) {
							DebugUtils.d("report2 json: "+json.toString());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						DebugUtils.d("report2 onErrorResponse network error");
					}
				});
		request(jsonObjectRequest);
	}

	public void setOnCommentRequestListener(
			YouUpOnCommentRequestListener listener) {
		mActionListener = listener;
	}

	public interface YouUpOnCommentRequestListener {
		public void onLoadDataSuccesss(ArrayList<CommentInfo> data);

		public void onLoadDataError();

		public void onNewCommentEnd(boolean isEnd);
	}
}
