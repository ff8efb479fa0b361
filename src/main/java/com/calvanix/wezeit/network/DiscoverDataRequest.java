/*
 * Fetches discovery, subscription and publisher data and sends subscribe or unsubscribe calls
 * through Volley, with Gson parsing each JSON reply into a NetData or NetDataList envelope. Each
 * public request method builds a URL with WezeitAPI, wraps it in a VolleyGsonRequest together with
 * a TypeToken for the expected envelope, and hands it to the inherited request method. On success
 * the parsed envelope goes to a private handler for that request kind. The handler checks for a
 * null payload and a non-"ok" status, then calls the failure, no-data or success callback.
 * Listener fields are read only when a response arrives, so the listener must be set before then
 * for the outcome to be seen.
 */
package com.calvanix.wezeit.network;

import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.calvanix.wezeit.entity.Discovery;
import com.calvanix.wezeit.entity.HomeData;
import com.calvanix.wezeit.entity.NetData;
import com.calvanix.wezeit.entity.NetDataList;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.SearchData;
import com.calvanix.wezeit.interfac.OnDataRequestListener;
import com.calvanix.wezeit.interfac.OnSimpleRequestListener;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds one listener field per request kind, and each response notifies only the listener of its
 * own kind. Requests of different kinds can therefore be in flight at once without their results
 * crossing.
 */
public class DiscoverDataRequest extends BaseDataRequest {

	
	
	/**
	 * Receives the Pager list that handleSubscribeRequestSuccess extracts from the HomeData
	 * payload of requestSubscribeArticle.
	 */
	private OnDataRequestListener<ArrayList<Pager>> mOnSubscribeArticleRequestListener;
	private OnDataRequestListener<ArrayList<Discovery>> mOnDiscoveryDataRequestListener;
	/**
	 * Has the same element type as the subscribe-article listener but is a separate field, so
	 * publisher article results never reach that listener.
	 */
	private OnDataRequestListener<ArrayList<Pager>> mOnPublisherArticleRequestListener;
	/**
	 * Receives a single Discovery: handlePublisherInfoRequestSuccess passes on only the first
	 * element of the returned list.
	 */
	private OnDataRequestListener<Discovery> mOnPublisherDataRequestListener;
	private OnDataRequestListener<ArrayList<Discovery>> mOnMySubscriptionDataRequestListener;
	/**
	 * A simple success or failure listener. Only status, code and msg of the subscribe response
	 * decide which callback it gets, and no payload is passed to it.
	 */
	private OnSimpleRequestListener mOnAddCancelSubscribeRequestListener;
	
	
	
	private static final int DELAY_TIME = 1000;
	/**
	 * The no-argument Android Handler constructor binds to the Looper of the constructing thread,
	 * so this object must be created on a thread that has one, such as the main thread.
	 */
	private Handler mHandler = new Handler(){};
	
	/**
	 * 获取发现
	 * @param userid
	 * @param page
	 * @param lasttime 前一页最后一条内容的时间
	 * @param id 前一页最后一条内容id
	 */
	public void requestDiscovery(String userid, int page, long lasttime, String id) {
		String url = WezeitAPI.getDiscoveyUrl(userid, page, lasttime, id);
        // The URL is rewritten by convertUrl2Md5Url before sending, and the rewritten form is what
        // gets logged and requested.
        url = WezeitAPI.convertUrl2Md5Url(url);
        DebugUtils.d("discovery2 requestDiscovery url: " + url);
		// The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson builds
		// NetDataList<Discovery> instead of a raw structure.
		Type type = new TypeToken<NetDataList<Discovery>>(){}.getType();
		VolleyGsonRequest<NetDataList<Discovery>> request = new VolleyGsonRequest<NetDataList<Discovery>>(
													        url,
													        type,
													        new Response.Listener<NetDataList<Discovery>>() {
													            @Override
													            public void onResponse(NetDataList<Discovery> arg0) {
													            	
													            	// Parsing has already happened by this point, so the
													            	// handler only inspects the envelope's status and
													            	// contents.
													            	handleDiscoveryRequestSuccess(arg0);
													            }
													        }, new Response.ErrorListener() {

																@Override
																public void onErrorResponse(VolleyError arg0) {
																	DebugUtils.d("discovery2 onErrorResponse: " + arg0.toString());
																	// Reports the fixed tag "VOLLEY_ERROR" rather than
																	// the error's text, unlike the article, publisher
																	// and subscribe requests, which forward
																	// arg0.toString().
																	if(mOnDiscoveryDataRequestListener!=null) {
																		mOnDiscoveryDataRequestListener.onDataRequsetFailed("VOLLEY_ERROR");
																	}
																}
															});
		
		// The request is only handed to the base class here, and the outcome arrives later through
		// one of the two callbacks above.
		request(request);
	}
	
