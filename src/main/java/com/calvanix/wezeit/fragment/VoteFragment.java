/*
 * Shows a pull-to-refresh list of vote posts and lets the user vote on them. Cached pages appear
 * at once. A pull from the top requests page one through HomeDataRequest, and the list is replaced
 * no earlier than three seconds after the pull began; pulls from the bottom append later pages. A
 * vote is sent at once for a registered user; otherwise the option is held while a login screen
 * opens and is sent when onLoginRegisterSuccess reports action 16. mPageIndex and mVoteId carry
 * state from each request to its callback.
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
import com.calvanix.wezeit.adapter.VoteAdapter;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.entity.SimpleIdRecord;
import com.calvanix.wezeit.entity.UrlSize;
import com.calvanix.wezeit.entity.VoteOption;
import com.calvanix.wezeit.interfac.LoginRegisterInterface;
import com.calvanix.wezeit.interfac.OnDataRequestListener;
import com.calvanix.wezeit.li.Li_MainActivity;
import com.calvanix.wezeit.manager.CacheManager;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.HomeDataRequest;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;

import third.com.handmark.pulltorefresh.library.PullToRefreshBase;
import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

public class VoteFragment extends BaseRefreshFragment implements LoginRegisterInterface {

	private PullToRefreshListView mRefreshListView;
	private VoteAdapter mAdapter;

	/**
	 * Backs the adapter and is changed in place, so every change must be followed by a notify call
	 * on mAdapter.
	 */
	private ArrayList<Pager> mDataList = new ArrayList<Pager>();
	private HomeDataRequest mDataRequest;
	/**
	 * Holds the option chosen by a user who had no account yet, so handleVoteWhenActivityBack can
	 * send it after login.
	 */
	private VoteOption mVoteOptionTemp ;


	/**
	 * Receives message 1004 with the page-one list and applies it after the delay set in
	 * sendHandleRefreshDataMsg.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1004:
				@SuppressWarnings("unchecked")
				ArrayList<Pager> dataList_refresh = (ArrayList<Pager>) msg.obj;
				handleRefreshData(dataList_refresh);
				break;

			}
		};
	};
	/**
	 * Sent to HomeDataRequest and also used as the cache key, so cache reads and writes share it.
	 */
	String mRequestType = "30";
	/**
	 * Next page to request: reset to 1 on a top pull and raised by one after each successful
	 * response.
	 */
	private int mPageIndex = 1;
	private long mStartRefreshTime;
	/**
	 * Replaces the whole list, so rows loaded from the cache at start are dropped when fresh
	 * page-one data arrives.
	 */
	private void handleRefreshData(ArrayList<Pager> dataList) {
		DebugUtils.d("request2 handleRefreshData");
		mDataList.clear();
		mDataList.addAll(dataList);
		mAdapter.notifyDataSetChanged();
		handleRefreshSmoothBack();
		DebugUtils.d("request2 handleRefreshData handleRefreshSmoothBack");
	}

	/**
	 * The flag is stored under KEY_FRAGMENT_TYPE and read back in onCreate, so it survives the
	 * fragment being recreated from its arguments.
	 */
	public static VoteFragment newInstance(String catogoryFlag) {
		VoteFragment fragment = new VoteFragment();
		Bundle bundle = new Bundle();
		bundle.putString("KEY_FRAGMENT_TYPE", catogoryFlag);
        fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null){
			mCatogoryFlag = getArguments().getString("KEY_FRAGMENT_TYPE");
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vote,container,false);
		// initView must run first because initWidget sets the adapter on mRefreshListView, and
		// setupListener needs mDataRequest and mAdapter from initWidget.
		initView(view);
		initWidget();
		setupListener();
		return view;
	}


	private void initView(View view) {
		mRefreshListView = (PullToRefreshListView)view.findViewById(R.id.refresh_lv);
	}

	private void initWidget() {
 		mDataRequest = new HomeDataRequest(getActivity(), mRequestType);
		mAdapter = new VoteAdapter(getActivity(), mDataList);
		mRefreshListView.setAdapter(mAdapter);
	}

	private void setupListener() {
		setDataRequestListener();
		setOnListViewListener();
		setLoginRegisterInterface(this);
		mAdapter.setOnHomeItemClickListener(new VoteAdapter.OnHomeItemClickListener() {

			@Override
			public void onClickImageDetail(ArrayList<UrlSize> urlList,
					int position) {

			}

			@Override
			public void onItemClick(int index) {
				handleClickItem(index);
			}

			@Override
			public void onClickVote(VoteOption vote) {
				handleClickVote(vote);
			}
		});
	}

	private void handleClickItem(int index) {

		DebugUtils.d("vote2 handleClickItem index: " + index);
		// Indexes at or beyond the current list size are ignored.
		if(index < mDataList.size()){
			Pager data = mDataList.get(index);
			handleJumpEvent(data, index);
		}
	}

	private void loadData() {
		// Cached rows are shown immediately, while the refreshing state is switched on one second
		// later.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mRefreshListView.setRefreshing(true);
			}
		}, 1000);
		loadCacheData();

	}




	/**
	 * 加载缓存数据
	 */
	private void loadCacheData() {
		// Reads the list that handleDataRequestSuccess saved from the last page-one response; it
		// is appended to, not swapped in for, the current rows.
		List<Pager> dataList = CacheManager.getLastPagerCacheData(getActivity(), mRequestType);
		boolean hasData = dataList != null && dataList.size() > 0;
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
		// Runs after onCreateView, so the list view and adapter used by loadData already exist.
		loadData();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void titlebarClick(String flag) {
		// Scrolls back to the first row only when the title bar flag matches this fragment's
		// category.
		if(flag == mCatogoryFlag || flag.equals(mCatogoryFlag)){
			if (mRefreshListView != null) {
				mRefreshListView.getRefreshableView().setSelection(0);
			}
		}
	}

	/**
	 * 实现上拉刷新，下拉刷新监听
	 */
	private void setOnListViewListener(){
		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				mRefreshListView.smoothScrollFromBottom();
			}
		});
		mRefreshListView.setOnRefreshListener(new PullToRefreshTopBottomListener());
	}



	/**
	 * Sends the held option with the logged-in uid and switches the adapter to showing results;
	 * with no user, nothing is sent.
	 */
	private void handleVoteWhenActivityBack() {
		DebugUtils.d("vote2 handleVoteWhenActivityBack");
 		RegisteredUserData user = SettingManager.getRegisterUserData(getActivity());
		DebugUtils.d("vote2 fragment onClickVote");
		if(SettingManager.hasUser(user)){
			handleVote(mVoteOptionTemp, user.getUid());
			mAdapter.handleShowVoteResult(true);
		}
		DebugUtils.d("vote2 handleVoteWhenActivityBack not register, so return");
	}

	@Override
	public String getNowCateGoryFlag() {
		return mCatogoryFlag;
	}
	@Override
	public void pullToRefreshFromTopEvent() {
		DebugUtils.d("discovery2 pullToRefreshFromTopEvent mPageIndex: " + mPageIndex);
		// A top pull always restarts at page 1 and records the start time that sets the delay in
		// sendHandleRefreshDataMsg.
		mPageIndex = 1;
		mStartRefreshTime = System.currentTimeMillis();
		mDataRequest.requestVoteList(mCatogoryFlag,mPageIndex,AppUtils.getLastDataIdAndTime(mDataList,mPageIndex));
	}
	@Override
	public void pullToRefreshFromBottomEvent() {
		DebugUtils.d("discovery2 pullToRefreshFromBottomEvent mPageIndex: " + mPageIndex);
		// Uses the current page index, so after a page-one success this asks for page 2.
		mDataRequest.requestVoteList(mCatogoryFlag,mPageIndex,AppUtils.getLastDataIdAndTime(mDataList,mPageIndex));
	}

	/**
	 * Delay is 3000 minus the time since the pull began: a response after 1200 ms waits 1800 ms
	 * more. Past 3000 ms the delay is negative, which Handler treats as zero.
	 */
	private void sendHandleRefreshDataMsg(ArrayList<Pager> dataList){
		Message msg = mHandler.obtainMessage(1004, dataList);
		long timeDx = System.currentTimeMillis() - mStartRefreshTime;
		DebugUtils.d("request2 timeDx: " + timeDx);
		mHandler.sendMessageDelayed(msg, 3000 - timeDx);
	}

	private void setDataRequestListener() {
		mDataRequest.setOnVoteListRequestListener(new OnDataRequestListener<ArrayList<Pager>>() {

			@Override
			public void onDataRequsetSuccess(ArrayList<Pager> data) {
				handleDataRequestSuccess(data);
			}

			@Override
			public void onDataRequsetFailed(String state) {
				handleDataRequestFailed(state);
				// Failure and empty results both end the refresh animation here; success ends it
				// inside handleDataRequestSuccess or handleRefreshData.
				handleRefreshSmoothBack();
			}

			@Override
			public void onHasNoData() {
				handleHasNoData();
				handleRefreshSmoothBack();
			}
		});

		mDataRequest.setOnHomeFunctionRequestListener(new HomeDataRequest.OnHomeFunctionRequestListener() {

			@Override
			public void onVoteSuccess(String msg) {
				DebugUtils.d("favorite2 vote2 onVoteSuccess");
				CommonUtils.showToast(getActivity(), msg);
				// Saves mVoteId, the post id set by the most recent handleVote call.
				saveVoteRecord2Db(mVoteId);
			}

			@Override
			public void onRequestFailed(String msg) {

			}

			@Override
			public void onLotterySuccess(String msg) {

			}
		});
	}
	private String mVoteId ;

	private void saveVoteRecord2Db(String idStr) {
		SimpleIdRecord record = new SimpleIdRecord();
		int id = AppUtils.convertStrToInt(idStr);
		// A converted id of -1 is treated as invalid, and no record is written.
		if(id != -1){
			record.setPostId(id);
			DebugUtils.d("favorite2 vote2 saveLotteryRecord2Bb record.getId(): " + record.getPostId());
			DBManager.addLotteryRecord2Db(getActivity(), record);
			mAdapter.notifyRecordDataChanged();
		}
	}

	private void handleDataRequestSuccess(ArrayList<Pager> dataList) {
		// Results are dropped when isActivityInvalid reports true, and mPageIndex then stays the
		// same.
		if(!isActivityInvalid()){
			DebugUtils.d("request2 hot onLoadDataSuccess");
			// Page one is applied with a delay and cached; later pages are appended at once.
			// Either way the index moves on, e.g. 1 to 2 after a refresh, then 2 to 3 after a
			// bottom pull.
			if(mPageIndex == 1){
				sendHandleRefreshDataMsg(dataList);
				CacheManager.saveLastPagerCacheData(getActivity(), mRequestType, dataList);
			}else{
				mDataList.addAll(dataList);
				mAdapter.notifyDataSetChanged();
				handleRefreshSmoothBack();
			}
			mPageIndex++;
		}
	}

	private void handleDataRequestFailed(String state) {
		if(!isActivityInvalid()){
			CommonUtils.showToast(getActivity(), R.string.network_not_steady);
		}
	}

	private void handleHasNoData() {
		if(!isActivityInvalid()){
			CommonUtils.showToast(getActivity(), R.string.has_no_data);
		}
	}
	/**
	 * Ends the pull state, then scrolls the footer back out of view.
	 */
	private void handleRefreshSmoothBack() {
		if (mRefreshListView != null) {
			mRefreshListView.onRefreshComplete();
			mRefreshListView.smotthScrollBackBottom();
		}
	}

	private void handleClickVote(VoteOption vote) {
		RegisteredUserData user = SettingManager.getRegisterUserData(getActivity());
		DebugUtils.d("vote2 fragment onClickVote");
		if(SettingManager.hasUser(user)){
			handleVote(vote, user.getUid());
		}else{
			// The login screen is started without a result request, so the held vote resumes only
			// through onLoginRegisterSuccess.
			mVoteOptionTemp = vote;
			Intent intent=new Intent(getActivity(), Li_MainActivity.class);
			startActivity(intent);
		}
	}


	private void handleVote(VoteOption vote, String uid) {
		// A null option or a post id that converts to -1 sends nothing and leaves mVoteId
		// unchanged.
		if(vote != null){
			int voteId = AppUtils.convertStrToInt(vote.getPostId());
			if(voteId != -1){
				mVoteId = vote.getPostId();
				mDataRequest.vote(uid, vote.getPostId(), vote.getQ_index(), vote.getA_index());
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only code 106 is examined; a missing action extra reads as 5, which matches no handled
		// case.
		if(requestCode == 106){
			if(data == null)
				return;
			int action = data.getIntExtra("KEY_INTENT_ACTION_IN_NEWS", 5);
			DebugUtils.d("vote3 onActivityResult action: " + action);
			// 16: a vote was made inside the news detail page
			if(action == 16){
				handleResultWhenVoteInNews(data);
			}
		}
		// Reached for every request code, except code 106 with no data, which returns early.
		mAdapter.notifyDataSetChanged();
	}
	private void handleResultWhenVoteInNews(Intent data) {
		DebugUtils.d("vote3 handleResultWhenVoteInNews data null: " + (data == null));
		if(data != null){
			int[] voteArr = data.getIntArrayExtra("KEY_INTENT_VOTE_RESULT_ARR");
			// Only a two-element array is used; the record list is refreshed before the adapter
			// shows the result.
			if(voteArr != null && voteArr.length == 2){
				mAdapter.notifyRecordDataChanged();
				DebugUtils.d("vote3 handleResultWhenVoteInNews voteArr: " + voteArr[0] + "-" + voteArr[1]);
				mAdapter.handleShowVoteResult(true ,voteArr);
			}
		}
	}
	@Override
	public void onTouristRegisterSuccess() {

	}
	@Override
	public void onTouristRegisterFailed(int code, String msg) {

	}
	@Override
	public void onLoginRegisterSuccess(int action) {
		switch (action) {
		case 16:
			handleVoteWhenActivityBack();
			break;

		default:
			break;
		}
	}
}
