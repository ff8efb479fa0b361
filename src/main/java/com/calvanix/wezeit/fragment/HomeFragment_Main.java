/*
 * Runs the home feed screen: a pull-to-refresh list of Pager items, an optional image carousel
 * above it, a bottom audio bar, and handlers for taps, likes, votes and lottery entries. A pull
 * from the top resets to page 1 and asks for the newest news ids; when that answer comes back it
 * asks for the category's first page. The page-1 result passes through a delayed handler message
 * before it replaces the list, while a pull from the bottom appends the next page at once.
 * mDataList is the list the adapter shows, mPageIndex counts pages, and mTopListTemp holds
 * carousel data until the next page-1 refresh applies it. Actions that need a login store their
 * target and resume in onLoginRegisterSuccess with action 15 (lottery) or 16 (vote).
 */
package com.calvanix.wezeit.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.activity.ColumnActivity;
import com.calvanix.wezeit.activity.ImageDetailSlideActivity;
import com.calvanix.wezeit.activity.MainActivity;
import com.calvanix.wezeit.adapter.HomeAdapter;
import com.calvanix.wezeit.application.WezeitApplication;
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
import com.calvanix.wezeit.li.Li_MainActivity;
import com.calvanix.wezeit.manager.CacheManager;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.HomeDataRequest;
import com.calvanix.wezeit.service.MusicService;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.Constants;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmUiUtil;
import com.calvanix.wezeit.view.MultiViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import third.com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import third.com.handmark.pulltorefresh.library.PullToRefreshBase;
import third.com.handmark.pulltorefresh.library.PullToRefreshObserListView;

/**
 * Home feed fragment; it casts its host to MainActivity in several places, so it can only be
 * attached to that activity.
 */
@SuppressLint("ValidFragment")
public class HomeFragment_Main extends BaseRefreshFragment implements View.OnClickListener, LoginRegisterInterface, View.OnTouchListener{

	private final static int WELCOME_DISMISS_DELAY = 2500;
	/**
	 * Wait, in milliseconds, between forceRefresh's scroll to the top and the start of the
	 * pull-to-refresh animation.
	 */
	private final static int REFRESH_JUMPACTION_DELAY = 2000;
	/**
	 * Message code that starts the refresh animation on the list (used by firstRefresh and
	 * forceRefresh).
	 */
	private final static int WELCOME_DIMISS = 1002;
	private static final int REFRESH_JUMPACTION = 1003;
	/**
	 * 1000 * 60 * 60 = 3,600,000 ms; firstRefresh starts a refresh only when more time than this
	 * has passed since the last one.
	 */
	private static final int REFRESH_INTERVAL = 1000 * 60 *60;//一小时

	/**
	 * Backs HomeAdapter. The same instance is handed to the adapter in initWidget, so the code
	 * changes its contents with clear/addAll and never assigns a new list.
	 */
	private ArrayList<Pager> mDataList ;
	/**
	 * Carousel items currently shown; saved to and restored from the instance state Bundle.
	 */
	private ArrayList<Pager> mTopDataList;
	/**
	 * Starts at 0, so the first firstRefresh call always passes the one-hour check.
	 */
	private long lastRefreshTime = 0;
	
	/**
	 * 头部轮播 View
	 */
	private View mHeaderView;
	
	/**
	 * Carousel inside mHeaderView; it is created again every time a header is built.
	 */
	private MultiViewGroup mMvg;
	private LinearLayout mRoundLl;
	/**
	 * 加载进度布局
	 */
	private RelativeLayout mProgressContainer;
	/**
	 * 网络异常布局
	 */
	private RelativeLayout mNetErrorContainer;

	/**
	 * Sends every network request for this screen; its listeners are wired up in initWidget and
	 * setupListener.
	 */
	private HomeDataRequest mDataRequstEvent;
	/**
	 * 适配器
	 */
	private HomeAdapter mAdapter;
	
	/**
	 * Pull-to-refresh wrapper; getRefreshableView() gives the inner list, which holds the header
	 * views.
	 */
	private PullToRefreshObserListView mRefreshListView;

	/**当前指示圆点的位置*/
	private int mCurPointerIndex;
	
	/**存放每一个指示符*/
	private ImageView[] mRoundIvArr;
	/**
	 * Time the category request for page 1 was sent; sendHandleRefreshDataMsg uses it to space out
	 * the refresh result.
	 */
	private long mStartRefreshTime;
	/**
	 * Number of new items found above the last seen first news id; stays 0 until
	 * handleNewsDataInfo sets it and may be -1 when that id is gone.
	 */
	private int mRefreshCount;
	
	/**更新app首页状态的接口*/
	private OnMainPageFragmentListener mUpdatePageStateListener;

	/**
	 * Main-thread handler for the fragment's own message codes. It is also given to HomeAdapter,
	 * so the adapter can post these codes too.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			// Ends a refresh without new data: records the time, closes the header and shows the
			// notice.
			case REFRESH_JUMPACTION:
				lastRefreshTime = System.currentTimeMillis();
				handleRefreshSmoothBack();
				handleRefreshNotice(mRefreshCount);
				break;
			// Starts the list's refresh animation, which leads to the pull-from-top request.
			case HomeFragment_Main.WELCOME_DIMISS:
				if (HomeFragment_Main.this.mRefreshListView != null) {
					HomeFragment_Main.this.mRefreshListView.setRefreshing();
				}
				break;
				// Code 15 opens Li_MainActivity.
				case 15:
					Intent intent=new Intent(getActivity(), Li_MainActivity.class);
					startActivity(intent);
					break;

			// Delayed page-1 result from sendHandleRefreshDataMsg; obj is the new ArrayList of
			// Pager.
			case 1004:
				handleRefreshData((ArrayList<Pager>)msg.obj);
				break;
			// Delayed notice from sendShowRefreshNoticeMsg; obj is the text.
			case 1005:
				showRefreshNotice((String)msg.obj);
				break;

			}
		}

	};
	private RelativeLayout bottom_rl;

	private ImageView bottom_play;

	private ImageView bottom_close;

	private TextView bottom_title;

	private TextView bottom_detail;

	private ProgressBar bottom_progressbar;

	private ImageView paddingView;
	
	/**
	 * Applies a page-1 result. Carousel data staged by onLoadTopDataSuccess is applied first, then
	 * the list contents are replaced, the time is stored and the notice step runs.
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
	 * Chooses the notice text from the new-item count (0 none, -1 last id not found, otherwise a
	 * count). On the first refresh the text goes out through a 500 ms delayed message; later
	 * refreshes show it at once.
	 */
	private void handleRefreshNotice(int count) {
		String msg = "";
		if (count == 0) {
			//消息没有更新
			msg = "";
		}else if(count == -1) {
			msg = "";
		}else {
			msg = "";
		}

		if (mIsFirstRefresh) {
			sendShowRefreshNoticeMsg(msg);
		}else {
			showRefreshNotice(msg);
		}
	}