	/**
	 * 获取我的订阅
	 * @param userid
	 * @param pageIndex
	 * @param lastTime
	 * @param lastItemId
	 */
	public void requestMySubscription(String userid, int pageIndex, long lastTime, String lastItemId) {
		String url = WezeitAPI.getMySubscriptionUrl(userid, pageIndex, lastTime, lastItemId);
        url = WezeitAPI.convertUrl2Md5Url(url);
        // This request returns the same envelope type as requestDiscovery, so its handler yields
        // the same three outcomes, reached through a different order of checks.
        DebugUtils.d("discovery2 requestDiscovery url: " + url);
		Type type = new TypeToken<NetDataList<Discovery>>(){}.getType();
		VolleyGsonRequest<NetDataList<Discovery>> request = new VolleyGsonRequest<NetDataList<Discovery>>(
														        url,
														        type,
														        new Response.Listener<NetDataList<Discovery>>() {
														            @Override
														            public void onResponse(NetDataList<Discovery> arg0) {
														            	// Sends results to
														            	// mOnMySubscriptionDataRequestListener, not the
														            	// discovery listener, even though both carry
														            	// Discovery lists.
														            	handleMySubscriptionRequestSuccess(arg0);
														            }
														        }, new Response.ErrorListener() {

																	@Override
																	public void onErrorResponse(VolleyError arg0) {
																		DebugUtils.d("discovery2 onErrorResponse: " + arg0.toString());
																		if(mOnMySubscriptionDataRequestListener!=null) {
																			mOnMySubscriptionDataRequestListener.onDataRequsetFailed("VOLLEY_ERROR");
																		}
																	}
																});
		

		request(request);
	}
	
	/**
	 * 获取订阅的文章列表
	 * @param userid
	 * @param page
	 * @param lasttime
	 * @param id
	 */
	public void requestSubscribeArticle(String userid, int page, long lasttime, String id) {
		String url = WezeitAPI.getSubscribeArticleUrl(userid, page, lasttime, id);
        url = WezeitAPI.convertUrl2Md5Url(url);
        DebugUtils.d("discovery2 requestSubscribeArticle url: " + url);
		// The subscribe-article endpoint is parsed as a single NetData wrapping HomeData, whose
		// getList holds the Pager items.
		Type type = new TypeToken<NetData<HomeData>>(){}.getType();
		VolleyGsonRequest<NetData<HomeData>> request = new VolleyGsonRequest<NetData<HomeData>>(
														        url,
														        type,
														        new Response.Listener<NetData<HomeData>>() {
														            @Override
														            public void onResponse(NetData<HomeData> data) {
														            	handleSubscribeRequestSuccess(data);
														            	
														            }
														        }, new Response.ErrorListener() {

																	@Override
																	public void onErrorResponse(VolleyError arg0) {
																		DebugUtils.d("discovery2 onErrorResponse: " + arg0.toString());
																		if(mOnSubscribeArticleRequestListener!=null) {
																			// Forwards the Volley error's text, so the listener
																			// may receive technical messages here rather than a
																			// fixed tag.
																			mOnSubscribeArticleRequestListener.onDataRequsetFailed(arg0.toString());
																		}
																	}
																});
		
		request(request);
	}
	
