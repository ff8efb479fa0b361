/*
 * Shows a pull-to-refresh list of Pager items for one category flag. When the activity is created,
 * the list is filled from cache and a refresh starts one second later. A top pull resets to page
 * 1. Its result waits on mHandler until three seconds after the pull began and then replaces the
 * whole list. A bottom pull requests the current mPageIndex and appends the result. mPageIndex,
 * mDataList and mStartRefreshTime are shared between the pull events and mDataRequestListener's
 * callbacks. Returning from an opened item with request code 106 updates that item's comment
 * count.
 */
package com.calvanix.wezeit.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.adapter.HotAdapter;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.interfac.OnAdapterItemClickListener;
import com.calvanix.wezeit.interfac.OnHomePageDataRequestListener;
import com.calvanix.wezeit.manager.CacheManager;
import com.calvanix.wezeit.network.HomeDataRequest;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;

import java.util.ArrayList;

import third.com.handmark.pulltorefresh.library.PullToRefreshBase;
import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

@SuppressLint("ValidFragment")
public class HotFragment extends BaseRefreshFragment {
	/**
	 * dataRequest : To request data from service.
	 * mPageIndex : the local index of refresh.
	 */
	private HomeDataRequest mDataRequest;
	private PullToRefreshListView mRefreshListView;
	private HotAdapter mAdapter;
	private ArrayList<Pager> mDataList = new ArrayList<Pager>();
	/**
	 * What 1004 delivers is the delayed page-1 result from sendHandleRefreshDataMsg, and it
	 * replaces the whole list. Message 1002 from firstRefresh starts a refresh.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1002:
				mRefreshListView.setRefreshing(true);
				break;
			case 1004:
				// The cast relies on sendHandleRefreshDataMsg being the sender of 1004 here, with
				// a Pager list as obj.
				handleRefreshData((ArrayList<Pager>) msg.obj);
				break;
			default :
				break;
			}
		}
	};
	private RelativeLayout mProgressContainer;
	private RelativeLayout mNetErrorContainer;
	private int mPageIndex = 1;
	/**
	 * Category flag used for the requests and the cache. It is 25 unless set by the constructor or
	 * by restored state.
	 */
	private String mCatogoryFlag = "25";
	/**
	 * Set when a top pull starts, and sendHandleRefreshDataMsg measures the request time from it.
	 */
	private long mStartRefreshTime;
	private long lastRefreshTime=0;
	
	public HotFragment() {
	}
	/**
	 * Because of this constructor, ValidFragment is suppressed. A recreated fragment comes through
	 * the empty constructor, so the flag is also saved in onSaveInstanceState.
	 */
	public HotFragment(String cateFlag) {
		this.mCatogoryFlag = cateFlag;
	}

	private OnAdapterItemClickListener mHomeItemClickListener = new OnAdapterItemClickListener() {
		@Override
		public void onItemClick(int position) {
			clickItem(position);
		}
	};

