/*
 * Shows the signed-in user's favorited articles in a pull-up-to-load list. It first fills the list
 * from the local favorite cache, then requests numbered pages from the server. Server results come
 * back through the IFetchFavorite callbacks, which write into the shared mDataList that the
 * adapter draws, and which advance mPageIndex only when a page returned rows. A tap is routed by
 * the item's model code to a news, video, audio, external-link or other screen; on return from the
 * news screen, the row's comment field is updated and the row is dropped if the local favorite
 * database no longer has it. onCreate must call initView, initWidget, setupListener and loadData
 * in that order, because each step uses views or objects made by the one before it.
 */
package com.calvanix.wezeit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.adapter.MyFavoriteAdapter;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.interfac.OnAdapterItemClickListener;
import com.calvanix.wezeit.interfac.OnSimpleRequestListener;
import com.calvanix.wezeit.manager.CacheManager;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.FavoriteDataRequest;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmNetworkUtil;

import java.util.ArrayList;
import java.util.List;

import third.com.handmark.pulltorefresh.library.PullToRefreshBase;
import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

public class FavoriteArticleActivity extends BaseActivity {

	private PullToRefreshListView mRefreshListView;

	/**
	 * The one list instance given to MyFavoriteAdapter. It is cleared and appended in place, never
	 * replaced, so the adapter keeps drawing the current contents.
	 */
	private List<Pager> mDataList = new ArrayList<Pager>();
	/**
	 * Next server page to request, starting at 1. A successful page 1 replaces the whole list,
	 * cached rows included.
	 */
	private int mPageIndex = 1;

	private MyFavoriteAdapter mAdapter;

	private Context mContext;

	private String mUserId;
	private FavoriteDataRequest mFetchFavoriteEvent;
	/**
	 * Passed to the server fetch and to the cache read and delete, so all three work on the same
	 * favorite category.
	 */
	private String mCurActionType = "favorite_article";

	private FavoriteDataRequest.IFetchFavorite mFetchFavoriteListener = new FavoriteDataRequest.IFetchFavorite() {

		@Override
		public void onFetchFavoriteSuccess(List<Pager> dataList) {
			// A null or empty result leaves both the list and mPageIndex as they are; only the
			// empty-state layout and the refresh widget are updated.
			if (dataList != null && dataList.size() > 0) {
				// Page 1 clears the list first, so the cached rows added by loadLocalData are
				// replaced instead of duplicated. Example: the cache holds 5 rows and page 1
				// returns 10, so the list ends with 10 rows and mPageIndex becomes 2.
				if (mPageIndex == 1) {
					mDataList.clear();
				}
				mDataList.addAll(dataList);
				mAdapter.notifyDataSetChanged();
				mPageIndex++; // 加载的一页有数据 才加一，避免没有数据时加一页一页
			}
			showDataState();

			// Each callback ends the refresh so the pull-up footer leaves its loading state,
			// whatever the outcome.
			if (mRefreshListView != null) {
				mRefreshListView.onRefreshComplete();
				mRefreshListView.smotthScrollBackBottom();
			}
			DebugUtils.d("wezeit2 favorite load done mPageIndex: " + mPageIndex);
		}

		@Override
		public void onFetchFavoriteFailed(String msg) {
			Log.e("", "request2 fetch data error, msg:\u3000" + msg);
			if (mRefreshListView != null) {
				mRefreshListView.onRefreshComplete();
				mRefreshListView.smotthScrollBackBottom();
			}
			showDataState();
		}

		@Override
		public void onHasNoData() {
			// mPageIndex is not changed here, so the next pull-up asks for the same page again.
			CommonUtils.showToast(FavoriteArticleActivity.this, R.string.has_no_more_data);
			if (mRefreshListView != null) {
				mRefreshListView.onRefreshComplete();
				mRefreshListView.smotthScrollBackBottom();
			}
			showDataState();
		}

	};

