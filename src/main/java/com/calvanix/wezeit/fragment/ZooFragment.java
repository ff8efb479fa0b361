/*
 * Shows a fixed "zoo" category in a pull-to-refresh grid with a PagerListAdapter over an
 * ArticleLoader's list. onCreateView creates the loader, restores the page, category and
 * first-refresh flag from saved state, builds the adapter, then wires listeners that each hold
 * this fragment. loadData sends code 100 on its first call and 101 afterwards, and loadNextPage
 * sends 102. scheduleRefresh posts message 1002 only when more than an hour has passed since the
 * recorded last refresh.
 */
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

public class ZooFragment extends BaseColumnFragment {
	
	PullToRefreshGridView pullRefreshGrid;
	private BaseAdapter adapter;
	boolean firstRefresh = true;
	private ArticleLoader dataManager;
	
	RelativeLayout emptyView;
	RelativeLayout loadingView;

    /**
     * No constructor takes a category, so this stays "zoo" unless saved state replaces it.
     */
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
        
        // Created before the restore and the adapter, because both call into it.
        dataManager = new ArticleLoader(getActivity());
        dataManager.setLoadCallBack(new ZooLoadCallBack(this, (byte) 0));
        
        //恢复数据
        if (savedInstanceState != null) {
            // Keys match onSaveInstanceState. The restore runs before getPagerList so the adapter
            // uses the saved category.
            dataManager.setNowPager(savedInstanceState.getInt("nowPager"));
            categoryFlag = savedInstanceState.getString("nowCategoryFlag");
            firstRefresh = savedInstanceState.getBoolean("isFirstRefresh");
        }
        
        adapter = new PagerListAdapter(getActivity(), dataManager.getPagerList(categoryFlag));
        pullRefreshGrid.setAdapter(adapter);

        //设置监听
        pullRefreshGrid.a(new ZooItemClickListener(this));
        // A pull-refresh listener is attached, so users can refresh by hand besides scheduled
        // refreshes.
        pullRefreshGrid.a(new ZooRefreshListener(this));
        pullRefreshGrid.a(new GridScrollListener(this));
        // Runs after setup. With no callback set, the host is not told.
        if (callback != null) {
            callback.onFragmentCreated(categoryFlag);
        }

        return v;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Relies on onCreateView having assigned dataManager.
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
        // Two nulls match through the reference check. Otherwise the argument must be non-null,
        // because equals is called on it.
        if (categoryFlag == this.categoryFlag || categoryFlag.equals(this.categoryFlag)) {
            if (pullRefreshGrid != null) { 
                pullRefreshGrid.getRefreshableView().smoothScrollToPosition(0);
            }
        }
    }
    
    @Override
    public final void scheduleRefresh(int delay) {
        
        // 3600000 ms is one hour. With lastRefreshTime still 0 the first call posts; a call 30
        // minutes after a recorded refresh posts nothing.
        if (System.currentTimeMillis() - lastRefreshTime > 3600000) {
            refreshHandler.sendEmptyMessageDelayed(1002, delay);
        }
        
    }
    
    /**
     * Written through setLastRefreshTime and read by scheduleRefresh.
     */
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
        // The first call sends 100 and clears the flag, and every later call sends 101.
        if (firstRefresh) {
            dataManager.requestData(categoryFlag, adapter, 100);
            firstRefresh = false;
        } else {
            dataManager.requestData(categoryFlag, adapter, 101);
        }
    }

    @Override
    public final void loadNextPage() {
        // Always sends 102 for the current category and adapter.
        dataManager.requestData(categoryFlag, adapter, 102);
    }

    @Override
    final PullToRefreshGridView getPullView() {
        return pullRefreshGrid;
    }

    @Override
    final View getLoadingView() {
        return loadingView;
    }

    @Override
    final View getEmptyView() {
        return emptyView;
    }

    @Override
    final void setLastRefreshTime(long time) {
        lastRefreshTime = time;
    }

    static final class ZooLoadCallBack extends PageLoadCallBack {
        ZooLoadCallBack(ZooFragment fragment, byte unused) {
            super(fragment);
        }
    }

    /**
     * Adds nothing to PageItemClickListener, so item clicks keep its default handling.
     */
    static final class ZooItemClickListener extends PageItemClickListener {
        ZooItemClickListener(ZooFragment fragment) {
            super(fragment);
        }
    }

    static final class ZooRefreshListener extends PageRefreshListener<GridView> {
        ZooRefreshListener(ZooFragment fragment) {
            super(fragment);
        }
    }

    static final class GridScrollListener extends PageScrollListener {
        GridScrollListener(ZooFragment fragment) {
            super(fragment);
        }
    }

    static final class ZooRefreshHandler extends PageRefreshHandler {
        ZooRefreshHandler(ZooFragment fragment) {
            super(fragment);
        }
    }
}
