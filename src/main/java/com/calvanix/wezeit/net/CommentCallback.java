package com.calvanix.wezeit.net;

/**
 * Told the comment count of the content a page shows (article or picture), e.g. to show or hide
 * the new-comment badge.
 */
public interface CommentCallback {

    void onCommentCount(String count);
}