	/**
	 * 获取媒体文章列表
	 * @param channel_id
	 * @param pageIndex
	 * @param lastTime
	 * @param lastItemId
	 */
	public void requestPublisherArticleList(String channel_id, int pageIndex, long lastTime, String lastItemId) {
		// Unlike the discovery, subscription and subscribe-article requests, this URL is sent as
		// built, without convertUrl2Md5Url.
		String url = WezeitAPI.getPublisherArticleListUrl(channel_id, pageIndex, lastTime, lastItemId);
		DebugUtils.d("discovery2 requestSubscribeArticle url: " + url);
		// Uses the same envelope as the subscribe-article request, and its handler applies the
		// same checks in the same order.
		Type type = new TypeToken<NetData<HomeData>>(){}.getType();
		VolleyGsonRequest<NetData<HomeData>> request = new VolleyGsonRequest<NetData<HomeData>>(
														        url,
														        type,
														        new Response.Listener<NetData<HomeData>>() {
														            @Override
														            public void onResponse(NetData<HomeData> data) {
														            	handleGetPublisherArticleRequestSuccess(data);
														            	
														            }
														        }, new Response.ErrorListener() {

																	@Override
																	public void onErrorResponse(VolleyError arg0) {
																		DebugUtils.d("discovery2 onErrorResponse: " + arg0.toString());
																		if(mOnPublisherArticleRequestListener!=null) {
																			mOnPublisherArticleRequestListener.onDataRequsetFailed(arg0.toString());
																		}
																	}
																});
		
		request(request);
		
	}
	
	
	
	/**
	 * 添加或删除订阅
	 * @param userid
	 * @param channelId
	 * @param isAdd
	 */
	public void requestAddCancelSubscribe(String userid, String channelId, boolean isAdd) {
		String url = WezeitAPI.getAddCancelSubscribeUrl(userid, channelId, isAdd);
		// Logs the URL both before and after conversion, so the two forms can be compared in debug
		// output.
		DebugUtils.d("discovery2 requestAddCancelSubscribe before url: " + url);
        url = WezeitAPI.convertUrl2Md5Url(url);
		DebugUtils.d("discovery2 requestAddCancelSubscribe url: " + url);
		// The handler decides the outcome from this envelope's status, code and msg only.
		Type type = new TypeToken<NetData<ArrayList<String>>>(){}.getType();
		VolleyGsonRequest<NetData<ArrayList<String>>> request = new VolleyGsonRequest<NetData<ArrayList<String>>>(
																        url,
																        type,
																        new Response.Listener<NetData<ArrayList<String>>>() {
																            @Override
																            public void onResponse(NetData<ArrayList<String>> data) {
																            	handleAddCancelSubscribeRequestSuccess(data);
																            	
																            }
																        }, new Response.ErrorListener() {

																			@Override
																			public void onErrorResponse(VolleyError arg0) {
																				DebugUtils.d("discovery2 onErrorResponse: " + arg0.toString());
																				if(mOnAddCancelSubscribeRequestListener!=null) {
																					mOnAddCancelSubscribeRequestListener.onSimpleRequestFailed(arg0.toString());
																				}
																			}
																		});

		request(request);
	}
	
	/**
	 * 获取媒体详细信息
	 * @param channelId
	 */
	public void requestPublisherInfoById(String channelId) {
		// This URL is also sent without convertUrl2Md5Url.
		String url = WezeitAPI.getPublisherInfoUrl(channelId);
		DebugUtils.d("discovery2 requestAddCancelSubscribe url: " + url);
		// The reply is parsed as a list even though only one publisher is requested, and the
		// handler uses its first element.
		Type type = new TypeToken<NetDataList<Discovery>>(){}.getType();
		
		VolleyGsonRequest<NetDataList<Discovery>> request = new VolleyGsonRequest<NetDataList<Discovery>>(
																        url,
																        type,
																        new Response.Listener<NetDataList<Discovery>>() {
																            @Override
																            public void onResponse(NetDataList<Discovery> data) {
																            	handlePublisherInfoRequestSuccess(data);
																            }
																        }, new Response.ErrorListener() {

																			@Override
																			public void onErrorResponse(VolleyError arg0) {
																				DebugUtils.d("discovery2 onErrorResponse: " + arg0.toString());
																				if(mOnPublisherDataRequestListener!=null) {
																					mOnPublisherDataRequestListener.onDataRequsetFailed(arg0.toString());
																				}
																			}
																		});

		request(request);
	}
	
	
	/**
	 * A null envelope gives "data empty". A non-"ok" status gives the server message or the
	 * fallback text. An "ok" status gives onSimpleRequestSuccess.
	 */
	private void handleAddCancelSubscribeRequestSuccess(NetData<ArrayList<String>> data) {
		DebugUtils.d("discovery2 handleAddCancelSubscribeRequestSuccess data null: " + (data==null));
		
		if(data == null) {
			if(mOnAddCancelSubscribeRequestListener!=null) {
				mOnAddCancelSubscribeRequestListener.onSimpleRequestFailed("data empty");
			}
			
		}else if(!"ok".equals(data.getStatus())){ 
			DebugUtils.d("discovery2 data error");
			String msg = "当前网络环境不稳定";
			// Only codes above 3000 forward the server's msg. For example, a failed reply with
			// code 3005 passes data.getMsg() to the listener, while code 3000 or 500 keeps the
			// fixed fallback text.
			if(data!=null && data.getCode()>3000) {
				msg = data.getMsg();
			}
			if(mOnAddCancelSubscribeRequestListener!=null) {
				DebugUtils.d("discovery2 handleAddCancelSubscribeRequestSuccess error: " + msg);
				mOnAddCancelSubscribeRequestListener.onSimpleRequestFailed(msg);
			}
		}else {
			if(mOnAddCancelSubscribeRequestListener!=null) {
				DebugUtils.d("discovery2 handleAddCancelSubscribeRequestSuccess ok: ");
				mOnAddCancelSubscribeRequestListener.onSimpleRequestSuccess();
			}
		}
	}
	
