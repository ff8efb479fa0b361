/*
 * Shows the signed-in user's comments in a pull-up-to-load list and opens the commented content
 * when an entry is tapped. onCreate binds the views, creates a MsgDataRequest wired to two
 * listeners, then shows the cached comments before requesting page 1 from the server. Each
 * successful non-empty page is added to mDataList, which the adapter was built with, and advances
 * mPageIndex. A tap is turned into a list index, the post is fetched by id, and the returned
 * Pager's status and model choose the screen to open. The audio, video, YouUp and external jumps
 * share mLastTime, so each of them is ignored within two seconds of the last such launch.
 */
package com.calvanix.wezeit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.adapter.MycommentAdapter;
import com.calvanix.wezeit.entity.MyComment;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.interfac.OnAdapterItemClickListener;
import com.calvanix.wezeit.interfac.OnPageDataRequestListener;
import com.calvanix.wezeit.manager.CacheManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.MsgDataRequest;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmNetworkUtil;
import com.calvanix.wezeit.utils.WmmUiUtil;

import java.util.ArrayList;
import java.util.List;

import third.com.handmark.pulltorefresh.library.PullToRefreshBase;
import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MyCommentActivity extends BaseActivity{
	
	/**
	 * Backing list handed to MycommentAdapter; every change here is followed by
	 * notifyDataSetChanged so the list view redraws.
	 */
	private ArrayList<MyComment> mDataList = new ArrayList<MyComment>();
	private MycommentAdapter mAdapter;
	private MsgDataRequest mDataRequstEvent;
	/**
	 * Next server page to request; it starts at 1 and only advances after a non-empty page
	 * arrives, so a failed or empty load retries the same page.
	 */
	private int mPageIndex = 1;
	private PullToRefreshListView mRefreshListView;
	private String mUid;
	private LinearLayout mNoDataLl;
	
	/**
	 * The list is set to PULL_FROM_END in setupListener, so only the pull-up callback starts a
	 * request; it asks for page mPageIndex, which has already moved past the last loaded page.
	 */
	private PullToRefreshBase.OnRefreshListener2 mListener = new PullToRefreshBase.OnRefreshListener2() {

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			String label = "\u52a0\u8f7d\u4e2d...";
			// Shows the loading label in the footer while the next page is fetched.
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			mDataRequstEvent.fetchMyComment(
					mUid, mPageIndex, "my_comment", CommonUtils.getDeviceId(MyCommentActivity.this));
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {

		}

		@Override
		public void onPullingDown(PullToRefreshBase refreshView) {}
	};
	
	private AdapterView.OnItemClickListener mCommentClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions from the list view include header rows, so the header count is subtracted
			// to get the mDataList index; with one header, position 3 maps to index 2 and position
			// 0 (the header) is ignored.
			int count = mRefreshListView.getRefreshableView()
					.getHeaderViewsCount();
			
			DebugUtils.d("search2 position: " + position + " count: " + count);
			
			if (position - count >= 0) {
				clickItem(position - count);
			}
		}
	};
	
	/**
	 * Receives comment pages. All three outcomes end the pull-up refresh and recheck whether the
	 * empty-state layout is shown.
	 */
	private MsgDataRequest.OnCommentDataRequestListener mCommentDataRequestListener = new MsgDataRequest.OnCommentDataRequestListener() {
		
		@Override
		public void onLoadDataSuccess(List<MyComment> dataList) {
			DebugUtils.d("request2 dataList.size()" + dataList.size());
			
			if (dataList != null && dataList.size() > 0) {
				// Page 1 clears the list first, so the cached entries shown by loadLocalData are
				// replaced rather than duplicated; e.g. 5 cached items and a 10-item page 1 leave
				// 10 items and mPageIndex 2.
				if (mPageIndex == 1) {
					mDataList.clear();
				}
				mDataList.addAll(dataList);
				mAdapter.notifyDataSetChanged();
				mPageIndex++;
			}
			
			if (mRefreshListView != null) {
				mRefreshListView.onRefreshComplete();
				mRefreshListView.smotthScrollBackBottom();
			}
			
			showDataState();
		}
		
		@Override
		public void onLoadDataFailded(String msg) {
			CommonUtils.showToast(MyCommentActivity.this,R.string.network_not_steady);
			if (mRefreshListView != null) {
				mRefreshListView.onRefreshComplete();
				mRefreshListView.smotthScrollBackBottom();
			}
			
			showDataState();
		}
		
		@Override
		public void onHasNoData() {
			CommonUtils.showToast(MyCommentActivity.this,R.string.has_no_data);
			if (mRefreshListView != null) {
				mRefreshListView.onRefreshComplete();
				mRefreshListView.smotthScrollBackBottom();
			}
			showDataState();
		}
	};
	/**
	 * Receives the Pager fetched after a comment tap and hands it on to the page-jump logic;
	 * failures and empty results are ignored here.
	 */
	private OnPageDataRequestListener mOnDataRequestListener=new OnPageDataRequestListener() {
		
		@Override
		public void onLoadDataSuccess(ArrayList<Pager> dataList) {
			handleJumpPageWhenRequestDone(dataList);
			
		}
		
		@Override
		public void onLoadDataFailded(String msg) {
			
		}
		
		@Override
		public void onHasNoData() {
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycomment);
		initView();
		initWidget();
		setupListener();
		loadData();
	}
	
	private void initView() {
		initReturnButton();
		initCommonView();
		initStatusBar(R.color.black);
		mTitleTypeTv.setText(R.string.my_comment);
		mTitleBarRl.setBackgroundResource(R.color.black);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.mycomment_list);
		mNoDataLl = (LinearLayout) WmmUiUtil.findViewById(this, R.id.no_data_layout);
	}

	private void initWidget() {
		mDataRequstEvent = new MsgDataRequest(this);
		mDataRequstEvent.setOnCommentDataRequestListener(mCommentDataRequestListener);
		mDataRequstEvent.setDataRequestListener(mOnDataRequestListener);
		mAdapter = new MycommentAdapter(this,mDataList,mRefreshListView);
		mRefreshListView.setAdapter(mAdapter);
	}
	
	private void setupListener() {
		// Pull-up only: loading more pages is the only refresh this screen offers.
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mRefreshListView.setOnItemClickListener(mCommentClickListener);
		mAdapter.setOnHomeItemClickListener(mHomeItemClickListener);
		mRefreshListView.setOnRefreshListener(mListener);
	}
	
	/**
	 * Without a stored user id nothing is fetched, mUid stays unset, and only the no-collect
	 * layout is toggled.
	 */
	private void loadData() {
		RegisteredUserData data = SettingManager
				.getRegisterUserData(this);
		
		if (data == null || TextUtils.isEmpty(data.getUid())) {
			checkShowDataOrNot();
			return;
		}
		
		mUid = data.getUid();
		
		// The cache is shown first so the list is filled at once; the server reply for page 1 then
		// replaces it.
		loadLocalData();
		loadServerData(mUid);
		
		mAdapter.setHeaderUrl(data.getAvatar());
	}
	
	private void loadLocalData() {
			List<MyComment> dataList = CacheManager.getLastMyCommentCacheData(MyCommentActivity.this, "my_comment");
	
			if (dataList != null && dataList.size() > 0) {
				DebugUtils.d("msg2 loadLocalData dataList size: " + dataList.size());
				mDataList.addAll(dataList);
				mAdapter.notifyDataSetChanged();
			}
	}
	
	private void loadServerData(String uid) {
		// Offline, only a toast is shown: no request is made and mPageIndex is left unchanged.
		if (!WmmNetworkUtil.isNetworkAvailable(this)) {
			CommonUtils.showToast(this,R.string.no_network_notice);
			return;
		} else {
			mDataRequstEvent.fetchMyComment(uid, mPageIndex, "my_comment",CommonUtils.getDeviceId(this));
		}
	}
	
	/**
	 * Model "3" entries go through fetchMepoById; all others are fetched as a Pager whose reply
	 * reaches handleJumpPageWhenRequestDone through mOnDataRequestListener.
	 */
	private void clickItem(int position) {
		MyComment comment = mDataList.get(position);
		
		if("3".equals(comment.getModel())){
			handleClickMepoComment(comment.getPost_id());
		}else{
			mDataRequstEvent.fetchPagerById(comment.getPost_id());
		}
		
		
	}
	
	private void handleClickMepoComment(String id) {
		mDataRequstEvent.fetchMepoById(id);
	}
	/**
	 * Driven by mDataList alone, so after a failed load the cached entries still hide the no-data
	 * layout.
	 */
	private void showDataState() {
		if (mDataList.size() < 1) {
			mNoDataLl.setVisibility(View.VISIBLE);
		} else {
			mNoDataLl.setVisibility(View.GONE);
		}
	}
	
	private void checkShowDataOrNot() {
		if (mDataList != null && mDataList.size() > 0) {
			findViewById(R.id.no_collect_layout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.no_collect_layout).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Only the first Pager of the reply is used. Status "-1" shows a not-exist toast; otherwise
	 * model picks the target: "14" external link, "3" Mepo, "17" YouUp news, "2" video, "18"
	 * audio, anything else the news screen.
	 */
	private void handleJumpPageWhenRequestDone(ArrayList<Pager> dataList) {
		Pager data = dataList.get(0);
		if("-1".equals(data.getStatus())){
			CommonUtils.showToast(this,R.string.notice_content_not_exist);
		}else if(data.getModel().equals("14")){
			handleExtenalLink(data);
		}
		else if ("3".equals(data.getModel())) {
			jump2MepoPage(dataList);
			return;
		} else {
			if("17".equals(data.getModel())){
				youup_jump2NewsActivity(data);
			} else if("2".equals(data.getModel())){
				jump2VideoPage(data);
				return;
			} else if ("18".equals(data.getModel())) {
				jump2AudioPage(data);
				return ;
			}else {
				gotoNewsActivity(data);
			}
		}
	}
	
	protected void jump2AudioPage(Pager data) {
		// Two-second guard: taps at 0 ms and 1500 ms open one screen; a tap at 2100 ms opens
		// another. mLastTime is reset only when a launch happens.
		if (System.currentTimeMillis() - mLastTime >= 2000L) {
			Intent intent = new Intent();
			if (WmmNetworkUtil.isNetworkAvailable(this)) {
				intent.setClass(this, AudioActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("key_intent_is_from_local", true);
				bundle.putParcelable("key_intent_obj", data);
				bundle.putString("path", data.getAudio());
				bundle.putString("title", data.getTitle());
				bundle.putString("column",data.getColumns());
				
				intent.putExtras(bundle);
			} else {
				// Offline, the error screen is opened instead, still with request code 106.
				intent.setClass(this, NetErrorActivity.class);
			}
			startActivityForResult(intent, 106);
			overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
			mLastTime = System.currentTimeMillis();
		}
		
	}
	
	protected void jump2VideoPage(Pager data) {
		if (System.currentTimeMillis() - mLastTime >= 2000L) {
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
			overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
			mLastTime = System.currentTimeMillis();
		}
	}
	protected void youup_jump2NewsActivity(Pager data) {
		if (System.currentTimeMillis() - mLastTime >= 2000L) {
			Intent intent = new Intent();
			if (WmmNetworkUtil.isNetworkAvailable(this)) {
				intent.setClass(this, YouUp_NewsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("key_intent_is_from_local", true);
				bundle.putParcelable("key_intent_obj", data);
				intent.putExtras(bundle);
				// Unlike the other jumps, request code 108 is used only when online; the error
				// screen is started without a result.
				startActivityForResult(intent, 108);
			} else {
				intent.setClass(this, NetErrorActivity.class);
				startActivity(intent);
			}
			overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
			mLastTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Routes by wezeit_jump: "1" and any unrecognised value, null included, open the URL in the
	 * in-app browser; "2" and "3" open ExternalNewsActivity.
	 */
	protected void handleExtenalLink(Pager data) {
		String url = data.getLink_url();
		String jumpType = data.getWezeit_jump();
		DebugUtils.d("ad3 handleInnerLink jumpType: " + jumpType);
		if ("1".equals(jumpType)) {
			WmmNetworkUtil.openInWezeitBrowser(this, url);
		} else if ("2".equals(jumpType) 
				|| "3".equals(jumpType)) {
			jump2ExternalNewsActivity(data);
		} else if ("-1".equals(jumpType)) {
			// "-1" means the link is not opened
		} else {
			WmmNetworkUtil.openInWezeitBrowser(this, url);
		}
	}
	
	protected void jump2ExternalNewsActivity(Pager data) {
		if (System.currentTimeMillis() - mLastTime >= 2000L) {
			Intent intent = new Intent();
			if (WmmNetworkUtil.isNetworkAvailable(this)) {
				intent.setClass(this, ExternalNewsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("key_intent_is_from_local", true);
				bundle.putParcelable("key_intent_obj", data);
				intent.putExtras(bundle);
			} else {
				intent.setClass(this, NetErrorActivity.class);
			}
			startActivityForResult(intent, 106);
			overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
			mLastTime = System.currentTimeMillis();
		}
	}
	
	private void jump2MepoPage(
			 ArrayList<Pager> requestedObj) {
	}
	/**
	 * Has no two-second guard and does not check the network before launching.
	 */
	protected void gotoNewsActivity(Pager data) {
		Intent intent = new Intent(this, NewsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("key_intent_cur_index", 0);
		bundle.putString("nowCategory", data.getModel());
		bundle.putBoolean("key_intent_is_from_local", true);
		
		// For models "14" and "100" the link URL is copied into the Pager's html5 field before the
		// Pager is put into the bundle.
		if("14".equals(data.getModel())||"100".equals(data.getModel())){
			data.setHtml5(data.getLink_url());
		}
		
		bundle.putParcelable("key_intent_obj", data);
		
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
	}
	
	/**
	 * Adapter-level taps already carry a data index, so they go straight to clickItem with no
	 * header adjustment.
	 */
	private OnAdapterItemClickListener mHomeItemClickListener = new OnAdapterItemClickListener() {

		@Override
		public void onItemClick(int index) {
			clickItem(index);
		}
	};
	
	/**
	 * Time of the last guarded launch in epoch milliseconds; 0 lets the first jump through.
	 */
	protected long mLastTime = 0;
}