	private void sendShowRefreshNoticeMsg(String msg) {
		Message message = mHandler.obtainMessage(1005, msg);
		mHandler.sendMessageDelayed(message, 500);
	}
	/**
	 * Passes the text to the activity's listener; does nothing if setMainPageFragmentListener was
	 * not called.
	 */
	private void showRefreshNotice(String msg){
		if (mUpdatePageStateListener != null) {
			mUpdatePageStateListener.onShowNotice(msg);
		}
	}

	/**
	 * Closes the refresh state and scrolls the pulled header or footer back; it is skipped once
	 * the list is gone.
	 */
	private void handleRefreshSmoothBack() {
		if (mRefreshListView != null) {
			mRefreshListView.onRefreshComplete();
			mRefreshListView.smotthScrollBackBottom();
		}
	}
	/**
	 * Makes a page-1 refresh last at least 3000 ms from the request. Example: a reply after 1200
	 * ms waits another 1800 ms, and a reply after 3500 ms gives -500, which is clamped to 0 and
	 * handled at once.
	 */
	private void sendHandleRefreshDataMsg(ArrayList<Pager> dataList) {
		Message msg = mHandler.obtainMessage(1004, dataList);
		long timeDx = System.currentTimeMillis() - mStartRefreshTime;
		DebugUtils.d("msg2 timeDx: " + timeDx);
		long timeDelay = 3000 - timeDx;
		if (timeDelay < 0) {
			timeDelay = 0;
		}
		mHandler.sendMessageDelayed(msg, timeDelay);
	}

	/**
	 * Passed both to HomeDataRequest and to the carousel cache lookup in loadCacheData.
	 */
	private String dddd="0";
	/**
	 * Reused by every scroll callback to get the padding view's visible area without creating new
	 * objects.
	 */
	private Rect rect=new Rect();
	private Point point=new Point();
	/**
	 * True until a later page is appended; while true, refresh notices are delayed by 500 ms.
	 * firstRefresh sets it back to true.
	 */
	private boolean mIsFirstRefresh = true;
	
	
	private int mClickItemIndex;
	/**
	 * Lottery item last tapped; used again after login and when the lottery request succeeds.
	 */
	private Pager mLotteryPager;
	/**
	 * With this constructor mCatogoryFlag keeps its inherited value and the outer handler stays
	 * null.
	 */
	public HomeFragment_Main() {
		mDataList = new ArrayList<Pager>();
		mTopDataList = new ArrayList<Pager>();
	}
	@SuppressLint("ValidFragment")
	public HomeFragment_Main(String category) {
		mDataList = new ArrayList<Pager>();
		mTopDataList = new ArrayList<Pager>();
		mCatogoryFlag = category;
	}
	/**
	 * Only this constructor sets handler, the outside Handler that gets scroll messages (35) and
	 * like-while-down messages (32).
	 */
	public HomeFragment_Main(String category, Handler handle) {
		mDataList = new ArrayList<Pager>();
		mTopDataList = new ArrayList<Pager>();
		mCatogoryFlag = category;
		this.handler=handle;
	}
	
	/**
	 * The order matters: initView finds the list view that initWidget gives to the adapter, and
	 * setupListener needs the request object and adapter made by initWidget.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		this.isMainFragment = true;
		
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home_main, container, false);
		initView(rootView);
		initWidget();
		setupListener();
		return rootView;
	}

	/**
	 * Shows music progress on the bottom bar's progress bar.
	 */
	@Override
	protected void changemusicprogress(int progress) {
		super.changemusicprogress(progress);
		bottom_progressbar.setProgress(progress);
	}
	

	@Override
	protected void stopmusic() {
		super.stopmusic();
		bottom_rl.setVisibility(RelativeLayout.INVISIBLE);
	
		if(bottom_rl.getVisibility()==RelativeLayout.VISIBLE)
		{
		bottom_progressbar.setProgress(0);
		TranslateAnimation ta=new TranslateAnimation(0,0,0,300);
		ta.setDuration(800);
		bottom_rl.startAnimation(ta);
		bottom_rl.setVisibility(RelativeLayout.INVISIBLE);
		}
	// Rebinds the list after playback stops.
	mAdapter.notifyDataSetChanged();
	}

