package com.calvanix.wezeit.task;

import com.calvanix.wezeit.entity.Tag;

import java.util.List;

/**
 * Answer of PhotoPickTask: the tags offered for pictures, or the failure.
 */
public interface PhotoPickCallback {

    void onTagsLoaded(List<Tag> tags);

    /**
     * Carries no reason; TagDataRequest reports only that fetching failed.
     */
    void onTagsFailed();
}
