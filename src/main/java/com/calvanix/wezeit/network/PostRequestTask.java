/*
 * Posts a parameter map to a URL with WmmHttpUtil.doHttpPost on an AsyncTask worker thread, then
 * interprets the JSON reply on the main thread according to the action type given at construction.
 * Comment posts are parsed with Gson into a NetData of CommentInfo and reported to an
 * OnCommentRequestListener2. Delete and profile-change posts are only checked for an ok status and
 * reported to an OnSimpleRequestListener. The constructors fill the same fields and differ only in
 * which listener, if any, they store; a result whose listener is null is dropped silently.
 */
package com.calvanix.wezeit.network;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvanix.wezeit.entity.CommentInfo;
import com.calvanix.wezeit.entity.NetData;
import com.calvanix.wezeit.interfac.OnCommentRequestListener2;
import com.calvanix.wezeit.interfac.OnSimpleRequestListener;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmHttpUtil;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRequestTask extends AsyncTask<Void, Void, String> {

    private String mUserName = "";
    private HashMap<String, String> mRequestParm;
    private Context mContext;
    private String mUrl;
    private OnCommentRequestListener2 mOnCommentRequestListener;
    private OnSimpleRequestListener mOnSimpleRequestListener;
    /**
     * Chooses the reply handling in onPostExecute by comparison with the TYPE_POST_ACTION_
     * constants below.
     */
    private int mActionType;
    //请求种类
    public static final int TYPE_POST_ACTION_COMMENT = 10;
    /**
     * Likes are posted but their reply is ignored; TYPE_POST_ACTION_MOOD has no branch in
     * onPostExecute, so it also gets no callback.
     */
    public static final int TYPE_POST_ACTION_ZAN = 11;
    public static final int TYPE_POST_ACTION_MOOD = 12;
    public static final int TYPE_POST_ACTION_DELETE_MEPO = 13;
    public static final int TYPE_POST_ACTION_CHANGE_USER_DATA = 14;



    /**
     * Stores no listener, so for comment, delete or profile types the handlers find null listeners
     * and report nothing.
     */
    public PostRequestTask(Context context, String url, HashMap<String, String> requestParm, int type) {

        this.mRequestParm = requestParm;
        this.mContext = context;
        this.mUrl = url;
        this.mActionType = type;
    }


    /**
     * Behaves exactly like the constructor that takes the listener before the type; only the
     * parameter order differs.
     */
    public PostRequestTask(Context context, String url, HashMap<String, String> requestParm, int type,
                           OnSimpleRequestListener listener) {

        this.mRequestParm = requestParm;
        this.mContext = context;
        this.mUrl = url;
        this.mActionType = type;
        this.mOnSimpleRequestListener = listener;
    }

    /**
     * Only constructor that stores a comment listener, so TYPE_POST_ACTION_COMMENT results reach a
     * caller only through this one.
     */
    public PostRequestTask(Context context, String url, HashMap<String, String> requestParm,
        OnCommentRequestListener2 listener, int type) {

        this.mRequestParm = requestParm;
        this.mContext = context;
        this.mUrl = url;
        this.mOnCommentRequestListener = listener;
        this.mActionType = type;
    }



    public PostRequestTask(Context context, String url, HashMap<String, String> requestParm, OnSimpleRequestListener listener,
                           int type) {

        this.mRequestParm = requestParm;
        this.mContext = context;
        this.mUrl = url;
        this.mOnSimpleRequestListener = listener;
        this.mActionType = type;
    }

    @Override
    protected String doInBackground(Void... params) {
        DebugUtils.d("post2 start post");
        DebugUtils.d("post2 start post mUrl: " + mUrl);
        DebugUtils.showMapData(mRequestParm);
        // The returned string, possibly null, is handed by AsyncTask to onPostExecute on the main
        // thread, where the listeners are called.
        String result = WmmHttpUtil.doHttpPost(mUrl, mRequestParm);
        return result;
    }


    @Override
    protected void onPostExecute(String s) {
        DebugUtils.d("comment2 post2  result: " + s);
        if (mActionType == TYPE_POST_ACTION_COMMENT) { //评论
            handleComment(s);
        } else if (mActionType == TYPE_POST_ACTION_ZAN) { //赞，不处理
        } else if(mActionType == TYPE_POST_ACTION_DELETE_MEPO ||
                mActionType == TYPE_POST_ACTION_CHANGE_USER_DATA) { //删除私有点，修改个人信息
            handleSimpleResponse(s);

        }
    }

    private void handleSimpleResponse(String s) {

        // A null reply leaves jsonObj null just like unparsable text, so both end in the
        // parse-error callback.
        JSONObject jsonObj = null;
        try {
            if (s != null) {
                jsonObj = new JSONObject(s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String status = null;
        int code = 0;
        if (jsonObj == null) {
            if (mOnSimpleRequestListener != null) {
                mOnSimpleRequestListener.onSimpleRequestFailed("解析数据错误");
            }
        } else {
            // Status and code are read in one try, so a missing status also skips reading code;
            // they keep null and 0, and the default message is reported.
            try {

                status = jsonObj.getString("status");
                code = jsonObj.getInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if ("ok".equals(status)) {
                if (mOnSimpleRequestListener != null) {
                    mOnSimpleRequestListener.onSimpleRequestSuccess();

                }
            } else {

                String msg = "当前网络环境不稳定";
                //不确定错误，使用默认的错误信息

                if (code > 3000) {
                    try {
                        msg = jsonObj.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }

                if (mOnSimpleRequestListener != null) {
                    mOnSimpleRequestListener.onSimpleRequestFailed(msg);

                }
            }
        }

    }


    private void handleComment(String s) {
        Type type = new TypeToken<NetData<CommentInfo>>(){}.getType();
        NetData<CommentInfo> data = null;
        try {
            Gson gson = new Gson();
            // A parse exception leaves data null, which falls into the failure branch with the
            // default message.
            data = gson.fromJson(s, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugUtils.d("comment2 post2 data == null: " + (data == null));

        // Success needs a parsed reply, status ok and a non-null datas payload; an ok status with
        // no datas is reported as a failure.
        if (data != null && "ok".equals(data.getStatus()) && data.getDatas() != null) {
            DebugUtils.d("comment2 post2 data ok");
            if (mOnCommentRequestListener != null) {
                mOnCommentRequestListener.onCommentSuccess(data.getDatas());
            }
        } else {
            String msg = "当前网络环境不稳定";
            // As in handleSimpleResponse, the server's msg replaces the default text only when
            // code is above 3000.
            if (data != null && data.getCode() > 3000) {
                msg = data.getMsg();
            }
            if (mOnCommentRequestListener != null) {
                mOnCommentRequestListener.onCommentFailed(msg);
            }
        }
    }
}
