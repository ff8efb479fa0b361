/*
 * Shows one publisher's profile header above a paged list of their articles, which loads more when
 * the list is pulled from the bottom. onCreate builds the views, adapter and listeners, then
 * initData reads the Discovery object from the intent, fills the header and requests page 1. Each
 * successful response adds to mDataList and advances mPageIndex. Scrolling fades the title bar
 * colour by comparing the header's bottom edge with distances measured 500 ms after start. The
 * subscribe button changes subscription state locally and sends the request, asking the user to
 * log in first when needed; going back returns the changed flag and follower count as the result.
 */
package com.calvanix.wezeit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.adapter.WorkCollectionAdapter;
import com.calvanix.wezeit.entity.Discovery;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.interfac.LoginRegisterInterface;
import com.calvanix.wezeit.interfac.OnAdapterItemClickListener;
import com.calvanix.wezeit.interfac.OnDataRequestListener;
import com.calvanix.wezeit.interfac.OnSimpleRequestListener;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.DiscoverDataRequest;
import com.calvanix.wezeit.network.GetDataRequest;
import com.calvanix.wezeit.tools.BitmapUtils;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.ScrollUtils;
import com.calvanix.wezeit.view.GlideTransform;

import java.util.ArrayList;

import net.frakbot.imageviewex.ImageViewNext;

import third.com.handmark.pulltorefresh.library.PullToRefreshBase;
import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * LoginRegisterInterface lets a login started from the subscribe button resume that action through
 * onLoginRegisterSuccess with action id 20.
 */
public class WorkCollectionActivity extends BaseRefreshActivity implements View.OnClickListener, LoginRegisterInterface {

	private View mHeaderView;
	private ImageViewNext mBackgroundIv;
	private ImageView mBackgroundFurlIv;
	private ImageView mAvaterIv;
	private TextView mNameTv, mIntroTv, mSubscribeCountTv, mArticleCountTv;
	private Button mSubscribeBtn;
	public PullToRefreshListView mRefreshLv;

	/**
	 * Key under which the last refresh time is saved and read; initWidget sets it to "204" before
	 * any request is made.
	 */
	protected String mCatogoryFlag = "0";

	private ArrayList<Pager> mDataList = new ArrayList<Pager>();
	private WorkCollectionAdapter mAdapter;
	private long mStartRefreshTime;
	private Handler mHandler = new Handler();
	/**
	 * mTitleBarBottom and mDeltaDistance stay 0 until caculateTitleBarPosition's delayed runnable
	 * measures them.
	 */
	private int mTitleBarBottom;
	/**
	 * Replaced in initView by AppUtils.getTitleBgChangeThresld; handleScroll skips the colour
	 * update whenever the header bottom equals this value.
	 */
	private int mThreshold = 694;
	private int mDeltaDistance;