	private void handleGetPublisherArticleRequestSuccess(NetData<HomeData> data) {

		DebugUtils.d("discovery2 handleSubscribeRequestSuccess data null: " + (data==null));
		
		// Payload checks run before the status check here, so a non-"ok" reply without a list
		// reports "data empty" instead of the server's message.
		if(data == null || data.getDatas()==null || data.getDatas().getList()==null) {
			if(mOnPublisherArticleRequestListener!=null) {
				mOnPublisherArticleRequestListener.onDataRequsetFailed("data empty");
			}
			return;
		}
		
		// Reaching this point means the list exists, so a non-"ok" status is reported with the
		// message chosen below.
		if(!"ok".equals(data.getStatus())) {
			DebugUtils.d("discovery2 data error");
			String msg = "当前网络环境不稳定";
			if(data!=null && data.getCode()>3000) {
				msg = data.getMsg();
			}
			if(mOnPublisherArticleRequestListener!=null) {
				mOnPublisherArticleRequestListener.onDataRequsetFailed(msg);
			}
			return;
		}
		
		ArrayList<Pager> dataList = data.getDatas().getList();
		
		DebugUtils.d("discovery2 dataList size: " + dataList.size());
		// An empty list is reported through onHasNoData, kept apart from failure, and the success
		// callback then does not fire.
		if(dataList.size()<1) {
			if(mOnPublisherArticleRequestListener!=null) {
				mOnPublisherArticleRequestListener.onHasNoData();
				DebugUtils.d("discovery2 mCategoryFlag onHasNoData");
			}
			return;
			
		}else {
			// This braceless if guards only the single call on the next line.
			if(mOnPublisherArticleRequestListener!=null)
			mOnPublisherArticleRequestListener.onDataRequsetSuccess(dataList);

		}
	}
	
	
	private void handlePublisherInfoRequestSuccess(NetDataList<Discovery> data) {
		DebugUtils.d("discovery2 handleSubscribeRequestSuccess data null: " + (data==null));
		
		// Status is checked first here, so a non-"ok" envelope reports its message even when datas
		// is null. This is the reverse of the article handlers.
		if(data != null && !"ok".equals(data.getStatus()) ) {
			DebugUtils.d("discovery2 data error");
			String msg = "当前网络环境不稳定";
			if(data!=null && data.getCode()>3000) {
				msg = data.getMsg();
			}
			if(mOnPublisherDataRequestListener!=null) {
				mOnPublisherDataRequestListener.onDataRequsetFailed(msg);
			}
		} else if(data == null || data.getDatas()==null) {
			if(mOnPublisherDataRequestListener!=null) {
				mOnPublisherDataRequestListener.onDataRequsetFailed("data empty");
			}
		} else {
			ArrayList<Discovery> dataList = data.getDatas();
			// A reply with an empty list means no publisher was found and goes to onHasNoData
			// instead of failing on get(0).
			if(dataList.size()<1) {
				if(mOnPublisherDataRequestListener!=null) {
					mOnPublisherDataRequestListener.onHasNoData();
				}
			}else {
				if(mOnPublisherDataRequestListener!=null) {
					// Any entries after the first are ignored.
					mOnPublisherDataRequestListener.onDataRequsetSuccess(dataList.get(0));
				}
			}
		}
	}
	
