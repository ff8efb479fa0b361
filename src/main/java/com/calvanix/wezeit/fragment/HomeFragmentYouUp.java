/*
 * Shows a pull-to-refresh news feed with a carousel header. A HomeDataRequest built for
 * mCategoryId loads the data, and its listener callbacks fill mDataList, which backs the list
 * adapter, and mTopDataList, which feeds the carousel and its indicator dots. On start the
 * fragment shows saved instance state, or cached data if there is none. firstRefresh and
 * forceRefresh post a delayed message that starts refreshing. A top pull first fetches news ids
 * and compares the first one with a stored id to decide whether page 1 must reload; a bottom pull
 * fetches page mPageIndex. Lottery and vote actions that need login are stored and resumed in
 * onLoginRegisterSuccess.
 */
package com.calvanix.wezeit.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.activity.ColumnActivity;
import com.calvanix.wezeit.activity.ImageDetailSlideActivity;
import com.calvanix.wezeit.adapter.Li_HomeAdapter;
import com.calvanix.wezeit.dialog.NormalDialog;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.entity.SimpleIdRecord;
import com.calvanix.wezeit.entity.UrlSize;
import com.calvanix.wezeit.entity.VoteOption;
import com.calvanix.wezeit.interfac.LoginRegisterInterface;
import com.calvanix.wezeit.interfac.OnHomePageDataRequestListener;
import com.calvanix.wezeit.interfac.OnMainPageFragmentListener;
import com.calvanix.wezeit.interfac.OnScrollDirectionListener;
import com.calvanix.wezeit.manager.CacheManager;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.HomeDataRequest;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmUiUtil;
import com.calvanix.wezeit.view.MultiViewGroup;

import java.util.ArrayList;

import third.com.handmark.pulltorefresh.library.PullToRefreshBase;
import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Implements LoginRegisterInterface so that a finished login can resume a pending lottery or vote.
 * The lint suppression covers the extra constructor that takes a category flag, since fragments
 * are expected to be built through the no-argument one.
 */
@SuppressLint("ValidFragment")
public class HomeFragmentYouUp extends BaseRefreshFragment implements View.OnClickListener, LoginRegisterInterface {

	private MultiViewGroup mMvg;
	private LinearLayout mRoundLl;
	private View mHeaderView;

	/**
	 * Holds one indicator view per carousel page, built in loadWelcomePointerData; the disabled
	 * one marks mCurPointerIndex.
	 */
	private ImageView[] mRoundIvArr;//页面指示集合

	private PullToRefreshListView mRefreshListView;
	private RelativeLayout mNetErrorContainer;
	private RelativeLayout mProgressContainer;
	private Li_HomeAdapter mAdapter;

	/**
	 * Set when a refresh finishes. firstRefresh starts a new refresh only when more than
	 * REFRESH_INTERVAL (3,600,000 ms) has passed since then, so the starting value of 0 lets the
	 * first call through.
	 */
	private long lastRefreshTime = 0;
	private ArrayList<Pager> mDataList = new ArrayList<Pager>();
	private ArrayList<Pager> mTopDataList = new ArrayList<Pager>();
	/**
	 * Holds the top items from the latest onLoadTopDataSuccess until handleRefreshData rebuilds
	 * the header with them; onHasNoTopData sets it to null.
	 */
	private ArrayList<Pager> mTopListTemp;
	/**
	 * Holds a vote chosen while no user existed; handleVoteWhenActivityBack replays it after
	 * login.
	 */
	private VoteOption mVoteOptionTemp;
	/**
	 * Post id of the vote last sent by handleVote, read by onVoteSuccess to record it.
	 */
	private String mVoteId;

	private NormalDialog mSimpleDialog;
	private OnScrollDirectionListener mScrollDirectionListener;
	private OnMainPageFragmentListener mUpdatePageStateListener;
	/**
	 * Time of the last handled "more" click, used to ignore repeats within 2000 ms.
	 */
	private long mLastClickMoreTime;
	private int mClickItemIndex;
	/**
	 * Item from the last lottery click, kept so that onLotterySuccess and a retry after login know
	 * which item is meant.
	 */
	private Pager mLotteryPager;
	private static final int REFRESH_INTERVAL = 60 * 60 * 1000;
	/**
	 * Message codes and delays for mHandler; the delays are in milliseconds.
	 */
	private static final int WELCOME_DIMISS = 1002;
	private static final int WELCOME_DISMISS_DELAY = 2500;
	private static final int REFRESH_JUMPACTION = 1003;
	private static final int REFRESH_JUMPACTION_DELAY = 2000;
	/**
	 * Start of the current page-1 request; sendHandleRefreshDataMsg measures the minimum display
	 * time from here.
	 */
	private long mStartRefreshTime;
	private HomeDataRequest mDataRequstEvent;
	/**
	 * Index of the stored first news id in the latest id list, as set by handleNewsDataInfo; it is
	 * -1 when the id is not found.
	 */
	private int mRefreshCount;
	private int mCurPointerIndex;