	/**
	 * Besides switching the play/pause icon, it sets the global Constants.ISPLAYINGMUSIC flag that
	 * onClick reads to choose the next service action.
	 */
	@Override
	protected void changePlayImg(boolean isplaying) {
		super.changePlayImg(isplaying);
		if(isplaying)
		{
			bottom_play.setImageResource(R.drawable.bottom_pause);
			Constants.ISPLAYINGMUSIC=true;
		}
		else
		{
			bottom_play.setImageResource(R.drawable.bottom_play);
			Constants.ISPLAYINGMUSIC=false;
		}
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * Fills in the bottom bar text; if the bar is hidden it is shown and slid up 300 px over 800
	 * ms.
	 */
	@Override
	protected void showbottomtitledetail(String title, String detail) {
		super.showbottomtitledetail(title, detail);
		bottom_title.setText(title);
		bottom_detail.setText(detail);
		if(bottom_rl.getVisibility()==RelativeLayout.INVISIBLE)
		{
			bottom_rl.setVisibility(RelativeLayout.VISIBLE);
			TranslateAnimation ta=new TranslateAnimation(0,0,300,0);
			ta.setDuration(800);
			bottom_rl.startAnimation(ta);
		}
	}
	/**
	 * Gets the bottom audio bar views and their click targets, writes the sizes and views
	 * MainActivity needs for its scroll effect, and adds a padding header at the top of the list.
	 */
	private void initView(View view) 
	{
		bottom_rl = (RelativeLayout) view.findViewById(R.id.bottom_audio);
		view.findViewById(R.id.bottom_audio).setOnClickListener(this);
		bottom_play=(ImageView) view.findViewById(R.id.btn_play);
		view.findViewById(R.id.btn_play).setOnClickListener(this);
		view.findViewById(R.id.bottom_play_rl).setOnClickListener(this);
		bottom_close=(ImageView) view.findViewById(R.id.btn_close);
		view.findViewById(R.id.btn_close).setOnClickListener(this);
		view.findViewById(R.id.bottom_close_rl).setOnClickListener(this);
		bottom_title=(TextView) view.findViewById(R.id.bottom_title);
		bottom_detail=(TextView) view.findViewById(R.id.bottom_detail);
		bottom_progressbar = (ProgressBar) view.findViewById(R.id.bottom_progressbar);



		((MainActivity)getActivity()).mFlexibleSpaceImageHeight=getActivity().getWindowManager().getDefaultDisplay().getWidth()*3/2;

		((MainActivity)getActivity()).mOverlayView = view.findViewById(R.id.overlay);
		((MainActivity)getActivity()).mOverlayView.setVisibility(View.INVISIBLE);
		((MainActivity)getActivity()).mActionBarSize = ((MainActivity)getActivity()).getActionBarSize();
		// The overlay is as tall as 1.5 times the screen width, e.g. 1080 px wide gives 1620 px.
		RelativeLayout.LayoutParams ivlp2 = (RelativeLayout.LayoutParams) ((MainActivity)getActivity()).mOverlayView.getLayoutParams();
		ivlp2.height = ((MainActivity)getActivity()).mFlexibleSpaceImageHeight;
		((MainActivity)getActivity()).mOverlayView.setLayoutParams(ivlp2);
		((MainActivity)getActivity()).mListBackgroundView = view.findViewById(R.id.list_background);


		// The host activity receives this list's scroll callbacks.
		mRefreshListView = (PullToRefreshObserListView) view.findViewById(R.id.activity_googlecards_listview);
		 mRefreshListView.getRefreshableView().setScrollViewCallbacks((MainActivity)getActivity());
		 
		 paddingView=new ImageView(getActivity());
			// The padding header's height is the 1.5-width value divided by 500 with integer
			// division, e.g. 1620 / 500 = 3 px. It is always the first header, so its screen
			// position drives setTitleBarBg.
			AbsListView.LayoutParams lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,((MainActivity)getActivity()).mFlexibleSpaceImageHeight/500);
			paddingView.setLayoutParams(lp);
			mRefreshListView.getRefreshableView().addHeaderView(paddingView);
		 
		 
		mProgressContainer = (RelativeLayout) view.findViewById(R.id.progressbar_container_listview);
		
		mNetErrorContainer = (RelativeLayout) view.findViewById(R.id.neterror_container);
		
		
		
		
		// onTouch returns false, so the list still handles every touch itself.
		mRefreshListView.setOnTouchListener(this);
	}
	
