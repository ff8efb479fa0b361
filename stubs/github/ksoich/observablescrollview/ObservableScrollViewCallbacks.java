/*
 * Stand-in for Android-ObservableScrollView (com.github.ksoichiro.android.observablescrollview,
 * copied into the app as github.ksoich.observablescrollview), which no registry serves under this
 * name: what a scrolling view reports to its observer.
 */
package github.ksoich.observablescrollview;

public interface ObservableScrollViewCallbacks {

    /**
     * @param scrollY     the content's vertical scroll offset in pixels
     * @param firstScroll true for the first scroll of a drag
     * @param dragging    true while the finger is on the view
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
