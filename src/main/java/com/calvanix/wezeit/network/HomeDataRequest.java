/*
 * Fetches home-screen article lists, vote lists, news-refresh ids, and lottery and vote actions
 * from the server, parses the JSON replies, and reports each outcome to the listener the caller
 * registered for it. The three category loaders share one busy flag, so only one of them is in
 * flight at a time. Their replies are parsed, checked and filtered, and for the first page they
 * are cached on a background thread. Status "ok" means success; any other status yields a fixed
 * network-unstable message, or the server's own message when the code is above 3000. Each callback
 * reads its listener field when the reply arrives, so listeners must be set by then.
 */
package com.calvanix.wezeit.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvanix.wezeit.entity.NetData;
import com.calvanix.wezeit.entity.NetDataList;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.interfac.OnDataRequestListener;
import com.calvanix.wezeit.interfac.OnHomePageDataRequestListener;
import com.calvanix.wezeit.interfac.OnPageDataRequestListener;
import com.calvanix.wezeit.manager.CacheManager;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmHttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds listener fields, the busy flag and the current page index. Volley and AsyncTask callbacks
 * read and write these fields when replies arrive.
 */
public class HomeDataRequest extends BaseDataRequest {

    /**
     * Always replaced by the constructor argument. The category loaders copy it into
     * mCategoryFlag, so it becomes the cache key and the value the hot-rank check compares with
     * "6".
     */
    private String cacheType       = "200";

    /**
     * Busy flag for getMepoDate, getCategoryDate and getLiColumnDate. It is set false when one of
     * them sends and set true again by its success or error listener. While it is false, further
     * calls to those three return without sending.
     */
    private boolean         mIsLoadDataDone  = true;
    /**
     * Receives the results of getMepoDate (via mRespListener and mRespErrorListener) and of
     * getMepoDataByLabel (via GetRequestTask).
     */
    private OnPageDataRequestListener mDataRequestListener;
    /**
     * Receives the results of getCategoryDate and getLiColumnDate.
     */
    private OnHomePageDataRequestListener mHomeDataRequestListener;

    private OnHomeFunctionRequestListener mOnHomeFunctionListner;

    private OnDataRequestListener<ArrayList<Pager>> mOnVoteListRequestListener;

    private OnRefreshNewsInfoRequestListener mNewsInfoRequestListener;
    /**
     * Page index from the latest call to one of the three loaders. The response listeners and the
     * cache thread read it when they run, not when the request was sent.
     */
    private int   mCurIndex;
    private String mCategoryFlag;

    private Context mContext;

    public HomeDataRequest(Context context, String cacheType) {
        this.cacheType = cacheType;
        mContext = context;
    }

    public void setDataRequestListener(OnPageDataRequestListener dataRequestListener) {
        mDataRequestListener = dataRequestListener;
    }

    public void setHomePageDataRequestListener(OnHomePageDataRequestListener dataRequestListener) {
        mHomeDataRequestListener = dataRequestListener;
    }

    public void setOnHomeFunctionRequestListener (OnHomeFunctionRequestListener functionListener) {
        this.mOnHomeFunctionListner = functionListener;
    }

    /**
     * Sends a GET for a category's list. idTimeArr must hold at least two entries, which the URL
     * builder gets as its third and fourth arguments. The reply is parsed as NetDataList and
     * reported to mDataRequestListener.
     */
    public void getMepoDate(final String category_flag, final int index, String[] idTimeArr) {
        mCategoryFlag = category_flag;
        mCategoryFlag = cacheType;
        mCurIndex = index;
        if (!mIsLoadDataDone) {
            DebugUtils.d("net3 load data, but last is not over, so return; category_flag: " + category_flag + " index: "
                    + index);
            return;
        }
        // Cleared before the request is built, so a second call made before the reply arrives is
        // dropped. The listeners set it back to true.
        mIsLoadDataDone = false;

        String url = WezeitAPI.getCategoryMepoDataUrl(category_flag, index, idTimeArr[0], idTimeArr[1]);
        DebugUtils.d("request2 url2 url: " + url);
        // mRespListener and mRespErrorListener are shared fields, so every getMepoDate reply
        // reports to whatever mDataRequestListener is set when it arrives.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, mRespListener, mRespErrorListener);
        request(jsonObjectRequest);
    }

