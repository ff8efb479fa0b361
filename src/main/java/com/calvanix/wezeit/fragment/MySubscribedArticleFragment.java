/*
 * Shows the user's subscribed articles in a pull-to-refresh list, first filled from a local cache
 * and then reloaded from the network through DiscoverDataRequest. A top pull requests page 1, and
 * a bottom pull requests mPageIndex with the stored refresh time and the id of the last loaded
 * item; results come back through the subscribe-article listener. Page-1 results go through
 * mHandler so the refresh animation lasts about three seconds, then replace the list and are
 * cached, while later pages are appended at once. mPageIndex and mDataList are shared by the pull
 * handlers and the request callbacks, and tapping an item's title bar fetches publisher info
 * before WorkCollectionActivity is opened.
 */
package com.calvanix.wezeit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.activity.WorkCollectionActivity;
import com.calvanix.wezeit.adapter.MySubscribedArticleAdapter;
import com.calvanix.wezeit.entity.Discovery;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.interfac.OnDataRequestListener;
import com.calvanix.wezeit.manager.CacheManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.DiscoverDataRequest;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;

import third.com.handmark.pulltorefresh.library.PullToRefreshBase;
import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MySubscribedArticleFragment extends BaseRefreshFragment {

	private DiscoverDataRequest mDataRequest;
	private MySubscribedArticleAdapter mAdapter;
	/**
	 * Set when a top pull starts; sendHandleRefreshDataMsg measures elapsed time from it.
	 */
	private long mStartRefreshTime;
	private long lastRefreshTime = 0;
	private PullToRefreshListView mRefreshListView;
	
    private ArrayList<Pager> mDataList = new ArrayList<Pager>();
	/**
	 * Built without a Looper argument, so it delivers on the thread that constructed the fragment;
	 * only message 1004, carrying page-1 results, is handled.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case 1004:
				handleRefreshData((ArrayList<Pager>)msg.obj);
				break;
			}
		};
	};
	
	/**
	 * Clears and refills the same list object that initWidget passed to the adapter, then ends the
	 * refresh animation.
	 */
	private void handleRefreshData(ArrayList<Pager> dataList){
		mDataList.clear();
		mDataList.addAll(dataList);
        mAdapter.notifyDataSetChanged();
        handleRefreshSmoothBack();
	}

	private RegisteredUserData mUser = new RegisteredUserData();
	/**
	 * Next page to request; while it is 1 the next successful response replaces the list instead
	 * of extending it, and every success raises it by one.
	 */
	private int mPageIndex = 1;
	/**
	 * The title is stored under KEY_FRAGMENT_TYPE and read back in onCreate into mCatogoryFlag,
	 * which keys the saved refresh time and the title bar match.
	 */
	public static MySubscribedArticleFragment newInstance(String title){
		MySubscribedArticleFragment fragment = new MySubscribedArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_FRAGMENT_TYPE", title);
        fragment.setArguments(bundle);
        return fragment;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) 
            mCatogoryFlag = getArguments().getString("KEY_FRAGMENT_TYPE");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_my_subscribed_article, container,
                        false);
        // Order matters: initView sets mRefreshListView before initWidget attaches the adapter,
        // and setupListener needs both mAdapter and mDataRequest to exist.
        initView(view);
        initWidget();
        setupListener();
        return view;
    }
	
	private void initView(View view){
		mRefreshListView = (PullToRefreshListView)view.findViewById(R.id.refresh_lv);
	}
	
	private void initWidget(){
		mDataRequest = new DiscoverDataRequest();
		mAdapter = new MySubscribedArticleAdapter(getActivity(), mDataList);
		mRefreshListView.setAdapter(mAdapter);
	}
	
	private void setupListener(){
		setDataRequestListener();
		setOnListViewListener();
	}
	
	/**
	 * Runs from onActivityCreated: reads the user whose uid the requests send, turns on the
	 * refresh indicator after 1000 ms, and shows cached items in the meantime.
	 */
	private void loadData(){
		mUser = SettingManager.getRegisterUserData(getActivity());
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mRefreshListView.setRefreshing(true);
			}
		}, 1000);		
		loadCacheData();
		SettingManager.saveNewFellowValue(getActivity(), 1);
	}
	
	private void loadCacheData(){
		List<Pager> dataList = CacheManager.getMySubscriptionCacheData(getActivity());
		// A null or empty cache leaves mDataList and the adapter untouched.
		boolean hasData = (dataList != null && dataList.size() > 0) ? true : false;
		DebugUtils.d("discovery2 loadCacheData hasData: " + hasData);
		if(hasData){
			DebugUtils.d("discovery2 loadCacheData dataList size: " + dataList.size());
			mDataList.addAll(dataList);
			mAdapter.notifyDataSetChanged();
		}		
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }
    
    @Override  
    public void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);  
    }
    
    @Override
    public void titlebarClick(String flag) {
    	// Only a flag equal to this fragment's own scrolls the list back to the first row.
    	if(flag == mCatogoryFlag || flag.equals(mCatogoryFlag)){		
			if(mRefreshListView != null){
				mRefreshListView.getRefreshableView().setSelection(0);
			}
		}
    }
	
	private void setOnListViewListener(){
		mAdapter.setOnSubscribedArticleListener(new MySubscribedArticleAdapter.OnSubscribedArticleListener() {
			
			@Override
			public void onClickTitlebar(int position) {
				handleClickTitleBar(position);
			}
			
			@Override
			public void onClickArticle(int position) {
				clickItem(position);
			}
		});
		
		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				mRefreshListView.smoothScrollFromBottom();	
			}
		});		
		
		mRefreshListView.setOnRefreshListener(new BaseRefreshFragment.PullToRefreshTopBottomListener());		
	}
	
	private void handleClickTitleBar(int position){
		// Taps within two seconds of the last accepted one are ignored; e.g. accepted at 10000 ms,
		// a tap at 11500 gives 1500 < 2000 and returns, while one at 12100 goes on.
		if(System.currentTimeMillis() - mLastTime < 2000){
			DebugUtils.d("discovery2 handleClickTitleBar return");
			return;
		}
		mLastTime = System.currentTimeMillis();
		DebugUtils.d("discovery2 handleClickTitleBar go");
		Pager data = mDataList.get(position);
		// The answer arrives in the publisher listener, whose success opens WorkCollectionActivity
		// with the returned Discovery.
		mDataRequest.requestPublisherInfoById(data.getUid());
	}
	
	private void jump2WorkCollectionPage(Discovery data){
		Intent intent = new Intent(getActivity(), WorkCollectionActivity.class);
		intent.putExtra("key_intent_obj", data);
		startActivity(intent);
	}
	
    private void clickItem(int pos) {
        // Positions at or past the end of mDataList are ignored.
        if(pos < mDataList.size()) {        	
        	handleJumpEvent(mDataList.get(pos), pos);
        }
    }
    
     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
     	super.onActivityResult(requestCode, resultCode, data);
     	DebugUtils.d("action2 onActivityResult arg0: " + requestCode);

     	// Result code 106 brings the new comment count and the item index; both default to 0 when
     	// missing.
     	if(requestCode == 106){
     		if(data != null){
     			int count = data.getIntExtra(
     					"key_intent_comment_count", 0);
     			int index = data.getIntExtra(
     					"key_intent_cur_index", 0);
     			DebugUtils.d("comment3 home fragment index: "
     					+ index + " count: " + count);
     			updatePagerCommentCount(index, count);
     		}
     	}
     }
     
     private void updatePagerCommentCount(int index, int count) {
         if(mDataList != null && index < mDataList.size()) {
         	// The count is stored as text, e.g. 12 becomes "12".
         	mDataList.get(index).setComment(""+count);
         }
     }
	
	@Override
	public String getNowCateGoryFlag() {
		return mCatogoryFlag;
	}	
	
	@Override
	public void pullToRefreshFromTopEvent() {
		DebugUtils.d("discovery2 pullToRefreshFromTopEvent mPageIndex: " + mPageIndex);
		// A top pull always restarts at page 1 and sends time 0 and item id "0", so its response
		// replaces the whole list.
		mPageIndex = 1;
		mStartRefreshTime = System.currentTimeMillis();
		mDataRequest.requestSubscribeArticle(mUser.getUid(), mPageIndex, 0, "0");
	}

	@Override
	public void pullToRefreshFromBottomEvent() {
		DebugUtils.d("discovery2 pullToRefreshFromBottomEvent mPageIndex: " + mPageIndex);
		// The saved time is in milliseconds and is sent in seconds; on page 1 both it and the last
		// id are reset so nothing filters the first page.
		long lastTime = SettingManager.getLastRefreshTime(getActivity(),
				mCatogoryFlag) / 1000;
		String lastItemId = AppUtils.getLastPagerDataId(mDataList);
		if (mPageIndex == 1) {
			lastTime = 0;
			lastItemId = "0";
		}
		
		mDataRequest.requestSubscribeArticle(mUser.getUid(),
				mPageIndex, lastTime, lastItemId);
	}
	
	private void sendHandleRefreshDataMsg(ArrayList<Pager> dataList){
		Message msg = mHandler
				.obtainMessage(1004,
						dataList);
		// The message waits 3000 minus the elapsed time, e.g. started at 10000 ms and answered at
		// 11200 ms gives timeDx 1200 and a 1800 ms delay; past three seconds the delay is negative
		// and the Handler sends at once.
		long timeDx = System.currentTimeMillis() - mStartRefreshTime;
		DebugUtils.d("msg2 timeDx: " + timeDx);
		// keep the refresh animation visible for at least three seconds
		mHandler.sendMessageDelayed(msg,
				3000L - timeDx);
	}
	
	private void setDataRequestListener(){
		mDataRequest.setOnSubscribeArticleRequestListener(new OnDataRequestListener<ArrayList<Pager>>() {
			
			@Override
			public void onHasNoData() {
				handleHasNoData();
				handleRefreshSmoothBack();
			}
			
			@Override
			public void onDataRequsetSuccess(ArrayList<Pager> data) {
				handleDataRequestSuccess(data);		
			}
			
			@Override
			public void onDataRequsetFailed(String msg) {
				handleDataRequestFailed(msg);
				handleRefreshSmoothBack();
			}
		});
		
		mDataRequest.setOnPublisherDataRequestListener(new OnDataRequestListener<Discovery>() {
			
			// Only success matters for publisher info; no-data and failure do nothing.
			@Override
			public void onHasNoData() {
				
			}
			
			@Override
			public void onDataRequsetSuccess(Discovery data) {
				jump2WorkCollectionPage(data);
			}
			
			@Override
			public void onDataRequsetFailed(String msg) {
				
			}
		});
	}

	/**
	 * Page 1 goes through the delayed message and the cache, later pages are appended at once;
	 * mPageIndex rises immediately even while page-1 data still waits in mHandler, and the saved
	 * time becomes lastTime for the next bottom pull.
	 */
	private void handleDataRequestSuccess(ArrayList<Pager> dataList) {
		// Returning here leaves mPageIndex and the saved refresh time unchanged.
		if (isActivityInvalid()) {
			return;
		}

		DebugUtils.d("request2" + " hot" + " onLoadDataSuccess");

		if (mPageIndex == 1) {
			sendHandleRefreshDataMsg(dataList);
			CacheManager.saveMySubscriptionCacheData(getActivity(), dataList);
		} else {
			mDataList.addAll(dataList);
			mAdapter.notifyDataSetChanged();
			handleRefreshSmoothBack();
		}
		mPageIndex++;
		SettingManager.saveLastRefreshTime(getActivity(), mCatogoryFlag,
				System.currentTimeMillis());
	}
	
	private void handleDataRequestFailed(String msg) {
		if (isActivityInvalid()) {
			return;
		}

		CommonUtils.showToast(getActivity(), R.string.network_not_steady);
	}
	
	private void handleHasNoData(){
		if (isActivityInvalid()) {
			return;
		}
		CommonUtils.showToast(getActivity(), R.string.has_no_data);
	}
	
	private void handleRefreshSmoothBack(){
		// Does nothing until initView has set mRefreshListView.
		if(mRefreshListView != null){
			mRefreshListView.onRefreshComplete();
			mRefreshListView.smotthScrollBackBottom();
		}
	}
}
