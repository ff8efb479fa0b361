package com.calvanix.wezeit.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.adapter.PagerGridAdapter;
import com.calvanix.wezeit.network.ArticleLoader;
import com.calvanix.wezeit.view.HeaderGridView;

import third.com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;

/**
 * Fragment for one article category shown in a pull-to-refresh grid whose first cell is a custom
 * header view; the category comes from the constructor or from saved state.
 */
public class NewFragment extends BaseColumnFragment {

    PullToRefreshHeaderGridView pullRefreshGrid;
    private HeaderGridView headerGrid;
    private PagerGridAdapter adapter;
    private ArticleLoader dataManager;

    RelativeLayout headerView;
    RelativeLayout emptyView;
    RelativeLayout loadingView;

    /**
     * True until the first loadData call, which then asks for mode 100 instead of 101; saved and
     * restored so a recreated fragment keeps its state.
     */
    boolean firstRefresh = true;

    public NewFragment() {
    }

    public NewFragment(String categoryFlag) {
        this.categoryFlag = categoryFlag;
    }

    /**
     * Static accessor so helper classes outside this fragment can clear the first-refresh flag.
     */
    static void clearFirstRefresh(NewFragment fragment) {
        fragment.firstRefresh = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        ViewGroup v = (ViewGroup) inflater
                          .inflate(R.layout.article_list, container, false);
        pullRefreshGrid = (PullToRefreshHeaderGridView) v
                                      .findViewById(R.id.pullRefreshGrid);
        loadingView = ((RelativeLayout)v.findViewById(R.id.loading_layout));
        emptyView = ((RelativeLayout)v.findViewById(R.id.emptyView_layout));
        
        //获取数据
        dataManager = new ArticleLoader(getActivity());
        // The callback is attached before any request so no load result arrives without a
        // receiver.
        dataManager.setLoadCallBack(new NewLoadCallBack(this, (byte) 0));
        
        //恢复数据
        if (savedInstanceState != null) {
            // Restored before the adapter is built, so getPagerList below reads the restored
            // category rather than the constructor value.
            dataManager.setNowPager(savedInstanceState.getInt("nowPager"));
            categoryFlag = savedInstanceState.getString("nowCategoryFlag");
            firstRefresh = savedInstanceState.getBoolean("isFirstRefresh");
        }   
            
        //设置自定义的headerView
        headerGrid = (HeaderGridView) pullRefreshGrid.getRefreshableView();
        // Inflated with a null parent, so the layout params of its root are not applied; the grid
        // header supplies them.
        headerView = (RelativeLayout) LayoutInflater.from(getActivity())
                             .inflate(R.layout.gridview_first_item, null);
        headerGrid.addHeaderView(headerView);

        headerView.setOnClickListener(new NewHeaderClickListener(this));
        
        //设置adapter
        adapter = new PagerGridAdapter(getActivity(), dataManager.getPagerList(categoryFlag), headerView);
        pullRefreshGrid.setAdapter(adapter);
        
        //设置监听
        pullRefreshGrid.a(new NewItemClickListener(this));
        pullRefreshGrid.a(new NewRefreshListener(this));
        pullRefreshGrid.a(new GridScrollListener(this));
        // Reports creation with the final category, after any restore.
        if (callback != null) {
            callback.onFragmentCreated(categoryFlag);
        }
        
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("nowPager", dataManager.getNowPager());
        outState.putString("nowCategoryFlag", categoryFlag);
        outState.putBoolean("isFirstRefresh", firstRefresh);
        super.onSaveInstanceState(outState);
    }

