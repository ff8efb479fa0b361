/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, copied into the app as
 * third.com.handmark.pulltorefresh.library), which no registry serves under this name: the text
 * of a refresh indicator.
 */
package third.com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    /**
     * Sets the second line of the indicators, e.g. "last refreshed 5 minutes ago" or "loading...".
     */
    void setLastUpdatedLabel(CharSequence label);
}
