/*
 * Shows the user's subscriptions in a grid that loads pages from DiscoverDataRequest, starting
 * with page 1 as soon as the view is built. Each bottom pull requests mPageIndex with the stored
 * refresh time in seconds and the last loaded item's id, sent as 0 and "0" on page 1. Page 1
 * replaces the grid, later pages append, and each success advances the page, saves the refresh
 * time and passes the new items to DBManager. Tapping an item opens WorkCollectionActivity for a
 * result, and a returned change flag reloads from page 1; mNoDataView follows whether the list is
 * empty after each handled response.
 */
package com.calvanix.wezeit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.activity.WorkCollectionActivity;
import com.calvanix.wezeit.adapter.MySubscriptionAdapter;
import com.calvanix.wezeit.entity.Discovery;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.interfac.OnDataRequestListener;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.DiscoverDataRequest;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;

import java.util.ArrayList;

import third.com.handmark.pulltorefresh.library.PullToRefreshBase;
import third.com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;

public class MySubscriptionFragment extends BaseRefreshFragment {

	/**
	 * Request code that onActivityResult checks to recognise this launch's result.
	 */
	private static final int CODE_JUMP_TO_WORK_COLLECTION_PAGE = 100;
	/**
	 * Boolean extra in the result Intent; true makes the grid reload from page 1.
	 */
	public static final String KEY_IS_SUBSCRIBE_CHANGED = "KEY_IS_SUBSCRIBE_CHANGED";
	private ArrayList<Discovery> mDataList = new ArrayList<Discovery>();
	private MySubscriptionAdapter mAdapter;
	private PullToRefreshHeaderGridView mRefreshGv;
	private DiscoverDataRequest mDataRequest;
	/**
	 * Next page to request; 1 means the next response replaces the grid.
	 */
	private int mPageIndex = 1;
	private RegisteredUserData mUser = new RegisteredUserData();
	private View mNoDataView;

	public static MySubscriptionFragment newInstance(String title) {
		MySubscriptionFragment fragment = new MySubscriptionFragment();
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
		View view = inflater.inflate(R.layout.fragment_my_subscription,
				container, false);
		initView(view);
		initWidget();
		setupListener();
		onRestoreData(savedInstanceState);
		// Runs after setupListener so the request listener is registered before the first request
		// goes out.
		initData();
		return view;
	}

	private void initView(View view) {
		mRefreshGv = (PullToRefreshHeaderGridView) view
				.findViewById(R.id.refresh_gv);
		mNoDataView = view.findViewById(R.id.no_collect_layout);
		// Only pulling from the end is enabled, and the top pull handler is empty.
		mRefreshGv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	private void initWidget() {
		mDataRequest = new DiscoverDataRequest();
		mAdapter = new MySubscriptionAdapter(getActivity(), mDataList);
		mRefreshGv.setAdapter(mAdapter);
	}

	private void setupListener() {
		mRefreshGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Discovery data = mDataList.get(position);
				jump2WorkCollectionPage(data);
			}
		});

		mRefreshGv.setOnRefreshListener(new PullToRefreshTopBottomListener());

		mRefreshGv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}
		});

		mDataRequest
				.setOnMySubscriptionDataRequestListener(new OnDataRequestListener<ArrayList<Discovery>>() {

					@Override
					public void onHasNoData() {
						// Callbacks arriving after the activity is gone change nothing.
						if (isActivityInvalid()) {
							return;
						}
						CommonUtils.showToast(getActivity(),
								R.string.has_no_data);
						// With no data on page 1 the old items are cleared so the empty view
						// shows; on later pages the loaded items stay.
						if (mPageIndex == 1) {
							mDataList.clear();
							mAdapter.notifyDataSetChanged();
						}
						handleRefreshSmoothBack();
						showDataState();
					}

					@Override
					public void onDataRequsetSuccess(
							ArrayList<Discovery> dataList) {
						if (isActivityInvalid()) {
							return;
						}
						handleDataRequestSuccess(dataList);
						handleRefreshSmoothBack();
					}

					@Override
					public void onDataRequsetFailed(String msg) {
						if (isActivityInvalid()) {
							return;
						}
						// Shows the message text from the request rather than a fixed string.
						CommonUtils.showToast(getActivity(), msg);
						handleRefreshSmoothBack();
						showDataState();
					}
				});
	}

	private void jump2WorkCollectionPage(Discovery data) {
		Intent intent = new Intent(getActivity(), WorkCollectionActivity.class);
		intent.putExtra("key_intent_obj", data);
		startActivityForResult(intent, CODE_JUMP_TO_WORK_COLLECTION_PAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugUtils.d("discovery2 onActivityResult requestCode: " + requestCode
				+ " data null: " + (data == null));
		// Only the request code and a non-null Intent are checked; resultCode is not read.
		if (requestCode == CODE_JUMP_TO_WORK_COLLECTION_PAGE && data != null) {
			boolean isChanged = data.getBooleanExtra(KEY_IS_SUBSCRIBE_CHANGED,
					false);
			DebugUtils.d("discovery2 onActivityResult isChanged: " + isChanged);
			if (isChanged) {
				// Resetting to page 1 makes the next request send time 0 and id "0", and its
				// response replaces the grid.
				mPageIndex = 1;
				pullToRefreshFromBottomEvent();
			}
		}
	}

	private void onRestoreData(Bundle savedInstanceState) {

	}

	private void initData() {
		// The user is loaded before the first request because the request sends its uid.
		mUser = SettingManager.getRegisterUserData(getActivity());
		mPageIndex = 1;
		pullToRefreshFromBottomEvent();
	}
	
	@Override
	public void titlebarClick(String flag) {
	}

	@Override
	public String getNowCateGoryFlag() {
		return null;
	}

	@Override
	public void pullToRefreshFromTopEvent() {
	}

	@Override
	public void pullToRefreshFromBottomEvent() {
		if (mDataRequest != null) {
			// Milliseconds become seconds, e.g. 1500000000123 becomes 1500000000.
			long lastTime = SettingManager.getLastRefreshTime(getActivity(),
					mCatogoryFlag) / 1000;
			String lastItemId = AppUtils.getLastDiscoveryDataId(mDataList);
			if (mPageIndex == 1) {
				lastTime = 0;
				lastItemId = "0";
			}
			mDataRequest.requestMySubscription(mUser.getUid(), mPageIndex,
					lastTime, lastItemId);
		}
	}

	private void handleDataRequestSuccess(ArrayList<Discovery> dataList) {
		// Clearing on page 1 makes a reload replace the grid instead of appending duplicates.
		if (mPageIndex == 1) {
			mDataList.clear();
		}

		mDataList.addAll(dataList);
		mAdapter.notifyDataSetChanged();
		mPageIndex++;
		SettingManager.saveLastRefreshTime(getActivity(), mCatogoryFlag,
				System.currentTimeMillis());
		// Only this page's items are passed, not the whole list.
		DBManager.syncSubscribeDataListInBack(getActivity(), dataList);
		showDataState();
	}

	private void handleRefreshSmoothBack() {
		if (mRefreshGv != null) {
			mRefreshGv.onRefreshComplete();
			mRefreshGv.smotthScrollBackBottom();
		}
	}
	
	private void showDataState(){
		// A size below 1 means the list is empty, so the no-data layout shows.
		if(mDataList.size() < 1){
			mNoDataView.setVisibility(View.VISIBLE);
		}else{
			mNoDataView.setVisibility(View.GONE);
		}
	}

}