	/**
	 * setupListener puts the widget in PULL_FROM_END mode, so onPullUpToRefresh is the path that
	 * loads pages; pull-down only logs.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			DebugUtils.d("wezeit2 favorite2 down");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = "加载中...";
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Asks for mPageIndex, the page the success callback will advance past once it returns
			// rows.
			mFetchFavoriteEvent.fetchFavoriteFromServer(mPageIndex, mUserId, mCurActionType);
			DebugUtils.d("wezeit2 favorite2 up");
		}

		@Override
		public void onPullingDown(PullToRefreshBase<ListView> refreshView) {
		}
	};

	private PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			DebugUtils.d("favorite2 onLastItemVisible");
			mRefreshListView.smoothScrollFromBottom();
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView listView = mRefreshListView.getRefreshableView();
			// Header views take the first list positions, so they are subtracted to get the
			// mDataList index. Example: with one header, position 3 maps to index 2. A tap on a
			// header gives a negative index and is ignored.
			int headerViewsCount = listView.getHeaderViewsCount();
			final int index = position - headerViewsCount;
			if (index >= 0) {
				clickItem(index);
			}
		}
	};

	private MyFavoriteAdapter.IFavoriteItemClick mFavoriteListener = new MyFavoriteAdapter.IFavoriteItemClick() {

		@Override
		public void onClickDelete(int position) {
			deleteFavoritePager(position);
		}

		@Override
		public void onItemClick(int position) {
			// Positions from this adapter callback are shifted down by one, so position 1 maps to
			// mDataList[0]. The row always opens as a news page, whatever its model.
			int selected = position - 1;
			// Recorded so that onActivityResult and handleFavoriteStateWhenBack act on the row
			// that was opened.
			mClickItemIndex = selected;
			Pager paper = mDataList.get(selected);
			DebugUtils.d("wezeit2 swipe item index: " + selected);
			gotoNewsActivity(paper);
		}
	};

	private void initView() {
		initReturnButton();
		initCommonView();

		initStatusBar(R.color.black);
		mTitleBarRl.setBackgroundResource(R.color.black);
		mTitleTypeTv.setText("我的收藏");

		mContext = this;
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_search_results);
	}

	private void initWidget() {
		mFetchFavoriteEvent = new FavoriteDataRequest(this, mFetchFavoriteListener);
		mFetchFavoriteEvent.setOnSimpleRequestListener(mSimleRequestListener);
		mAdapter = new MyFavoriteAdapter(this, mDataList, mFavoriteListener, mRefreshListView);
		mRefreshListView.setAdapter(mAdapter);
	}

	private void setupListener() {
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mRefreshListView.setOnRefreshListener(mListener);
		mRefreshListView.setOnItemClickListener(mItemClickListener);
		mAdapter.setOnHomeItemClickListener(mHomeItemClickListener);
	}

	/**
	 * The uid is read before loading, so server fetches and deletes carry it. Cached rows show at
	 * once; the server's page 1 then replaces them.
	 */
	private void loadData() {
		mUserId = SettingManager.getRegisterUserData(this).getUid();
		loadLocalData();
		loadServerData();
	}

	private void loadLocalData() {
		DebugUtils.d("wezeit2 favorite2 not first, fetch cache first");
		List<Pager> latestPagerList = CacheManager.getLastFavoritePagerCacheData(this, mCurActionType);
		mDataList.addAll(latestPagerList);
		mAdapter.notifyDataSetChanged();
		showDataState();
	}

	private void loadServerData() {
		if (!WmmNetworkUtil.isNetworkAvailable(this)) {
			CommonUtils.showToast(this, R.string.no_network_notice);
		} else {
			DebugUtils.d("wezeit2 favorite2 first come in load from server");
			if (mUserId != null) {
				mFetchFavoriteEvent.fetchFavoriteFromServer(mPageIndex, mUserId, mCurActionType);
			} else {
				// With no user id, no request is sent; only the empty-state layout is refreshed
				// from whatever the cache supplied.
				showDataState();
			}
		}
	}