	private void handleDiscoveryRequestSuccess(NetDataList<Discovery> data) {
		DebugUtils.d("discovery2 handleSubscribeRequestSuccess data null: " + (data==null));
		
		// Uses the same order as the publisher-info handler: status, then null payload, then list
		// size.
		if(data != null && !"ok".equals(data.getStatus()) ) {
			DebugUtils.d("discovery2 data error");
			String msg = "当前网络环境不稳定";
			if(data!=null && data.getCode()>3000) {
				msg = data.getMsg();
			}
			if(mOnDiscoveryDataRequestListener!=null) {
				mOnDiscoveryDataRequestListener.onDataRequsetFailed(msg);
			}
		} else if(data == null || data.getDatas()==null) {
			if(mOnDiscoveryDataRequestListener!=null) {
				mOnDiscoveryDataRequestListener.onDataRequsetFailed("data empty");
			}
		} else {
			ArrayList<Discovery> dataList = data.getDatas();
			// Zero items gives onHasNoData, and one or more items passes the whole list through
			// unchanged.
			if(dataList.size()<1) {
				if(mOnDiscoveryDataRequestListener!=null) {
					mOnDiscoveryDataRequestListener.onHasNoData();
				}
			}else {
				if(mOnDiscoveryDataRequestListener!=null) {
					mOnDiscoveryDataRequestListener.onDataRequsetSuccess(dataList);
				}
			}
		}
	}
	
	/**
	 * Gives the same outcomes as handleDiscoveryRequestSuccess. The null checks sit in the success
	 * condition, so a null envelope and null datas both fall to the final "data empty" branch.
	 */
	private void handleMySubscriptionRequestSuccess(NetDataList<Discovery> data) {
		DebugUtils.d("discovery2 handleSubscribeRequestSuccess data null: " + (data==null));
		
		if(data!=null && !"ok".equals(data.getStatus()) ) {
			DebugUtils.d("discovery2 data error");
			String msg = "当前网络环境不稳定";
			if(data!=null && data.getCode()>3000) {
				msg = data.getMsg();
			}
			if(mOnMySubscriptionDataRequestListener!=null) {
				mOnMySubscriptionDataRequestListener.onDataRequsetFailed(msg);
			}
		} else if(data!=null && data.getDatas()!=null) {

			ArrayList<Discovery> dataList = data.getDatas();
			if(dataList.size()<1) {
				if(mOnMySubscriptionDataRequestListener!=null) {
					mOnMySubscriptionDataRequestListener.onHasNoData();
				}
			}else {
				// This braceless if guards only the delivery call that follows it.
				if(mOnMySubscriptionDataRequestListener!=null)
				mOnMySubscriptionDataRequestListener.onDataRequsetSuccess(dataList);
			}
		}else {
			if(mOnMySubscriptionDataRequestListener!=null) {
				mOnMySubscriptionDataRequestListener.onDataRequsetFailed("data empty");
			}
		}
	}	
	
