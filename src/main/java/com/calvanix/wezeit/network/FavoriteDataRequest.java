/*
 * Sends signed favorite add and remove requests and paged favorite fetches to the Wezeit API
 * through the request() helper inherited from BaseDataRequest. Add and remove report through
 * OnSimpleRequestListener. Fetch reports through IFetchFavorite. Every request is a Volley GET
 * whose response is handled by a listener field of this object. A fetch stores its page and action
 * type in fields that the fetch response handler reads back. On a usable first page that handler
 * caches the list and, for article and image favorites, passes it to DBManager before calling
 * back.
 */
package com.calvanix.wezeit.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvanix.wezeit.entity.NetDataList;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.interfac.OnSimpleRequestListener;
import com.calvanix.wezeit.manager.CacheManager;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.DebugUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteDataRequest extends BaseDataRequest {
	private Context mContext;
	private OnSimpleRequestListener mOnSimpleRequestListener;
	private IFetchFavorite mFetchFavoriteListener;
	/**
	 * Overwritten by each fetchFavoriteFromServer call and read back in
	 * mFetchFavoriteRespListener, so a response is handled with the type and page of the latest
	 * fetch call.
	 */
	private String mCurActionType = "favorite_article";
	private int mCurPageIndex = 1;
	
	/**
	 * Leaves mFetchFavoriteListener null, so fetch results reach no one; add and remove still
	 * report to whatever setOnSimpleRequestListener supplies.
	 */
	public FavoriteDataRequest(Context context) {
		mContext = context;
	}
	
	public FavoriteDataRequest(Context context, IFetchFavorite fetchFavoriteListener) {
		mContext = context;
		mFetchFavoriteListener = fetchFavoriteListener;
	}

	public void setOnSimpleRequestListener(OnSimpleRequestListener Listener) {
		mOnSimpleRequestListener = Listener;
	}
	
	/**
	 *添加收藏到服务器
	 * @param articleId
	 */
	public void addFavorite2Server(String articleId, String userId, String model) {
		// Timestamp in whole seconds as decimal text, for example 12345678 ms becomes "12345".
		String timeStamp = System.currentTimeMillis() / 1000 + "";
		String deviceId = CommonUtils.getDeviceId(mContext);
		// The same timestamp and device id go into the map that is signed and into the URL, so the
		// server can check the signature against the sent values; model appears in the URL but not
		// in the signed map.
		HashMap<String, String> map = WezeitAPI.getAddFavoriteUrlMapMd5(userId, articleId, timeStamp, deviceId);
		String md5Key = CommonUtils.getSignature(map);
		String url = WezeitAPI.getAddFavoriteUrl(userId, articleId, model, timeStamp, deviceId, md5Key);
		DebugUtils.d("favorite2 url: " + url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
				null, mAddFavoriteRespListener, mAddFavoriteRespErrorListener);
		request(jsonObjectRequest);
	}
	
	private Response.Listener<JSONObject> mAddFavoriteRespListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject arg0) {
			// A null response triggers no callback at all.
			if(arg0 != null) {
				DebugUtils.d("favorite2 add favorite 2 server return json: " + arg0.toString());
				String status = null;
				// A missing or non-string status leaves status null, which falls to the "status
				// error" branch below.
				try {
					status = arg0.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DebugUtils.d("favorite2 status: " + status);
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
	
	/**
	 * Transport or HTTP failures, as opposed to a bad status in a parsed reply.
	 */
	Response.ErrorListener mAddFavoriteRespErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			if (mOnSimpleRequestListener != null) {
				mOnSimpleRequestListener.onSimpleRequestFailed("volley error");
			}
		}
	};
	
	/**
	 * 删除收藏
	 * @param articleId
	 */
	public void removeFavoriteFromServer(int articleId, String userId, String model, String timeStamp, String deviceId) {
		HashMap<String, String> map = WezeitAPI.getRemoveFavoriteUrlMapMd5(userId, articleId + "", timeStamp, deviceId);
		String md5Key = CommonUtils.getSignature(map);
		String url = WezeitAPI.getRemoveFavoriteUrl(userId, articleId, model, timeStamp, deviceId, md5Key);
		DebugUtils.d("favorite2 remove url: " + url);
		JsonObjectRequest removeFavoritetRequest = new JsonObjectRequest(Request.Method.GET, url,
				null, mRemoveFavoriteRespListener, mRemoveFavoriteRespErrorListener);
		request(removeFavoritetRequest);
	}
	
	/**
	 * Same status handling as the add listener, so callers cannot tell from the callbacks whether
	 * an add or a remove completed.
	 */
	private Response.Listener<JSONObject> mRemoveFavoriteRespListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject arg0) {
			if (arg0 != null) {
				DebugUtils.d("favorite2 remove json: " + arg0.toString());
				String status = null;
				try {
					status = arg0.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DebugUtils.d("favorite2 status: " + status);
				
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
		public void onErrorResponse(VolleyError arg0) {
			if (mOnSimpleRequestListener != null) {
				mOnSimpleRequestListener.onSimpleRequestFailed("volley error");
			}
		}
	}; 
	
	public void fetchFavoriteFromServer(int pageIndex, String userId, String actionType) {
		mCurPageIndex = pageIndex;
		mCurActionType = actionType;
		// Any action type other than the three matched below keeps this article URL;
		// "favorite_image" and "my_mepo" pass "3" as the third argument.
		String url = WezeitAPI.getFetchFavoriteUrl(userId, pageIndex, null);
		if ("favorite_article".equals(actionType)) {
			url = WezeitAPI.getFetchFavoriteUrl(userId, pageIndex, null);
		} else if ("favorite_image".equals(actionType)) {
			url = WezeitAPI.getFetchFavoriteUrl(userId, pageIndex, "3");
		} else if ("my_mepo".equals(actionType)) {
			url = WezeitAPI.getFetchMyMepoUrl(userId, pageIndex, "3");
		}
		DebugUtils.d("favorite2 delete2 fetch favorite2 url: " + url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, mFetchFavoriteRespListener, mFetchFavoriteRespErrorListener);
		request(jsonObjectRequest);
	}
	
	private Response.Listener<JSONObject> mFetchFavoriteRespListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			if (response != null) {
				DebugUtils.d("request2 delete2 favorite2 json toString: " + response.toString());
				// Gson needs the TypeToken to keep the Pager element type of the generic
				// NetDataList.
				Type types = new TypeToken<NetDataList<Pager>>(){}.getType();  
				NetDataList<Pager> data = null;
				try {
					Gson gson = new Gson();
					// Any parse exception is caught and leaves data null, which is reported below
					// as "json error".
					data = gson.fromJson(response.toString(), types);
				} catch (Exception e) {
					e.printStackTrace();
				}
				DebugUtils.d("request2 delete2 favorite2 data null: " + (data == null));
				// A null body, a status other than "ok" or a missing datas list all count as the
				// same "json error" failure.
				if (data == null || !"ok".equals(data.getStatus()) || data.getDatas() == null) {
					DebugUtils.d("request2 data error");
					if (mFetchFavoriteListener != null) {
						mFetchFavoriteListener.onFetchFavoriteFailed("json error");
					}
				} else {
					ArrayList<Pager> dataList = data.getDatas();
					// An empty list is not a failure: it goes to onHasNoData and skips caching and
					// the database update.
					if (dataList.size() < 1) {
						if (mFetchFavoriteListener != null) {
							DebugUtils.d("favorite2 favorite get data call back");
							mFetchFavoriteListener.onHasNoData();
						}
							
					} else {
						//保存缓存数据
						if (mCurPageIndex == 1) {
							saveFavoritePagerCacheDataAsync(mContext, 
									dataList, mCurActionType);
						}
						
						// "my_mepo" results are cached but not passed to DBManager.
						if ("favorite_article".equals(mCurActionType)
								|| "favorite_image".equals(mCurActionType)) {
							DBManager.updateMyFavoriteStateAysc(mContext, dataList);
						}
						
						if(mFetchFavoriteListener != null) {
							DebugUtils.d("wezeit2 favorite get data call back");
							mFetchFavoriteListener.onFetchFavoriteSuccess(dataList);
						}
					}
				}
			}
		}
		
	};
	
	Response.ErrorListener mFetchFavoriteRespErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError arg0) {
			// Network errors on fetch are logged and reported to IFetchFavorite as a failure.
			DebugUtils.d("favorite2 fetch favorite error: " + arg0.toString());
			if (mFetchFavoriteListener != null) {
				mFetchFavoriteListener.onFetchFavoriteFailed("volley error");
			}
		}
		
	};
	
	/**
	 * Caching runs on a new plain thread so the Volley response callback is not blocked; nothing
	 * waits for it, so the success callback may run before the cache is written.
	 */
	private void saveFavoritePagerCacheDataAsync(final Context context, 
			final List<Pager> dataList, final String type) {
		new Thread() {
			public void run() {
				if (dataList != null && dataList.size() > 1) {
					CacheManager.saveLastedMyFavoriteCache(context, 
							dataList, type);
				}
			};
		}.start(); 
	}
	
	/**
	 * Exactly one of these is called per completed non-null fetch response or network error.
	 */
	public interface IFetchFavorite {
		public void onFetchFavoriteSuccess(List<Pager> dataList);
		public void onFetchFavoriteFailed(String errorMsg);
		public void onHasNoData();
	}
}
