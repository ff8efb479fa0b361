package com.calvanix.wezeit.task;

/**
 * Answer of SubmitMepoTask: the picture post was created, or why not.
 */
public interface SubmitCallback {

    void onSubmitSuccess();

    /**
     * msg is the error text from AddMepoTask, passed on unchanged.
     */
    void onSubmitFailed(String msg);
}
