package com.calvanix.wezeit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its vertical scroll position, so the article screens can hide or show
 * their title bar while the reader scrolls the page.
 */
public class CustomWebView extends WebView {

    private OnWebviewScrollListener mOnWebviewScrollListener;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnWebviewScrollListener(OnWebviewScrollListener listener) {
        mOnWebviewScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Only the new vertical offset t is passed on. Programmatic scrolls are reported as well.
        super.onScrollChanged(l, t, oldl, oldt);
        // Setting a null listener stops the reports.
        if (mOnWebviewScrollListener != null) {
            mOnWebviewScrollListener.onScroll(t);
        }
    }

    public interface OnWebviewScrollListener {
        /**
         * @param y the new vertical scroll offset of the page, in pixels
         */
        void onScroll(int y);
    }
}