	/**
	 * Mirrors handleGetPublisherArticleRequestSuccess, including the payload-before-status order,
	 * but reports to the subscribe-article listener.
	 */
	private void handleSubscribeRequestSuccess(NetData<HomeData> data) {
		
		DebugUtils.d("discovery2 handleSubscribeRequestSuccess data null: " + (data==null));
		
		// All three levels (envelope, HomeData, list) must be present. Any missing one ends the
		// handling with "data empty".
		if(data == null || data.getDatas()==null || data.getDatas().getList()==null) {
			if(mOnSubscribeArticleRequestListener!=null) {
				mOnSubscribeArticleRequestListener.onDataRequsetFailed("data empty");
			}
			return;
		}
		
		if(!"ok".equals(data.getStatus())){ 
			DebugUtils.d("discovery2 data error");
			String msg = "当前网络环境不稳定";
			if(data!=null && data.getCode()>3000) {
				msg = data.getMsg();
			}
			if(mOnSubscribeArticleRequestListener!=null) {
				mOnSubscribeArticleRequestListener.onDataRequsetFailed(msg);
			}
			return;
		}
		
		ArrayList<Pager> dataList = data.getDatas().getList();
		
		DebugUtils.d("discovery2 dataList size: " + dataList.size());
		// An empty page is reported through onHasNoData, and a list of one or more Pagers is
		// delivered whole.
		if(dataList.size()<1) {
			if(mOnSubscribeArticleRequestListener!=null) {
				mOnSubscribeArticleRequestListener.onHasNoData();
				DebugUtils.d("discovery2 mCategoryFlag onHasNoData");
			}
			return;
			
		}else {
			if(mOnSubscribeArticleRequestListener!=null)
			mOnSubscribeArticleRequestListener.onDataRequsetSuccess(dataList);

		}
	}
	
	
	
	/**
	 * Posts a search form built by AppUtils.getSearchParamMap2 through VolleyPostRequest. It only
	 * logs the parsed SearchData envelope or the error, and no listener is notified.
	 */
	private void testPost() {
		String url = "http://www.newsapp.example/index.php?m=Home&c=Api&a=search";
		HashMap<String, String> map = AppUtils.getSearchParamMap2("示例", 1);
		Type type = new TypeToken<NetData<SearchData>>(){}.getType();
		
		// VolleyPostRequest takes the parameter map as its last argument, unlike
		// VolleyGsonRequest.
		VolleyPostRequest<NetData<SearchData>> request = new VolleyPostRequest<NetData<SearchData>>(
														        url,
														        type,
														        new Response.Listener<NetData<SearchData>>() {
														            @Override
														            public void onResponse(NetData<SearchData> arg0) {
														            	
														            	DebugUtils.d("search2 onResponse arg0: " + arg0);
														                
														            }
														        }, new Response.ErrorListener() {

																	@Override
																	public void onErrorResponse(VolleyError arg0) {

																		DebugUtils.d("search2 VolleyError arg0: " + arg0.toString());
																}}, 
														        map);
		
		request(request);
	}
	
	/**
	 * 添加或取消订阅的监听器
	 * @param listener
	 */
	public void setOnAddCancelSubscribeRequestListener(OnSimpleRequestListener listener) {
		// Replacing a listener while a request is in flight redirects that request's outcome to
		// the new one, because the handlers read the field at response time. Passing null silently
		// drops outcomes.
		mOnAddCancelSubscribeRequestListener = listener;
	}
	
	/**
	 * 获取媒体文章的监听器
	 * @param listener
	 */
	public void setOnPublisherArticleRequestListener(
			OnDataRequestListener<ArrayList<Pager>> listener) {
		// Only requestPublisherArticleList reports to this listener.
		mOnPublisherArticleRequestListener = listener;
	}
	
	/**
	 * 订阅文章监听器
	 * @param listener
	 */
	public void setOnSubscribeArticleRequestListener(OnDataRequestListener<ArrayList<Pager>> listener) {
		// Only requestSubscribeArticle reports to this listener.
		mOnSubscribeArticleRequestListener = listener;
	}

	/**
	 * 发现页监听器
	 * @param listener
	 */
	public void setOnDiscoveryDataRequestListener(
			OnDataRequestListener<ArrayList<Discovery>> listener) {
		// Only requestDiscovery reports to this listener, including its "VOLLEY_ERROR" failures.
		mOnDiscoveryDataRequestListener = listener;
	}

	/**
	 * 媒体页监听器
	 * @param listener
	 */
	public void setOnPublisherDataRequestListener(
			OnDataRequestListener<Discovery> listener) {
		// This listener receives at most one Discovery per response.
		mOnPublisherDataRequestListener = listener;
	}

	/**
	 * 我的订阅页
	 * @param listener
	 */
	public void setOnMySubscriptionDataRequestListener(
			OnDataRequestListener<ArrayList<Discovery>> listener) {
		// Only requestMySubscription reports to this listener, and its network failures arrive as
		// "VOLLEY_ERROR".
		mOnMySubscriptionDataRequestListener = listener;
	}
	 
}