	/**
	 * 显示收藏数据状态
	 */
	private void showDataState() {
		if (mDataList.size() < 1) {
			findViewById(R.id.no_collect_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.no_collect_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Index in mDataList of the last row opened or clicked. It is sent to detail screens as
	 * key_intent_cur_index, is the default index in onActivityResult, and selects the row in
	 * handleFavoriteStateWhenBack.
	 */
	private int mClickItemIndex;

	private void clickItem(final int index) {
		mClickItemIndex = index;
		final String status = mDataList.get(index).getStatus();
		// A status of "-1" toasts that the content is gone and deletes the favorite, instead of
		// opening it.
		if ("-1".equals(status)) {
			CommonUtils.showToast(this, R.string.notice_content_not_exist);
			deleteFavoritePager(index);
		} else {
			final Pager paper = mDataList.get(index);
			boolean isMepo = "3".equals(paper.getModel());
			DebugUtils.d("wezeit2 swipe item isMepo: " + isMepo);
			// Dispatch by model code: "14" external link, "3" gotoMepoPage (which has an empty
			// body), "17" YouUp page, "2" video, "18" audio, and anything else the news page.
			if (paper.getModel().equals("14")) {
				handleExtenalLink(paper, index);
			} else if (paper.getModel().equals("3")) {
				gotoMepoPage(paper);
			} else if (paper.getModel().equals("17")) {
				youup_jump2NewsActivity(paper);
			} else if ("2".equals(paper.getModel())) {
				jump2VideoPage(paper);
			} else if ("18".equals(paper.getModel())) {
				jump2AudioPage(paper);
			} else {
				gotoNewsActivity(paper);
			}
		}

	}

	/**
	 * Time of the last screen launch. The jump methods ignore taps within 2000 ms of it. Example:
	 * a launch at t=10000 blocks a tap at 11500 (difference 1500) and allows one at 12000.
	 * gotoNewsActivity does not check it.
	 */
	protected long mLastTime = 0;

	protected void jump2AudioPage(final Pager data) {
		if ((System.currentTimeMillis() - mLastTime) >= 2000) {
			Intent intent = new Intent();
			// With no network, NetErrorActivity is started with no extras, still under request
			// code 106.
			if (WmmNetworkUtil.isNetworkAvailable(this)) {
				intent.setClass(this, AudioActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("key_intent_is_from_local", true);
				bundle.putParcelable("key_intent_obj", data);
				bundle.putString("path", data.getAudio());
				bundle.putString("title", data.getTitle());
				bundle.putString("column", data.getColumns());
				intent.putExtras(bundle);
			} else {
				intent.setClass(this, NetErrorActivity.class);
			}
			startActivityForResult(intent, 106);
			this.overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
			mLastTime = System.currentTimeMillis();
		}
	}

	protected void jump2VideoPage(final Pager data) {
		if ((System.currentTimeMillis() - mLastTime) >= 2000) {
			Intent intent = new Intent();
			if (WmmNetworkUtil.isNetworkAvailable(this)) {
				intent.setClass(this, VideoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("key_intent_is_from_local", true);
				bundle.putParcelable("key_intent_obj", data);
				intent.putExtras(bundle);
			} else {
				intent.setClass(this, NetErrorActivity.class);
			}
			startActivityForResult(intent, 106);
			this.overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
			mLastTime = System.currentTimeMillis();
		}
	}

	protected void youup_jump2NewsActivity(final Pager data) {
		if ((System.currentTimeMillis() - mLastTime) >= 2000) {
			Intent intent = new Intent();
			if (WmmNetworkUtil.isNetworkAvailable(this)) {
				intent.setClass(this, YouUp_NewsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("key_intent_is_from_local", true);
				bundle.putParcelable("key_intent_obj", data);
				intent.putExtras(bundle);
				// Only this jump uses request code 108 for its content page and starts the error
				// page with plain startActivity.
				startActivityForResult(intent, 108);
			} else {
				intent.setClass(this, NetErrorActivity.class);
				startActivity(intent);
			}
			this.overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
			mLastTime = System.currentTimeMillis();
		}
	}

	/**
	 * 处理外部链接
	 */
	protected void handleExtenalLink(final Pager data, int clickItemIndex) {
		final String url = data.getLink_url();
		final String jumpType = data.getWezeit_jump();
		DebugUtils.d("ad3 handleInnerLink jumpType: " + jumpType);

		// A wezeit_jump of "1", or any value not matched below, opens link_url in the in-app
		// browser. "2" or "3" opens ExternalNewsActivity, and "-1" does nothing.
		if ("1".equals(jumpType)) {
			WmmNetworkUtil.openInWezeitBrowser(this, url);
		} else if ("2".equals(jumpType) || "3".equals(jumpType)) {
			jump2ExternalNewsActivity(data, clickItemIndex);
		} else if ("-1".equals(jumpType)) {
			// 不跳转
		} else {
			// default为1
			WmmNetworkUtil.openInWezeitBrowser(this, url);
		}

	}

	/**
	 * Like the other jumps, but also passes the clicked index as key_intent_cur_index.
	 */
	protected void jump2ExternalNewsActivity(final Pager data, int clickItemIndex) {
		if ((System.currentTimeMillis() - mLastTime) >= 2000) {
			Intent intent = new Intent();
			if (WmmNetworkUtil.isNetworkAvailable(this)) {
				intent.setClass(this, ExternalNewsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("key_intent_cur_index", clickItemIndex);
				bundle.putBoolean("key_intent_is_from_local", true);
				bundle.putParcelable("key_intent_obj", data);
				intent.putExtras(bundle);
			} else {
				intent.setClass(this, NetErrorActivity.class);
			}
			startActivityForResult(intent, 106);
			this.overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
			mLastTime = System.currentTimeMillis();
		}
	}

	private void gotoMepoPage(Pager pager) {
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		DebugUtils.d("favorite2 onActivityResult arg0: " + arg0);
		// Only request code 200, used by gotoNewsActivity, is handled; results for codes 106 and
		// 108 are ignored, and the result code is not checked.
		if (arg0 == 200) {
			if (arg2 != null) {
				// The returned comment count defaults to 0 and is written into the row's comment
				// field.
				int favoriteCount = arg2.getIntExtra("key_intent_comment_count", 0);
				// A missing index defaults to the row that was opened.
				int index = arg2.getIntExtra("key_intent_cur_index", mClickItemIndex);
				DebugUtils.d("comment3 home fragment index: " + index + " count: " + favoriteCount);
				updatePagerCommentCount(index, favoriteCount);
				
				handleFavoriteStateWhenBack();
			}
		}
	}

	private void updatePagerCommentCount(int index, int favoriteCount) {
		// Only the upper bound is checked. The count is stored as a string, so 7 becomes "7".
		if (mDataList != null && index < mDataList.size()) {
			mDataList.get(index).setComment("" + favoriteCount);
		}
	}
	
	private void handleFavoriteStateWhenBack() {
		DebugUtils.d("favorite2 handleFavoriteStateWhenBack");
		// Uses mClickItemIndex, not the index that came back in the result intent.
		String idStr = mDataList.get(mClickItemIndex).getId();
		DebugUtils.d("favorite2 handleFavoriteStateWhenBack idStr: " + idStr);
		// Rows whose id converts to -1 are left as they are.
		int paperId = AppUtils.convertStrToInt(idStr);
		if (paperId != -1) {
			boolean isFavorited = DBManager.isPaperFavoritedById(this, paperId);
			DebugUtils.d("favorite2 handleFavoriteStateWhenBack isExist: " + isFavorited);
			if (!isFavorited) {
				// The row leaves the list when the local favorite database no longer has its id.
				mDataList.remove(mClickItemIndex);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 进入资讯详情示图
	 */
	private void gotoNewsActivity(Pager pager) {
		Intent intent = new Intent();
		if (WmmNetworkUtil.isNetworkAvailable(this)) {
			intent.setClass(this, NewsActivity.class);
			Bundle bundle = new Bundle();
			// For models "14" and "100", link_url is copied into the pager's html5 field before it
			// is parcelled; this changes the list item itself.
			if ("14".equals(pager.getModel()) || "100".equals(pager.getModel())) {
				pager.setHtml5(pager.getLink_url());
			}

			bundle.putBoolean("key_intent_is_from_local", true);
			bundle.putInt("key_intent_cur_index", mClickItemIndex);
			bundle.putBoolean("key_intent_is_show_pre_next", false);
			bundle.putParcelable("key_intent_obj", pager);
			intent.putExtras(bundle);
		} else {
			intent.setClass(this, NetErrorActivity.class);
		}

		// Request code 200 is used even for the error page, and there is no mLastTime check here.
		startActivityForResult(intent, 200);
		
		overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
	}

	private void deleteFavoritePager(int position) {
		Pager deletePager = mDataList.get(position);
		int deletePagerId = AppUtils.convertStrToInt(deletePager.getId());
		// Server request, database, preference cache and list are all updated only when the id
		// converts to something other than -1; otherwise the row stays. The server outcome goes to
		// mSimleRequestListener, which only logs, so the local removal does not wait for it.
		if (deletePagerId != -1) {
			// Sends the current time in milliseconds as a string, and the device id, with the
			// removal.
			mFetchFavoriteEvent.removeFavoriteFromServer(deletePagerId, mUserId, deletePager.getModel(), "" + System.currentTimeMillis(),
					CommonUtils.getDeviceId(this));
			DBManager.deletePaperFromFavoriteDb(mContext, deletePagerId);
			CacheManager.deleteFavorite2PrefCache(this, deletePagerId, mCurActionType);
			mDataList.remove(position);
			mAdapter.notifyDataSetChanged();
			showDataState();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfavorite);
		initView();
		initWidget();
		setupListener();
		loadData();
	}

	/**
	 * Set on the FavoriteDataRequest for its simple requests, such as removals; both outcomes only
	 * log.
	 */
	private OnSimpleRequestListener mSimleRequestListener = new OnSimpleRequestListener() {

		@Override
		public void onSimpleRequestSuccess() {
			DebugUtils.d("wezeit2 favorite add success");
		}

		@Override
		public void onSimpleRequestFailed(String msg) {
			DebugUtils.d("wezeit2 favorite add failed");
		}
	};

	/**
	 * Rows clicked through the adapter reach clickItem with their index unchanged, unlike the
	 * IFavoriteItemClick path, which subtracts one.
	 */
	private OnAdapterItemClickListener mHomeItemClickListener = new OnAdapterItemClickListener() {

		@Override
		public void onItemClick(int index) {
			clickItem(index);
		}
	};
}
