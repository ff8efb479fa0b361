/*
 * Fetches a list of tags from one of three server endpoints and reports the outcome to an optional
 * IFetchTags listener. fetchMainPageTags picks the URL and queues a Volley GET through the
 * inherited request method. The response listener parses the JSON into a NetDataList<Tag> with
 * Gson and then calls back either success or failure. convertTagData is a separate parser that
 * turns a raw status/datas response into MepoTag objects holding each entry's "Name".
 */
package com.calvanix.wezeit.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvanix.wezeit.entity.MepoTag;
import com.calvanix.wezeit.entity.NetDataList;
import com.calvanix.wezeit.entity.Tag;
import com.calvanix.wezeit.utils.DebugUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagDataRequest extends BaseDataRequest {

	private Context mContext;
	/**
	 * May stay null when the one-argument constructor is used, so every callback is guarded by a
	 * null check and is otherwise dropped.
	 */
	private IFetchTags mFetchTagsListener;

	public interface IFetchTags {

		void onFetchTagsSuccess(List<Tag> data);

		void onFetchTagsFailed();
	}

	public TagDataRequest(Context context, IFetchTags listener) {
		mContext = context;
		mFetchTagsListener = listener;
	}
	
	public TagDataRequest(Context context) {
		mContext = context;
	}

	public void setFetchTagsListener(IFetchTags listener) {
		mFetchTagsListener = listener;
	}

	/**
	 * Codes 50 and 52 pick the search and hot endpoints; 51 and any other value use the show-tags
	 * URL that is set before the checks.
	 */
	public void fetchMainPageTags(int type) {
		DebugUtils.d("tag2 mepo start upload 2 server");
		String url = WezeitAPI.getFetchShowTagsUrl();
		if (type == 51) {
			url = WezeitAPI.getFetchShowTagsUrl();
		} else if (type == 50) {
			url = WezeitAPI.getFetchSearchTagsUrl();
		} else if (type == 52) {
			url = WezeitAPI.getFetchHotTagsUrl();
		}
		DebugUtils.d("tag2 mepo url: " + url);
		// A null request body gives a plain GET, and Volley hands the result to one of the two
		// listener fields.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, mMepoRespListener,
				mMepoRespErrorListener);
		request(jsonObjectRequest);
	}

	/**
	 * Success requires Gson parsing to succeed, a status of exactly "ok" (case-sensitive), and a
	 * non-null datas list. An empty list still counts as success.
	 */
	private Response.Listener<JSONObject> mMepoRespListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject json) {
			if (json == null) {
				if (null != mFetchTagsListener)
					mFetchTagsListener.onFetchTagsFailed();
			} else {
				DebugUtils.d("tag2 mepo3 edit json: " + json.toString());
				NetDataList<Tag> data = null;
				Type type = new TypeToken<NetDataList<Tag>>() {
				}.getType();
				// A Gson failure is only printed, which leaves data null, so the code falls
				// through to onFetchTagsFailed.
				try {
					Gson gson = new Gson();
					data = gson.fromJson(json.toString(), type);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reads status only for logging; a missing key throws JSONException, which is
				// caught so the parsed result below still decides the outcome.
				try {
					DebugUtils.d("tag2 mepo3 edit json.getString: " + json.getString("status"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DebugUtils.d("tag2 mepo3 data null: " + (null == data));
				if (null != data && "ok".equals(data.getStatus())) {
					List<Tag> dataList = data.getDatas();
					DebugUtils.d("tag2 mepo edit dataList null: " + (null == dataList));
					if (null == dataList) {
						if (null != mFetchTagsListener) {
							mFetchTagsListener.onFetchTagsFailed();
						}
					} else {
						if (null != mFetchTagsListener) {
							mFetchTagsListener.onFetchTagsSuccess(dataList);
						}
					}
				} else {
					if (null != mFetchTagsListener)
						mFetchTagsListener.onFetchTagsFailed();
				}
			}
		}
	};

	/**
	 * Network, timeout and HTTP errors all end in the same onFetchTagsFailed call as a bad
	 * payload, so callers cannot tell them apart.
	 */
	Response.ErrorListener mMepoRespErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			DebugUtils.d("wezeit2 mepo tags arg0: " + arg0.toString());
			if (null != mFetchTagsListener)
				mFetchTagsListener.onFetchTagsFailed();
		}
	};

	/**
	 * Returns an empty list when status is not "ok". Any exception stops the loop but keeps the
	 * tags already built: with three entries where the third lacks "Name", two tags come back.
	 */
	public ArrayList<MepoTag> convertTagData(JSONObject jsonObject) {
		ArrayList<MepoTag> tags = new ArrayList<MepoTag>();
		MepoTag tag;
		try {
			String status = jsonObject.getString("status");
			if ("ok".equals(status)) {
				JSONArray postArrays = jsonObject.getJSONArray("datas");
				int count = postArrays.length();
				for (int i = 0; i < count; i++) {
					JSONObject postObject = postArrays.getJSONObject(i);
					tag = new MepoTag();
					tag.setContent(postObject.getString("Name"));
					tags.add(tag);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tags;
	}

}