	private String mCategoryId = "24";

	/**
	 * Stays true until a later page is appended. While it is true, refresh notices are delayed by
	 * 500 ms, and an unchanged first id still causes a reload.
	 */
	private boolean mIsFirstRefresh = true;

	/**
	 * Runs delayed UI steps on the Looper of the thread that created the fragment. Messages 1004
	 * and 1005 carry the new list and the notice text in msg.obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WELCOME_DIMISS:
				if (mRefreshListView != null) {
					mRefreshListView.setRefreshing();
				}
				break;

			case 1004:
				handleRefreshData((ArrayList<Pager>) msg.obj);
				break;

			case 1005:
				showRefreshNotice((String) msg.obj);
				break;

			// Ends a top pull that found nothing new: no data is replaced, but the list settles
			// and a notice is shown as after a real refresh.
			case REFRESH_JUMPACTION:
				lastRefreshTime = System.currentTimeMillis();
				handleRefreshSmoothBack();
				handleRefreshNotice(mRefreshCount);
				break;

			default:
				break;
			}

		}

	};

	public HomeFragmentYouUp() {
	}

	public HomeFragmentYouUp(String mCatogoryFlag) {
		this.mCatogoryFlag = mCatogoryFlag;
	}

	/**
	 * Last step of a page-1 refresh, run from message 1004. New top items replace the header
	 * first. The list is then swapped in place, because the adapter was built on mDataList itself.
	 */
	private void handleRefreshData(ArrayList<Pager> dataList) {
		if (mTopListTemp != null && mTopListTemp.size() > 0) {
			loadHeaderDataWhenTopDataNew(mTopListTemp);
		}
		mDataList.clear();
		mDataList.addAll(dataList);
		mAdapter.notifyDataSetChanged();
		lastRefreshTime = System.currentTimeMillis();
		handleRefreshSmoothBack();
		handleRefreshNotice(mRefreshCount);
	}

	/**
	 * Picks the notice text for count 0, -1 or anything else. On the first refresh the text is
	 * posted through message 1005 after 500 ms instead of being shown at once.
	 */
	private void handleRefreshNotice(int count) {
		String msg;
		if (count == 0) {
			msg = "";
		} else if (count == -1) {
			msg = "";
		} else {
			msg = "";
		}

		if (mIsFirstRefresh) {
			sendShowRefreshNoticeMsg(msg);
		} else {
			showRefreshNotice(msg);
		}
	}

	private void sendShowRefreshNoticeMsg(String msg) {
		Message message = mHandler.obtainMessage(1005, msg);
		mHandler.sendMessageDelayed(message, 500);
	}

	/**
	 * Does nothing until setMainPageFragmentListener has supplied a listener.
	 */
	private void showRefreshNotice(String msg) {
		if (mUpdatePageStateListener != null) {
			mUpdatePageStateListener.onShowNotice(msg);
		}
	}

	/**
	 * Closes the pull indicator and scrolls the list back. The null check covers calls made before
	 * onCreateView has found the list.
	 */
	private void handleRefreshSmoothBack() {
		if (mRefreshListView != null) {
			mRefreshListView.onRefreshComplete();
			mRefreshListView.smotthScrollBackBottom();
		}
	}

	/**
	 * Holds back the page-1 result so the refresh animation lasts at least 3000 ms from
	 * mStartRefreshTime. Data that returns after 1200 ms is delivered 1800 ms later. Data that
	 * returns after 3500 ms gives -500, which is clamped to 0, so it is handled at once.
	 */
	private void sendHandleRefreshDataMsg(ArrayList<Pager> dataList) {
		Message msg = mHandler.obtainMessage(1004, dataList);
		long timeDx = System.currentTimeMillis() - mStartRefreshTime;
		DebugUtils.d("msg2 timeDx: " + timeDx);
		long timeDelay = 3000L - timeDx;// 显示3s
		if (timeDelay < 0) {
			timeDelay = 0;
		}
		mHandler.sendMessageDelayed(msg, timeDelay);
	}