	private Discovery mData = new Discovery();
	private DiscoverDataRequest mDataRequest;
	/**
	 * Next page to request; 1 means the next successful response replaces the list instead of
	 * adding to it.
	 */
	private int mPageIndex = 1;
	/**
	 * Set once the user toggles the subscription, then returned to the caller in
	 * handleDataWhenClickBack.
	 */
	private boolean mIsSubscribeDataChanged = false;
	private RegisteredUserData mUser = new RegisteredUserData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_collection);
		initView();
		initWidget();
		setupListener();
		if (savedInstanceState != null) {
			onRestoreData(savedInstanceState);
		}
		// Runs after the views, adapter and request object exist, because it fills the header and
		// starts a request.
		initData();
	}

	private void initView() {
		mTitleBarRl = (RelativeLayout) findViewById(R.id.titlebar_rl);
		
		mRefreshLv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
		// Only pulling from the end triggers loading, so pullToRefreshFromBottomEvent does the
		// paging and the top event does nothing.
		mRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		initHeaderView();
		initReturnButton();
		mThreshold = AppUtils.getTitleBgChangeThresld(this);
	}

	private void initHeaderView() {
		// Inflated without a parent and added as a list header, so it scrolls with the articles
		// and its bottom edge drives the title bar fade.
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.layout_work_collection_header, null);
		mRefreshLv.getRefreshableView().addHeaderView(mHeaderView);

		mBackgroundIv = (ImageViewNext) mHeaderView.findViewById(R.id.backgound_iv);
		mBackgroundFurlIv = (ImageView) mHeaderView.findViewById(R.id.backgound_flur_iv);
		mAvaterIv = (ImageView) mHeaderView.findViewById(R.id.avater_iv);
		mNameTv = (TextView) mHeaderView.findViewById(R.id.name_tv);
		mIntroTv = (TextView) mHeaderView.findViewById(R.id.intro_tv);
		mSubscribeCountTv = (TextView) mHeaderView.findViewById(R.id.focus_count_tv);
		mArticleCountTv = (TextView) mHeaderView.findViewById(R.id.article_count_tv);
		mSubscribeBtn = (Button) mHeaderView.findViewById(R.id.subscribe_btn);
	}

	private void initHeaderData() {
		// Avatar and background are each loaded only when their URL passes isImageUrlValid;
		// otherwise those views keep their previous image.
		if (CommonUtils.isImageUrlValid(mData.getAvatar())) {
			Glide.with(this).load(mData.getAvatar())
					.transform(new BitmapTransformation[] { new GlideTransform(this) }).into(mAvaterIv);
		}

		DebugUtils.d("furl2 mData.getInvite_card(): " + mData.getInvite_card());
		if (CommonUtils.isImageUrlValid(mData.getInvite_card())) {
			mBackgroundIv.setUrl(mData.getInvite_card());
			mBackgroundIv.setLoadCallbacks(new ImageViewNext.ImageLoadCompletionListener() {

				@Override
				public void onLoadStarted(ImageViewNext v, ImageViewNext.CacheLevel cacheLevel) {
				}

				@Override
				public void onLoadError(ImageViewNext v, ImageViewNext.CacheLevel cacheLevel) {
				}

				@Override
				public void onLoadCompleted(ImageViewNext v, ImageViewNext.CacheLevel cacheLevel) {
					DebugUtils.d("furl2 onLoadCompleted");
					// Schedules the blur 200 ms after the background has loaded, so the blurred
					// copy matches the downloaded image.
					handleLoadImageDone(200);
				}
			});
		}

		mNameTv.setText(mData.getNickname());
		mIntroTv.setText(mData.getExcerpt());
		mSubscribeCountTv.setText(mData.getFellow_all());
		mArticleCountTv.setText(mData.getPost_all());

		// Also tries the blur 100 ms after setup; showFlurImage does nothing if the background
		// still has no drawable then.
		handleLoadImageDone(100);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads subscription state from the local DB on every resume, so the button matches
		// changes made elsewhere; mData is already set by onCreate.
		boolean isSubscribed = DBManager.isSubscribed(this, mData.getUid());
		DebugUtils.d("login3 initHeaderData isSubscribed: " + isSubscribed);
		handleSubscribeBtnState(isSubscribed);
	}

	private void handleLoadImageDone(int delay) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showFlurImage();
			}
		}, delay);
	}

	/**
	 * Blurs the background's current drawable with radius 25 into the separate blur view, leaving
	 * the original image untouched.
	 */
	private void showFlurImage() {
		Drawable drawable = mBackgroundIv.getDrawable();
		DebugUtils.d("furl2 showFlurImage drawable null: " + (drawable == null));
		if (drawable != null) {
			if (BitmapUtils.drawableToBitmap(drawable) != null) {
				Bitmap result = CommonUtils.fastblur(this, BitmapUtils.drawableToBitmap(drawable), 25);
				mBackgroundFurlIv.setImageBitmap(result);
			}
		}
	}

	private void handleSubscribeBtnState(boolean isSubscribed) {
		// The selected state means subscribed; addCancelSubscribe reads it to decide whether to
		// add or cancel.
		mSubscribeBtn.setSelected(isSubscribed);
		showAdd(mSubscribeBtn, !isSubscribed);

		int textResId = isSubscribed ? R.string.cancel_subscribe : R.string.add_subscribe;
		mSubscribeBtn.setText(textResId);
	}

	private void showAdd(Button btn, boolean show) {
		if (show) {
			Drawable drawable = getResources().getDrawable(R.drawable.discovery_add_white);
			// setCompoundDrawables does not size the drawable itself, so bounds are set to its
			// minimum size first or the icon would not show.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			btn.setCompoundDrawables(drawable, null, null, null);
		} else {
			btn.setCompoundDrawables(null, null, null, null);
		}
	}

	private void initWidget() {
		mCatogoryFlag = "204";

		mDataRequest = new DiscoverDataRequest();

		mAdapter = new WorkCollectionAdapter(this, mDataList);
		mRefreshLv.setAdapter(mAdapter);
	}

	private void setupListener() {
		setDataRequestListener();

		mSubscribeBtn.setOnClickListener(this);

		mRefreshLv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				handleScroll();
			}
		});

		mRefreshLv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				mRefreshLv.smoothScrollFromBottom();
			}
		});

		mRefreshLv.setOnRefreshListener(new PullToRefreshTopBottomListener());

		mAdapter.setOnHomeItemClickListener(new OnAdapterItemClickListener() {
			@Override
			public void onItemClick(int which) {
				clickItem(which);
			}
		});

		setLoginRegisterInterface(this);
	}

	private void clickItem(int which) {
		// Indexes at or beyond the list size are ignored rather than read.
		if (which < mDataList.size()) {
			handleJumpEvent(mDataList.get(which), which);
		}
	}

	private void handleScroll() {
		// Example: title bar bottom 150 and header bottom 650 at start give mDeltaDistance 500;
		// when the header bottom scrolls to 400, delta is 250 and alpha becomes 1 - 250/500 = 0.5.
		int bottom = CommonUtils.getViewRealBottom(mHeaderView);
		DebugUtils.d("title2 handleScroll bottom: " + bottom + " mThreshold: " + mThreshold);
		if (bottom != mThreshold) {
			int delta = bottom - mTitleBarBottom;
			setTitleBarBg(delta);
		}
	}

	private void setTitleBarBg(int delta) {
		// Negative delta, with the header above the title bar, is clamped to 0, so the bar stays
		// fully opaque.
		float alpha = 1 - (float) Math.max(0, delta) / mDeltaDistance;
		mTitleBarRl
				.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, getResources().getColor(R.color.main_color_light_orange)));
	}

	private void onRestoreData(Bundle savedInstanceState) {
	}

	private void initParams() {
		Intent intent = getIntent();
		if (intent != null) {
			// Replaces the default Discovery with the one passed under "key_intent_obj"; its uid
			// is used for the DB lookup, requests and subscription.
			mData = intent.getParcelableExtra("key_intent_obj");
		}
	}

	private void initData() {
		// The measurement is only scheduled here and runs 500 ms later, after layout, so the view
		// bottoms are real rather than 0.
		caculateTitleBarPosition();
		initParams();
		initHeaderData();
		requestData();
	}
	
	private void caculateTitleBarPosition() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mTitleBarBottom = CommonUtils.getViewRealBottom(mTitleBarRl);
				int bottom = CommonUtils.getViewRealBottom(mHeaderView);
				mDeltaDistance = bottom - mTitleBarBottom;
				DebugUtils.d("bar2 mTitleBarBottom: " + mTitleBarBottom + " bottom: " + bottom + " mDeltaDistance: "
						+ mDeltaDistance + "------------");
			}
		}, 500);
	}

	private void requestData() {
		// Resetting to page 1 makes the next request ask from the start and the next success clear
		// the list.
		mPageIndex = 1;
		pullToRefreshFromBottomEvent();
	}

	private void setDataRequestListener() {
		mDataRequest.setOnPublisherArticleRequestListener(new OnDataRequestListener<ArrayList<Pager>>() {
			@Override
			public void onDataRequsetSuccess(ArrayList<Pager> obj) {
				// Every outcome, including failure and no data, ends the refresh indicator so the
				// list does not stay in its loading state.
				handleDataRequestSuccess(obj);
				handleRefreshSmoothBack();
			}

			@Override
			public void onDataRequsetFailed(String msg) {
				CommonUtils.showToast(WorkCollectionActivity.this, msg);
				handleRefreshSmoothBack();
			}

			@Override
			public void onHasNoData() {
				CommonUtils.showToast(WorkCollectionActivity.this, R.string.has_no_data);
				handleRefreshSmoothBack();
			}
		});

		// The subscribe UI does not wait on these callbacks; addCancelSubscribe updates the
		// button, DB and count right after sending.
		mDataRequest.setOnAddCancelSubscribeRequestListener(new OnSimpleRequestListener() {
			@Override
			public void onSimpleRequestSuccess() {
			}

			@Override
			public void onSimpleRequestFailed(String msg) {
			}
		});
	}

	private void handleAddCancelSubscribeSuccess(boolean isAdd) {
		DBManager.addCancelSubscribeRecord2Db(this, mData.getUid(), isAdd);
	}

	private void handleDataRequestSuccess(ArrayList<Pager> obj) {
		// mPageIndex only advances on success, so a failed or empty load asks for the same page
		// next time.
		if (mPageIndex == 1) {
			mDataList.clear();
		}
		mDataList.addAll(obj);
		mAdapter.notifyDataSetChanged();
		mPageIndex++;
		// Saved in milliseconds; pullToRefreshFromBottomEvent divides by 1000 before sending it.
		SettingManager.saveLastRefreshTime(this, mCatogoryFlag, System.currentTimeMillis());
	}

	public void handleClickSubscribeBtn() {
		boolean hasLogin = SettingManager.hasUserLogin(this);
		if (!hasLogin) {
			// Action id 20 comes back through onLoginRegisterSuccess to handleLoginRegisterResult,
			// which calls addCancelSubscribe.
			showLoginActivityDialog(20);
		} else {
			addCancelSubscribe();
		}
	}

	private void addCancelSubscribe() {
		// Reloads the user because a login may have just finished, and needs the user's uid for
		// the request.
		mUser = SettingManager.getRegisterUserData(this);
		boolean hasLogin = SettingManager.hasUserLogin(mUser);
		if (hasLogin) {
			DebugUtils.d("login3 mSubscribeBtn.isSelected(): " + mSubscribeBtn.isSelected());
			// Selected means currently subscribed, so this branch cancels, updates the DB and
			// count, and refreshes the new-fellow value from the server.
			if (mSubscribeBtn.isSelected()) {
				handleSubscribeBtnState(false);
				mDataRequest.requestAddCancelSubscribe(mUser.getUid(), mData.getUid(), false);
				handleAddCancelSubscribeSuccess(false);
				handleSubscribeCountChange(false);
				CommonUtils.showToast(this, R.string.cancel_subscribe_success);
				requestDiscoveryNewFollow();
			} else {
				handleSubscribeBtnState(true);
				mDataRequest.requestAddCancelSubscribe(mUser.getUid(), mData.getUid(), true);
				handleAddCancelSubscribeSuccess(true);
				handleSubscribeCountChange(true);
				CommonUtils.showToast(this, R.string.subscribe_success);
				// Adding a subscription only sets the new-fellow flag to 1 when it is 0, keeping
				// any count already stored.
				updateFellowStateWhenAddSubscription();
			}
			// Set on any toggle, so subscribing then cancelling still reports a change to the
			// caller.
			mIsSubscribeDataChanged = true;
		}
	}

	private void handleSubscribeCountChange(boolean isAdd) {
		// Example: "12" with isAdd becomes "13"; "0" on cancel would be -1 and is clamped to "0".
		int value = AppUtils.convertStrToInt(mData.getFellow_all());
		if (isAdd) {
			value += 1;
		} else {
			value -= 1;
		}
		
		value = value < 0 ? 0 : value;
		mData.setFellow_all("" + value);
		mSubscribeCountTv.setText(mData.getFellow_all());
	}

	private void handleRefreshSmoothBack() {
		if (mRefreshLv != null) {
			mRefreshLv.onRefreshComplete();
			mRefreshLv.smotthScrollBackBottom();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.subscribe_btn:
			handleClickSubscribeBtn();
			break;
		default:
			break;
		}
	}

	@Override
	public void pullToRefreshFromTopEvent() {

	}

	@Override
	public void pullToRefreshFromBottomEvent() {
		if (mDataRequest != null) {
			mStartRefreshTime = System.currentTimeMillis();
			// Later pages send the saved time in seconds, such as 90000 ms becoming 90, and the id
			// of the last loaded article; page 1 sends 0 and "0" instead.
			long update_time = SettingManager.getLastRefreshTime(this, mCatogoryFlag) / 1000;
			String startId = AppUtils.getLastPagerDataId(mDataList);
			if (mPageIndex == 1) {
				update_time = 0;
				startId = "0";
			}
			mDataRequest.requestPublisherArticleList(mData.getUid(), mPageIndex, update_time, startId);
		}
	}

	private void handleLoginRegisterResult(int actionId) {
		DebugUtils.d("login3 handleLoginRegisterResult action: " + actionId);
		// Only action 20, the subscribe button, is resumed after login; other ids are ignored.
		switch (actionId) {
		case 20:
			addCancelSubscribe();
			break;
		default:
			break;
		}
	}

	@Override
	public void onTouristRegisterSuccess() {
	}

	@Override
	public void onTouristRegisterFailed(int code, String msg) {

	}

	@Override
	public void onLoginRegisterSuccess(int actionId) {
		handleLoginRegisterResult(actionId);
	}

	@Override
	public void onBackPressed() {
		// Sets the result before super.onBackPressed finishes the activity, so the caller receives
		// it.
		handleDataWhenClickBack();
		super.onBackPressed();
	}

	@Override
	protected void handleDataWhenClickBack() {
		super.handleDataWhenClickBack();
		Intent data = new Intent();
		data.putExtra("KEY_IS_SUBSCRIBE_CHANGED", mIsSubscribeDataChanged);
		data.putExtra("KEY_FELLOW_COUNT", mData.getFellow_all());
		// Result code 200 carries the changed flag and the follower count string as it is after
		// any local changes.
		setResult(200, data);
	}
	
	private void updateFellowStateWhenAddSubscription() {
		int fellow = SettingManager.getNewFellowValue(this);
		DebugUtils.d("discovery2 sub2 updateFellowState fellow: " + fellow);
		if (fellow == 0) {
			SettingManager.saveNewFellowValue(this, 1);
		}
	}
	
	private void requestDiscoveryNewFollowDelay() {
		// Waits 500 ms and skips the request if the activity is finishing by then.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					requestDiscoveryNewFollow();
				}
			}
		}, 500);
	}

	private void requestDiscoveryNewFollow() {
		RegisteredUserData data = SettingManager.getRegisterUserData(this);
		if (SettingManager.hasUserLogin(data)) {
			// Fetches the new-fellow count for the logged-in user since their my-subscribe refresh
			// time; nothing is requested when no user is logged in.
			new GetDataRequest().requestDiscoveryNewFellow(data.getUid(), AppUtils.getMySubscribeArticleRefreshTime(this), new OnDataRequestListener<Integer>() {
				@Override
				public void onDataRequsetSuccess(Integer obj) {
					if (!isFinishing()) {
						DebugUtils.d("discovery2 requestDiscoveryNewFollow onDataRequsetSuccess data: " + obj);
						// Stored only while the activity is not finishing; a failure is only
						// logged and the stored value stays as it was.
						SettingManager.saveNewFellowValue(WorkCollectionActivity.this, obj);
					}
				}

				@Override
				public void onDataRequsetFailed(String msg) {
					DebugUtils.d("discovery2 requestDiscoveryNewFollow onDataRequsetFailed msg: " + msg);
				}

				@Override
				public void onHasNoData() {
				}
			});
		}
	}
}
