package com.calvanix.wezeit.net;

import android.app.Activity;
import android.content.Context;

import com.calvanix.wezeit.entity.MoodCommentInfo;
import com.calvanix.wezeit.network.MoodCommentDataRequest;

/**
 * Mood and rating counts of one article or picture (ArticleActivity, MepoSlideActivity), through
 * network.MoodCommentDataRequest; the listener gets the counts or the failure.
 */
public class MoodApi {

    /** Told the loaded counts, or why they could not be loaded. */
    public interface MoodListener {
        void onMoodLoaded(MoodCommentInfo info);

        void onMoodFailed(String msg);
    }

    private final Context context;
    private MoodListener listener;

    public MoodApi(Context context) {
        this.context = context;
    }

    public void setListener(MoodListener listener) {
        this.listener = listener;
    }

    public void setMoodListener(MoodListener listener) {
        setListener(listener);
    }

    /** Loads the counts of the article or picture with this id. */
    public void loadMood(int id) {
        MoodCommentDataRequest request = new MoodCommentDataRequest(
                context instanceof Activity ? (Activity) context : null);
        request.setMoodCommentListener(new MoodCommentDataRequest.MoodCommentListener() {
            @Override
            public void onLoadDataSuccess(MoodCommentInfo data) {
                if (listener != null) {
                    listener.onMoodLoaded(data);
                }
            }

            @Override
            public void onLoadDataFailded(String error) {
                if (listener != null) {
                    listener.onMoodFailed(error);
                }
            }
        });
        request.getMoodCommentCountAction(String.valueOf(id), null);
    }
}
