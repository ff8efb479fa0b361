/*
 * Fetches an article's comments through the shared Volley queue, parses the JSON into hot and new
 * lists, and reports them to a listener together with end-of-list flags and errors. The flag given
 * to fetchCommentData is carried into the response handler, where it decides which end checks run
 * and which success callbacks fire. New comments are flattened so that each parent is followed by
 * its children. The listener is set through setOnCommentRequestListener, and every callback is
 * null-checked, so results are dropped when none is set. reportCommentRequest sends a signed
 * report and only logs the reply.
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

public class CommentDataRequest extends BaseDataRequest {

    private OnCommentRequestListener mActionListener;


    //新评论及其子评论展开后的ArrayList
    private ArrayList<CommentInfo> realnewDataList;

    /**
     * The context is not kept; requests go through the queue inherited from BaseDataRequest.
     */
    public CommentDataRequest(Context context) {
    }
    /**
     * 按 flag（"new"、"hot" 或其他即全部）获取评论
     * @param article_id
     */
    public void fetchCommentData(int article_id,final String flag,final  int pageSize) {
        // "new" and "hot" pass pageSize to the URL builder, while any other flag passes 1 in its
        // place.
        String url = "";
        if ("new".equals(flag)) {
            url = WezeitAPI.getCommentById2(article_id, pageSize,flag);
        } else if ("hot".equals(flag)) {
            url = WezeitAPI.getCommentById2(article_id, pageSize,flag);
        } else {
            url = WezeitAPI.getCommentById2(article_id,1,flag);
        }

        DebugUtils.d("comment2 more2 url: " + url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {

                handleCommentInfo2(jsonObject,flag);

            }
        }, new Response.ErrorListener() {

            // A network failure fires onNewCommentEnd(true), then onHotCommentEnd(true), then
            // onLoadDataError, for every flag, so both lists are marked ended whichever was
            // requested.
            @Override
            public void onErrorResponse(VolleyError arg0) {
                DP.E("volley error when get json:" + arg0);
                if (mActionListener != null) {
                    mActionListener.onNewCommentEnd(true);
                }

                if (mActionListener != null) {
                    mActionListener.onHotCommentEnd(true);
                }
                if (mActionListener != null) {
                    mActionListener.onLoadDataError();
                }


            }


        });

        request(jsonObjectRequest);
    }


    private void handleCommentInfo2(JSONObject jsonObject, final  String flag) {

        DebugUtils.d("comment2 json: " + jsonObject.toString());
        Log.e("qqqqqqqqqqqqqq", "  " + jsonObject.toString());
        NetData<NetComment> netData = null;

        Type type = new TypeToken<NetData<NetComment>>() {
        }.getType();

        try {
            Gson gson = new Gson();
            // The JSONObject is turned back into a string for Gson; a parse exception leaves
            // netData null and takes the error branch.
            netData = gson.fromJson(jsonObject.toString(), type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (netData != null && "ok".equals(netData.getStatus()) && netData.getDatas() != null) {

            DebugUtils.d("comment2 prase data ok");
            ArrayList<CommentInfo> hotDataList = netData.getDatas().getHots();
            ArrayList<CommentInfo> newDataList = netData.getDatas().getNews();

            // The field is replaced on each successful response. Parents A (children a1, a2) and B
            // give [A, a1, a2, B]; a null or empty child list adds only the parent.
            realnewDataList = new ArrayList<>();
            for (int i = 0; newDataList != null && i < newDataList.size(); i++) {
                System.out.println(newDataList.get(i));
                CommentInfo ci = newDataList.get(i);
                realnewDataList.add(ci);
                if (ci.getChild() != null && !ci.getChild().isEmpty()) {
                    ArrayList<CommentInfo> zicomments = ci.getChild();

                    for (int y = 0; y < zicomments.size(); y++) {
                        CommentInfo zici = zicomments.get(y);
                        realnewDataList.add(zici);
                    }


                }
            }

            // Both sizes default to 10 when a count fails to parse. Hots is parsed first, so a bad
            // hots value leaves newSize at 10 even if news is valid.
            int hotSize = 10;
            int newSize = 10;
            try {
                hotSize = Integer.valueOf(netData.getDatas().getCount().getHots().trim());
                newSize = Integer.valueOf(netData.getDatas().getCount().getNews().trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // A list counts as ended when it is null or holds fewer items than the server count.
            boolean isHotEnd = hotDataList == null || hotDataList.size() < hotSize;
            // End callbacks fire only for "hot" or "all" here, and for "new" or "all" below. Any
            // other flag still receives both lists below but gets no end callback.
            if (isHotEnd && (TextUtils.equals(flag, "hot") || TextUtils.equals(flag, "all"))) {
                if (mActionListener != null) {
                    mActionListener.onHotCommentEnd(true);
                }
            }


            // This check uses the unflattened parent list, so child comments do not count. For
            // example, a news count of "20" with 15 parents gives isNewEnd true.
            boolean isNewEnd = newDataList == null || newDataList.size() < newSize;
            if (isNewEnd && (TextUtils.equals(flag, "new") || TextUtils.equals(flag, "all"))) {
                if (mActionListener != null) {
                    mActionListener.onNewCommentEnd(true);
                }
            }

            if (mActionListener != null) {

                // "new" receives the flattened list and "hot" the hot list; any other flag gets
                // the hot list first, then the new list.
                if (TextUtils.equals(flag, "new")) {
                    mActionListener.onLoadNewDataSuccesss(realnewDataList);
                } else if (TextUtils.equals(flag, "hot")) {
                    mActionListener.onLoadHotDataSuccesss(hotDataList);
                } else {
                    mActionListener.onLoadHotDataSuccesss(hotDataList);
                    mActionListener.onLoadNewDataSuccesss(realnewDataList);
                }

            }

        } else {

            DebugUtils.d("comment2 json data error");
            if (mActionListener != null) {
                mActionListener.onLoadDataError();
            }
        }
    }

    /**
     *
     * @param user_id
     * @param comment_id 评论的id
     * @param status
     * @param post_id 文章id
     */
    public void reportCommentRequest(String user_id, String comment_id, int status, String post_id) {

        // Seconds since the epoch; the same string goes into both the map passed to getSignature
        // and the URL.
        String time = (System.currentTimeMillis() / 1000) + "";
        // status is not passed into this map; it is used only in the URL.
        HashMap<String, String> map = WezeitAPI.getReportCommentUrlMd5Map(user_id, comment_id, time, post_id);
        String sign = CommonUtils.getSignature(map);
        String url = WezeitAPI.getReportCommentUrl(user_id, comment_id, status, time, post_id, sign);

        DebugUtils.d("report2 reportCommentRequest url: " + url);

        // The reply is only logged, and no listener callback fires on success or on error.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                DebugUtils.d("report2 json null: " + (jsonObject == null));
                if (jsonObject != null) {
                    DebugUtils.d("report2 json: " + jsonObject.toString());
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


    public void setOnCommentRequestListener(OnCommentRequestListener listener) {
        this.mActionListener = listener;
    }

    public interface OnCommentRequestListener {
        public void onLoadNewDataSuccesss(ArrayList<CommentInfo> newlist);

        public void onLoadHotDataSuccesss(ArrayList<CommentInfo> hot);

        public void onLoadDataError();

        public void onNewCommentEnd(boolean isend);

        public void onHotCommentEnd(boolean isend);

    }

}
