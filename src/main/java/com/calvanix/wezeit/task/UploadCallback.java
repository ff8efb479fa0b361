package com.calvanix.wezeit.task;

/**
 * Answer of ImageUploadTask, on the main thread: the key the picture was stored under and its
 * size, or the failure.
 */
public interface UploadCallback {

    /**
     * Both values arrive as UploadImageTo7CowTask reported them.
     */
    void onUploadSuccess(String key, String widthHeight);

    void onUploadFailed(String msg);
}
