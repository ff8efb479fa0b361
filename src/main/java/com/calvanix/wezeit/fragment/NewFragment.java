/*
 * Shows one category's articles in a pull-to-refresh header grid whose extra header cell opens the
 * article viewer. onCreateView creates an ArticleLoader and restores the page, category and
 * first-refresh flag from saved state. It then builds a PagerGridAdapter over the loader's list
 * for that category and wires the click, refresh, scroll and header listeners, each of which holds
 * this fragment. Loading runs through loadData and loadNextPage, which hand the adapter to the
 * loader with a request code, and the load callback's onLoaded makes the header cell visible.
 * Timed refreshes post message 1002 to refreshHandler only when more than an hour has passed since
 * the recorded last refresh.
 */
package com.calvanix.wezeit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.activity.ArticleActivity;
import com.calvanix.wezeit.adapter.PagerGridAdapter;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.network.ArticleLoader;
import com.calvanix.wezeit.view.HeaderGridView;

import java.util.ArrayList;

import third.com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;

public class NewFragment extends BaseColumnFragment {

    PullToRefreshHeaderGridView pullRefreshGrid;
    private HeaderGridView headerGrid;
    private PagerGridAdapter adapter;
    private ArticleLoader dataManager;

    RelativeLayout headerView;
    RelativeLayout emptyView;
    RelativeLayout loadingView;

    /**
     * Chooses the request code in loadData. It becomes false after the first loadData call,
     * through clearFirstRefresh, or from saved state.
     */
    boolean firstRefresh = true;

    /**
     * Leaves categoryFlag as the base class holds it, and onCreateView can still replace it from
     * saved state.
     */
    public NewFragment() {
    }

    public NewFragment(String categoryFlag) {
        this.categoryFlag = categoryFlag;
    }

    /**
     * Lets code that holds only a fragment reference mark the first load as done, so the next
     * loadData sends 101 instead of 100.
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
        // The loader must exist before the restore below and before the adapter is built, because
        // both call into it.
        dataManager.setLoadCallBack(new NewLoadCallBack(this, (byte) 0));
        
        //恢复数据
        if (savedInstanceState != null) {
            // These keys match onSaveInstanceState. The restore runs before getPagerList so that
            // the adapter is built for the saved category.
            dataManager.setNowPager(savedInstanceState.getInt("nowPager"));
            categoryFlag = savedInstanceState.getString("nowCategoryFlag");
            firstRefresh = savedInstanceState.getBoolean("isFirstRefresh");
        }   
            
        //设置自定义的headerView
        headerGrid = pullRefreshGrid.getRefreshableView();
        headerView = (RelativeLayout) LayoutInflater.from(getActivity())
                             .inflate(R.layout.gridview_first_item, null);
        // The same header view is also passed to the adapter below, so both refer to one cell.
        headerGrid.addHeaderView(headerView);

        headerView.setOnClickListener(new NewHeaderClickListener(this));
        
        //设置adapter
        adapter = new PagerGridAdapter(getActivity(), dataManager.getPagerList(categoryFlag), headerView);
        // Nothing loads here; rows arrive through the loader and the adapter passed to
        // requestData.
        pullRefreshGrid.setAdapter(adapter);
        
        //设置监听
        pullRefreshGrid.a(new NewItemClickListener(this));
        pullRefreshGrid.a(new NewRefreshListener(this));
        pullRefreshGrid.a(new GridScrollListener(this));
        // Runs after the grid and adapter exist. With no callback set, the host is simply not
        // told.
        if (callback != null) {
            callback.onFragmentCreated(categoryFlag);
        }
        
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // dataManager is assigned in onCreateView, so saving relies on the view having been
        // created first.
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
        // TextUtils.equals treats two nulls as equal and does not throw on a null argument. The
        // grid check covers calls made before onCreateView.
        if (TextUtils.equals(this.categoryFlag, categoryFlag)) {
            if (pullRefreshGrid != null) {
                pullRefreshGrid.getRefreshableView().smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public final void scheduleRefresh(int delay) { 
        // 3600000 ms is one hour. While lastRefreshTime is still 0 the difference is the full
        // epoch time, so the first call posts; a refresh recorded at t followed by a call at t+30
        // min posts nothing.
        if ((System.currentTimeMillis() - lastRefreshTime) > 3600000) {
            refreshHandler.sendEmptyMessageDelayed(1002, delay);
        }
    }

    /**
     * headerView stays null until onCreateView inflates it, so a load finishing earlier shows
     * nothing.
     */
    static void showHeaderView(NewFragment fragment) {
        if (fragment.headerView != null) {
            fragment.headerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Written only through setLastRefreshTime and read by scheduleRefresh.
     */
    long lastRefreshTime = 0;
    long lastSyncTime = 0;

    /**
     * Receives the delayed 1002 messages posted by scheduleRefresh.
     */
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
        
        // The first call sends 100 and clears the flag, so every later call sends 101. A flag
        // restored as false goes straight to 101.
        if (firstRefresh) {
            dataManager.requestData(categoryFlag, adapter, 100);
            firstRefresh = false;
        } else {
            dataManager.requestData(categoryFlag, adapter, 101);
        }
    }

    @Override
    public final void loadNextPage() {
        // Always sends 102, with the same category and adapter that loadData uses.
        dataManager.requestData(categoryFlag, adapter, 102);
    }

    @Override
    final PullToRefreshHeaderGridView getPullView() {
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

    /** Also shows the header cell once articles have loaded. */
    static final class NewLoadCallBack extends PageLoadCallBack {
        /**
         * Kept next to the base-class reference so that onLoaded can pass this fragment to the
         * static showHeaderView.
         */
        private final NewFragment fragment;

        NewLoadCallBack(NewFragment fragment, byte unused) {
            super(fragment);
            this.fragment = fragment;
        }

        @Override
        void onLoaded() {
            showHeaderView(fragment);
        }
    }

    /**
     * Adds nothing to PageItemClickListener, so grid item clicks keep its default handling.
     */
    static final class NewItemClickListener extends PageItemClickListener {
        NewItemClickListener(NewFragment fragment) {
            super(fragment);
        }
    }

    static final class NewRefreshListener extends PageRefreshListener<HeaderGridView> {
        NewRefreshListener(NewFragment fragment) {
            super(fragment);
        }
    }

    static final class GridScrollListener extends PageScrollListener {
        GridScrollListener(NewFragment fragment) {
            super(fragment);
        }
    }

    static final class NewRefreshHandler extends PageRefreshHandler {
        NewRefreshHandler(NewFragment fragment) {
            super(fragment);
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
            // With no header pager, a click on the header does nothing.
            Pager pager = fragment.adapter.getHeaderPager();
            if (pager == null) {
                return;
            }
            // new ArrayList copies the adapter's current list, so later changes to the adapter's
            // list do not alter what goes into the intent.
            ArrayList<Pager> list =
                    new ArrayList<Pager>(fragment.adapter.getData());
            Intent intent = new Intent(fragment.getActivity(),
                    ArticleActivity.class);
            // The viewer gets the whole list, opened at position 0, together with this fragment's
            // category.
            intent.putExtra("isFromLocal", true);
            intent.putExtra("nowPosition", 0);
            intent.putExtra("nowCategory", fragment.categoryFlag);
            intent.putParcelableArrayListExtra("intent_article_list", list);
            fragment.startActivity(intent);
        }
    }
}