	/**
	 * The order matters: initView finds the list, initWidget builds the request and the adapter on
	 * it, and setupListener wires listeners to both. Data is loaded later, in onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home_main_hot, container, false);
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

	/**
	 * Inflates a new header on every call, replacing mHeaderView, mMvg and mRoundLl. When the
	 * activity is invalid nothing happens and the old views stay.
	 */
	private void initHeaderView() {
		if (!isActivityInvalid()) {
			mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.home_item_carousel, null);
			mMvg = WmmUiUtil.findViewById(mHeaderView, R.id.carousel_mvg);
			mMvg.setOnTopImgClickListener(mTopImgClickListener);
			mRoundLl = WmmUiUtil.findViewById(mHeaderView, R.id.round_ll);
		}
	}

	private void initWidget() {
		mDataRequstEvent = new HomeDataRequest(getActivity(), mCategoryId);
		mDataRequstEvent.setOnHomeFunctionRequestListener(mHomeFunctionListener);
		mDataRequstEvent.setOnNewsInfoRequestListener(mNewsInfoRequestListener);

		mAdapter = new Li_HomeAdapter(getActivity(), mDataList, mRefreshListView);
		mAdapter.setOnScrollDirectionListener(mScrollDirectionListener);
		mAdapter.setOnHomeItemClickListener(mHomeItemClickListener);

		mRefreshListView.setAdapter(mAdapter);

		// Registered here and unregistered in onDestroy.
		registerNetworkReceiver();
	}

	private void setupListener() {
		mDataRequstEvent.setHomePageDataRequestListener(mDataRequestListener);
		setOnListViewListener();
		mAdapter.setOnClickMoreListener(mClickMoreListener);
		setLoginRegisterInterface(this);
	}

	/**
	 * A restored bundle takes priority. The cache is read only on a fresh start, so cached data
	 * never overwrites restored data.
	 */
	private void loadData(Bundle savedInstanceState) {
		onRestoreData(savedInstanceState);
		if (savedInstanceState == null) {
			loadCacheData();
		}
	}

	/**
	 * If the category cache is null or empty, AppUtils.getTempCachePagerList is tried instead. If
	 * that is empty as well, the list is left as it is.
	 */
	private void loadCacheData() {
		// 1.读取缓存置顶的数据并加载
		ArrayList<Pager> topList = CacheManager.getLastTopPagerCacheData(getActivity(), mCategoryId);

		mTopDataList.clear();
		mTopDataList.addAll(topList);
		loadHeaderView(mTopDataList);

		// 2.读取缓存数据并加载
		ArrayList<Pager> tempList = CacheManager.getLastPagerCacheData(getActivity(), mCategoryId);

		if (tempList == null || tempList.size() < 1) {
			tempList = AppUtils.getTempCachePagerList();
		}
		if (tempList != null && tempList.size() > 0) {
			// Marks the third item as model "2" before it is displayed.
			handleVideoDataSpecific(tempList);

			mDataList.clear();
			mDataList.addAll(tempList);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adds a header only for a non-empty list. loadHeaderDataWhenTopDataNew removes the earlier
	 * header before calling this.
	 */
	private void loadHeaderView(ArrayList<Pager> topList) {
		if (topList != null && topList.size() > 0) {
			initHeaderView();
			mRefreshListView.getRefreshableView().addHeaderView(mHeaderView);
			loadHeaderData(topList);
		}
	}

	/**
	 * Reads back the four values written by onSaveInstanceState under the same keys. The page
	 * index defaults to 1 when it is absent.
	 */
	private void onRestoreData(Bundle savedInstanceState) {
		DebugUtils.d("save2 home onRestoreData savedInstanceState null: " + (savedInstanceState == null));
		if (savedInstanceState != null) { // 存在的时候是横竖屏切换或者是被回收了

			mPageIndex = savedInstanceState.getInt("key_save_page_index", 1);
			mCatogoryFlag = savedInstanceState.getString("nowCategoryFlag");

			// 1.读取数据并加载
			ArrayList<Pager> dataList = savedInstanceState.getParcelableArrayList("key_save_instance_pager_list");

			DebugUtils.d("save2 home onRestoreData dataList null: " + (dataList == null));
			if (dataList != null) {
				mDataList.clear();
				mDataList.addAll(dataList);
				mAdapter.notifyDataSetChanged();
			}

			// 2.读取置顶数据并加载
			ArrayList<Pager> topDataList = savedInstanceState.getParcelableArrayList("key_save_instance_top_pager_list");
			if (topDataList != null && topDataList.size() > 0) {
				mTopDataList.clear();
				mTopDataList.addAll(topDataList);
				loadHeaderView(mTopDataList);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("nowCategoryFlag", mCatogoryFlag);
		outState.putInt("key_save_page_index", mPageIndex);
		outState.putParcelableArrayList("key_save_instance_pager_list", mDataList);
		outState.putParcelableArrayList("key_save_instance_top_pager_list", mTopDataList);
		DebugUtils.d("save2 home onSaveInstanceState mCatogoryFlag: " + mCatogoryFlag);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Replaces the carousel header with a new one for topList. The result of the removal is only
	 * logged.
	 */
	private void loadHeaderDataWhenTopDataNew(ArrayList<Pager> topList) {
		if (!isActivityInvalid()) {
			if (mHeaderView != null) {
				boolean isRomoveOk = mRefreshListView.getRefreshableView().removeHeaderView(mHeaderView);
				DebugUtils.d("mvg2 isRomoveOk: " + isRomoveOk);
			}
			mTopDataList.clear();
			mTopDataList.addAll(topList);
			loadHeaderView(mTopDataList);
		}
	}

	/**
	 * Resets the indicator to page 0 before filling the carousel. Dots are built only for two or
	 * more pages, but the page listener is set for any size.
	 */
	private void loadHeaderData(ArrayList<Pager> topList) {

		if (!isActivityInvalid()) {
			if (mHeaderView.getVisibility() != View.VISIBLE) {
				mHeaderView.setVisibility(View.VISIBLE);
			}
			mCurPointerIndex = 0;// 初始化

			mMvg.addMvgViewImg(topList);
			int size = topList.size();
			if (size > 1) {
				loadWelcomePointerData(size, mMvg, mRoundLl);
			}

			setupPageChangeListener(mMvg, size);
		}
	}

	/**
	 * Builds one dot per page and tags each dot with its page index, so a tap snaps the carousel
	 * to that page. The dot at mCurPointerIndex starts disabled to mark the current page; for
	 * example, size 3 gives tags 0, 1 and 2 with dot 0 disabled.
	 */
	private void loadWelcomePointerData(int size, final MultiViewGroup mvg, LinearLayout roundLl) {
		mRoundIvArr = new ImageView[size];
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		roundLl.removeAllViews();
		for (int i = 0; i < size; i++) {

			View view = inflater.inflate(R.layout.mvg_item_pointer, roundLl, false);
			mRoundIvArr[i] = (ImageView) view;
			mRoundIvArr[i].setEnabled(true);

			mRoundIvArr[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int desView = (Integer) v.getTag();
					if (mvg != null) {
						mvg.snapToScreen(desView);
					}
				}
			});
			mRoundIvArr[i].setTag(i);
			roundLl.addView(view);
		}
		mRoundIvArr[mCurPointerIndex].setEnabled(false);
	}

	/**
	 * Swaps which dot is disabled on each page change. Indices outside 0..size-1, or equal to the
	 * current one, are ignored, so mRoundIvArr is never indexed past the built dots.
	 */
	private void setupPageChangeListener(MultiViewGroup mvg, final int size) {
		mvg.setOnViewChangeListener(new MultiViewGroup.OnMvgListener() {

			@Override
			public void onViewChange(int desView) {
				if (desView >= 0 && desView < size) {
					if (desView != mCurPointerIndex) {
						mRoundIvArr[desView].setEnabled(false);
						mRoundIvArr[mCurPointerIndex].setEnabled(true);
						mCurPointerIndex = desView;
					}
				}
			}

			@Override
			public void onClickStartExp() {

			}

			@Override
			public void onClickImage() {

			}

			@Override
			public void onScrollOver() {

			}

			// Turns off vertical scrolling of the list while the carousel is touched, so a
			// sideways swipe is not taken as a list scroll or pull.
			@Override
			public void onTouching(boolean isTouching) {
				if (mRefreshListView != null) {
					mRefreshListView.setIsVerticleScrollEnable(!isTouching);
				}
			}
		});
	}

	/**
	 * Forces item index 2 to model "2", which clickItem sends to jump2VideoPage. Lists with fewer
	 * than three items are left unchanged.
	 */
	private void handleVideoDataSpecific(ArrayList<Pager> dataList) {
		DebugUtils.d("home2 handleVideoDataSpecific");
		if (dataList != null && dataList.size() > 2) {
			DebugUtils.d("home2 handleVideoDataSpecific set video model done");
			dataList.get(2).setModel("2");
		}
	}

	/**
	 * Loading waits until here because it calls notifyDataSetChanged on the adapter that
	 * onCreateView created.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData(savedInstanceState);
	}

	/**
	 * Jumps to the top only when the tapped flag matches this fragment's current category flag.
	 */
	@Override
	public void titlebarClick(String flag) {
		if ((flag == mCatogoryFlag || flag.equals(mCatogoryFlag)) && mRefreshListView != null) {
			mRefreshListView.getRefreshableView().setSelection(0);
		}
	}

	/**
	 * Schedules an automatic refresh after delay ms only when the last refresh is more than an
	 * hour old. mIsFirstRefresh is set either way.
	 */
	@Override
	public void firstRefresh(int delay) {
		if ((System.currentTimeMillis() - lastRefreshTime > REFRESH_INTERVAL)) {
			mHandler.sendEmptyMessageDelayed(WELCOME_DIMISS, delay);
			mLastTime = System.currentTimeMillis();
		}
		mIsFirstRefresh = true;
	}

	/**
	 * Scrolls to the top and starts the refresh 2000 ms later, reusing the WELCOME_DIMISS message.
	 */
	public void forceRefresh() {
		if (mRefreshListView != null && mRefreshListView.getRefreshableView() != null) {
			mRefreshListView.getRefreshableView().smoothScrollToPosition(0);
			mHandler.sendEmptyMessageDelayed(WELCOME_DIMISS, REFRESH_JUMPACTION_DELAY);
		}
	}

	private void setOnListViewListener() {
		mRefreshListView.setOnItemClickListener(mItemClickListener);
		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				mRefreshListView.smoothScrollFromBottom();
			}
		});

		mRefreshListView.setOnRefreshListener(new BaseRefreshFragment.PullToRefreshTopBottomListener());
	}

	/**
	 * ListView positions include header views, so the header count is subtracted to get the data
	 * index, and taps on headers are ignored. For example, with one carousel header, position 3
	 * maps to mDataList index 2.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			DebugUtils.d("click2 home item click");
			int headerCount = mRefreshListView.getRefreshableView().getHeaderViewsCount();
			if (pos >= headerCount) {
				clickItem(pos - headerCount);
			}
		}
	};
	
	private void clickItem(int pos) {
		DebugUtils.d("ad3 click item pos: " + pos);
		// Indices past the end of the data, such as a footer, are ignored. The index is kept in
		// mClickItemIndex.
		if (pos < mDataList.size()) {
			mClickItemIndex = pos;
			Pager data = mDataList.get(pos);
			clickItem(data, pos);
		}
	}

	/**
	 * Routes on the model string: "8" goes to the lottery flow, "2" to jump2VideoPage, and
	 * anything else, null included, to handleJumpEvent. Carousel items arrive with index -1.
	 */
	private void clickItem(Pager data, int index) {
		DebugUtils.d("ad3 home2 clickItem data.getModel(): " + data.getModel());
		if ("8".equals(data.getModel())) {
			DebugUtils.d("ad3 home2 clickItem lottery");
			clickLotteryItem(data);
		} else if ("2".equals(data.getModel())) {
			jump2VideoPage(data, index);
		} else {
			handleJumpEvent(data, index);
		}
	
	}

	/**
	 * Stores the item first, so a login started from the dialog can retry it. For a logged-in
	 * user, an id already recorded gets a toast instead of a request, and an id that
	 * convertStrToInt maps to -1 sends nothing.
	 */
	private void clickLotteryItem(Pager data) {
		mLotteryPager = data;
		RegisteredUserData user = SettingManager.getRegisterUserData(getActivity());
		if (SettingManager.hasUserLogin(user)) {
			int id = AppUtils.convertStrToInt(data.getId());
			if (id != -1) {
				boolean hasLottery = DBManager.isLotteryExistInDb(getActivity(), id);
				DebugUtils.d("lot2 hasLottery: " + hasLottery);
				if (hasLottery) {
					CommonUtils.showToast(getActivity(), R.string.already_lottery);
				} else {
					mDataRequstEvent.getLottery(user.getUid(), data.getId());
				}
			}
		} else {
			showLotteryDialog(true);
		}
	}

	private MultiViewGroup.OnClickTopImageListener mTopImgClickListener = new MultiViewGroup.OnClickTopImageListener() {
		@Override
		public void onClickTopImage(Pager data) {
			clickItem(data, -1);
		}
	};

	private Li_HomeAdapter.OnHomeItemClickListener mHomeItemClickListener = new Li_HomeAdapter.OnHomeItemClickListener() {

		@Override
		public void onClickVote(VoteOption vote) {
			RegisteredUserData user = SettingManager.getRegisterUserData(getActivity());
			DebugUtils.d("vote2 fragment onClickVote");
			// With no user, the option is kept in mVoteOptionTemp and a login dialog opens with
			// action 16. onLoginRegisterSuccess maps that action to handleVoteWhenActivityBack.
			if (SettingManager.hasUser(user)) {
				handleVote(vote, user.getUid());
			} else {
				mVoteOptionTemp = vote;
				showLoginNoticeDialog(16);
			}
		}

		@Override
		public void onItemClick(int index) {
			clickItem(index);
		}

		@Override
		public void onClickImageDetail(ArrayList<UrlSize> urlList, int position) {
			jump2ImageDetailPage(urlList, position);
		}

		// Changes only the icon and the count text; no request is made here. The current icon is
		// found by comparing drawable constant states with li_zan and li_cai. For example, zannum
		// 10 with isZaned false and li_cai showing becomes li_zan with 11, while isZaned true and
		// li_zan showing becomes li_cai with 9.
		@Override
		public void onItemZaned(TextView countView, int zannum, boolean isZaned, ImageView imgView, int index) {
			if (isZaned) {
				if (imgView.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.li_zan).getConstantState())) {
					imgView.setImageResource(R.drawable.li_cai);
					countView.setText(zannum - 1 + "");
				} else if (imgView.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.li_cai).getConstantState())) {
					imgView.setImageResource(R.drawable.li_zan);
					countView.setText(zannum + "");
				}
			} else {
				if (imgView.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.li_cai).getConstantState())) {
					imgView.setImageResource(R.drawable.li_zan);
					countView.setText(zannum + 1 + "");
				} else if (imgView.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.li_zan).getConstantState())) {
					imgView.setImageResource(R.drawable.li_cai);
					countView.setText(zannum + "");
				}
			}
		}

	};

	/**
	 * Next page to request, where 1 means a full refresh. A top pull resets it to 1.
	 */
	private int mPageIndex = 1;
	private OnHomePageDataRequestListener mDataRequestListener = new OnHomePageDataRequestListener() {
		@Override
		public void onLoadDataSuccess(ArrayList<Pager> dataList) {

			if (!isActivityInvalid()) {
				DebugUtils.d("msg2 onLoadDataSuccess mPageIndex: " + mPageIndex);
				// Page 1 replaces the whole list after the minimum display time; later pages go
				// through AppUtils.removeSamePager and are then appended. The index advances on
				// every success, page 1 included, so the next bottom pull asks for page 2.
				if (mPageIndex == 1) {
					sendHandleRefreshDataMsg(dataList);
				} else {
					DebugUtils.d("request2 url2 rs before dataList.size()" + dataList.size());
					AppUtils.removeSamePager(mDataList, dataList);
					DebugUtils.d("request2 url2 rs after dataList.size()" + dataList.size());
					mDataList.addAll(dataList);
					mAdapter.notifyDataSetChanged();
					handleRefreshSmoothBack();
					mIsFirstRefresh = false;
				}

				// 去除网络错误的图标
				mPageIndex++;
				mNetErrorContainer.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadDataFailded(String msg) {
			if (!isActivityInvalid()) {

				CommonUtils.showToast(getActivity(), R.string.network_not_steady);

				handleRefreshSmoothBack();

				if (mProgressContainer != null) {
					mProgressContainer.setVisibility(View.GONE);
				}
				if (mNetErrorContainer != null && mDataList.isEmpty()) {
					mNetErrorContainer.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onHasNoData() {
			if (!isActivityInvalid()) {
				CommonUtils.showToast(getActivity(), R.string.has_no_data);
				handleRefreshSmoothBack();
			}
		}

		// Only stores the list; handleRefreshData rebuilds the header when the page-1 data is
		// applied.
		@Override
		public void onLoadTopDataSuccess(ArrayList<Pager> dataList) {
			DebugUtils.d("mvg2 onLoadTopDataSuccess");
			mTopListTemp = dataList;
		}

		@Override
		public void onHasNoTopData() {
			if (!isActivityInvalid()) {
				DebugUtils.d("mvg2 onHasNoTopData");
				mTopListTemp = null;
				mRefreshListView.getRefreshableView().removeHeaderView(mHeaderView);
			}
		}
	};

	private HomeDataRequest.OnRefreshNewsInfoRequestListener mNewsInfoRequestListener = new HomeDataRequest.OnRefreshNewsInfoRequestListener() {

		@Override
		public void onRequestSuccess(ArrayList<String> dataList) {
			handleNewsDataInfo(dataList);
		}

		// A failed id check falls through to a normal page-1 reload.
		@Override
		public void onRequestFailed(String msg) {
			handleRefreshWhenPullFromTop();
		}
	};

	/**
	 * Starts a page-1 request and records mStartRefreshTime for the 3 s minimum in
	 * sendHandleRefreshDataMsg. mCatogoryFlag is set to "6" before the request.
	 */
	private void handleRefreshWhenPullFromTop() {
		mPageIndex = 1;
		mStartRefreshTime = System.currentTimeMillis();
		mCatogoryFlag = "6";
		mDataRequstEvent.getCategoryDate(mCatogoryFlag, mPageIndex, AppUtils.getLastDataIdAndTime(mDataList, mPageIndex));
	}
	
	/**
	 * Decides whether a top pull needs a reload by finding the stored first id in the new id list.
	 * An empty list reloads. With no stored id, it reloads and stores the new first id. If the id
	 * is at index 0 and this is not the first refresh, only REFRESH_JUMPACTION runs after 2000 ms.
	 * Any other index, including -1, reloads and stores the new first id; for example, ids [c, b,
	 * a] with a stored give 2 and a reload.
	 */
	private void handleNewsDataInfo(ArrayList<String> dataList) {
		if (dataList.isEmpty()) {
			handleRefreshWhenPullFromTop();
		} else {
			String lastId = SettingManager.getCurFirstNewsId(getActivity());
			DebugUtils.d("refresh2 handleNewsDataInfo lastId: " + lastId);
			if (TextUtils.isEmpty(lastId)) { // 第一次调用的时候
				handleRefreshWhenPullFromTop();
				SettingManager.saveCurFirstNewsId(getActivity(), dataList.get(0));
			} else {
				mRefreshCount = dataList.indexOf(lastId);
				DebugUtils.d("refresh2 handleNewsDataInfo mRefreshCount: " + mRefreshCount);
				if (mRefreshCount == 0 && !mIsFirstRefresh) {
					mHandler.sendEmptyMessageDelayed(REFRESH_JUMPACTION, REFRESH_JUMPACTION_DELAY);
				} else {
					handleRefreshWhenPullFromTop();
					SettingManager.saveCurFirstNewsId(getActivity(), dataList.get(0));
				}
			}
		}
	}

	/**
	 * A top pull only asks for the current news ids here; the page request follows in
	 * handleNewsDataInfo.
	 */
	@Override
	public void pullToRefreshFromTopEvent() {
		mDataRequstEvent.getRefreshNewsDataInfo(CommonUtils.getDeviceId(getActivity()));
	}

	/**
	 * Requests the page at mPageIndex with no reset. If no load has succeeded yet, mPageIndex is
	 * still 1 and the result replaces the list instead of being appended.
	 */
	@Override
	public void pullToRefreshFromBottomEvent() {
		mCatogoryFlag = "6";
		mDataRequstEvent.getCategoryDate(mCatogoryFlag, mPageIndex, AppUtils.getLastDataIdAndTime(mDataList, mPageIndex));
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Clicks within 2000 ms of the last handled click are ignored. Models "7", "2", "6" and "13"
	 * open ColumnActivity with that model as the column type. Other models open nothing but still
	 * reset the timer.
	 */
	private Li_HomeAdapter.OnClickMoreListener mClickMoreListener = new Li_HomeAdapter.OnClickMoreListener() {
		@Override
		public void onClickMore(Pager data) {

			if (data != null) {

				if (System.currentTimeMillis() - mLastClickMoreTime < 2000) {
					DebugUtils.d("more2 click more too quick, so return");
					return;
				} else {
					DebugUtils.d("more2 click normal, so begin to jump");
					String type = data.getModel();
					if ("7".equals(type)) {
						jump2ColumnPage(type);
					} else if ("2".equals(type)) {
						jump2ColumnPage(type);
					} else if ("6".equals(type)) {
						jump2ColumnPage(type);
					} else if ("13".equals(type)) {
						jump2ColumnPage(type);
					}

					mLastClickMoreTime = System.currentTimeMillis();
				}
			}
		}
	};

	private void jump2ColumnPage(String type) {
		Intent intent = new Intent(getActivity(), ColumnActivity.class);
		intent.putExtra("intent_key_column_type", type);
		getActivity().startActivity(intent);
	}

	/**
	 * Stops the adapter's video state before the fragment pauses.
	 */
	@Override
	public void onPause() {
		resetVideo();
		super.onPause();
	}

	public void resetVideo() {

		if (mAdapter != null) {
			mAdapter.destroyVideo();
			mAdapter.initCurVideoState();
		}
	}

	/**
	 * Has effect only if called before onCreateView, because initWidget hands the value to the
	 * adapter just once.
	 */
	public void setOnScrollDirectionListener(OnScrollDirectionListener listener) {
		mScrollDirectionListener = listener;
	}

	/**
	 * The right button closes the dialog and opens login with action 15, which
	 * onLoginRegisterSuccess maps to handleLotteryWhenActivityBack. The left button only closes
	 * the dialog.
	 */
	private NormalDialog.INormalDialog mLougoutListener = new NormalDialog.INormalDialog() {

		@Override
		public void onRightClick() {
			showLotteryDialog(false);
			showLoginActivityDialog(15);
		}

		@Override
		public void onLeftClick() {
			showLotteryDialog(false);
		}

		@Override
		public void onDismiss() {

		}
	};

	private HomeDataRequest.OnHomeFunctionRequestListener mHomeFunctionListener = new HomeDataRequest.OnHomeFunctionRequestListener() {

		// Records the stored lottery item's id through saveLotteryRecord2Bb after showing the
		// server message.
		@Override
		public void onLotterySuccess(String msg) {
			CommonUtils.showToast(getActivity(), msg);
			Pager data = mLotteryPager;
			if (data != null) {
				saveLotteryRecord2Bb(data);
			}
		}

		@Override
		public void onRequestFailed(String msg) {
			CommonUtils.showToast(getActivity(), msg);
		}

		@Override
		public void onVoteSuccess(String msg) {
			DebugUtils.d("vote2 onVoteSuccess");
			CommonUtils.showToast(getActivity(), msg);
			// Uses the post id kept by handleVote; votes and lottery entries both go through
			// saveVoteRecord2Db.
			saveVoteRecord2Db(mVoteId);
		}
	};

	/**
	 * Creates the dialog once and reuses it, setting its listener again on every show. A show
	 * request does nothing while the dialog is already visible.
	 */
	private void showLotteryDialog(boolean show) {
		if (show) {
			if (mSimpleDialog == null) {
				mSimpleDialog = new NormalDialog(getActivity(), mLougoutListener);
			}
			mSimpleDialog.setListener(mLougoutListener);
			if (!mSimpleDialog.isShowing()) {
				mSimpleDialog.show();
				mSimpleDialog.setTitle(R.string.sweet_notice);
				mSimpleDialog.setContent(R.string.lottery_notice);
			}
		} else if (mSimpleDialog != null && mSimpleDialog.isShowing()) {
			mSimpleDialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 106 is handled. The comment count and the item index both default to
		// 0, and only action 16 (default 5) applies a returned vote result.
		if (requestCode == 106) {
			if (data != null) {
				int count = data.getIntExtra("key_intent_comment_count", 0);
				int index = data.getIntExtra("key_intent_cur_index", 0);
				DebugUtils.d("comment3 home fragment index: " + index + " count: " + count);
				updatePagerCommentCount(index, count);

				// 获取加载登录成功后的动作
				int action = data.getIntExtra("KEY_INTENT_ACTION_IN_NEWS", 5);
				DebugUtils.d("vote2 onActivityResult action: " + action);
				if (action == 16) {
					handleResultWhenVoteInNews(data);
				}
			}
		}
	}

	/**
	 * Passes only a two-element vote array to the adapter; any other result is ignored.
	 */
	private void handleResultWhenVoteInNews(Intent data) {
		DebugUtils.d("vote3 handleResultWhenVoteInNews data null: " + (data == null));
		if (data != null) {
			int[] voteArr = data.getIntArrayExtra("KEY_INTENT_VOTE_RESULT_ARR");
			if (voteArr != null && voteArr.length == 2) {
				DebugUtils.d("vote2 handleResultWhenVoteInNews voteArr: " + voteArr[0] + "-" + voteArr[1]);
				mAdapter.handleShowVoteResult(true, voteArr);
			}
		}
	}

	/**
	 * Ignores out-of-range indices such as the -1 used for carousel items.
	 */
	private void updatePagerCommentCount(int index, int count) {
		if (mDataList != null && index >= 0 && index < mDataList.size()) {
			mDataList.get(index).setComment(count + "");
		}
	}

	@Override
	public String getNowCateGoryFlag() {
		return mCatogoryFlag;
	}

	// 注册登录成功,但进行的当时没有执行handleVote()
	private void handleVoteWhenActivityBack() {
		DebugUtils.d("vote2 handleVoteWhenActivityBack");
		RegisteredUserData user = SettingManager.getRegisterUserData(getActivity());
		DebugUtils.d("vote2 fragment onClickVote");
		if (SettingManager.hasUser(user)) {
			// When no vote is pending, mVoteOptionTemp is null and handleVote sends nothing.
			handleVote(mVoteOptionTemp, user.getUid());
			mAdapter.handleShowVoteResult(true);
		}
		DebugUtils.d("vote2 handleVoteWhenActivityBack not register, so return");
	}

	/**
	 * Sends the vote only when the post id converts to a value other than -1, and keeps that id in
	 * mVoteId for onVoteSuccess.
	 */
	private void handleVote(VoteOption vote, String uid) {
		if (vote != null && AppUtils.convertStrToInt(vote.getPostId()) != -1) {
			mVoteId = vote.getPostId();
			mDataRequstEvent.vote(uid, vote.getPostId(), vote.getQ_index(), vote.getA_index());
		}
	}

	/**
	 * Retries the stored lottery item once a logged-in user exists; without a stored item nothing
	 * is sent.
	 */
	private void handleLotteryWhenActivityBack() {
		RegisteredUserData user = SettingManager.getRegisterUserData(getActivity());
		if (!SettingManager.hasUserLogin(user)) {
			DebugUtils.d("login2 handleDianZanWhenActivityBack not register, so return");
		} else if (mLotteryPager != null) {
			Pager data = mLotteryPager;
			mDataRequstEvent.getLottery(user.getUid(), data.getId());
		}
	}

	private void saveLotteryRecord2Bb(Pager data) {
		DebugUtils.d("lot2 saveLotteryRecord2Bb");
		saveVoteRecord2Db(data.getId());
	}

	/**
	 * Ids that convertStrToInt maps to -1 are not stored; the write is passed to
	 * DBManager.addLottery2DbAynsc.
	 */
	private void saveVoteRecord2Db(String idStr) {
		SimpleIdRecord record = new SimpleIdRecord();
		int id = AppUtils.convertStrToInt(idStr);
		if (id != -1) {
			record.setPostId(id);
			DebugUtils.d("lot2 vote2 saveLotteryRecord2Bb record.getId(): " + record.getPostId());
			DBManager.addLottery2DbAynsc(getActivity(), record);
		}
	}

	/**
	 * Opens the image viewer at the tapped position, with a fade animation in both directions.
	 */
	private void jump2ImageDetailPage(ArrayList<UrlSize> dataList, int position) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ImageDetailSlideActivity.class);
		intent.putParcelableArrayListExtra("key_intent_obj", dataList);
		intent.putExtra("key_intent_cur_index", position);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.enter_alpha_anim, R.anim.finish_alpha_anim);
	}

	public void setMainPageFragmentListener(OnMainPageFragmentListener listener) {
		mUpdatePageStateListener = listener;
	}

	@Override
	public void onDestroy() {
		unregisterNetworkReceiver();
		super.onDestroy();
	}

	@Override
	public void onTouristRegisterSuccess() {
		if (mUpdatePageStateListener != null) {
			mUpdatePageStateListener.onUpdateLoginState();
		}
	}

	@Override
	public void onTouristRegisterFailed(int code, String msg) {
	}

	/**
	 * The action codes match those used when login was requested: 15 from the lottery dialog and
	 * 16 from a vote. The host listener is told about the new login state first.
	 */
	@Override
	public void onLoginRegisterSuccess(int action) {
		if (mUpdatePageStateListener != null) {
			mUpdatePageStateListener.onUpdateLoginState();
		}
		switch (action) {
		case 15:
			handleLotteryWhenActivityBack();
			break;
		case 16:
			handleVoteWhenActivityBack();
			break;
		default:
			break;
		}

	}

}
