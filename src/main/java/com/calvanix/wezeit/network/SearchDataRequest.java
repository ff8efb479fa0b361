/*
 * Runs a keyword search page by page. getPager records the page index and starts an AsyncTask that
 * posts the search parameters, and the reply is parsed with Gson on the main thread into a NetData
 * of SearchData. Tags are reported only for page 1, and result lists for every page, both through
 * an OnLoadSearchDataListener. A null reply produces no callback.
 */
package com.calvanix.wezeit.network;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvanix.wezeit.entity.NetData;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.SearchData;
import com.calvanix.wezeit.entity.Tag;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmHttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchDataRequest {

    private Activity mActivity;
    /**
     * Set by each getPager call and read only when a reply arrives, so if another page is
     * requested before a reply returns, that reply is handled with the newer index.
     */
    private int mPageIndex = 1;
    private boolean mHasData = true;
    private OnLoadSearchDataListener mDataRequestListener;


    public SearchDataRequest(Activity activity,OnLoadSearchDataListener onLoadDataSuccess2) {

        this.mActivity = activity;
        this.mDataRequestListener = onLoadDataSuccess2;
    }

    public void getPager(String keyword, int pagerIndex) {

        String url = WezeitAPI.getSearchUrl2();
        this.mPageIndex = pagerIndex;
        DebugUtils.d("search2 url: " + url + " keyword: " + keyword + " pagerIndex: " + pagerIndex);
        HashMap<String, String> params = AppUtils.getSearchParamMap2(keyword, pagerIndex);

        // A new task is made for each call, because an AsyncTask instance can be executed only
        // once.
        new PostSearchRequestTask(url, params).execute();
    }


    class PostSearchRequestTask extends AsyncTask<Void, Void, String> {

        private HashMap<String, String> mRequestParm;
        private String mUrl;

        public PostSearchRequestTask(String url, HashMap<String, String> requestParm) {

            this.mRequestParm = requestParm;
            this.mUrl = url;
        }

        @Override
        protected String doInBackground(Void... params) {
            DebugUtils.d("wezeit2 search2 start post");
            DebugUtils.d("wezeit2 search2 start post mUrl: " + mUrl);
            DebugUtils.showMapData(mRequestParm);
            String result = WmmHttpUtil.doHttpPost(mUrl, mRequestParm);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {

            // Runs on the main thread, so all listener callbacks fire there.
            handleDataResponse(s);
        }
    }

    private void handleDataResponse(String s) {

        // A null reply from doHttpPost ends here with no listener call at all.
        if (s != null) {

            DebugUtils.d("wezeit2 search2  result: " + s);

            Type type = new TypeToken<NetData<SearchData>>(){}.getType();
            NetData<SearchData> data = null;
            try {
                Gson gson = new Gson();
                data = gson.fromJson(s, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DebugUtils.d("search2 data null: " + (data == null));

            if (data != null && "ok".equals(data.getStatus()) && data.getDatas() != null) {

                // On page 1, tags are reported first: a non-empty list goes to onLoadTagSuccess,
                // an empty one to onHasNoTagData and a missing one to onLoadDataError. The list
                // handling below runs either way, so one reply can give two callbacks, even an
                // error followed by a success.
                if (mPageIndex == 1) {
                    if (data.getDatas().getTags() != null) {

                        ArrayList<Tag> tagList = data.getDatas().getTags();
                        if (mDataRequestListener != null) {

                            if (tagList.size() > 0) {
                                mDataRequestListener.onLoadTagSuccess(tagList);
                            } else {
                                mDataRequestListener.onHasNoTagData();
                            }
                        }

                    } else {

                        if (mDataRequestListener != null) {
                            mDataRequestListener.onLoadDataError("has no tag data");
                        }
                    }
                }


                // Lists are checked on every page: a non-empty list goes to onLoadDataSuccess and
                // an empty one to onHasNoData, while a missing list reports the same "json error"
                // text as a failed parse.
                if (data.getDatas().getLists() != null) {
                    if (mDataRequestListener != null) {

                        if (data.getDatas().getLists().size() > 0) {
                            mDataRequestListener.onLoadDataSuccess(data.getDatas().getLists());
                        } else {
                            mDataRequestListener.onHasNoData();
                        }
                    }
                } else {
                    if (mDataRequestListener != null) {
                        mDataRequestListener.onLoadDataError("json error");
                    }
                }

            } else {
                DebugUtils.d("search2 data status error or data null");
                if (mDataRequestListener != null) {
                    mDataRequestListener.onLoadDataError("json error");
                }
            }
        }
    }

    /**
     * Callbacks for one search page; the two tag methods are called only when the page index is 1.
     */
    public  interface  OnLoadSearchDataListener {
        void onLoadDataSuccess(List<Pager> pagerList);
        void onLoadTagSuccess(List<Tag> tagList);
        void onLoadDataError(String error);
        void onHasNoData();
        void onHasNoTagData();
    }
}
