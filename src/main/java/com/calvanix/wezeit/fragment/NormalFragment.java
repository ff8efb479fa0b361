/*
 * Shows one category's articles, "rand" unless a category is given or restored, in a
 * pull-to-refresh grid with no header cell, through a PagerListAdapter over the ArticleLoader's
 * list. onCreateView creates the loader, restores the page, category and first-refresh flag from
 * saved state, builds the adapter, and wires item-click, refresh and scroll listeners that each
 * hold this fragment. Item clicks go through openItem: a Mepo item opens a slide viewer built from
 * the adapter's Mepo items, or an error screen when offline, and any other item opens through
 * openArticle. loadData requests only while firstRefresh is true. scheduleRefresh posts message
 * 1002 on every call, with no elapsed-time check, and jumps the grid to its top.
 */
package com.calvanix.wezeit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.activity.MepoSelectActivity;
import com.calvanix.wezeit.activity.MepoSlideActivity;
import com.calvanix.wezeit.activity.NetErrorActivity;
import com.calvanix.wezeit.adapter.BasePagerAdapter;
import com.calvanix.wezeit.adapter.PagerListAdapter;
import com.calvanix.wezeit.network.ArticleLoader;
import com.calvanix.wezeit.entity.MyImage;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.util.MepoUtil;
import com.calvanix.wezeit.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import third.com.handmark.pulltorefresh.library.PullToRefreshBase;
import third.com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class NormalFragment extends BaseColumnFragment implements View.OnClickListener {
	
	PullToRefreshGridView pullRefreshGrid;
	/**
	 * Typed as BaseAdapter, but openItem casts it to BasePagerAdapter, so it must be one.
	 */
	BaseAdapter adapter;
	
	/**
	 * loadData requests code 100 only while this is true. Within this class, only the saved-state
	 * restore can change it.
	 */
	private boolean firstRefresh = true;
	private ArticleLoader dataManager;
	
	RelativeLayout emptyView;
	RelativeLayout loadingView;
    /**
     * The initialiser runs before a constructor body, so the one-argument constructor and the
     * saved-state restore both override "rand".
     */
    private String categoryFlag = "rand";
	
	public NormalFragment() { 
	}
	
	public NormalFragment(String categoryFlag) {
		this.categoryFlag = categoryFlag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup v = (ViewGroup) inflater
                          .inflate(R.layout.article_category_list, container, false);
        pullRefreshGrid = (PullToRefreshGridView)v
                                  .findViewById(R.id.pullRefreshGrid);
        loadingView = ((RelativeLayout)v.findViewById(R.id.loading_layout));
        emptyView = ((RelativeLayout)v.findViewById(R.id.emptyView_layout));
        
        // Created before the restore and before the adapter, because both call into it.
        dataManager = new ArticleLoader(getActivity());
        dataManager.setLoadCallBack(new NormalLoadCallBack(this, (byte) 0));
        
        //恢复数据
        if (savedInstanceState != null) {
            // Keys match onSaveInstanceState. Restoring first lets getPagerList use the saved
            // category.
            dataManager.setNowPager(savedInstanceState.getInt("nowPager"));
            categoryFlag = savedInstanceState.getString("nowCategoryFlag");
            firstRefresh = savedInstanceState.getBoolean("isFirstRefresh");
        }
        
        // There is no header view here, unlike the header-grid fragment, so the adapter gets only
        // the context and the list.
        adapter = new PagerListAdapter(getActivity(), dataManager.getPagerList(categoryFlag));
        pullRefreshGrid.setAdapter(adapter);
        
        //设置监听
        pullRefreshGrid.a(new NormalItemClickListener(this));
        pullRefreshGrid.a(new NormalRefreshListener(this));
        pullRefreshGrid.a(new GridScrollListener(this));
        // Runs once the grid and adapter are set up. With no callback set, the host is not told.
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
        // The reference check lets two nulls match. Otherwise the argument must be non-null,
        // because equals is called on it.
        if (categoryFlag == this.categoryFlag || categoryFlag.equals(this.categoryFlag)) {
            if (pullRefreshGrid != null) {
                pullRefreshGrid.getRefreshableView().smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public final void scheduleRefresh(int delay) {
        // Does nothing before onCreateView sets the grid. Mode BOTH enables pulling from either
        // end, and setSelection(0) jumps to the first item without the smooth scroll that
        // scrollToCategoryTop uses.
        if (pullRefreshGrid != null) {
            pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
            refreshHandler.sendEmptyMessageDelayed(1002, delay);
            GridView grid = pullRefreshGrid.getRefreshableView();
            grid.setSelection(0);
        }
    }

    /**
     * Set through setLastRefreshTime.
     */
    long lastRefreshTime = 0;
    long lastSyncTime = 0;

    /**
     * Receives the delayed 1002 messages from scheduleRefresh.
     */
    Handler refreshHandler = new NormalRefreshHandler(this);
    
	/**
     * 获取适配器
     */
    @Override
    public final BaseAdapter getAdapter() {
        return adapter;
    }

    static void openItem(NormalFragment fragment, int position) {
        // position indexes the adapter directly, and the item there must be a Pager.
        Pager item = (Pager) fragment.adapter.getItem(position);
        if (MepoUtil.isMepo(item)) {
            Intent intent = new Intent();
            // Network availability is checked only for Mepo items. When offline, the same intent
            // is pointed at NetErrorActivity instead.
            if (NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
                // Builds the image list from the adapter's data through getMepoPagers and
                // toMyImages. indexOfArticle then finds the clicked article's place in that list,
                // so the slide viewer opens on the clicked item.
                ArrayList<MyImage> images = MepoUtil.toMyImages(MepoUtil.getMepoPagers((List) ((BasePagerAdapter) fragment.adapter)
                        .getData()));
                int pageIndex = MepoUtil.indexOfArticle(images, item.getArticle_id());
                intent.setClass(fragment.getActivity(), MepoSlideActivity.class);
                intent.putParcelableArrayListExtra("intent_my_image_data", images);
                intent.putExtra("intent_jump2mepo_page_index", pageIndex);
            } else {
                intent.setClass(fragment.getActivity(), NetErrorActivity.class);
            }
            fragment.startActivity(intent);
            // Called right after startActivity so the slide-in animation applies to whichever
            // activity was chosen.
            fragment.getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.not_move);
        } else {
            // Non-Mepo items fall back to the base class's openArticle.
            fragment.openArticle(position);
        }
    }
    
    @Override
    public final void onLoadComplete() {
    }

    /**
     * Opens MepoSelectActivity with isFromAlbum set to false. The view argument is ignored.
     */
    @Override
    public void onClick(View arg0) {
        Intent intent = new Intent(NormalFragment.this.getActivity(),
                MepoSelectActivity.class);
        intent.putExtra("isFromAlbum", false);
        startActivity(intent);
    }

    @Override
    public final String getCategoryFlag() {
        return categoryFlag;
    }

    @Override
    public final void loadData() {
        // When firstRefresh is false, this sends no request at all.
        if (firstRefresh) {
            dataManager.requestData(categoryFlag, adapter, 100);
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

    /**
     * Adds nothing to PageLoadCallBack, since there is no header cell to reveal.
     */
    static final class NormalLoadCallBack extends PageLoadCallBack {
        NormalLoadCallBack(NormalFragment fragment, byte unused) {
            super(fragment);
        }
    }

    /** Mepo items open the slide viewer, other items the article (see openItem). */
    static final class NormalItemClickListener extends PageItemClickListener {
        /**
         * Kept so that open can pass this fragment to the static openItem.
         */
        private final NormalFragment fragment;

        NormalItemClickListener(NormalFragment fragment) {
            super(fragment);
            this.fragment = fragment;
        }

        /**
         * Sends every click through openItem, which chooses between the Mepo viewer and the
         * article.
         */
        @Override
        void open(int position) {
            openItem(fragment, position);
        }
    }

    static final class NormalRefreshListener extends PageRefreshListener<GridView> {
        NormalRefreshListener(NormalFragment fragment) {
            super(fragment);
        }
    }

    static final class GridScrollListener extends PageScrollListener {
        GridScrollListener(NormalFragment fragment) {
            super(fragment);
        }
    }

    static final class NormalRefreshHandler extends PageRefreshHandler {
        NormalRefreshHandler(NormalFragment fragment) {
            super(fragment);
        }
    }
}