    /**
     * 当前类别匹配时滚动到顶部
     * @param categoryFlag
     */
    @Override
    public final void scrollToCategoryTop(String categoryFlag) {
        // TextUtils.equals treats two nulls as equal and never throws on a null argument.
        if (TextUtils.equals(this.categoryFlag, categoryFlag)) {
            if (pullRefreshGrid != null) {
                ((HeaderGridView) pullRefreshGrid.getRefreshableView()).smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public final void scheduleRefresh(int delay) { 
        // Schedules message 1002 only when more than an hour (3600000 ms) has passed since
        // lastRefreshTime; with the initial 0 the first call always schedules.
        if ((System.currentTimeMillis() - lastRefreshTime) > 3600000) {
            refreshHandler.sendEmptyMessageDelayed(1002, delay);
        }
    }

    static void showHeaderView(NewFragment fragment) {
        if (fragment.headerView != null) {
            fragment.headerView.setVisibility(View.VISIBLE);
        }
    }

    long lastRefreshTime = 0;
    long lastSyncTime = 0;

    Handler refreshHandler = new NewRefreshHandler(this);
    
    @Override
    public final BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public final void onLoadComplete() {
    }

    @Override
    public final String getCategoryFlag() {
        return categoryFlag;
    }

    @Override
    public final void loadData() {
        String message = "wezeit2 nowCategoryFlag: " + categoryFlag;
        
        // The first load uses mode 100 and later loads use 101; the flag is cleared only after the
        // request is issued.
        if (firstRefresh) {
            dataManager.requestData(categoryFlag, adapter, 100);
            firstRefresh = false;
        } else {
            dataManager.requestData(categoryFlag, adapter, 101);
        }
    }

    @Override
    public final void loadNextPage() {
        // Mode 102 requests the following page.
        dataManager.requestData(categoryFlag, adapter, 102);
    }

    /**
     * Result of the page's article loads: ends the pull, records the refresh time and shows the
     * empty layer only when nothing could be shown.
     */
    static final class NewLoadCallBack implements com.calvanix.wezeit.network.LoadCallback {
        private final NewFragment fragment;

        NewLoadCallBack(NewFragment fragment, byte unused) {
            this.fragment = fragment;
        }

        @Override
        public void onLoadSuccess(java.util.ArrayList<com.calvanix.wezeit.entity.Pager> pagers, int mode) {
            fragment.lastRefreshTime = System.currentTimeMillis();
            finish(true);
            showHeaderView(fragment);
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

        private void finish(boolean loaded) {
            if (fragment.pullRefreshGrid != null) {
                fragment.pullRefreshGrid.onRefreshComplete();
            }
            if (fragment.loadingView != null) {
                fragment.loadingView.setVisibility(View.GONE);
            }
            if (fragment.emptyView != null) {
                boolean empty = fragment.getAdapter() == null || fragment.getAdapter().getCount() == 0;
                fragment.emptyView.setVisibility(!loaded && empty ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** Opens the tapped article. */
    static final class NewItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        private final NewFragment fragment;

        NewItemClickListener(NewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            if (item == null) {
                return;
            }
            BaseAdapter adapter = fragment.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) == item) {
                    fragment.openArticle(i);
                    return;
                }
            }
        }
    }

    /** Pulling down reloads the category, pulling up loads its next page. */
    static final class NewRefreshListener implements third.com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<com.calvanix.wezeit.view.HeaderGridView> {
        private final NewFragment fragment;

        NewRefreshListener(NewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPullDownToRefresh(third.com.handmark.pulltorefresh.library.PullToRefreshBase<com.calvanix.wezeit.view.HeaderGridView> refreshView) {
            fragment.loadData();
        }

        @Override
        public void onPullUpToRefresh(third.com.handmark.pulltorefresh.library.PullToRefreshBase<com.calvanix.wezeit.view.HeaderGridView> refreshView) {
            fragment.loadNextPage();
        }

        @Override
        public void onPullingDown(third.com.handmark.pulltorefresh.library.PullToRefreshBase<com.calvanix.wezeit.view.HeaderGridView> refreshView) {
        }
    }

    /** Loads the next page when the grid comes to rest with its last cell in view. */
    static final class GridScrollListener implements android.widget.AbsListView.OnScrollListener {
        private final NewFragment fragment;
        private boolean atEnd;

        GridScrollListener(NewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE && atEnd) {
                fragment.loadNextPage();
            }
        }

        @Override
        public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        }
    }

    /** Message 1002: the scheduled refresh; shows the loading layer while the page is empty. */
    static final class NewRefreshHandler extends Handler {
        private final java.lang.ref.WeakReference<NewFragment> ref;

        NewRefreshHandler(NewFragment fragment) {
            super(android.os.Looper.getMainLooper());
            ref = new java.lang.ref.WeakReference<NewFragment>(fragment);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            NewFragment fragment = ref.get();
            if (msg.what != 1002 || fragment == null || fragment.getActivity() == null || fragment.getView() == null) {
                return;
            }
            fragment.lastRefreshTime = System.currentTimeMillis();
            if (fragment.loadingView != null && fragment.getAdapter() != null && fragment.getAdapter().getCount() == 0) {
                fragment.loadingView.setVisibility(View.VISIBLE);
            }
            fragment.loadData();
        }
    }

    /** Opens the article shown in the header cell. */
    static final class NewHeaderClickListener implements View.OnClickListener {
        private final NewFragment fragment;

        NewHeaderClickListener(NewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            com.calvanix.wezeit.entity.Pager pager = fragment.adapter.getHeaderPager();
            if (pager == null) {
                return;
            }
            java.util.ArrayList<com.calvanix.wezeit.entity.Pager> list =
                    new java.util.ArrayList<com.calvanix.wezeit.entity.Pager>(fragment.adapter.getData());
            android.content.Intent intent = new android.content.Intent(fragment.getActivity(),
                    com.calvanix.wezeit.activity.ArticleActivity.class);
            intent.putExtra("isFromLocal", true);
            intent.putExtra("nowPosition", 0);
            intent.putExtra("nowCategory", fragment.categoryFlag);
            intent.putParcelableArrayListExtra("intent_article_list", list);
            fragment.startActivity(intent);
        }
    }
}
