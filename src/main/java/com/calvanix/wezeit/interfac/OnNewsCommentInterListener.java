/*
 * Callbacks for comment and recommended-article clicks, web view dialog visibility, page-finished
 * and loading-progress events.
 */
package com.calvanix.wezeit.interfac;

public interface OnNewsCommentInterListener {
    void onClickShowMoreComment();
    void onClickRecommentArticle(String articleUrl);
    void onWebViewDialogShow(boolean isShow);
    void onWebviewPageFinished();
    void onWebViewProgressChanged(int progress);
}
