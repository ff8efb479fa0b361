package com.calvanix.wezeit.task;

import android.content.Context;

import com.calvanix.wezeit.entity.Tag;
import com.calvanix.wezeit.network.TagDataRequest;

import java.util.List;

/**
 * Loads the tags the picture screens offer (MepoSelectActivity, MepoEditActivity, MepoFragment)
 * through network.TagDataRequest: type 51 the shown tags, 50 the tags in use, 52 the hot tags.
 */
public class PhotoPickTask {

    /**
     * One request object serves every load, so loads of several types report to the same callback.
     */
    private final TagDataRequest request;

    public PhotoPickTask(Context context, final PhotoPickCallback callback) {
        request = new TagDataRequest(context, new TagDataRequest.IFetchTags() {
            @Override
            public void onFetchTagsSuccess(List<Tag> data) {
                // A null callback is allowed; results are then dropped.
                if (callback != null) {
                    callback.onTagsLoaded(data);
                }
            }

            @Override
            public void onFetchTagsFailed() {
                if (callback != null) {
                    callback.onTagsFailed();
                }
            }
        });
    }

    public void load(int type) {
        request.fetchMainPageTags(type);
    }

    /**
     * Alias of load(type).
     */
    public void fetch(int type) {
        load(type);
    }
}
