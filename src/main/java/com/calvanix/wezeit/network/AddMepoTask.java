/*
 * Sends a form POST in the background with WmmHttpUtil and, back on the main thread, reads the
 * JSON reply for either adding a mepo (action type 12) or changing the user's avatar (action type
 * 13). Each constructor sets only one of the two listeners, so the action type must match the
 * constructor used or the result reaches no listener; other action types are ignored. Replies
 * succeed only when their "status" field is "ok", and the "msg" field becomes the failure text.
 */
package com.calvanix.wezeit.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmHttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交添加mepo或更改用户头像的post请求
 */
public class AddMepoTask extends AsyncTask<Void, Void, String> {

    private Context mContext;
    private String mUrl;

    private IAddMepo mAddMepoListener;

    private HashMap<String, String> mParams;
    /**
     * The initial 12 is always replaced by a constructor argument.
     */
    private int mActionType = 12;

    private OnUpdateHeaderListener mUpdateHeaderListener;

    public AddMepoTask(Context context, String url, IAddMepo addMepoListener, HashMap<String, String> params, int actionType) {
        mContext = context;
        mAddMepoListener = addMepoListener;
        mUrl = url;
        mParams = params;
        mActionType = actionType;
    }


    public AddMepoTask(Context context, String url, OnUpdateHeaderListener updateHeaderListener, HashMap<String, String> params, int actionType) {
        mContext = context;
        mUpdateHeaderListener = updateHeaderListener;
        mUrl = url;
        mParams = params;
        mActionType = actionType;
    }

    @Override
    protected String doInBackground(Void... params) {
        DebugUtils.d("publish2 post2 url: " + mUrl);
        DebugUtils.showMapData(mParams);
        // Runs off the main thread; the reply string is handed to onPostExecute on the main
        // thread.
        String state = WmmHttpUtil.doHttpPost(mUrl, mParams);
        return state;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        DebugUtils.d("publish2 mepo add task result: " + result);

        if (mActionType == 12) {// 添加mepo
            handleAddMepo(result);

        } else if (mActionType == 13) {// 用户更改头像
            handleUpdateHeader(result);
        }

    }

    /**
     * Outcomes: a null or unparsable reply calls onUpdateFailed with a parse-error message; status
     * "ok" with a non-empty datas.avatar calls onUpdateSuccess with that URL; "ok" without one
     * gives "no avater"; any other status passes the "msg" text, or an empty string if that key is
     * missing.
     */
    private void handleUpdateHeader(String result) {

        JSONObject jobject = null;
        try {
            if (result != null) {
                jobject = new JSONObject(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jobject == null) {
            if (mUpdateHeaderListener != null) {
                mUpdateHeaderListener.onUpdateFailed("解析数据错误");
            }

        } else {

            // A missing status key leaves status null, which falls to the failure branch.
            String status = null;
            try {
                status = jobject.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if ("ok".equals(status)) {
                String avater = "";

                try {
                    avater = jobject.getJSONObject("datas").getString("avatar");
                } catch (JSONException e) {

                    e.printStackTrace();
                }

                if(TextUtils.isEmpty(avater)){
                    if (mUpdateHeaderListener != null) {
                        mUpdateHeaderListener.onUpdateFailed("no avater");
                    }
                }else{
                    if (mUpdateHeaderListener != null) {
                        mUpdateHeaderListener.onUpdateSuccess(avater);
                    }
                }

            } else {
                String errorMsg = "";
                try {
                    errorMsg = jobject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mUpdateHeaderListener != null) {
                    mUpdateHeaderListener.onUpdateFailed(errorMsg);
                }
            }
        }

    }

    public interface IAddMepo {
        public void onAddMepoSuccess();

        public void onAddMepoFailed(String error);
    }

    public interface OnUpdateHeaderListener {
        public void onUpdateSuccess(String url);

        public void onUpdateFailed(String msg);
    }

    /**
     * Same parsing as handleUpdateHeader without the avatar step: status "ok" calls
     * onAddMepoSuccess, and anything else calls onAddMepoFailed with the parse-error text or the
     * reply's "msg".
     */
    private void handleAddMepo(String result) {
        JSONObject jobject = null;
        try {
            if (result != null) {
                jobject = new JSONObject(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jobject == null) {
            if (mAddMepoListener != null) {
                mAddMepoListener.onAddMepoFailed("解析数据错误");
            }

        } else {

            String status = null;
            try {
                status = jobject.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if ("ok".equals(status)) {

                if (mAddMepoListener != null) {
                    mAddMepoListener.onAddMepoSuccess();
                }

            } else {
                String errorMsg = "";
                try {
                    errorMsg = jobject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mAddMepoListener != null) {
                    mAddMepoListener.onAddMepoFailed(errorMsg);
                }
            }

        }
    }
}
