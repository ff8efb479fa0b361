package com.calvanix.wezeit.net;

import android.content.Context;
import android.os.AsyncTask;

import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmHttpUtil;

import java.util.HashMap;

/**
 * Posts one mood or rating vote of ArticleActivity / MepoSlideActivity (parameters built by
 * AppUtils.buildMoodParams and signed) to the mood address; the answer is only logged, the page
 * has already counted the vote.
 */
public class MoodCommentTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final String url;
    private final HashMap<String, String> params;

    public MoodCommentTask(Context context, String url, HashMap<String, String> params) {
        this.context = context;
        this.url = url;
        this.params = params;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return WmmHttpUtil.doHttpPost(url, params);
    }

    @Override
    protected void onPostExecute(String result) {
        DebugUtils.d("mood2 vote result: " + result);
    }
}
