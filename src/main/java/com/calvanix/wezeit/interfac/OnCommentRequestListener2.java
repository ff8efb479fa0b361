/*
 * Reports a comment request's result: a CommentInfo, or a failure message.
 */
package com.calvanix.wezeit.interfac;

import com.calvanix.wezeit.entity.CommentInfo;

public interface OnCommentRequestListener2 {
    void onCommentSuccess(CommentInfo cmtInfo);
    void onCommentFailed(String msg);
}
