package com.calvanix.wezeit.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.calvanix.wezeit.activity.ArticleActivity;
import com.calvanix.wezeit.activity.NetErrorActivity;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.network.LoadCallback;
import com.calvanix.wezeit.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import third.com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Base of the home column pages of the other version (NewFragment, NormalFragment, ZooFragment,
 * MepoFragment): a page shows the articles or pictures of one category, loads them when the pager
 * schedules a refresh, and tells the host once its views exist.
 */
public abstract class BaseColumnFragment extends BaseFragment {

    /** Told once a page has built its views, with the page's category. */
    public interface CategoryListener {
        void onCategoryCreated(String categoryFlag);
    }

    /** Category this page shows, given by its column. */
    protected String categoryFlag;

    protected CategoryListener categoryListener;

    @Override
    public void setFragmentListener(final FragmentListener listener) {
        // A null listener clears categoryListener as well, so pages must check it for null before
        // reporting.
        super.setFragmentListener(listener);
        if (listener == null) {
            categoryListener = null;
        } else {
            // Rebuilt on every call and holding the host listener, so the last listener set is the
            // one told.
            categoryListener = new CategoryListener() {
                @Override
                public void onCategoryCreated(String flag) {
                    listener.onFragmentCreated(flag);
                }
            };
        }
    }

    /** Adapter of the page's list. */
    public abstract BaseAdapter getAdapter();

    public String getCategoryFlag() {
        return categoryFlag;
    }

    /** Loads (or reloads) the first page of the category. */
    public void loadData() {
    }

    /** Loads the following page of the category. */
    public void loadNextPage() {
    }

    /** Told when a load of this page has finished. */
    public void onLoadComplete() {
    }

    /** Scrolls the list back to its top when the category is this page's one. */
    public void scrollToCategoryTop(String categoryFlag) {
    }

    /** The category tab was selected again while showing. */
    public void onCategoryReselected(String categoryFlag) {
        // By default a reselect only scrolls. Pages that want more override this method.
        scrollToCategoryTop(categoryFlag);
    }

    /** Pages that decide themselves whether a refresh is due override this. */
    public void refreshIfNeeded(int delay) {
    }

    /**
     * Routed to refreshIfNeeded. A page overriding neither method ignores scheduled refreshes, and
     * refresh() too.
     */
    @Override
    public void scheduleRefresh(int delay) {
        refreshIfNeeded(delay);
    }

    /** Refreshes the page at once, e.g. when the host jumps to it. */
    public void refresh() {
        scheduleRefresh(0);
    }

    public String getTitle() {
        return categoryFlag;
    }

    public void onEnter() {
    }

    public void onLeave() {
    }

    /** Closes a menu the page may have open. */
    public void closeMenu() {
    }

    @Override
    public void onPageHidden() {
        // Leaving a page also closes its menu, so a hidden page keeps none open.
        onLeave();
        closeMenu();
    }