    /**
     * Uses the same busy-flag gate as getMepoDate. Here the reply is parsed by mHomeRespListener
     * as NetData<ArrayList<Pager>> and reported to mHomeDataRequestListener.
     */
    public void getCategoryDate(final String category_flag, final int index, String[] idTimeArr) {
        mCategoryFlag = category_flag;
        mCategoryFlag = cacheType;
        mCurIndex = index;
        if (!mIsLoadDataDone) {
            DebugUtils.d("net3 load data, but last is not over, so return; category_flag: " + category_flag + " index: "
                    + index);
            return;
        }
        mIsLoadDataDone = false;

        String url = WezeitAPI.getCategoryDataUrl(category_flag, index, idTimeArr[0], idTimeArr[1]);
        DebugUtils.d("request2 url2 url: " + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, mHomeRespListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Reset before reporting, so the listener may start the next load from inside
                // onLoadDataFailded.
                mIsLoadDataDone = true;
                if (mHomeDataRequestListener != null && arg0 != null) {
                    DebugUtils.d("wezeit2 mepo arg0: " + arg0.toString());
                    mHomeDataRequestListener.onLoadDataFailded(arg0.toString());
                }
            }
        });
        request(jsonObjectRequest);
    }

    /**
     * Builds the same URL and uses the same listeners as getCategoryDate.
     */
    public void getLiColumnDate(final String category_flag, final int index, String[] idTimeArr) {
        mCategoryFlag = category_flag;
        mCategoryFlag = cacheType;
        mCurIndex = index;
        if (!mIsLoadDataDone) {
            DebugUtils.d("net3 load data, but last is not over, so return; category_flag: " + category_flag + " index: "
                    + index);
            return;
        }
        mIsLoadDataDone = false;

        String url = WezeitAPI.getCategoryDataUrl(category_flag, index, idTimeArr[0], idTimeArr[1]);
        DebugUtils.d("request2 url2 url: " + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null , mHomeRespListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                mIsLoadDataDone = true;
                if (mHomeDataRequestListener != null && arg0 != null) {
                    DebugUtils.d("wezeit2 mepo arg0: " + arg0.toString());
                    mHomeDataRequestListener.onLoadDataFailded(arg0.toString());
                }
            }
        });
        request(jsonObjectRequest);
    }

    /**
     * Fetches a JSON array for the device and hands it to handleRefreshNewsInfoData. Failures go
     * to mNewsInfoRequestListener.onRequestFailed.
     */
    public void getRefreshNewsDataInfo(String deviceId) {
        String url = WezeitAPI.getRefreshNewsInfoUrl(deviceId);
        DebugUtils.d("refresh2 getRefreshNewsDataInfo url: " + url);
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                handleRefreshNewsInfoData(jsonArray);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DebugUtils.d("refresh2 getRefreshNewsDataInfo arg0: " + volleyError.toString());
                if (mNewsInfoRequestListener != null && volleyError != null) {
                    DebugUtils.d("wezeit2 mepo arg0: " + volleyError.toString());
                    mNewsInfoRequestListener.onRequestFailed(volleyError.toString());
                }
            }
        });
        request(jsonObjectRequest);
    }

    /**
     * A null array produces no callback at all. Otherwise CommonUtils.convertStrArr2List turns the
     * array text into a string list, and a null result from that is reported as "no data".
     */
    private void handleRefreshNewsInfoData(JSONArray jsonArray) {
        DebugUtils.d("refresh2 handleRefreshNewsInfoData json null: " + (jsonArray == null));
        if (jsonArray != null) {
            String json = jsonArray.toString();
            DebugUtils.d("refresh2 handleRefreshNewsInfoData json: " + json);
            ArrayList<String> dataList = CommonUtils.convertStrArr2List(json);
            if (dataList != null) {
                DebugUtils.d("refresh2 dataList size: " + dataList.size());
                if (mNewsInfoRequestListener != null) {
                    mNewsInfoRequestListener.onRequestSuccess(dataList);
                }
            } else {
                if (mNewsInfoRequestListener != null) {
                    mNewsInfoRequestListener.onRequestFailed("no data");
                }
            }
        }
    }


    /**
     * Runs on an AsyncTask with a plain HTTP GET rather than a Volley request. The result goes
     * through handleDataListJsonStr, which leaves the busy flag and the category cache untouched
     * for this call.
     */
    public void getMepoDataByLabel(String tag, int page) {
        String url = WezeitAPI.getMepoDataByTagUrl(tag, page);
        DebugUtils.d("request2 url2 url: " + url);
        new GetRequestTask(url).execute();
    }

    /**
     * Calls the lottery endpoint with a signature. The current time in whole seconds (5000 ms
     * gives "5") and the device id go into a parameter map, and CommonUtils.getSignature turns
     * that map into the signature. The signature is then placed in the URL alongside the same time
     * and device id.
     */
    public void getLottery(String uid, String scribeId) {
        String time = "" + System.currentTimeMillis() / 1000;
        String deviceId = CommonUtils.getDeviceId(mContext);
        HashMap<String, String> map = WezeitAPI.getLotteryUrlMd5(uid, scribeId, time, deviceId);
        String md5 = CommonUtils.getSignature(map);
        String url = WezeitAPI.getLotteryUrl(uid, scribeId, time, deviceId, md5);
        DebugUtils.d("lot2 url: " + url);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null,  new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Success or failure is decided by handleLotteryJson from the body's status field,
                // not by HTTP success alone.
                handleLotteryJson(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (mOnHomeFunctionListner != null) {
                    mOnHomeFunctionListner.onRequestFailed(volleyError.toString());
                }
            }
        });
        request(objectRequest);
    }

    /**
     * Signed like getLottery. The signature map is built from uid, scribeId, time and device id,
     * while questionIndex and answerIndex go only to the URL builder.
     */
    public void vote(String uid, String scribeId, String questionIndex, String answerIndex) {
        String time = "" + System.currentTimeMillis() / 1000;
        String deviceId = CommonUtils.getDeviceId(mContext);
        HashMap<String, String> map = WezeitAPI.getVoteUrlMd5(uid, scribeId, time, deviceId);
        String md5 = CommonUtils.getSignature(map);
        String url = WezeitAPI.getVoteUrl(uid, scribeId, questionIndex, answerIndex, time, deviceId, md5);
        DebugUtils.d("signature_tv vote2 url: " + url);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null,  new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                handleVoteJson(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("", "vote2 error: " + volleyError.toString());
                if (mOnHomeFunctionListner != null) {
                    mOnHomeFunctionListner.onRequestFailed(volleyError.toString());
                }
            }
        });
        request(objectRequest);
    }

    /**
     * Uses the same URL as getCategoryDate but parses through VolleyGsonRequest straight into
     * NetData<ArrayList<Pager>>. It does not touch the busy flag, the JPEG filter or the cache.
     */
    public void requestVoteList(String category_flag, int index, String[] idTimeArr) {
        String url = WezeitAPI.getCategoryDataUrl(category_flag, index, idTimeArr[0], idTimeArr[1]);
        DebugUtils.d("discovery2 requestSubscribeArticle url: " + url);
        Type type = new TypeToken<NetData<ArrayList<Pager>>>() {
        }.getType();
        VolleyGsonRequest<NetData<ArrayList<Pager>>> request = new VolleyGsonRequest<NetData<ArrayList<Pager>>>(url, type, new Response.Listener<NetData<ArrayList<Pager>>>() {
            @Override
            public void onResponse(NetData<ArrayList<Pager>> data) {
                handleVotelistRequestSuccess(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                DebugUtils.d("discovery2 onErrorResponse: " + arg0.toString());
                if (mOnVoteListRequestListener != null) {
                    mOnVoteListRequestListener.onDataRequsetFailed(arg0.toString());
                }
            }
        });
        request(request);
    }

    /**
     * Checks run in order. A missing body or list gives "data empty". A status other than "ok"
     * gives the network-unstable message, or the server message when code > 3000 (code 3001 uses
     * msg, 3000 does not). An empty list calls onHasNoData; otherwise the list is delivered.
     */
    private void handleVotelistRequestSuccess(NetData<ArrayList<Pager>> data) {
        DebugUtils.d("discovery2 handleSubscribeRequestSuccess data null: " + (data == null));
        if (data == null || data.getDatas() == null) {
            if (mOnVoteListRequestListener != null) {
                mOnVoteListRequestListener.onDataRequsetFailed("data empty");
            }
            return ;
        }

        if (!"ok".equals(data.getStatus())) {
            DebugUtils.d("discovery2 data error");
            String msg = "当前网络环境不稳定";
            if (data != null && data.getCode() > 3000) {
                msg = data.getMsg();
            }
            if (mOnVoteListRequestListener != null) {
                mOnVoteListRequestListener.onDataRequsetFailed(msg);
            }
            return ;
        }

        ArrayList<Pager> dataList = data.getDatas();
        DebugUtils.d("discovery2 dataList size: "  + dataList.size());
        if (dataList.size() < 1) {
            if (mOnVoteListRequestListener != null) {
                mOnVoteListRequestListener.onHasNoData();
                DebugUtils.d("discovery2 mCategoryFlag onHasNoData");
            }
            return ;
        }
        if (mOnVoteListRequestListener != null) {
            mOnVoteListRequestListener.onDataRequsetSuccess(dataList);
        }
    }

    /**
     * Reads status, code and msg in that order inside one try, so a missing field leaves it and
     * every later field at its default. For example, a body without "code" keeps code 0 and msg
     * "", which leads to the fixed message if status is not "ok".
     */
    private void handleVoteJson(JSONObject jsonObject) {
        DebugUtils.d("vote2 json: " + jsonObject.toString());
        String status = null;
        String msg = "";
        int code = 0;
        try {
            status = jsonObject.getString("status");
            code = jsonObject.getInt("code");
            msg = jsonObject.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if ("ok".equals(status)) {
            if (mOnHomeFunctionListner != null) {
                mOnHomeFunctionListner.onVoteSuccess(msg);
            }
            return ;
        } else {
            // On failure the message read above is replaced. The server msg is used only when code
            // is above 3000; otherwise the network-unstable text is sent.
            msg = "当前网络环境不稳定";
            if (code > 3000) {
                try {
                    msg = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (mOnHomeFunctionListner != null) {
                mOnHomeFunctionListner.onRequestFailed(msg);
            }
        }
    }

    /**
     * Follows the same parse and decision rules as handleVoteJson, but success goes to
     * onLotterySuccess.
     */
    private void handleLotteryJson(JSONObject jsonObject) {
        DebugUtils.d("lot2 json: " + jsonObject.toString());
        String status = null;
        String msg = "";
        int code = 0;
        try {
            status = jsonObject.getString("status");
            code = jsonObject.getInt("code");
            msg = jsonObject.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if ("ok".equals(status)) {
            if (mOnHomeFunctionListner != null) {
                mOnHomeFunctionListner.onLotterySuccess(msg);
            }
            return ;
        } else {
            msg = "当前网络环境不稳定";
            if (code > 3000) {
                try {
                    msg = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (mOnHomeFunctionListner != null) {
                mOnHomeFunctionListner.onRequestFailed(msg);
            }
        }
    }

    private Handler mHandler = new Handler();

    /**
     * Parses the replies of getCategoryDate and getLiColumnDate. The busy flag is reset first, so
     * a later parse failure does not leave the loaders blocked. A Gson exception is swallowed and
     * treated like a bad status.
     */
    private Response.Listener<JSONObject> mHomeRespListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            DebugUtils.d("request2 json toString: " + jsonObject.toString());
            mIsLoadDataDone = true;

            Type type = new TypeToken<NetData<ArrayList<Pager>>>() {
            }.getType();
            NetData<ArrayList<Pager>> data = null;
            try {
                Gson gson = new Gson();
                data = gson.fromJson(jsonObject.toString(), type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DebugUtils.d("request2 data null: " + (data == null));
            // The reply counts as a failure if the body did not parse, the status is not "ok", or
            // there is no list. The message is the server's only when code exceeds 3000.
            if (data == null || !"ok".equals(data.getStatus()) || data.getDatas() == null) {
                DebugUtils.d("request2 data error");
                String msg = "当前网络环境不稳定";
                if (data != null &&  data.getCode() > 3000) {
                    msg = data.getMsg();
                }
                if (mHomeDataRequestListener != null) {
                    mHomeDataRequestListener.onLoadDataFailded(msg);
                }
            } else {
                ArrayList<Pager> dataList = data.getDatas();
                if (dataList == null) {
                    if (mHomeDataRequestListener != null) {
                        mHomeDataRequestListener.onLoadDataFailded("json2 prase error");
                        DebugUtils.d("request2 mCategoryFlag dataList is null");
                    }
                } else if (dataList.size() < 1) {
                    if (mHomeDataRequestListener != null) {
                        mHomeDataRequestListener.onHasNoData();
                        DebugUtils.d("request2 mCategoryFlag onHasNoData");
                    }
                } else {
                    // Filtering and the hot-rank label change dataList in place, so both the
                    // listener and the cache below receive the processed list.
                    if (mHomeDataRequestListener != null) {
                        handleJPEGData(dataList);
                        handlePagerData(dataList, mCurIndex);

                        // mCategoryFlag holds cacheType here, as set by the loaders.
                        if ("6".equals(mCategoryFlag)) {
                            handleHotRank(dataList, mCurIndex);
                        }
                        mHomeDataRequestListener.onLoadDataSuccess(dataList);
                    }
                }
                DebugUtils.d("request2 savePagerCacheDataAsync");
                // Caching runs even without a listener, and in that case it gets the unfiltered
                // list.
                savePagerCacheDataAsync(dataList, mCategoryFlag, mCurIndex);
            }
        }
    };

    /**
     * Labels only the first pager with the ranking period: page 1 gives "本周" ("this week"), and
     * page 3 gives "第3周" ("week 3"). Null or empty lists are left alone.
     */
    private void handleHotRank (ArrayList<Pager> datas, int curIndex) {
        if (datas == null || datas.size() < 1) {
            return ;
        }
        DebugUtils.d("quiz2 pageIndex: " + curIndex);
        String time;
        if (curIndex == 1) {
            time = "本周";
        } else {
            time = "第" + curIndex + "周";
        }
        datas.get(0).setRankTime(time);
    }

    private ArrayList<Pager> getFakeHotPagerList(ArrayList<Pager> dataList) {
        ArrayList<Pager> tempList = new ArrayList<Pager>();
        for (int i = 0; i < 3; ++ i) {
            tempList.add(dataList.get(i));
        }
        return tempList;
    }


    /**
     * Reply handler for getMepoDate. A null object is ignored; otherwise its text goes through the
     * category-load parse path.
     */
    private Response.Listener<JSONObject> mRespListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            if (jsonObject != null) {
                handleDataListJsonStr(jsonObject.toString());
            }
        }
    };

    /**
     * Shared by the Volley path and GetRequestTask. For category loads, as with the home listener,
     * the busy flag is reset before parsing.
     */
    private void handleDataListJsonStr(String json) {
        handleDataListJsonStr(json, true);
    }

    /**
     * isCategoryLoad is true for getMepoDate replies and false for GetRequestTask. It decides
     * whether the busy flag is reset and whether the list is cached. Parsing uses
     * NetDataList<Pager>, unlike the NetData wrapper of the home listener, and results go to
     * mDataRequestListener.
     */
    private void handleDataListJsonStr(String json, boolean isCategoryLoad) {
        DebugUtils.d("request2 json toString: " + json.toString());
        if (isCategoryLoad) {
            mIsLoadDataDone = true;
        }

        Type type = new TypeToken<NetDataList<Pager>>() {
        }.getType();
        NetDataList<Pager> data = null;
        try {
            Gson gson = new Gson();
            data = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugUtils.d("request2 data null: " + (data == null));
        if (data == null || !"ok".equals(data.getStatus()) || data.getDatas() == null) {
            DebugUtils.d("request2 data error");
            String msg = "当前网络环境不稳定";
            if (data != null &&  data.getCode() > 3000) {
                msg = data.getMsg();
            }
            if (mDataRequestListener != null) {
                mDataRequestListener.onLoadDataFailded(msg);
            }
        } else {
            final ArrayList<Pager> dataList = data.getDatas();
            if (mDataRequestListener != null) {
                if (dataList == null) {
                    mDataRequestListener.onLoadDataFailded("json2 prase error");
                    DebugUtils.d("request2 mCategoryFlag dataList is null");
                } else if (dataList.size() < 1) {
                    mDataRequestListener.onHasNoData();
                    DebugUtils.d("request2 mCategoryFlag onHasNoData");
                } else {
                    // Only the JPEG filter applies on this path; there is no hot-rank label.
                    handleJPEGData(dataList);
                    mDataRequestListener.onLoadDataSuccess(dataList);
                }
            }
            DebugUtils.d("request2 savePagerCacheDataAsync");
            if (isCategoryLoad) {
                savePagerCacheDataAsync(dataList, mCategoryFlag, mCurIndex);
            }
        }
    }

    // Keeps only pagers that have a thumbnail which is not a .jpeg file
    private void handleJPEGData(ArrayList<Pager> dataList) {
        // Collects the kept items in a new list and copies them back, so the caller's list object
        // is updated without removing items while iterating. For example, thumbnails "a.png",
        // "b.JPEG" and null keep only "a.png", since the test lowercases first.
        ArrayList<Pager> tempList = new ArrayList<Pager>();
        for (Pager data : dataList) {
            if (data.getThumbnail() != null && !data.getThumbnail().toLowerCase().endsWith(".jpeg")) {
                tempList.add(data);
            }
        }
        dataList.clear();
        dataList.addAll(tempList);
    }

    private void handlePagerData(ArrayList<Pager> dataList, int page) {
    }

    private void saveTopPagerCacheDataAsync (final ArrayList<Pager> dataList) {
        Thread myThread = new Thread() {
            @Override
            public void run() {
                if (dataList != null && dataList.size() > 0) {
                    CacheManager.saveLastPagerCacheData(mContext, cacheType, dataList);
                }
            }
        };
        myThread.start();
    }

    /**
     * Runs on a new thread. It writes to CacheManager only when the list has more than one item
     * and mCurIndex is 1 at the moment the thread runs, using mCategoryFlag as the key.
     */
    private void savePagerCacheDataAsync (final ArrayList<Pager> dataList, final String category, final int index) {
        Thread myThread = new Thread() {
            @Override
            public void run() {
                if (dataList != null && dataList.size() > 1) {
                    if (mCurIndex == 1) {
                        CacheManager.saveLastPagerCacheData(mContext, mCategoryFlag, dataList);
                    }
                }
            }
        };
        myThread.start();
    }

    /**
     * Error handler for getMepoDate. It resets the busy flag and reports the error text to
     * mDataRequestListener; a null error only resets the flag.
     */
    Response.ErrorListener mRespErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError arg0) {
            mIsLoadDataDone = true;
            if (mDataRequestListener != null && arg0 != null) {
                DebugUtils.d("wezeit2 mepo arg0: " + arg0.toString());
                mDataRequestListener.onLoadDataFailded(arg0.toString());
            }
        }
    };

    /**
     * Performs a blocking GET through WmmHttpUtil in doInBackground, off the main thread. It then
     * parses in onPostExecute on the main thread, where the listener calls happen.
     */
    class GetRequestTask extends AsyncTask<Void, Void, String> {
        private String mUrl;
        public GetRequestTask (String url) {
            mUrl = url;
        }
        @Override
        protected String doInBackground(Void... voids) {
            DebugUtils.d("download2 GetRequestTask doInBackground mUrl:" + mUrl);
            return WmmHttpUtil.doHttpGet(mUrl, null);
        }

        @Override
        protected void onPostExecute(String string) {
            DebugUtils.d("download2 GetRequestTask onPostExecute result:" + string);
            handleDataListJsonStr(string, false);
            super.onPostExecute(string);
        }
    }

    /**
     * Listener for requestVoteList replies.
     */
    public void setOnVoteListRequestListener(OnDataRequestListener<ArrayList<Pager>> listener) {
        this.mOnVoteListRequestListener = listener;
    }

    /**
     * Callbacks for getLottery and vote. onRequestFailed covers both network errors and replies
     * whose status is not "ok".
     */
    public interface OnHomeFunctionRequestListener {
        void onLotterySuccess(String msg);
        void onVoteSuccess(String msg);
        void onRequestFailed(String msg);
    }

    public void setOnNewsInfoRequestListener(OnRefreshNewsInfoRequestListener listener) {
        this.mNewsInfoRequestListener = listener;
    }

    /**
     * Callbacks for getRefreshNewsDataInfo. onRequestSuccess gets the string list built from the
     * reply array.
     */
    public interface OnRefreshNewsInfoRequestListener {
        void onRequestSuccess(ArrayList<String> idArr);
        void onRequestFailed(String errorMsg);
    }

}
