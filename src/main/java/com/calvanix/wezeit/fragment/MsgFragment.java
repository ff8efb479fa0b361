/*
 * Shows the user's messages for one category in a pull-to-refresh list. On creation it restores
 * any saved list and page index, reads the user id from settings and fills an empty list from the
 * local cache. Network pages then arrive through MsgDataRequest, whose listener appends each page
 * and advances mPageIndex. Tapping a message marks it read and, when it refers to a post, requests
 * that post; the reply can lead to a news page opened for result, so the list redraws on return.
 * Deleting removes the row locally and from the cache while sending a delete request.
 */
package com.calvanix.wezeit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.activity.NewsActivity;
import com.calvanix.wezeit.adapter.MessageAdapter;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.interfac.OnAdapterClickDeleteListener;
import com.calvanix.wezeit.interfac.OnPageDataRequestListener;
import com.calvanix.wezeit.interfac.OnScrollDirectionListener;
import com.calvanix.wezeit.interfac.OnSimpleRequestListener;
import com.calvanix.wezeit.manager.CacheManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.MsgDataRequest;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmUiUtil;

import java.util.ArrayList;
import java.util.List;

import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MsgFragment extends BaseRefreshFragment {
	
	/**
	 * One hour in milliseconds (1000 × 60 × 60 = 3,600,000). firstRefresh starts an automatic
	 * refresh only when more time than this has passed since lastRefreshTime.
	 */
	private static final int REFRESH_INTERVAL = 1000 * 60 * 60;

	private static final int INTERVAL_TIME_REFRESH_DATA = 1000 * 60 * 2;
	/**
	 * Request code for the news page; onActivityResult redraws the list only for this code.
	 */
	private static final int CODE_ACTIVITY_JUMP = 10;
	
	/**
	 * Backs MessageAdapter directly, so changes here are followed by notifyDataSetChanged. It is
	 * also saved whole as a parcelable list.
	 */
	private ArrayList<com.calvanix.wezeit.entity.Message> mDataList = new ArrayList<com.calvanix.wezeit.entity.Message>();
	private PullToRefreshListView mRefreshListView;
	private MessageAdapter mAdapter;
	private String mUid;
	private OnScrollDirectionListener mScrollDirectionListener;
	
	/**
	 * 1-based page to fetch next. A top pull resets it to 1, and it grows only when a fetched page
	 * brings rows.
	 */
	private int mPageIndex = 1;
	private boolean mHasNoData = false;
	private LinearLayout mNoDataLl;
	
	private MsgDataRequest mDataRequstEvent;
	
	private com.calvanix.wezeit.entity.Message mMessageTemp;
	private long mLastRefreshTime;
	
	
	/**
	 * Runs a two-step automatic refresh. Message 1002 puts the list into its refreshing state and
	 * schedules 1003 two seconds later. Message 1003 stamps lastRefreshTime and ends the
	 * refreshing state.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1002:
					if (mRefreshListView != null) {
						mRefreshListView.setRefreshing();
						mHandler.sendEmptyMessageDelayed(1003, 2000);
					}
					break;
				case 1003:
					lastRefreshTime = System.currentTimeMillis();
					if (mRefreshListView != null) {
						mRefreshListView.onRefreshComplete();
					}
					break;
			}
		}
	};
	
	private long lastRefreshTime = 0L;
	
	public MsgFragment() {}
	
	/**
	 * Stores the category that keys the message cache and each fetch request.
	 */
	public MsgFragment(String subTitle) {
		mCatogoryFlag = subTitle;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_msg_center, container, false);
		initView(convertView);
		initWidget();
		setupListener();
		onRestoreData(savedInstanceState);
		// Restoring runs before loadData, which adds the cached items only to an empty list.
		loadData();
		return convertView;
	}
	
	private void initView(View convertView) {
		mRefreshListView = (PullToRefreshListView) convertView.findViewById(R.id.mycomment_list);
		mNoDataLl = (LinearLayout) WmmUiUtil.findViewById(convertView, R.id.no_data_layout);
	}
	
	private void initWidget() {
		// The same request object carries this list listener plus the page and delete listeners
		// set in setPageDataRequestListener.
		mDataRequstEvent = new MsgDataRequest(getActivity());
		mDataRequstEvent.setMessageDataRequestListener(mDataRequestListener);
		mAdapter = new MessageAdapter(getActivity(), mDataList, mRefreshListView);
		mAdapter.setOnScrollDirectionListener(mScrollDirectionListener);
		mRefreshListView.setAdapter(mAdapter);
		
		setPageDataRequestListener();
	}
	
	private void setPageDataRequestListener() {
		mDataRequstEvent.setDataRequestListener(new OnPageDataRequestListener() {
			
			@Override
			public void onLoadDataSuccess(ArrayList<Pager> dataList) {
				// Only the first pager of a non-empty reply decides where to go.
				if (dataList != null && dataList.size() > 0) {
					handleJumpPageWhenRequestDone(dataList);
				}
			}
			
			@Override
			public void onLoadDataFailded(String resson) {
				
			}

			@Override
			public void onHasNoData() {
				
			}
		});
		
		mDataRequstEvent.setOnDeleteMsgListener(new OnSimpleRequestListener() {
			
			@Override
			public void onSimpleRequestSuccess() {
				DebugUtils.d("msg2 remove onSimpleRequestSuccess");
			}
			
			@Override
			public void onSimpleRequestFailed(String reason) {
				DebugUtils.d("msg2 remove onSimpleRequestFailed");
			}
		});
	}
	
	private void handleRemoveMsgSuccess(int index) {
		int size = mDataList.size();
		// An index at or beyond the size is ignored. Otherwise the shortened list replaces the
		// category's cache, so the removed row does not come back on the next cached load.
		if (index < size) {
			mDataList.remove(index);
			mAdapter.notifyDataSetChanged();
			CacheManager.saveLastedMessageCache(getActivity(), mDataList, mCatogoryFlag);
		}
	}
	
	private void handleJumpPageWhenRequestDone(ArrayList<Pager> dataList) {
		DebugUtils.d("msg2 handleJumpPageWhenRequestDone");
		Pager data = dataList.get(0);
		// Status "-1" gets only the content-not-exist toast. Model "3" goes to jump2MepoPage, and
		// any other model goes to handleJumpEvent at position 0.
		if ("-1".equals(data.getStatus())) {
			CommonUtils.showToast(getActivity(), R.string.notice_content_not_exist);
		} else {
			DebugUtils.d("msg2 handleJumpPageWhenRequestDone data.getModel(): " + data.getModel());
			if ("3".equals(data.getModel())) {
				jump2MepoPage(dataList);
			} else {
				handleJumpEvent(data, 0);
			}
		}
	}
	
	
	private void jump2MepoPage(ArrayList<Pager> dataList) {
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugUtils.d("msg2 onActivityResult requestCode: " + requestCode);
		// Redraws on return from the news page so rows marked read in clickItem show their new
		// state.
		if (requestCode == CODE_ACTIVITY_JUMP) {
			refreshAdapterWhenBack();
		}
	}

	private void refreshAdapterWhenBack() { 
		mAdapter.notifyDataSetChanged();
	}

	
	private void setupListener() {
		mRefreshListView.setOnItemClickListener(mItemClickListener);
		mAdapter.setOnHomeItemClickListener(mHomeItemClickListener);
		mRefreshListView.setOnRefreshListener(new PullToRefreshTopBottomListener());
	}
	
	@Override
	public void titlebarClick(String flag) {}

	@Override
	public String getNowCateGoryFlag() {
		return "message";
	}
	
	private void loadData() {
		// With no registered user, mUid stays null and is passed as null to later requests.
		RegisteredUserData user = SettingManager.getRegisterUserData(getActivity());
		if (user != null) {
			mUid = user.getUid();
		}
		if (mDataList.isEmpty()) {
			loadLocalData();
		}
	}
	
	@Override
	public void firstRefresh(int delay) {
		DebugUtils.d("msg2 firstRefresh ");
		// lastRefreshTime starts at 0, so the first call always passes. The time is stamped here
		// and again when message 1003 runs. For example, a call 30 minutes later sees 1,800,000
		// ms, below 3,600,000, and does nothing.
		if (System.currentTimeMillis() - lastRefreshTime > REFRESH_INTERVAL) {	
			mHandler.sendEmptyMessageDelayed(1002, delay);
			lastRefreshTime = System.currentTimeMillis();
		}
	}
	
	private void loadLocalData() {
		List<com.calvanix.wezeit.entity.Message> dataList = CacheManager.getLastMessageCacheData(getActivity(), mCatogoryFlag);
		boolean hasData = dataList != null && dataList.size() > 0;
		DebugUtils.d("msg2 loadLocalData hasData: " + hasData);
		if (hasData) {
			DebugUtils.d("msg2 loadLocalData dataList size: " + dataList.size());
			mDataList.addAll(dataList);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void onRestoreData(Bundle savedInstanceState) {
		DebugUtils.d("save2 msg2 onRestoreData savedInstanceState null: " + (savedInstanceState == null));
		// Missing keys give page 1 and a null list; with a null list the current rows are kept.
		if(savedInstanceState != null) {
			mPageIndex = savedInstanceState.getInt("key_save_page_index", 1);
			ArrayList<com.calvanix.wezeit.entity.Message> dataList = savedInstanceState.getParcelableArrayList("key_save_instance_pager_list");
			DebugUtils.d("save2 msg2 onRestoreData dataList null: " + (dataList == null));
			if (dataList != null) {
				mDataList.clear();
				mDataList.addAll(dataList);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		DebugUtils.d("save2 msg2 savedInstanceState");
		outState.putInt("key_save_page_index", mPageIndex);
		outState.putParcelableArrayList("key_save_instance_pager_list", mDataList);
		super.onSaveInstanceState(outState);
	}
	
	private void showDataState() {
		if (mNoDataLl != null) {
			// After a request finishes, the empty-state layout shows only when the list has no
			// rows.
			if (mDataList.size() < 1) { 
				mNoDataLl.setVisibility(View.VISIBLE);
			} else {
				mNoDataLl.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void pullToRefreshFromTopEvent() {
		// A top pull restarts at page 1. The success listener then clears the list before adding
		// the fresh rows, but only if that page has any.
		mPageIndex = 1;
		mDataRequstEvent.fetchMsg(mUid, mPageIndex, mCatogoryFlag);
	}
	
	@Override
	public void pullToRefreshFromBottomEvent() {
		mDataRequstEvent.fetchMsg(mUid, mPageIndex, mCatogoryFlag);
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			DebugUtils.d("msg2 mItemClickListener position: " + position);
			// Subtracts the list's header views so positions map onto mDataList. With one header,
			// position 3 becomes index 2, and a tap on the header (0 becomes -1) is ignored.
			int pos = position - mRefreshListView.getRefreshableView().getHeaderViewsCount();
			if (pos < 0) {
				return;
			}
			clickItem(pos);
		}
	};
	
	private void clickItem(int position) {
		com.calvanix.wezeit.entity.Message data = mDataList.get(position);
		mMessageTemp = data;
		DebugUtils.d("msg2 mItemClickListener data.getModel(): " + data.getModel());
		
		// The read-state request goes to the server only for unread messages that are not like
		// messages, but the tapped message is marked read locally in every case.
		if (!"1".equals(data.getIs_read()) && !AppUtils.isLikeMsg(data.getType())) {
			mDataRequstEvent.sendMsgReadState(mMessageTemp.getId(), mUid, data.getType());	
		}
		data.setIs_read("1");	
		
		// A message with a post id fetches that post, by mepo id for model "3" and by pager id
		// when show_detail allows, and the reply reaches the page data listener. In the other
		// cases the list is just redrawn to show the read state.
		if (!TextUtils.isEmpty(data.getPost_id())) {
			if ("3".equals(data.getModel())) {
				handleClickMepoComment(data.getPost_id());
			} else {
				DebugUtils.d("msg2 mItemClickListener data.getShow_detail(): " + data.getShow_detail());
				DebugUtils.d("msg2 mItemClickListener data.getType(): " + data.getType());
				boolean isShowDetailPage = AppUtils.isCanShowArticleDetail(data.getShow_detail());
				if (!isShowDetailPage) {
					mAdapter.notifyDataSetChanged();
				} else {
					handleClickPagerComment(data);
				}
			}
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private OnAdapterClickDeleteListener mHomeItemClickListener = new OnAdapterClickDeleteListener() {
		@Override
		public void onItemClick(int index) {
			clickItem(index);
		}

		@Override
		public void onDeleteClick(int index) {
			DebugUtils.d("msg2 click delete");
			handleRemoveMsg(index);
		}
	};
	
	private void handleRemoveMsg(int index) {
		com.calvanix.wezeit.entity.Message data = mDataList.get(index);
		// The row is removed locally right away; the server's reply reaches only the delete
		// listener's debug logs.
		mDataRequstEvent.removeMessageFromServer(data.getId(), mUid);
		handleRemoveMsgSuccess(index);
	}
	
	
	private void handleClickMepoComment(String postId) {
		mDataRequstEvent.fetchMepoById(postId);
	}
	
	private void handleClickPagerComment(com.calvanix.wezeit.entity.Message data) {
		mDataRequstEvent.fetchPagerById(data.getPost_id());
	}
	
	private MsgDataRequest.OnMessageDataRequestListener mDataRequestListener = new MsgDataRequest.OnMessageDataRequestListener() {
		@Override
		public void onLoadDataSuccess(List<com.calvanix.wezeit.entity.Message> dataList) {
			if (!isActivityInvalid()) {
				DebugUtils.d("request2 dataList.size()" + dataList.size());
				if (dataList != null && dataList.size() > 0) {
					// A page-1 reply replaces the list and later pages append to it. The index
					// advances only when rows arrived, so an empty reply leaves the same page to
					// be asked for next time.
					if (mPageIndex == 1) {
						mDataList.clear();
					}
					mDataList.addAll(dataList);
					mAdapter.notifyDataSetChanged();
					mPageIndex += 1;
				}
				if (mRefreshListView != null) {
					mRefreshListView.onRefreshComplete();
					// Every outcome ends the refreshing state, scrolls back and then updates the
					// empty-state layout.
					mRefreshListView.smotthScrollBackBottom();
				}
				showDataState();
			}
		}
		
		@Override
		public void onLoadDataFailded(String reason) {
			if (!isActivityInvalid()) {
				CommonUtils.showToast(getActivity(), R.string.network_not_steady);
				if (mRefreshListView != null) {
					mRefreshListView.onRefreshComplete();
					mRefreshListView.smotthScrollBackBottom();
				}
				
				showDataState();
			}
		}
		
		@Override
		public void onHasNoData() {
			if (!isActivityInvalid()) {
				CommonUtils.showToast(getActivity(), R.string.has_no_data);
				if (mRefreshListView != null) {
					mRefreshListView.onRefreshComplete();
					mRefreshListView.smotthScrollBackBottom();
				}
				showDataState();
			}
		}
	};
	
	public void setOnScrollDirectionListener(OnScrollDirectionListener listener) {
		mScrollDirectionListener = listener;
	}
	
	@Override
	protected void jump2NewsActivity(Pager data, int pos) {
		// Nothing opens once the activity is gone or finishing.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		Intent intent = new Intent(getActivity(), NewsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("key_intent_cur_index", pos);
		bundle.putString("nowCategory", data.getModel());
		bundle.putBoolean("key_intent_is_from_local", true);
		
		// For models that load by link, the link URL is copied into the html5 field before the
		// pager is passed to the news page.
		if (AppUtils.shouldLoadLinkUrlByModel(data.getModel())) {
			data.setHtml5(data.getLink_url());		
		}
		bundle.putParcelable("key_intent_obj", data);	
		intent.putExtras(bundle);
		startActivityForResult(intent, CODE_ACTIVITY_JUMP);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
	}
}