	/**
	 * Makes a new carousel header view; nothing happens once the activity is invalid.
	 */
	private void initHeaderView() {
		if (isActivityInvalid()) {
			return;
		}
		mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.home_item_carousel, null);
		mMvg = (MultiViewGroup) WmmUiUtil.findViewById(mHeaderView, R.id.carousel_mvg);
		mMvg.setOnTopImgClickListener(mTopImgClickListener);
		mRoundLl = (LinearLayout) WmmUiUtil.findViewById(mHeaderView, R.id.round_ll);
	}
	/**
	 * The adapter gets the shared mDataList, the inner list view and mHandler. The network
	 * receiver registered here is unregistered in onDestroy.
	 */
	private void initWidget() 
	{
		mDataRequstEvent = new HomeDataRequest(getActivity(),
				dddd);
		mDataRequstEvent.setOnHomeFunctionRequestListener(mHomeFunctionListener);
		mDataRequstEvent.setOnNewsInfoRequestListener(mNewsInfoRequestListener);
		mAdapter = new HomeAdapter(getActivity(), mDataList, mRefreshListView.getRefreshableView(), mHandler);
		mAdapter.setOnScrollDirectionListener(mScrollDirectionListener);
		mAdapter.setOnHomeItemClickListener(mHomeItemClickListener);
		mRefreshListView.setAdapter(mAdapter);
		registerNetworkReceiver();
	}

	/**
	 * Registers the page-data listener, the list listeners, the "more" listener and this fragment
	 * as login callback.
	 */
	private void setupListener() {
		mDataRequstEvent.setHomePageDataRequestListener(mDataRequestListener);
		setOnListViewListener();
		/***更多按钮点击监听*/
		mAdapter.setOnClickMoreListener(mClickMoreListener);
		
		setLoginRegisterInterface(this);


		
		
mRefreshListView.setOnMyPullToRefreshListViewScrollChangedListener(new PullToRefreshAdapterViewBase.MyPullToRefreshListViewScrollChangedListener() {
			
			@Override
			public void ScrollChanged(int l, int t, int oldl, int oldt) {
				paddingView.getGlobalVisibleRect(rect,point);
				
				// Converts the padding header's on-screen top into the title bar offset; a header
				// at y = 0 gives -130.
				int top=rect.top-130;
				
				setTitleBarBg(top);
			}
		}); 
	}
	
	/**
	 * Sets the title bar alpha from the offset as -top / 50, never below 0. Example: top -25 gives
	 * 0.5, top 20 gives -0.4, clamped to 0; exactly -130 gives 1.
	 */
	private void setTitleBarBg(final int top){
		if (top == -130) {
			MainActivity.mTitlebarRl.setAlpha(1f);
		}else {
			float alpha = -1.0f*top/50f;
			alpha = alpha > 0 ? alpha : 0;
			MainActivity.mTitlebarRl.setAlpha(alpha);
		}
	}

	/**
	 * Saved state takes priority over the cache: the cache is read only when there is no Bundle.
	 */
	private void loadData(Bundle savedInstanceState) {
		onRestoreData(savedInstanceState);
		if (savedInstanceState == null) {
			loadCacheData();
		}
	}

	/**
	 * Loads the last cached carousel and feed so the screen has content before any request
	 * returns.
	 */
	private void loadCacheData() {
		ArrayList<Pager> topList = CacheManager.getLastTopPagerCacheData(getActivity(), dddd);
		mTopDataList.clear();
		mTopDataList.addAll(topList);
		loadHeaderView(mTopDataList);
		
		// 读取上次的内容
		ArrayList<Pager> tempList = CacheManager
				.getLastPagerCacheData(getActivity(), mCatogoryFlag);
		
		// The cached feed is used only if it has at least one item; the third item is switched to
		// video mode first.
		if(tempList != null && tempList.size() > 0){
			handleVideoDataSpecific(tempList);
			mDataList.clear();
			mDataList.addAll(tempList);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Adds a header only for a non-empty list, so a screen with no carousel data has only the
	 * padding header.
	 */
	private void loadHeaderView(ArrayList<Pager> topList) {
		if (topList != null && topList.size() > 0) {
			initHeaderView();
			mRefreshListView.getRefreshableView().addHeaderView(mHeaderView);
			loadHeaderData(topList);
		}
	}
	
	/**
	 * Reads back the keys written in onSaveInstanceState; the page index defaults to 1 when the
	 * key is missing.
	 */
	private void onRestoreData(Bundle savedInstanceState) {
		DebugUtils.d("save2 home onRestoreData savedInstanceState null: "+ (savedInstanceState == null));
		if (savedInstanceState != null) {
			mPageIndex = savedInstanceState.getInt("key_save_page_index", 1);
			mCatogoryFlag = savedInstanceState.getString("nowCategoryFlag");
			ArrayList<Pager> dataList = savedInstanceState.getParcelableArrayList("key_save_instance_pager_list");
			DebugUtils.d("save2 home onRestoreData dataList null: "+ (dataList == null));
			if (dataList != null) {
				mDataList.clear();
				mDataList.addAll(dataList);
				mAdapter.notifyDataSetChanged();
			}
			ArrayList<Pager> topDataList = savedInstanceState.getParcelableArrayList("key_save_instance_top_pager_list");
			
			if (topDataList != null && topDataList.size() > 0) {
				mTopDataList.clear();
				mTopDataList.addAll(topDataList);
				loadHeaderView(mTopDataList);
			}
		}
	}
	
	
	/**
	 * Saves the category, the page index and both lists so onRestoreData can rebuild the screen
	 * without a request.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("nowCategoryFlag", mCatogoryFlag);
		outState.putInt("key_save_page_index", mPageIndex);
		outState.putParcelableArrayList("key_save_instance_pager_list", mDataList);
		outState.putParcelableArrayList("key_save_instance_top_pager_list", mTopDataList);
		DebugUtils.d("save2 home onSaveInstanceState mCatogoryFlag: "+mCatogoryFlag);
		super.onSaveInstanceState(outState);
	}
	/**
	 * 头顶图片当数据发生变化时调用
	 */
	private void loadHeaderDataWhenTopDataNew(ArrayList<Pager> topList) {
		if (isActivityInvalid()) {
			return;
		}
		if(mHeaderView != null) {
			// The old header is removed before loadHeaderView inflates and adds a new one; without
			// this the list would show two carousels.
			boolean isRomoveOk = mRefreshListView.getRefreshableView().removeHeaderView(mHeaderView);
			DebugUtils.d("mvg2 isRomoveOk: " + isRomoveOk);
		}
		mTopDataList.clear();
		mTopDataList.addAll(topList);
		loadHeaderView(mTopDataList);
	}
	/**
	 * 加载头部轮播数据
	 * 
	 * @param topList
	 */
	private void loadHeaderData(final ArrayList<Pager> topList) {
		// Needs mHeaderView and mMvg from initHeaderView, so it is only called from
		// loadHeaderView.
		if (isActivityInvalid()) {
			return;
		}
		if (mHeaderView.getVisibility() != View.VISIBLE) {
			mHeaderView.setVisibility(View.VISIBLE);
		}
		// The carousel starts on its first image, so the dot index is reset before the dots are
		// built.
		mCurPointerIndex = 0;
		mMvg.addMvgViewImg(topList);
		final int size = topList.size();
		// Dots are built only for two or more images; with one image mRoundIvArr is not rebuilt.
		if (size > 1) {
			loadWelcomePointerData(size, mMvg, mRoundLl);
		}
		setupPageChangeListener(mMvg, size);
	}

	/**
	 * 初始化滚动圆点
	 */
	private void loadWelcomePointerData(final int size,
			final MultiViewGroup mvg, final LinearLayout roundLl) {
		// One dot per image; the disabled dot marks the current image.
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
					final int desView = (Integer) v.getTag();
					if (mvg != null) {
						mvg.snapToScreen(desView);
					}
				}
			});
			// The tag holds the dot's index, and the click handler reads it back to jump the
			// carousel to that image.
			mRoundIvArr[i].setTag(i);
			roundLl.addView(view);
		}
		mRoundIvArr[mCurPointerIndex].setEnabled(false);
	}

	/**
	 * Keeps the dots in step with the carousel and stops the list from scrolling vertically while
	 * the carousel is touched.
	 */
	private void setupPageChangeListener(MultiViewGroup mvg, final int size) {
		mvg.setOnViewChangeListener(new MultiViewGroup.OnMvgListener() {

			@Override
			public void onViewChange(final int desView) {

				// Out-of-range or unchanged indices are ignored. With a single image the only
				// valid index is 0, which equals mCurPointerIndex, so the dot array is never
				// touched.
				if (desView >= 0 && desView < size && desView != mCurPointerIndex) {
					mRoundIvArr[desView].setEnabled(false);
					mRoundIvArr[mCurPointerIndex].setEnabled(true);
					mCurPointerIndex = desView;
				}
			}

			@Override
			public void onTouching(boolean isTouching) {
				if (mRefreshListView != null) {
					mRefreshListView.setIsVerticleScrollEnable(!isTouching);
				}
			}

			@Override
			public void onScrollOver() {

			}

			@Override
			public void onClickStartExp() {

			}

			@Override
			public void onClickImage() {

			}

		});
	}
	private void handleVideoDataSpecific(ArrayList<Pager> dataList){
		DebugUtils.d("home2 handleVideoDataSpecific");
		// Needs at least three items. Item at index 2 gets model "2", which clickItem sends to the
		// video page.
		if (dataList != null && dataList.size() > 2) {
			DebugUtils.d("home2 handleVideoDataSpecific set video model done");
			dataList.get(2).setModel("2");//特殊处理，将 index 为 2 的条目修改为视频模式
		}
	}
	
	/**
	 * Runs after onCreateView, so the adapter and list exist before the saved or cached data is
	 * loaded.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData(savedInstanceState);
	}

	@Override
	public void titlebarClick(String categoryFlag) {
		// Tapping the title bar of the category already shown jumps the list to its top.
		if(categoryFlag == mCatogoryFlag || categoryFlag.equals(mCatogoryFlag)){
			if(mRefreshListView != null){
				mRefreshListView.getRefreshableView().setSelection(0);
			}
		}
	}
	
	@Override
	public void firstRefresh(int delay) {
		// Refreshes only if more than an hour has passed since the last completed refresh.
		// Example: a refresh 30 minutes ago skips the message, but the first-refresh flag is still
		// set.
		if(System.currentTimeMillis() - lastRefreshTime > REFRESH_INTERVAL ){
			mHandler.sendEmptyMessageDelayed(WELCOME_DIMISS,delay);
			mLastTime = System.currentTimeMillis();
		}
		mIsFirstRefresh = true;
	}

	/**
	 * 滚动到顶部后自动下拉刷新
	 */
	public void forceRefresh() {
		// Scrolls to the top, then starts the refresh animation 2000 ms later.
		if (mRefreshListView != null && mRefreshListView.getRefreshableView() != null) {
			mRefreshListView.getRefreshableView().smoothScrollToPosition(0);
			mHandler.sendEmptyMessageDelayed(WELCOME_DIMISS,REFRESH_JUMPACTION_DELAY);
		}
	}
	/**
	 * 设置各种点击事件的监听器
	 */
	private void setOnListViewListener() {
		
		
		mRefreshListView.setOnItemClickListener(mItemClickListener);
		
		//PULL_FROM_END auto smooth scroll to bottom
		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Reaching the last item scrolls the footer into view at the bottom.
				mRefreshListView.smoothScrollFromBottom();
			}
		});
		
		mRefreshListView.setOnRefreshListener(new PullToRefreshTopBottomListener());
		
		mRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// Every scroll state change sends message 35 to the outside handler, if one was
				// given.
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.what = 35;
					handler.sendMessage(msg);
				}
				
				Log.e("lili_test", "change.........................");
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
		
		
	}

	
	/**
	 * listView一项被点击后的事件处理
	 * 
	 * @param pos
	 *            点击的索引
	 */
	private void clickItem(int pos){
		
		Log.e("lili_test", "点击22222222.........................");
		Log.e("ttttttttttttttttttt", "    "+MainActivity.isdown+"");
		// While MainActivity.isdown is set, item taps are ignored.
		if(MainActivity.isdown){
			
		}else{
		DebugUtils.d("ad3 click item pos: "+pos);
		// Positions past the data, such as a footer, are dropped.
		if (pos >= mDataList.size()) {
			return;
		}
		// The index of the tapped item is kept.
		mClickItemIndex = pos;
		Pager data = mDataList.get(pos);
		clickItem(data,pos);
		}
	}

	private void clickItem(Pager data,int index) {
		DebugUtils.d("ad3 home2 clickItem data.getModel(): "+data.getModel());
		// Routing by model: "8" lottery, "2" video, "18" audio. Any other model goes by template:
		// "17" to handleJumpEvent_uup, the rest to handleJumpEvent.
		if ("8".equals(data.getModel())) {
			DebugUtils.d("ad3 home2 clickItem lottery");
			clickLotteryItem(data);
		}else if("2".equals(data.getModel())){
			jump2VideoPage(data,index);
		}else if("18".equals(data.getModel())){
			jump2AudioPage(data,index);
		}else {
			if("17".equals(data.getTpl())){
				handleJumpEvent_uup(data,index);
			}else{
				handleJumpEvent(data,index);
				}
		}
	}
	/**
	 * A logged-in user with a numeric post id gets a lottery request, unless a record of that id
	 * is already stored. A user who is not logged in gets a dialog that can lead to login.
	 */
	private void clickLotteryItem(Pager data) {
		mLotteryPager = data;
		RegisteredUserData user = SettingManager.getRegisterUserData(getActivity());
		if (SettingManager.hasUserLogin(user)) {
			// convertStrToInt returns -1 for an id it cannot use, and such items are skipped
			// without a message.
			int id = AppUtils.convertStrToInt(data.getId());
			if (id != -1) {
				boolean hasLottery = DBManager.isLotteryExistInDb(getActivity(), id);
				DebugUtils.d("lot2 hasLottery: "+hasLottery);
				if (hasLottery) {
					CommonUtils.showToast(getActivity(), R.string.already_lottery);
				}else {
					mDataRequstEvent.getLottery(user.getUid(), data.getId());
				}
			}
		}else {
			showLotteryDialog(true);
		}
	}

	/**
	 * Opens the image viewer at the tapped image, with a fade transition.
	 */
	private void jump2ImageDetailPage(ArrayList<UrlSize> dataList, int position) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ImageDetailSlideActivity.class);
		intent.putParcelableArrayListExtra("key_intent_obj", dataList);
		intent.putExtra("key_intent_cur_index", position);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.enter_alpha_anim, R.anim.finish_alpha_anim);
	}

	private void handleVote(VoteOption vote, String uid) {
		// The vote goes out only if its post id converts to a number other than -1. The id is kept
		// so onVoteSuccess can store it.
		if (vote != null && AppUtils.convertStrToInt(vote.getPostId()) != -1) {
			mVoteId = vote.getPostId();
			mDataRequstEvent.vote(uid, vote.getPostId(), vote.getQ_index(), vote.getA_index());
		}
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			DebugUtils.d("click2 home item click");
			// List positions include the header views (always the padding header, plus the
			// carousel when present). Example: with 2 headers, position 5 is data index 3.
			int headerCount = mRefreshListView.getRefreshableView().getHeaderViewsCount();
			/**过滤掉头部视图，position 需减去头部数量才是数据索引*/
			if (pos >= headerCount) {
				clickItem(pos - headerCount);
			}
		}
	};
	
	/**
	 * 暂存的投票选项
	 */
	private VoteOption mVoteOptionTemp;

	private String mVoteId;

	/**
	 * 头部图片监听
	 */
	private MultiViewGroup.OnClickTopImageListener mTopImgClickListener = new MultiViewGroup.OnClickTopImageListener() {

		@Override
		public void onClickTopImage(Pager data) {
			// Carousel taps use index -1 because the item is not part of mDataList.
			clickItem(data,-1);
		}
	};

	private Map<String, String> urlParamList = new HashMap<String, String>();
	private String urlParam = "";
	
	/**
	 * 首页条目点击监听器
	 */
	private HomeAdapter.OnHomeItemClickListener mHomeItemClickListener = new HomeAdapter.OnHomeItemClickListener() {

		@Override
		public void onClickVote(VoteOption vote) {
			RegisteredUserData user = SettingManager.getRegisterUserData(getActivity());
			DebugUtils.d("vote2 fragment onClickVote");
			// This uses hasUser, while the lottery checks hasUserLogin.
			if (SettingManager.hasUser(user)) {
				handleVote(vote,user.getUid());
			} else {
				// Held until login finishes with action 16; handleVoteWhenActivityBack sends it.
				mVoteOptionTemp = vote;
			}
		}

		@Override
		public void onItemClick(int pos) {
			clickItem(pos);
		}

		@Override
		public void onClickImageDetail(ArrayList<UrlSize> urlList, int position) {
			jump2ImageDetailPage(urlList, position);
		}
		// Changes only the like icon and count on screen. The count shown is the server value zan,
		// adjusted by at most one depending on isuserzan and the current icon.
		@Override
		public void onItemZaned(TextView zantext,int zan, boolean isuserzan,
				final ImageView cai,int position) {
			
			// While MainActivity.isdown is set, the tap is passed to the outside handler as
			// message 32.
			if(MainActivity.isdown){
				if (handler != null) {
					Message msg=handler.obtainMessage();
					msg.what=32;
					handler.sendMessage(msg);
				}
			}else{
			if(SettingManager.hasUser(getActivity())){

				// The item was already liked: showing li_zan switches to li_cai with zan-1,
				// showing li_cai switches back with zan. Example: zan 10 shows 9, then 10.
				if(isuserzan){
					if(cai.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.li_zan).getConstantState())){
						
						
						cai.setImageResource(R.drawable.li_cai);
						zantext.setText(zan-1+"");
						
						
						
					}else if(cai.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.li_cai).getConstantState())){
						
						
						cai.setImageResource(R.drawable.li_zan);
						zantext.setText(zan+"");
					}
				
				
				
				}else{
					// The item was not liked: showing li_cai switches to li_zan with zan+1, and
					// back shows zan. Example: zan 10 shows 11, then 10.
					if(cai.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.li_cai).getConstantState())){
						
						
						
						cai.setImageResource(R.drawable.li_zan);
						zantext.setText(zan+1+"");
					}else if(cai.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.li_zan).getConstantState())){
						
						
						
						cai.setImageResource(R.drawable.li_cai);
						zantext.setText(zan+"");
					}
				
				}
				
			}else{
				DebugUtils.d("login2 favorite not login, so show dialog");

				
				Intent intent=new Intent(getActivity(),Li_MainActivity.class);
				getActivity().startActivity(intent);
				
				
			}
			
			
			}
		}
	};
	
	private NormalDialog mSimpleDialog;
	
	/**更多按钮点击监听*/
	private HomeAdapter.OnClickMoreListener mClickMoreListener = new HomeAdapter.OnClickMoreListener() {

		@Override
		public void onClickMore(Pager data) {
			if (data != null) {
				// Clicks on "more" within 2000 ms of the previous one are dropped.
				if(System.currentTimeMillis() -  mLastClickMoreTime < 2000){
					DebugUtils.d("more2 click more too quick, so return");
					return;
				}
				DebugUtils.d("more2 click normal, so begin to jump");
				String type = data.getTpl();
				// Templates 7, 2, 6 and 13 open the column page with the template as its type.
				// Other templates open nothing but still reset the 2000 ms window.
				if ("7".equals(type)) {
					jump2ColumnPage(type);
				} else if ("2".equals(type)) {
					jump2ColumnPage(type);
				}else if("6".equals(type)){
					jump2ColumnPage(type);
				}else if("13".equals(type)){
					jump2ColumnPage(type);
				}
				mLastClickMoreTime = System.currentTimeMillis();
			}
		}

	};
	
	/**
	 * Next page to request; 1 means a full refresh. It goes up after every successful page load
	 * and back to 1 on each pull from the top.
	 */
	private int mPageIndex = 1;
	/**
	 * 数据请求接口
	 */
	private OnHomePageDataRequestListener mDataRequestListener = new OnHomePageDataRequestListener() 
	{

		@Override
		public void onLoadDataSuccess(ArrayList<Pager> dataList) {
			if (isActivityInvalid()) {
				return;
			}
			// Page 1 goes through the delayed handler path and replaces the list. Later pages are
			// appended at once and end the first-refresh state.
			if (mPageIndex == 1) {
				sendHandleRefreshDataMsg(dataList);
			}else {
				DebugUtils.d("request2 url2 rs before dataList.size()"+dataList.size());
				// removeSamePager gets the current list and the new page before the page is
				// appended.
				AppUtils.removeSamePager(mDataList, dataList);
				DebugUtils.d("request2 url2 rs after dataList.size()"+dataList.size());
				mDataList.addAll(dataList);
				mAdapter.notifyDataSetChanged();
				handleRefreshSmoothBack();
				mIsFirstRefresh = false;
			}
			mPageIndex++;
			mNetErrorContainer.setVisibility(View.GONE);
		}

		@Override
		public void onLoadDataFailded(String msg) {
			if (isActivityInvalid()) {
				return;
			}
			CommonUtils.showToast(getActivity(), R.string.network_not_steady);
			handleRefreshSmoothBack();
			if (mProgressContainer != null) {
				mProgressContainer.setVisibility(View.GONE);
			}
			// The error layout is shown only when there is nothing to display; with content on
			// screen a toast is enough.
			if(mNetErrorContainer != null&&mDataList.isEmpty())
			{
				mNetErrorContainer.setVisibility(View.VISIBLE);
			}	
		}

		@Override
		public void onHasNoData(){
			if (isActivityInvalid()) {
				return;
			}
			CommonUtils.showToast(getActivity(), R.string.has_no_data);
			handleRefreshSmoothBack();
		}

		@Override
		public void onLoadTopDataSuccess(ArrayList<Pager> dataList) {
			DebugUtils.d("mvg2 onLoadTopDataSuccess");
			// Only staged here; handleRefreshData applies it when the page-1 result arrives.
			mTopListTemp = dataList;
		}

		@Override
		public void onHasNoTopData() {
			if (isActivityInvalid()) {
				return;
			}
			DebugUtils.d("mvg2 onHasNoTopData");
			mTopListTemp = null;
			// The carousel header is removed at once, and the staged data is cleared so the next
			// refresh does not bring it back.
			mRefreshListView.getRefreshableView().removeHeaderView(mHeaderView);
		}
	};
	private ArrayList<Pager> mTopListTemp;

	/**
	 * 滑动方向监听
	 */
	private OnScrollDirectionListener mScrollDirectionListener;

	private long mLastClickMoreTime;

	/**
	 * 登录回调，根据操作类型继续抽奖或投票
	 */
	@Override
	public void onLoginRegisterSuccess(int action) {
		// The activity's listener hears of every login success before the pending action resumes.
		if(mUpdatePageStateListener != null){
			mUpdatePageStateListener.onUpdateLoginState();
		}
		// 15 resumes the stored lottery and 16 the stored vote; any other action only updates the
		// login state.
		switch (action) {
		case 15:
			handleLotteryWhenActivityBack();
			break;
		case 16:
			handleVoteWhenActivityBack();
			break;
		}
	}
	@Override
	public void onTouristRegisterSuccess() {
		if(mUpdatePageStateListener != null){
			mUpdatePageStateListener.onUpdateLoginState();
		}
	}
	@Override
	public void onTouristRegisterFailed(int code, String msg) {
	

	}

	/**返回当前分类标识*/
	@Override
	public String getNowCateGoryFlag() {
		return mCatogoryFlag;
	}
	
	@Override
	public void pullToRefreshFromTopEvent() {
		mPageIndex = 1;
		// Starts the top refresh by asking for the newest news ids. Both the success and the
		// failure handler then send the page-1 category request.
		mDataRequstEvent.getRefreshNewsDataInfo(CommonUtils.getDeviceId(getActivity()));
	}
	
	/**
	 * 获取数据的开头数据
	 */
	private void handleRefreshWhenPullFromTop() {
		// Records the start time used for the 3000 ms minimum and sends the last data id and time
		// for page 1.
		mPageIndex = 1;
		mStartRefreshTime = System.currentTimeMillis();
		mDataRequstEvent.getCategoryDate(mCatogoryFlag,mPageIndex,AppUtils.getLastDataIdAndTime(mDataList, mPageIndex));
	}
	
	int aa=1;
	private HomeDataRequest.OnRefreshNewsInfoRequestListener mNewsInfoRequestListener = new HomeDataRequest.OnRefreshNewsInfoRequestListener(){

		@Override
		public void onRequestSuccess(ArrayList<String> dataList) {
			aa=5;
			
			Log.e("ssssssssssss", "asdddddddddddddd");
			// Every branch of handleNewsDataInfo ends up requesting page 1.
			handleNewsDataInfo(dataList);
			
		}
		@Override
		public void onRequestFailed(String msg) {
			aa=8;
			// If the news id request fails, page 1 is requested anyway and mRefreshCount keeps its
			// old value.
			handleRefreshWhenPullFromTop();
			
		}};
	/**
	 * Compares the newest news ids with the first id stored last time. The request goes out first,
	 * then the current first id is saved for the next comparison.
	 */
	private void handleNewsDataInfo(ArrayList<String> dataList) {
		if (dataList.isEmpty()) {
			Log.e("asssssssssssss", "asdfffffffffffffff");
			handleRefreshWhenPullFromTop();
		}else {
			String lastId = SettingManager.getCurFirstNewsId(getActivity());
			if (TextUtils.isEmpty(lastId)) {
				Log.e("asssssssssssss", "111111111111111");
				handleRefreshWhenPullFromTop();
				SettingManager.saveCurFirstNewsId(getActivity(), dataList.get(0));
			}else {
				Log.e("asssssssssssss", "222222222222222222222");
				// The index of the old first id is the number of newer items. Example: ids [e, d,
				// c, b] with stored c gives 2, and a stored id not in the list gives -1.
				mRefreshCount = dataList.indexOf(lastId);
				handleRefreshWhenPullFromTop();
				SettingManager.saveCurFirstNewsId(getActivity(), dataList.get(0));
				
			}
		}
	}	

	@Override
	public void pullToRefreshFromBottomEvent() {
		// Asks for the next page using the current mPageIndex and the last item's id and time.
		mDataRequstEvent.getCategoryDate(mCatogoryFlag,mPageIndex,AppUtils.getLastDataIdAndTime(mDataList,mPageIndex));
	}
	

	
	@Override
	public void onClick(View v) {
		// The bottom bar opens the audio page for the track stored in the application, toggles
		// playback, or asks before closing.
		switch (v.getId()) {
		case R.id.bottom_audio:
			Pager musicdat = ((WezeitApplication) getActivity().getApplication()).getMusicdata();
			if(musicdat!=null)
			{
			jump2AudioPage(musicdat,0);
			}
			break;
		case R.id.btn_play:
		case R.id.bottom_play_rl:
			Intent intent = new Intent(getActivity(),MusicService.class);
			// The action comes from the global flag, which is flipped at once, so two quick taps
			// send "pause" and then "play" even before the service replies.
			String action = Constants.ISPLAYINGMUSIC?"pause":"play";
			Constants.ISPLAYINGMUSIC=!Constants.ISPLAYINGMUSIC;
			intent.putExtra("path", "");
			intent.putExtra("title", "");
			intent.putExtra("detail", "");
			intent.putExtra("action", action);
			getActivity().startService(intent);
			break;
		case R.id.btn_close:
		case R.id.bottom_close_rl:
			// Only the confirm button stops MusicService; cancel just closes the dialog.
			new AlertDialog.Builder(getActivity())
			.setTitle("提示")
			.setMessage("确定要关闭该音频吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent stopserviceintent = new Intent(getActivity(),MusicService.class);
					getActivity().stopService(stopserviceintent);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
			break;
		}
	}
	
	/**
	 * 跳转到栏目页面
	 * 
	 * @param clickmore
	 *            更多事件的类型
	 */
	private void jump2ColumnPage(String clickmore) {
		Intent intent = new Intent(getActivity(), ColumnActivity.class);
		String type = clickmore;
		intent.putExtra("intent_key_column_type", type);
		getActivity().startActivity(intent);
	}
	
	@Override
	public void onPause() {
		// Video is reset before the fragment pauses so no list item keeps playing off screen.
		resetVideo();
		super.onPause();
	}
	
	/**
	 * Stops the adapter's current video and resets its state; nothing happens before initWidget
	 * has made the adapter.
	 */
	public void resetVideo(){
		if (mAdapter != null) {
			mAdapter.destroyVideo();
			mAdapter.initCurVideoState();
		}
	}
	/**
	 * 设置滑动方向监听
	 * 
	 * @param listener
	 */
	public void setOnScrollDirectionListener(OnScrollDirectionListener listener) {
		this.mScrollDirectionListener = listener;
	}
	private float oldY=0;
	
	
	private float curY=0;
	private float dis=0;

	private Handler handler;
	
	/**
	 * The dialog is created once and reused. Its listener is set again each time, and its text is
	 * set after show().
	 */
	private void showLotteryDialog(boolean isShow) {
		if (isShow) {
			if (mSimpleDialog == null) {
				mSimpleDialog = new NormalDialog(getActivity(), mLougoutListener);
			}
			mSimpleDialog.setListener(mLougoutListener);
			if (!mSimpleDialog.isShowing()) {
				mSimpleDialog.show();
				mSimpleDialog.setTitle(R.string.sweet_notice);
				mSimpleDialog.setContent(R.string.lottery_notice);
			}
		}else {
			if (mSimpleDialog != null && (mSimpleDialog.isShowing())) {
				mSimpleDialog.dismiss();
			}
		}
	}
	
	/**
	 * 抽奖登录提示对话框响应
	 */
	private NormalDialog.INormalDialog mLougoutListener = new NormalDialog.INormalDialog() {

		@Override
		public void onLeftClick() {
			showLotteryDialog(false);
		}

		@Override
		public void onRightClick() {
			showLotteryDialog(false);
			// Goes to login with action 15, so onLoginRegisterSuccess resumes the lottery stored
			// in mLotteryPager.
			showLoginActivityDialog(15);
		}

	
		@Override
		public void onDismiss() {
		}
	};
	/**
	 * 摇奖和投票等操作的监听回调
	 */
	private HomeDataRequest.OnHomeFunctionRequestListener mHomeFunctionListener = new HomeDataRequest.OnHomeFunctionRequestListener() {

		@Override
		public void onLotterySuccess(String msg) {
			CommonUtils.showToast(getActivity(), msg);
			Pager data = mLotteryPager;
			// Lottery entries are stored through the same id record path as votes.
			saveLotteryRecord2Bb(data);
		}

		@Override
		public void onRequestFailed(String msg) {
			CommonUtils.showToast(getActivity(), msg);
		}
		@Override
		public void onVoteSuccess(String msg){
			DebugUtils.d("vote2 onVoteSuccess");
			CommonUtils.showToast(getActivity(), msg);
			// Stores the post id kept by handleVote.
			saveVoteRecord2Db(mVoteId);
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 106 with result data is handled. A missing index extra defaults to 0,
		// the first item.
		if (requestCode == 106 && data != null) {
			int count = data.getIntExtra("key_intent_comment_count", 0);
			int index = data.getIntExtra("key_intent_cur_index", 0);
			DebugUtils.d("comment3 home fragment index: "+index+" count: "+count);
			updatePagerCommentCount(index,count);
			int action = data.getIntExtra("KEY_INTENT_ACTION_IN_NEWS", 5);
			DebugUtils.d("vote2 onActivityResult action: "+action);
			// Action 16 means a vote was made on the detail page; any other value, or the default
			// 5, skips the vote step.
			if (action == 16) {
				handleResultWhenVoteInNews(data);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void handleResultWhenVoteInNews(Intent data) {
		DebugUtils.d("vote3 handleResultWhenVoteInNews data null: "+(data == null));
		if (data != null) {
			int[] voteArr = data.getIntArrayExtra("KEY_INTENT_VOTE_RESULT_ARR");
			// Only a two-element result array is passed to the adapter.
			if (voteArr != null && voteArr.length == 2) {
				DebugUtils.d("vote2 handleResultWhenVoteInNews voteArr: "+voteArr[0]+"-"+voteArr[1]);
				mAdapter.handleShowVoteResult(true,voteArr);
			}
		}
	}

	private void updatePagerCommentCount(int index,int count) {
		// Indices outside the list are ignored, so a stale index cannot throw.
		if (mDataList != null && (index >= 0 && index < mDataList.size())) {
			mDataList.get(index).setComment(""+count);
		}
	}
	
	private void handleVoteWhenActivityBack() {
		DebugUtils.d("vote2 handleVoteWhenActivityBack");
		RegisteredUserData user = SettingManager.getRegisterUserData(getActivity());
		DebugUtils.d("vote2 fragment onClickVote");
		if (SettingManager.hasUser(user)) {
			// Sends the vote stored before login and tells the adapter to show results. No vote
			// goes out if the user is still unregistered.
			handleVote(mVoteOptionTemp, user.getUid());
			mAdapter.handleShowVoteResult(true);
		}
		DebugUtils.d("vote2 handleVoteWhenActivityBack not register, so return");
	}
	private void handleLotteryWhenActivityBack() {
		RegisteredUserData user = SettingManager.getRegisterUserData(getActivity());
		if (!SettingManager.hasUserLogin(user)) {
			DebugUtils.d("login2 handleDianZanWhenActivityBack not register, so return");
			return;
		}
		// Uses the lottery item stored by clickLotteryItem before the login dialog appeared.
		Pager data = mLotteryPager;
		mDataRequstEvent.getLottery(user.getUid(),data.getId());
	}
	
	private void saveLotteryRecord2Bb(Pager data) {
		DebugUtils.d("lot2 saveLotteryRecord2Bb");
		saveVoteRecord2Db(data.getId());
	}

	/**
	 * The id is stored only when it converts to a number other than -1; other ids are dropped
	 * without a message.
	 */
	private void saveVoteRecord2Db(String idStr) {
		SimpleIdRecord record = new SimpleIdRecord();
		int id = AppUtils.convertStrToInt(idStr);
		if (id != -1) {
			record.setPostId(id);
			DebugUtils.d("lot2 vote2 saveLotteryRecord2Bb record.getId(): "+ record.getPostId());
			DBManager.addLottery2DbAynsc(getActivity(), record);
		}
	}
	
	/**
	 * 设置activity实现的首页fragment监听接口
	 * @param listener
	 */
	public void setMainPageFragmentListener(OnMainPageFragmentListener listener) {
		this.mUpdatePageStateListener = listener;
	}
	
	
	@Override
	public void onDestroy() {
		// Pairs with the registerNetworkReceiver call in initWidget.
		unregisterNetworkReceiver();
		super.onDestroy();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}


}