    /**
     * Opens the article at this position of the page's adapter in ArticleActivity, which gets the
     * page's whole list so it can page through it; without a network the error screen opens.
     */
    public void openArticle(int position) {
        BaseAdapter adapter = getAdapter();
        // Returns without opening anything when the page is detached, has no adapter, or the
        // position is outside the adapter.
        if (getActivity() == null || adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        Intent intent = new Intent();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Only Pager items are passed on, so index counts Pager items, not adapter rows. With
            // rows [ad, A, B] and position 2, index is 1 (B in [A, B]). If the row at position is
            // not a Pager, index stays 0 and the first article opens.
            ArrayList<Pager> list = new ArrayList<Pager>();
            int index = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof Pager) {
                    if (i == position) {
                        index = list.size();
                    }
                    list.add((Pager) item);
                }
            }
            intent.setClass(getActivity(), ArticleActivity.class);
            intent.putExtra("isFromLocal", true);
            intent.putExtra("nowPosition", index);
            intent.putExtra("nowCategory", getCategoryFlag());
            // Every Pager of the page is parcelled into the intent, so the intent grows with the
            // list.
            intent.putParcelableArrayListExtra("intent_article_list", list);
        } else {
            intent.setClass(getActivity(), NetErrorActivity.class);
        }
        startActivity(intent);
    }

    /** The page's pull-to-refresh list, for the shared helpers below; null until it exists. */
    PullToRefreshBase<?> getPullView() {
        return null;
    }

    /** Layer shown while the page's first load runs, for the shared helpers below. */
    View getLoadingView() {
        return null;
    }

    /** Layer shown when a load failed and the page has nothing to show, for the shared helpers below. */
    View getEmptyView() {
        return null;
    }

    /** Records when the page was last refreshed, for the shared helpers below. */
    void setLastRefreshTime(long time) {
    }

    /**
     * Result of the page's article loads: ends the pull, records the refresh time and shows the
     * empty layer only when nothing could be shown.
     */
    static class PageLoadCallBack implements LoadCallback {
        private final BaseColumnFragment fragment;

        PageLoadCallBack(BaseColumnFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onLoadSuccess(ArrayList<Pager> pagers, int mode) {
            // The time is recorded only on success; failures keep the previous time.
            fragment.setLastRefreshTime(System.currentTimeMillis());
            // finish runs first, so the pull and the loading layer end before onLoaded and
            // onLoadComplete react.
            finish(true);
            onLoaded();
            fragment.onLoadComplete();
        }

        @Override
        public void onLoadFailed(String msg, int mode) {
            finish(false);
        }

        @Override
        public void onNoData(int mode) {
            finish(false);
        }

        /** Pages with more to show after a successful load override this. */
        void onLoaded() {
        }

        private void finish(boolean loaded) {
            if (fragment.getPullView() != null) {
                fragment.getPullView().onRefreshComplete();
                fragment.getPullView().smotthScrollBackBottom();
            }
            if (fragment.getLoadingView() != null) {
                fragment.getLoadingView().setVisibility(View.GONE);
            }
            if (fragment.getEmptyView() != null) {
                // A missing adapter counts as empty. A failure with 0 rows shows the empty layer.
                // A failure with 12 rows hides it and leaves the old rows visible. A success
                // always hides it.
                boolean empty = fragment.getAdapter() == null || fragment.getAdapter().getCount() == 0;
                fragment.getEmptyView().setVisibility(!loaded && empty ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** Opens the tapped article. */
    static class PageItemClickListener implements AdapterView.OnItemClickListener {
        private final BaseColumnFragment fragment;

        PageItemClickListener(BaseColumnFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The view's positions can differ from the adapter's, for example when a ListView adds
            // header rows, so the item is matched by identity. A null item, or one not found in
            // the adapter, opens nothing.
            Object item = parent.getItemAtPosition(position);
            if (item == null) {
                return;
            }
            BaseAdapter adapter = fragment.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) == item) {
                    open(i);
                    return;
                }
            }
        }

        /** Opens the item at this position of the page's adapter; pages with other items override this. */
        void open(int position) {
            fragment.openArticle(position);
        }
    }

    /** Pulling down reloads the category, pulling up loads its next page. */
    static class PageRefreshListener<V extends View> implements PullToRefreshBase.OnRefreshListener2<V> {
        private final BaseColumnFragment fragment;

        PageRefreshListener(BaseColumnFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
            // Pull down reloads the first page and pull up asks for the next. Both do nothing
            // unless the page overrides loadData or loadNextPage.
            fragment.loadData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
            fragment.loadNextPage();
        }

        @Override
        public void onPullingDown(PullToRefreshBase<V> refreshView) {
        }
    }

    /** Loads the next page when the grid comes to rest with its last cell in view. */
    static class PageScrollListener implements AbsListView.OnScrollListener {
        private final BaseColumnFragment fragment;
        /**
         * Updated on every onScroll. Example: first 8, visible 4, total 12 gives 12 >= 12, so it
         * is at the end. An empty grid (total 0) never counts as at the end.
         */
        private boolean atEnd;

        PageScrollListener(BaseColumnFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Acts only when scrolling stops, so a fling to the end loads once, not once per
            // scroll frame. Each later stop at the end calls loadNextPage again.
            if (scrollState == SCROLL_STATE_IDLE && atEnd) {
                fragment.loadNextPage();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        }
    }

    /** Message 1002: the scheduled refresh; shows the loading layer while the page is empty. */
    static class PageRefreshHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a closed page alive. The main looper
         * runs handleMessage on the UI thread, where the views are touched.
         */
        private final WeakReference<BaseColumnFragment> ref;

        PageRefreshHandler(BaseColumnFragment fragment) {
            super(Looper.getMainLooper());
            ref = new WeakReference<BaseColumnFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseColumnFragment fragment = ref.get();
            // Drops other message codes, and pages that are gone, detached or without a view.
            if (msg.what != 1002 || fragment == null || fragment.getActivity() == null || fragment.getView() == null) {
                return;
            }
            // Set before loading, so the time marks the attempt, not its success.
            fragment.setLastRefreshTime(System.currentTimeMillis());
            // The loading layer shows only when the list is empty. A reload of a page that already
            // has rows does not cover them.
            if (fragment.getLoadingView() != null && fragment.getAdapter() != null && fragment.getAdapter().getCount() == 0) {
                fragment.getLoadingView().setVisibility(View.VISIBLE);
            }
            fragment.loadData();
        }
    }
}