	/**
	 * Runs on mHandler after the page-1 delay and drops any cached or earlier items.
	 */
	private void handleRefreshData(ArrayList<Pager> dataList) {
		mDataList.clear();
		mDataList.addAll(dataList);
		mAdapter.notifyDataSetChanged();
		handleRefreshSmoothBack();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_hot, container, false);
		// The flag is restored before initWidget builds the request with it.
		if(savedInstanceState != null){
			mCatogoryFlag = savedInstanceState.getString("nowCategoryFlag");
		}
		initView(rootView);
		initWidget();
		setupListener();
		return rootView;
	}
	
	private void initView(View view) {
		mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.activity_googlecards_listview);
		mProgressContainer = (RelativeLayout) view.findViewById(R.id.progressbar_container_listview);
		mNetErrorContainer = (RelativeLayout) view.findViewById(R.id.neterror_container);
	}
	

	private void initWidget() {

		// The request object is created with the flag, and the pull events also pass the flag on
		// each call.
		mDataRequest = new HomeDataRequest(getActivity(), mCatogoryFlag);

		mAdapter = new HotAdapter(getActivity(), mDataList);

		mRefreshListView.setAdapter(mAdapter);
	}
	

	private void setupListener() {
		// 设置数据请求的监听
		mDataRequest.setHomePageDataRequestListener(mDataRequestListener);
		setOnListViewListener();
	}
	
	/**
	 * The cache fills the list at once, and the refresh indicator is turned on one second later
	 * through mHandler.
	 */
	private void loadData() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefreshListView.setRefreshing(true);
			}
		}, 1000);
		loadCacheData();
	}
	
	private void loadCacheData() {
		ArrayList<Pager> tempList = CacheManager.getLastPagerCacheData(getActivity(),mCatogoryFlag);
		if(tempList != null && tempList.size()>0){
			mDataList.clear();
			mDataList.addAll(tempList);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading waits until the activity exists because the cache read uses getActivity().
		loadData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("nowCategoryFlag", mCatogoryFlag);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void titlebarClick(String flag) {
		// Matches the flag by reference or by equals. Only a tap on this fragment's own category
		// scrolls the list back to the top.
		if (flag == mCatogoryFlag || flag.equals(mCatogoryFlag)) {
			if(mRefreshListView != null){
				mRefreshListView.getRefreshableView().setSelection(0);
			}
		}
	}
	
	private static final int DEFAULT_DURATION = 3600000;
	/**
	 * Sends a delayed message when more than DEFAULT_DURATION has passed since the last refresh.
	 */
	@Override
	public void firstRefresh(int duration) {
		// With lastRefreshTime at 0, the difference is the whole current epoch time, which is far
		// above one hour, so the message is sent. duration is the send delay in milliseconds.
		if (System.currentTimeMillis() - lastRefreshTime > DEFAULT_DURATION) {
			mHandler.sendEmptyMessageDelayed(1002,
					duration);
		}
	}

	// init ListView.
	private void setOnListViewListener() {
		mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts the list's header views so the index lines up with mDataList.
				// clickItem rejects negative results, such as taps on a header.
				int index = position - mRefreshListView.getRefreshableView().getHeaderViewsCount();
				clickItem(index);
			}
		});
		
		// The adapter can also report clicks from inside its rows, and these go through the same
		// bounds check.
		mAdapter.setOnHomeItemClickListener(mHomeItemClickListener);
		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				mRefreshListView.smoothScrollFromBottom();
			}
		});

		mRefreshListView.setOnRefreshListener(new PullToRefreshTopBottomListener());
	}

	private void clickItem(int pos) {
		// The bounds check covers header taps and stale positions. handleJumpEvent gets both the
		// item and its index.
		if(pos >= 0 && pos < mDataList.size()){
			handleJumpEvent(mDataList.get(pos), pos);
		}
	}

	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		DebugUtils.d("action2 onActivityResult arg0: " + arg0);
		// The result code is not checked, so any result with request code 106 and an intent
		// updates a count. Missing extras default to 0, so an absent index updates the first item.
		if (arg0 == 106 && arg2 != null) {
			int count = arg2.getIntExtra("key_intent_comment_count", 0);
			int index = arg2.getIntExtra("key_intent_cur_index", 0);
			DebugUtils.d("comment3 home fragment index: " + index + " count: " + count);
			updatePagerCommentCount(index, count);
		}
	}

	private void updatePagerCommentCount(int index, int count) {
		// The comment count is stored as a string, and an index past the end is ignored.
		if (mDataList != null && index < mDataList.size()) {
			Pager pager = mDataList.get(index);
			pager.setComment("" + count);
		}
	}

	@Override
	public String getNowCateGoryFlag() {
		return mCatogoryFlag;
	}

	@Override
	public void pullToRefreshFromTopEvent() {
		DebugUtils.d("request2 pullToRefreshFromTopEvent mPageIndex: " + mPageIndex);
		// A top pull restarts paging at 1, so the success callback routes the result through the
		// delayed replace.
		mPageIndex = 1;
		mStartRefreshTime = System.currentTimeMillis();
		mDataRequest.getCategoryDate(mCatogoryFlag, mPageIndex,
				AppUtils.getLastDataIdAndTime(mDataList, mPageIndex));
	}

	@Override
	public void pullToRefreshFromBottomEvent() {
		DebugUtils.d("request2 pullToRefreshFromBottomEvent mPageIndex: " + mPageIndex);
		// The page index is not changed here. It rises only in onLoadDataSuccess, so a failed
		// bottom load asks for the same page again.
		mDataRequest.getCategoryDate(mCatogoryFlag, mPageIndex,
				AppUtils.getLastDataIdAndTime(mDataList, mPageIndex));
	}
	
	private void sendHandleRefreshDataMsg(ArrayList<Pager> dataList) {
		Message msg = mHandler.obtainMessage(1004, dataList);
		// The delay keeps the refresh indicator up for at least three seconds from the pull. A
		// request that took 1,200 ms is delivered 1,800 ms later. A request slower than 3,000 ms
		// gives a negative delay, which Handler treats as zero.
		long timeDx = System.currentTimeMillis() - mStartRefreshTime;
		DebugUtils.d("msg2 timeDx: " + timeDx);
		mHandler.sendMessageDelayed(msg, 3000 - timeDx);
	}

	private void handleRefreshSmoothBack() {
		if (mRefreshListView != null) {
			mRefreshListView.onRefreshComplete();
			mRefreshListView.smotthScrollBackBottom();
		}
	}

	private OnHomePageDataRequestListener mDataRequestListener = new OnHomePageDataRequestListener() {
		@Override
		public void onLoadDataSuccess(ArrayList<Pager> dataList) {
			// Callbacks that arrive after the host activity is gone are dropped before they touch
			// any views.
			if(isActivityInvalid()){
				return;
			}
			
			DebugUtils.d("request2 hot onLoadDataSuccess");
			if (mPageIndex == 1) {
				sendHandleRefreshDataMsg(dataList);
			} else {
				// Append the next page of data.
				mDataList.addAll(dataList);
				mAdapter.notifyDataSetChanged();
				handleRefreshSmoothBack();
			}
			
			// Incremented right away, even though the page-1 list is only replaced after the
			// delay.
			mPageIndex++;
			mNetErrorContainer.setVisibility(View.GONE);
		}

		@Override
		public void onLoadTopDataSuccess(ArrayList<Pager> dataList) {
		}

		@Override
		public void onLoadDataFailded(String msg) {
			if(isActivityInvalid()){
				return;
			}
			
			CommonUtils.showToast(getActivity(), R.string.network_not_steady);
			handleRefreshSmoothBack();
			if(mProgressContainer != null){
				mProgressContainer.setVisibility(View.GONE);
			}
			
			// The error view is shown only when nothing, not even cached data, is on screen.
			if(mNetErrorContainer != null && mDataList.isEmpty()){
				mNetErrorContainer.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void onHasNoTopData() {			
		}
		@Override
		public void onHasNoData() {
			if(isActivityInvalid()){
				return;
			}

			CommonUtils.showToast(getActivity(), R.string.has_no_data);
			handleRefreshSmoothBack();
		}
	};

		
}
