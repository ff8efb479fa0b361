package com.calvanix.wezeit.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.adapter.PagerListAdapter;
import com.calvanix.wezeit.network.ArticleLoader;

import third.com.handmark.pulltorefresh.library.PullToRefreshGridView;

/**
 * Grid fragment fixed to the "zoo" category by default, with refresh limited to at most once an
 * hour through scheduleRefresh.
 */
public class ZooFragment extends BaseColumnFragment {
	
	PullToRefreshGridView pullRefreshGrid;
	private BaseAdapter adapter;
	boolean firstRefresh = true;
	private ArticleLoader dataManager;
	
	RelativeLayout emptyView;
	RelativeLayout loadingView;

    private String categoryFlag = "zoo";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup v = (ViewGroup) inflater
                          .inflate(R.layout.article_category_list, container, false);
        pullRefreshGrid = (PullToRefreshGridView)v
                                  .findViewById(R.id.pullRefreshGrid);
        
        loadingView = ((RelativeLayout)v.findViewById(R.id.loading_layout));
        emptyView = ((RelativeLayout)v.findViewById(R.id.emptyView_layout));
        
        dataManager = new ArticleLoader(getActivity());
        dataManager.setLoadCallBack(new ZooLoadCallBack(this, (byte) 0));
        
        //恢复数据
        if (savedInstanceState != null) {
            // Page, category and first-refresh flag are restored before the adapter is built, so
            // the list matches the restored category.
            dataManager.setNowPager(savedInstanceState.getInt("nowPager"));
            categoryFlag = savedInstanceState.getString("nowCategoryFlag");
            firstRefresh = savedInstanceState.getBoolean("isFirstRefresh");
        }
        
        adapter = new PagerListAdapter(getActivity(), dataManager.getPagerList(categoryFlag));
        pullRefreshGrid.setAdapter(adapter);

        //设置监听
        pullRefreshGrid.a(new ZooItemClickListener(this));
        // Unlike NormalFragment, a pull-refresh listener is attached, so users can refresh by hand
        // besides scheduled refreshes.
        pullRefreshGrid.a(new ZooRefreshListener(this));
        pullRefreshGrid.a(new GridScrollListener(this));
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
        // A null argument with a non-null field throws NullPointerException at equals.
        if (categoryFlag == this.categoryFlag || categoryFlag.equals(this.categoryFlag)) {
            if (pullRefreshGrid != null) { 
                ((GridView) pullRefreshGrid.getRefreshableView()).smoothScrollToPosition(0);
            }
        }
    }
    
    @Override
    public final void scheduleRefresh(int delay) {
        
        // More than 3600000 ms, one hour, must pass since lastRefreshTime; with the initial 0 the
        // first call always schedules message 1002.
        if (System.currentTimeMillis() - lastRefreshTime > 3600000) {
            refreshHandler.sendEmptyMessageDelayed(1002, delay);
        }
        
    }
    
    long lastRefreshTime = 0;
    long lastSyncTime = 0;

    Handler refreshHandler = new ZooRefreshHandler(this);
    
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
        // The first call requests mode 100 and clears the flag; later calls request mode 101.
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
    static final class ZooLoadCallBack implements com.calvanix.wezeit.network.LoadCallback {
        private final ZooFragment fragment;

        ZooLoadCallBack(ZooFragment fragment, byte unused) {
            this.fragment = fragment;
        }

        @Override
        public void onLoadSuccess(java.util.ArrayList<com.calvanix.wezeit.entity.Pager> pagers, int mode) {
            fragment.lastRefreshTime = System.currentTimeMillis();
            finish(true);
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
    static final class ZooItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        private final ZooFragment fragment;

        ZooItemClickListener(ZooFragment fragment) {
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
    static final class ZooRefreshListener implements third.com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<android.widget.GridView> {
        private final ZooFragment fragment;

        ZooRefreshListener(ZooFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPullDownToRefresh(third.com.handmark.pulltorefresh.library.PullToRefreshBase<android.widget.GridView> refreshView) {
            fragment.loadData();
        }

        @Override
        public void onPullUpToRefresh(third.com.handmark.pulltorefresh.library.PullToRefreshBase<android.widget.GridView> refreshView) {
            fragment.loadNextPage();
        }

        @Override
        public void onPullingDown(third.com.handmark.pulltorefresh.library.PullToRefreshBase<android.widget.GridView> refreshView) {
        }
    }

    /** Loads the next page when the grid comes to rest with its last cell in view. */
    static final class GridScrollListener implements android.widget.AbsListView.OnScrollListener {
        private final ZooFragment fragment;
        private boolean atEnd;

        GridScrollListener(ZooFragment fragment) {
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
    static final class ZooRefreshHandler extends Handler {
        private final java.lang.ref.WeakReference<ZooFragment> ref;

        ZooRefreshHandler(ZooFragment fragment) {
            super(android.os.Looper.getMainLooper());
            ref = new java.lang.ref.WeakReference<ZooFragment>(fragment);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            ZooFragment fragment = ref.get();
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
}
