/*
 * Drives one home-feed tab: a pull-to-refresh news list with an optional image carousel header,
 * item taps routed by each item's model code, voting and lottery actions gated on login, and a
 * bottom bar for the music service. A top refresh first asks HomeDataRequest for news ids, then
 * requests page 1. Page 1 results pass through mHandler so the refresh shows for at least three
 * seconds, and any staged carousel list is swapped in at that point. Later pages are de-duplicated
 * and appended. The lists, page index and category flag survive recreation through the
 * saved-instance Bundle.
 */
package com.calvanix.wezeit.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.activity.ColumnActivity;
import com.calvanix.wezeit.activity.ImageDetailSlideActivity;
import com.calvanix.wezeit.adapter.Li_HomeAdapter;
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
import com.calvanix.wezeit.manager.CacheManager;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.MyWebViewManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.manager.UrlEncodedUtils;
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

import third.com.handmark.pulltorefresh.library.PullToRefreshBase;
import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The lint suppression is needed because the class has a constructor with arguments. The system
 * recreates fragments with the no-argument constructor, which is why the category flag is also
 * written to and read back from the saved state.
 */
@SuppressLint("ValidFragment")
public class Li_HomeFragmentHot extends BaseRefreshFragment implements View.OnClickListener,LoginRegisterInterface {
	private View mHeaderView;
	private MultiViewGroup mMvg;//轮播控件
	private LinearLayout mRoundLl;//运动点的容器
	/**
	 * Index of the carousel pointer that is currently shown as selected. The selected pointer is
	 * the one that is disabled in mRoundIvArr.
	 */
	private int mCurPointerIndex;
	private ImageView[] mRoundIvArr;//轮播指示点
	private RelativeLayout mNetErrorContainer;//无网络时的控件
	private PullToRefreshListView mRefreshListView;//listview
	private RelativeLayout mProgressContainer; //加载时的控件
	private Li_HomeAdapter mAdapter;
	private HomeDataRequest mDataRequstEvent;
	/**
	 * 1000 * 60 * 60 = 3,600,000 ms, one hour. firstRefresh only starts a refresh when the last
	 * one is older than this.
	 */
	private static final int REFRESH_INTERVAL = 1000 * 60 * 60;   
	private static final int WELCOME_DIMISS = 1002;  
	private static final int WELCOME_DISMISS_DELAY = 2500;  
	private static final int REFRESH_JUMPACTION = 1003;//刷新自动跳转
	private static final int REFRESH_JUMPACTION_DELAY = 2000;//刷新自动跳转延迟
	/**
	 * Set to the list index of the last tapped item before it is routed.
	 */
	private int mClickItemIndex;
	private OnScrollDirectionListener mScrollDirectionListener;
	private OnMainPageFragmentListener mUpdatePageStateListener;
	private long lastRefreshTime = 0;//定时刷新
	private ArrayList<Pager> mDataList = new ArrayList<Pager>();
	private ArrayList<Pager> mTopDataList = new ArrayList<Pager>();//轮播图集合
	/**
	 * Carousel list staged by onLoadTopDataSuccess. It is only applied to the header when page-1
	 * data is handled in handleRefreshData, so the header and the list change together.
	 */
	private ArrayList<Pager> mTopListTemp;//轮播图集合
	private VoteOption mVoteOptionTemp;//投票对象
	private Pager mLotteryData;//抽奖对象
	private NormalDialog mSimpleDialog;//抽奖的登录界面
	/**
	 * Runs on the main thread and serialises the delayed refresh steps. Code 1004 carries the
	 * page-1 list and 1005 carries a notice string, both in msg.obj.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Puts the list into its refreshing state. firstRefresh and forceRefresh post this
			// code with a delay.
			case WELCOME_DIMISS:
				if (mRefreshListView != null) {
					mRefreshListView.setRefreshing();
				}
				break;
			// Closes the refresh the same way handleRefreshData does, but leaves the list contents
			// unchanged.
			case REFRESH_JUMPACTION:
				lastRefreshTime = System.currentTimeMillis();
				handleRefreshSmoothBack();
				handleRefreshNotice(mRefreshCount);
				break;
			case 1004://下拉刷新数据返回
				handleRefreshData((ArrayList<Pager>) msg.obj);
				break;
	        case 1005://下拉刷新-显示刷新提醒
	        	showRefreshNotice((String) msg.obj);
		        break;
			default:
				break;
			}
		};
	};
	/**
	 * The same value is used as the key for HomeDataRequest and for both CacheManager lookups, so
	 * the requests and the cache stay tied to one feed.
	 */
	private String dddd = "26";
	
	/**
	 * True after firstRefresh and set to false once a later page is appended. While it is true,
	 * the refresh notice is posted with a 500 ms delay instead of being shown at once.
	 */
	private boolean mIsFirstRefresh = true;
	
	/**
	 * Used when the system recreates the fragment. In that case mCatogoryFlag is filled in later
	 * by onRestoreData.
	 */
	public Li_HomeFragmentHot() {
	}

	/**
	 * @param catogoryFlag
	 */
	public Li_HomeFragmentHot(String catogoryFlag) {
		// The flag is passed to getCategoryDate for every page request and matched against in
		// titlebarClick.
		mCatogoryFlag = catogoryFlag;
	}
	
	/**
	 * @param dataList
	 * @explain 处理刷新的数据
	 */
	private void handleRefreshData(ArrayList<Pager> dataList) {
		// The header is rebuilt only when the top-data callback staged a non-empty list. If
		// onHasNoTopData ran, the header was already removed.
		if(mTopListTemp!=null && mTopListTemp.size()>0){
			loadHeaderDataWhenTopDataNew(mTopListTemp);
		}
		
		// The list is cleared and refilled, so page 1 fully replaces the feed rather than merging
		// with it. Clearing in place keeps the same list object the adapter was built with.
		mDataList.clear();
		mDataList.addAll(dataList);
		mAdapter.notifyDataSetChanged();
		lastRefreshTime = System.currentTimeMillis();
		handleRefreshSmoothBack();
		handleRefreshNotice(mRefreshCount);
	}
	
	/**
	 * @param count
	 * @explain 处理下拉刷新的提示
	 */
	private void handleRefreshNotice(int count) {
		String msg = "";
		if (count == 0) {
			msg = "";
		} else if (count == -1) {
			msg = "";
		} else {
			msg = "";
		}
		
		// The first refresh posts the notice 500 ms later, and any other refresh shows it at once.
		// Both paths end in showRefreshNotice.
		if (mIsFirstRefresh) {
			sendShowRefreshNoticeMsg(msg);
		} else {
			showRefreshNotice(msg);
		}
	}
	
	/**
	 * @param msg
	 * @explain 延迟显示下拉的刷新提醒
	 */
	private void sendShowRefreshNoticeMsg(String msg) {
		// Code 1005 comes back to mHandler, which calls showRefreshNotice with the same string.
		Message message = mHandler.obtainMessage(1005, msg);
		mHandler.sendMessageDelayed(message, 500);
	}
	
	/**
	 * @param msg
	 * @explain 显示下拉的刷新提醒
	 */
	private void showRefreshNotice(String msg) {
		if (mUpdatePageStateListener != null) {
			mUpdatePageStateListener.onShowNotice(msg);
		}
	}
	
	/**
	 * @explain 关闭刷新and 底部平滑回滚到底部
	 */
	private void handleRefreshSmoothBack() {
	    // Ends the pull-to-refresh state and scrolls the list back. The null check covers calls
	    // that arrive before initView.
	    if (mRefreshListView != null) {
            mRefreshListView.onRefreshComplete();
            mRefreshListView.smotthScrollBackBottom();
        }
	}
	
    /**
     * Set in handleRefreshWhenPullFromTop when a page-1 request starts. sendHandleRefreshDataMsg
     * measures the elapsed time from it.
     */
    private long mStartRefreshTime;
	/**
	 * Holds page-1 results until three seconds have passed since the request began. For example, a
	 * response after 1200 ms is delayed by 3000 - 1200 = 1800 ms, and one after 3500 ms gives
	 * -500, which is clamped to 0 so it is handled at once.
	 */
	private void sendHandleRefreshDataMsg(ArrayList<Pager> dataList) {
		Message msg = mHandler.obtainMessage(1004, dataList);
	    long timeDx = System.currentTimeMillis() - mStartRefreshTime;
	    DebugUtils.d("msg2 timeDx: "+timeDx);
	    long timeDelay = 3000 - timeDx;
	    if (timeDelay < 0) {
	    	timeDelay = 0;
        }
	    mHandler.sendMessageDelayed(msg, timeDelay);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters. initView must set mRefreshListView before initWidget hands it to the
		// adapter, and setupListener needs the mDataRequstEvent and mAdapter that initWidget
		// creates.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home_main_hot, container, false);
		initView(rootView);
		initWidget();
		setupListener();
		return rootView;
	}

	private ImageView bottom_play;//播放按钮
	private ImageView bottom_close;
	private ProgressBar bottom_progressbar;
	private TextView bottom_title;
	private TextView bottom_detail;
	private RelativeLayout bottom_rl;
	private void initView(View view) {
		bottom_rl = (RelativeLayout)view.findViewById(R.id.bottom_audio);
		view.findViewById(R.id.bottom_audio).setOnClickListener(this);
		
		//底部音频的状态
		bottom_play = (ImageView)view.findViewById(R.id.btn_play);
		view.findViewById(R.id.btn_play).setOnClickListener(this);
		view.findViewById(R.id.bottom_play_rl).setOnClickListener(this);
		
		bottom_close = (ImageView)view.findViewById(R.id.btn_close);
		view.findViewById(R.id.btn_close).setOnClickListener(this);
		
		view.findViewById(R.id.bottom_close_rl).setOnClickListener(this);
		bottom_title = (TextView)view.findViewById(R.id.bottom_title);
		bottom_detail = (TextView)view.findViewById(R.id.bottom_detail);
		bottom_progressbar = (ProgressBar)view.findViewById(R.id.bottom_progressbar);
		
		//底部音频的状态
		if(Constants.ISMUSICSERVICEON){
			bottom_progressbar.setProgress(Constants.BOTTOM_COUNT);
			bottom_title.setText(Constants.BOTTOM_TITLE);
			bottom_detail.setText(Constants.BOTTOM_DETAIL);
			if(Constants.ISPLAYINGMUSIC){
				bottom_play.setImageResource(R.drawable.bottom_pause);
			}else{
				bottom_play.setImageResource(R.drawable.bottom_play);
			}
			bottom_rl.setVisibility(View.VISIBLE);
		}
		
		// The same view serves as list container, refresh source and last-item watcher.
		mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.activity_googlecards_listview);
		mProgressContainer = (RelativeLayout) view.findViewById(R.id.progressbar_container_listview); // 加载时的控件
		mNetErrorContainer = (RelativeLayout) view.findViewById(R.id.neterror_container);
	}
	
	private void initHeaderView() {
		// A fresh header view is inflated on every call. Callers that replace the header remove
		// the old one first so the list never holds two.
		if (!isActivityInvalid()) {
			mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.home_item_carousel, null);
			mMvg = (MultiViewGroup) WmmUiUtil.findViewById(mHeaderView, R.id.carousel_mvg);
			mMvg.setOnTopImgClickListener(mTopImgClickListener);
			mRoundLl = (LinearLayout) WmmUiUtil.findViewById(mHeaderView, R.id.round_ll);
		}
	}
	
	private void initWidget() {
		// HomeDataRequest delivers page data, news ids, and vote or lottery results through the
		// three listeners set here and in setupListener.
		mDataRequstEvent = new HomeDataRequest(getActivity(), dddd);
		mDataRequstEvent.setOnHomeFunctionRequestListener(mHomeFunctionListener);//抽奖与投票的结果回调
		mDataRequstEvent.setOnNewsInfoRequestListener(mNewsInfoRequestListener);//刷新-新闻信息的回调
		mAdapter = new Li_HomeAdapter(getActivity(), mDataList,mRefreshListView);
		mAdapter.setOnScrollDirectionListener(mScrollDirectionListener);
		mAdapter.setOnHomeItemClickListener(mHomeItemClickListener);
		mRefreshListView.setAdapter(mAdapter);
		
		// This registration is paired with unregisterNetworkReceiver in onDestroy.
		registerNetworkReceiver();//注册网络变化的广播
	}
	
	private void setupListener() {
		// Page requests report through mDataRequestListener, where the page index decides between
		// replacing and appending.
		mDataRequstEvent.setHomePageDataRequestListener(mDataRequestListener);
		setOnListViewListener();

		mAdapter.setOnClickMoreListener(mClickMoreListener);//设置监听点击更多
		setLoginRegisterInterface(this);//登录注册结果的回调
	}

	// 加载数据
	private void loadData(Bundle savedInstanceState) {
		// Data comes only from the saved Bundle here. With a null Bundle the list stays empty
		// until a refresh fills it.
		onRestoreData(savedInstanceState);
	}
	
	/**
	 * @explain 加载缓存的数据
	 */
	private void loadCacheData() {
		//轮播数据
		ArrayList<Pager> topList = CacheManager.getLastTopPagerCacheData(getActivity(), dddd);
		// Fills the header and the list from the last cached carousel and page data for this feed
		// key.
		mTopDataList.clear();
		mTopDataList.addAll(topList);
		
		//load header view 
		loadHeaderView(mTopDataList);
		
		//load list data
		ArrayList<Pager> tempList = CacheManager.getLastPagerCacheData(getActivity(), dddd);
		// When the page cache is null or empty, the app's temporary list is used instead.
		if(tempList==null || tempList.size()<1) {
			tempList = AppUtils.getTempCachePagerList();
		}
		if (tempList != null && tempList.size() > 0) {
			// Forces index 2 to the video model before display, so a tap on that row goes to
			// jump2VideoPage.
			handleVideoDataSpecific(tempList);
			mDataList.clear();
			mDataList.addAll(tempList);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * @param topList
	 * @explain 加载头视图
	 */
	private void loadHeaderView(ArrayList<Pager> topList) {
		// An empty or null list adds no header, so the feed shows without a carousel.
		if (topList != null && topList.size() > 0) {
			initHeaderView();
			mRefreshListView.getRefreshableView().addHeaderView(mHeaderView);
			loadHeaderData(topList);
		}
	}
	
	/**
	 * @param savedInstanceState
	 * @explain 恢复数据
	 */
	private void onRestoreData(Bundle savedInstanceState) {
		DebugUtils.d("save2 home onRestoreData savedInstanceState null: "+(savedInstanceState == null));
		// Reads the same keys onSaveInstanceState writes. The page index defaults to 1 when
		// missing, and the lists are applied only when present, with the top list also needing at
		// least one item.
		if (savedInstanceState != null) {
			mPageIndex = savedInstanceState.getInt("key_save_page_index", 1);
			mCatogoryFlag = savedInstanceState.getString("nowCategoryFlag");
			ArrayList<Pager> dataList = savedInstanceState.getParcelableArrayList("key_save_instance_pager_list");
			DebugUtils.d("save2 home onRestoreData dataList null: "+(dataList == null));
			if (dataList != null) {
				mDataList.clear();
				mDataList.addAll(dataList);
				mAdapter.notifyDataSetChanged();
			}
			//load top view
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
		// These keys must match the ones read in onRestoreData.
		outState.putString("nowCategoryFlag", mCatogoryFlag);
		outState.putInt("key_save_page_index", mPageIndex);
		outState.putParcelableArrayList("key_save_instance_pager_list", mDataList);
		outState.putParcelableArrayList("key_save_instance_top_pager_list", mTopDataList);
		DebugUtils.d("save2 home onSaveInstanceState mCatogoryFlag: "+mCatogoryFlag);
		super.onSaveInstanceState(outState);
	}

	/**
	 * @param topList
	 * @explain 轮播数据有更新时,加载最新数据
	 */
	private void loadHeaderDataWhenTopDataNew(ArrayList<Pager> topList) {
		// Leaves the header unchanged when the host activity is gone.
		if (isActivityInvalid()) {
			return;
		}
		// mHeaderView is null until a header has been built once, so the removal is skipped on the
		// first load.
		if (mHeaderView != null) {
			boolean isRomoveOk = mRefreshListView.getRefreshableView().removeHeaderView(mHeaderView);
            DebugUtils.d("mvg2 isRomoveOk: "+isRomoveOk);
		}
		mTopDataList.clear();
        mTopDataList.addAll(topList);
        loadHeaderView(mTopDataList);
	}
	
	/**
	 * @param topList
	 * @explain 加载头
	 */
	private void loadHeaderData(ArrayList<Pager> topList) {
		// The caller has just created mHeaderView through initHeaderView under the same activity
		// check, so it is set whenever this point is reached.
		if (isActivityInvalid()) {
			return;
		}
		if (mHeaderView.getVisibility() != View.VISIBLE) {
			mHeaderView.setVisibility(View.VISIBLE);
		}
		// The selection resets to the first image because addMvgViewImg gets the new list.
		mCurPointerIndex = 0;
		mMvg.addMvgViewImg(topList);// add images
		final int size = topList.size();
		// A single image gets no pointers. setupPageChangeListener still works in that case
		// because its range check with size 1 rejects every index other than the current 0.
		if (size > 1) {
			loadWelcomePointerData(size, mMvg, mRoundLl);// add pointers
		}
		setupPageChangeListener(mMvg, size);
	}
	
    private void loadWelcomePointerData(final int size, final MultiViewGroup mvg, LinearLayout roundLl) {
		// Builds one pointer per image, for example five pointers tagged 0 to 4 for five images.
		// Views from an earlier header are removed from the container first.
		mRoundIvArr = new ImageView[size];
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		roundLl.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView view = (ImageView) inflater.inflate(R.layout.mvg_item_pointer, roundLl, false);
			mRoundIvArr[i] = view;
			mRoundIvArr[i].setEnabled(true);
			mRoundIvArr[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag set below is the pointer's own index, so tapping pointer 3 snaps the
					// carousel to image 3.
					int desView = (Integer) v.getTag();
					if (mvg != null) {
						mvg.snapToScreen(desView);
					}
				}
			});
			mRoundIvArr[i].setTag(i);
			roundLl.addView(view);
		}
		// Index 0, set in loadHeaderData, starts out as the selected pointer.
		mRoundIvArr[mCurPointerIndex].setEnabled(false);
	}
    
	private void setupPageChangeListener(final MultiViewGroup mvg, final int size) {
		mvg.setOnViewChangeListener(new MultiViewGroup.OnMvgListener() {
			@Override
			public void onViewChange(int desView) {
				// Swaps the selected pointer. For example, moving from image 0 to 2 disables
				// pointer 2, enables pointer 0 and stores 2. Indexes out of range or equal to the
				// current one are ignored.
				if (desView >= 0 && desView < size && desView != mCurPointerIndex) {
					mRoundIvArr[desView].setEnabled(false);
					mRoundIvArr[mCurPointerIndex].setEnabled(true);
					mCurPointerIndex = desView;
				}
			}
			@Override
			public void onTouching(boolean isTouching) {
				if (mRefreshListView != null) {
					// While the carousel is being touched, vertical list scrolling is turned off
					// so a sideways swipe is not taken by the list.
					mRefreshListView.setIsVerticleScrollEnable(!isTouching);//当轮播触摸时,设置listview不可滚动
				}
			}
			@Override
			public void onScrollOver() { }
			@Override
			public void onClickStartExp() { }
			@Override
			public void onClickImage() { }
		});
	}
	
	/**
	 * @param dataList
	 * @explain 把列表的第三项设为视频类型
	 */
	private void handleVideoDataSpecific(ArrayList<Pager> dataList) {
		DebugUtils.d("home2 handleVideoDataSpecific");
		// At least three items are needed. Only the item at index 2 is changed, in place.
		if (dataList != null && dataList.size() > 2) {
			DebugUtils.d("home2 handleVideoDataSpecific set video model done");
			Pager data = dataList.get(2);//视频
			data.setModel("2");
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Restoring runs here, after onCreateView has built mAdapter, so notifyDataSetChanged has
		// an adapter to call.
		super.onActivityCreated(savedInstanceState);
		loadData(savedInstanceState);
	}

	@Override
	public void titlebarClick(String flag) {
		// return top
		if (flag == mCatogoryFlag || flag.equals(mCatogoryFlag)) {
			if (mRefreshListView != null) {
				mRefreshListView.getRefreshableView().setSelection(0);
			}
		}
	}

	/**
	 * 每隔一段时间进行刷新
	 */
	@Override
	public void firstRefresh(int delay) {
		// Refreshes only when the last refresh is over an hour old. mIsFirstRefresh is still set
		// to true either way, so the next notice is posted with the delay.
		if (System.currentTimeMillis() - lastRefreshTime > REFRESH_INTERVAL) {
			mHandler.sendEmptyMessageDelayed(WELCOME_DIMISS, delay);
			mLastTime = System.currentTimeMillis();
		}
		mIsFirstRefresh = true;
	}

	/**
	 * @desc force refresh on click titlebar event.
	 */
	public void forceRefresh() {
		// Scrolls to the top first and starts refreshing 2000 ms later, so the refresh header
		// shows once the list has reached the top.
		if (mRefreshListView != null && mRefreshListView.getRefreshableView() != null) {
			mRefreshListView.getRefreshableView().smoothScrollToPosition(0);
			mHandler.sendEmptyMessageDelayed(WELCOME_DIMISS, REFRESH_JUMPACTION_DELAY);
		}
	}

	/**
	 * @desc 设置ListView的监听,点击Item监听，上下拉刷新
	 */
	private void setOnListViewListener() {
		mRefreshListView.setOnItemClickListener(mItemClickListener);
		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Called when the last row comes into view.
				mRefreshListView.smoothScrollFromBottom();
			}
		});
		mRefreshListView.setOnRefreshListener(new PullToRefreshTopBottomListener());

	}

	/**
	 * 点击ListViewItem的事件,
	 */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			DebugUtils.d("click2 home item click");

			/**
			 * 因为有头页面，所以pos有可能出现大于集合长度的问题，这个去掉即可 position -
			 * refreshableView.getHeaderViewsCount()
			 */
			int headerCount = mRefreshListView.getRefreshableView().getHeaderViewsCount();
			if (pos >= headerCount) {
				clickItem(pos - headerCount);
			}

		}
	};
	
	private Map<String,String> urlParamList = new HashMap<String,String>();
	private String urlParam = "";

	/**
	 * @param pos
	 * @explain 处理点击列表上的一项按钮
	 */
	private void clickItem(int pos) {
		DebugUtils.d("ad3 click item pos: "+pos);
		// Positions past the end of mDataList are ignored.
		if (pos < mDataList.size()) {
			// The index of the tapped item is kept.
			mClickItemIndex = pos;
			final Pager data = mDataList.get(pos);
			// Parses the item's html5 link into a parameter map and keeps its wezeit_jump value.
			urlParamList = UrlEncodedUtils.getUrlParam(data.getHtml5());
			urlParam = urlParamList.get("wezeit_jump");
			MyWebViewManager mWebViewManager = new MyWebViewManager();
			// Model-based routing in clickItem(Pager, int) runs only when li_jumptonews returns
			// true.
			boolean jump = mWebViewManager.li_jumptonews(getActivity(),data.getHtml5());
			if(jump){
				clickItem(data,pos);
			}
		}
	}
	
	/**
	 * @param data
	 * @param pos
	 * @explain 处理当前对象-是转入新闻详情页
	 */
	private void clickItem(Pager data,int pos) { 
		DebugUtils.d("ad3 home2 clickItem data.getModel(): "+data.getModel());
		// Routing by model code: 8 goes to the lottery, 2 to the video page and 18 to the audio
		// page. Model 17 runs handleJumpEvent_uup and then also the general handleJumpEvent.
		// Carousel taps arrive with pos -1.
		if ("8".equals(data.getModel())) {//抽奖
			DebugUtils.d("ad3 home2 clickItem lottery");
			clickLotteryItem(data);
		}else if ("2".equals(data.getModel())) {//视频
			jump2VideoPage(data,pos);
		}else if ("18".equals(data.getModel())) {
			jump2AudioPage(data,pos);
		}else {
			if ("17".equals(data.getModel())) {//帖子
				handleJumpEvent_uup(data,pos);
			}
			handleJumpEvent(data,pos);
		}
	}

	/**
	 * @param data
	 * @explain 显示抽奖的界面
	 */
	private void clickLotteryItem(Pager data) {
		// Kept for onLotterySuccess and handleLotteryWhenActivityBack, which both act on the last
		// lottery item that was tapped.
		mLotteryData = data;
		RegisteredUserData user = SettingManager.getRegisterUserData(getActivity());
		if (SettingManager.hasUserLogin(user)) {
			// An id that converts to -1 leads to no request and no message.
			int id = AppUtils.convertStrToInt(data.getId());
			if (id != -1) {
				boolean hasLottery = DBManager.isLotteryExistInDb(getActivity(), id);
				DebugUtils.d("lot2 hasLottery: "+hasLottery);
				// Local records written by saveVoteRecord2Db stop a second lottery request for the
				// same id.
				if (hasLottery) {
					CommonUtils.showToast(getActivity(), R.string.already_lottery);
				}else {
					mDataRequstEvent.getLottery(user.getUid(), data.getId());
				}
			}
		}else {
			// Not logged in: the dialog's right button opens login with code 15, and
			// onLoginRegisterSuccess then resumes the lottery.
			showLotteryDialog(true);
		}
	}

	/**
	 * 跳转到有图集的页面 UrlSize :json存储要显示的多张图片
	 * @param dataList
	 * @param position
	 */
	private void jump2ImageDetailPage(final ArrayList<UrlSize> dataList, int position) {
		// Opens the slide viewer at the tapped image, passing the full image list and the start
		// index.
		Intent intent = new Intent();
		intent.setClass(getActivity(), ImageDetailSlideActivity.class);
		intent.putParcelableArrayListExtra("key_intent_obj", dataList);
		intent.putExtra("key_intent_cur_index", position);
		startActivity(intent);
		getActivity().overridePendingTransition(com.calvanix.wezeit.R.anim.enter_alpha_anim, com.calvanix.wezeit.R.anim.finish_alpha_anim);
	}
		
	/**
	 * @param vote
	 * @param uid
	 * @explain 处理投票
	 */
	private void handleVote(VoteOption vote,String uid) {
		// Votes are sent only for posts whose id converts to something other than -1. The id is
		// stored first so onVoteSuccess can record it.
		if (vote != null && AppUtils.convertStrToInt(vote.getPostId())!= -1) {
			mVoteId = vote.getPostId();
			mDataRequstEvent.vote(uid, vote.getPostId(), vote.getQ_index(), vote.getA_index());
		}
	}
	
	/*
	 * 回调事件:处理点击ListItem的事件
	 */
	private Li_HomeAdapter.OnHomeItemClickListener mHomeItemClickListener = new Li_HomeAdapter.OnHomeItemClickListener() {
		/**
		 * item onItemClick
		 */
		@Override
		public void onItemClick(int position) {
			clickItem(position);
		}
		/**
		 * check image click.
		 */
		@Override
		public void onClickImageDetail(ArrayList<UrlSize> urlList, int position) {
			jump2ImageDetailPage(urlList, position);
		}
		
		@Override
		public void onItemZaned(TextView zanText, int zannum, boolean isZaned, ImageView im,int index) {
			
			if (isZaned) {
				// The current state is read by comparing the shown drawable with li_zan and
				// li_cai. For example, with isZaned false, li_cai shown and zannum 10, the icon
				// becomes li_zan and the text 11. If neither drawable matches, nothing changes.
				if (im.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.li_zan).getConstantState())) {
					im.setImageResource(R.drawable.li_cai);
					zanText.setText(zannum-1+"");
				}else if (im.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.li_cai).getConstantState())) {
					im.setImageResource(R.drawable.li_zan);
					zanText.setText(zannum+"");
				}
			}else {
				if (im.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.li_cai).getConstantState())) {
					im.setImageResource(R.drawable.li_zan);
					zanText.setText(zannum+1+"");
				}else if (im.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.li_zan).getConstantState())) {
					im.setImageResource(R.drawable.li_cai);
					zanText.setText(zannum+"");
				}
			}
			
		}

		/**
		 * vote
		 */
		@Override
		public void onClickVote(VoteOption vote ) {
			RegisteredUserData user = SettingManager.getRegisterUserData(getActivity());
			DebugUtils.d("vote2 fragment onClickVote");
			// Without a user, the option is kept and login opens with code 16, which
			// onLoginRegisterSuccess maps to handleVoteWhenActivityBack.
			if (SettingManager.hasUser(user)) {
				handleVote(vote,user.getUid());
			}else {
				mVoteOptionTemp = vote;
				showLoginNoticeDialog(16);
			}
		}
	};
	
	@Override
	public String getNowCateGoryFlag() {
		return mCatogoryFlag;
	}
	
	@Override
	public void pullToRefreshFromTopEvent() {
		// First step of a top refresh: news ids are fetched by device id, and
		// mNewsInfoRequestListener then asks for page 1.
		mDataRequstEvent.getRefreshNewsDataInfo(CommonUtils.getDeviceId(getActivity()));
	}
	
	/**
	 * @explain 刷新-新闻信息的回调
	 */
	private HomeDataRequest.OnRefreshNewsInfoRequestListener mNewsInfoRequestListener = new HomeDataRequest.OnRefreshNewsInfoRequestListener() {
		@Override
		public void onRequestSuccess(ArrayList<String> dataList) {
			// A successful id fetch goes through handleNewsDataInfo to count new items before page
			// 1 is requested.
			handleNewsDataInfo(dataList);
		}

		@Override
		public void onRequestFailed(String msg) {
			// A failed id fetch still refreshes page 1. mRefreshCount keeps its previous value.
			handleRefreshWhenPullFromTop();
		}
	};
	
	/**
	 * @explain 处理获取新鲜事之后
	 */
	private void handleRefreshWhenPullFromTop() {
		// Resetting the index to 1 makes onLoadDataSuccess treat the response as a full replace.
		// The start time feeds the three-second minimum in sendHandleRefreshDataMsg.
		mPageIndex = 1;
		mStartRefreshTime = System.currentTimeMillis();
		mDataRequstEvent.getCategoryDate(mCatogoryFlag, mPageIndex, AppUtils.getLastDataIdAndTime(mDataList, mPageIndex));
	}

	private int mPageIndex = 1;
	private int mRefreshCount;
	/**
	 * @param dataList
	 * @explain 处理刷新的新闻数据
	 */
	private void handleNewsDataInfo(ArrayList<String> dataList) {
		// An empty id list skips the count and refreshes at once, without storing a new first id.
		if (dataList.isEmpty()) {
			handleRefreshWhenPullFromTop();
			return;
		}
		String lastId = SettingManager.getCurFirstNewsId(getActivity());
		DebugUtils.d("refresh2 handleNewsDataInfo lastId: "+lastId);
		// With no stored id there is nothing to compare, so only the newest id is saved for the
		// next refresh.
		if (TextUtils.isEmpty(lastId)) {
			handleRefreshWhenPullFromTop();
			SettingManager.saveCurFirstNewsId(getActivity(), dataList.get(0));
		}else {
			// Position of the previously newest id in the new list. For example, with ids [a, b,
			// c] and a stored id of b, the count is 1. With a missing id the count is -1. It is
			// set before the request so the notice can use it.
			mRefreshCount = dataList.indexOf(lastId);
			DebugUtils.d("refresh2 handleNewsDataInfo mRefreshCount: "+mRefreshCount);
			handleRefreshWhenPullFromTop();
			SettingManager.saveCurFirstNewsId(getActivity(), dataList.get(0));
		}
	}
	
	@Override
	public void pullToRefreshFromBottomEvent() {
		// Requests the next page at the current index. onLoadDataSuccess increments the index
		// after each success.
		mDataRequstEvent.getCategoryDate(mCatogoryFlag, mPageIndex, AppUtils.getLastDataIdAndTime(mDataList, mPageIndex));
	}

	/**
	 * @explain 数据请求完成,回调
	 */
	private OnHomePageDataRequestListener mDataRequestListener = new OnHomePageDataRequestListener() {

		@Override
		public void onLoadDataSuccess(ArrayList<Pager> dataList) {
			if (isActivityInvalid()) {
				return;
			}
			DebugUtils.d("msg2 onLoadDataSuccess mPageIndex: "+mPageIndex);
			// Page 1 replaces the list after the delayed message. Later pages drop items already
			// present and are appended at once.
			if (mPageIndex == 1) {
				sendHandleRefreshDataMsg(dataList);
			} else {
				DebugUtils.d("request2 url2 rs before dataList.size()"+dataList.size());
				// Applied before addAll so the appended page holds no items already shown.
				AppUtils.removeSamePager(mDataList, dataList);
				DebugUtils.d("request2 url2 rs after dataList.size()"+dataList.size());
				mDataList.addAll(dataList);
				mAdapter.notifyDataSetChanged();
				handleRefreshSmoothBack();
				mIsFirstRefresh = false;
			}
			// Incremented after both cases, so after page 1 the next bottom load asks for page 2.
			mPageIndex++;

			// 隐藏无网时的视图
			mNetErrorContainer.setVisibility(View.GONE);
		}
		
		@Override
		public void onLoadDataFailded(String errorNo) {
			if (!isActivityInvalid()) {
				// The failure is reported and the refresh is closed. The no-network view shows
				// only when there is nothing else to display.
				CommonUtils.showToast(getActivity(), com.calvanix.wezeit.R.string.network_not_steady);
				handleRefreshSmoothBack();//pull-to-refresh onRefreshComplete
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
				CommonUtils.showToast(getActivity(), com.calvanix.wezeit.R.string.has_no_data);
				handleRefreshSmoothBack();
			}
		}
		
		@Override
		public void onLoadTopDataSuccess(ArrayList<Pager> topList) {
			DebugUtils.d("mvg2 onLoadTopDataSuccess");
			// Stored only. handleRefreshData applies it when the page-1 data arrives.
			mTopListTemp = topList;
		}

		@Override
		public void onHasNoTopData() {
			if(!isActivityInvalid()) {
				DebugUtils.d("mvg2 onHasNoTopData");
				// Clearing the staged list stops the next handleRefreshData from adding the header
				// back.
				mTopListTemp = null;
				mRefreshListView.getRefreshableView().removeHeaderView(mHeaderView);
			}
		}
	};

	/**
	 * @param scrollDirectionListener
	 * @explain 方向变化时的回调
	 */
	public void setOnScrollDirectionListener(OnScrollDirectionListener scrollDirectionListener) {
		this.mScrollDirectionListener = scrollDirectionListener;
	}
	
	private long mLastClickMoreTime;
	/**
	 * @explain 点击更多的回调
	 */
	private Li_HomeAdapter.OnClickMoreListener mClickMoreListener = new Li_HomeAdapter.OnClickMoreListener() {
		@Override
		public void onClickMore(Pager data) {
			if (data != null ) {
				// Taps within 2000 ms of the last accepted one are dropped. For example, taps at t
				// and t+1500 open one page, while a tap at t+2100 opens another.
				if (System.currentTimeMillis() - mLastClickMoreTime < 2000) {
					DebugUtils.d("more2 click more too quick, so return");
					return;
				}
				DebugUtils.d("more2 click normal, so begin to jump");
				String type = data.getModel();
				// Types 7, 2, 6 and 13 each open ColumnActivity with that type. Other types open
				// nothing but still reset the tap timer.
				if ("7".equals(type)) {
					jump2ColumnPage(type);
				}else if ("2".equals(type)) {
					jump2ColumnPage(type);
				}else if ("6".equals(type)) {
					jump2ColumnPage(type);
				}else if ("13".equals(type)) {
					jump2ColumnPage(type);
				}
				mLastClickMoreTime = System.currentTimeMillis();
			}
		}
	};
	
	private void jump2ColumnPage(String type) {
		Intent intent = new Intent(getActivity(), ColumnActivity.class);
		intent.putExtra("intent_key_column_type", type);
		getActivity().startActivity(intent);
	}
	
	@Override    
    public void onPause() {
		// Video playback in the list is stopped and reset whenever the fragment pauses.
		resetVideo();
		super.onPause();
	}
	
	public void resetVideo() {
		// The null check covers calls made before onCreateView has created the adapter.
		if (mAdapter != null) {
			mAdapter.destroyVideo();
			mAdapter.initCurVideoState();
		}
	}
	
	/**
	 * @param show
	 * @explain 显示抽奖需要登录的弹框
	 */
	private void showLotteryDialog(boolean show) {
		if (show) {
			// The dialog is created once and reused. The listener is set again on each show, and
			// the title and content are applied after show.
			if (mSimpleDialog == null) {
				mSimpleDialog = new NormalDialog(getActivity(),mLougoutListener);//create
			}
			mSimpleDialog.setListener(mLougoutListener);
			if (!mSimpleDialog.isShowing()) {
				mSimpleDialog.show();
				mSimpleDialog.setTitle(R.string.sweet_notice);//title
				mSimpleDialog.setContent(R.string.lottery_notice);//content
			}
		}else if(mSimpleDialog != null && mSimpleDialog.isShowing()) {
			mSimpleDialog.dismiss();
		}
	}
	
	/**
	 * 弹窗的监听(抽奖)
	 */
	private NormalDialog.INormalDialog mLougoutListener = new NormalDialog.INormalDialog() {
		@Override
		public void onLeftClick() {//取消
			showLotteryDialog(false);
		}
		@Override
		public void onRightClick() {//注册一键登录
			// The dialog closes before the login screen opens. Code 15 routes the login result to
			// handleLotteryWhenActivityBack.
			showLotteryDialog(false);
			showLoginActivityDialog(15);
		}
		@Override
		public void onDismiss() {}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 106 returns the comment count and vote outcome from a detail page.
		if(requestCode == 106 ){
			if (data == null) {
				return;
			}
			// A missing index extra defaults to 0, which updates the first item.
			int count = data.getIntExtra("key_intent_comment_count", 0);
			int index = data.getIntExtra("key_intent_cur_index", 0);
			DebugUtils.d("comment3 home fragment index: "+index+" count: "+count);
			updatePagerCommentCount(index, count);
			
			// The default of 5 means only an explicit 16 triggers the vote-result update.
			int action = data.getIntExtra("KEY_INTENT_ACTION_IN_NEWS", 5);
			DebugUtils.d("vote2 onActivityResult action: "+action);
			if (action == 16) {
				handleResultWhenVoteInNews(data);
			}
			
		}
		// Runs for every request code, so any returned result redraws the list.
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * @param data
	 * @explain 当在新闻页面有关投票的处理时,这里的回调与adapter中的结果不同步,所以需要这里处理一下
	 */
	private void handleResultWhenVoteInNews(Intent data) {
		DebugUtils.d("vote3 handleResultWhenVoteInNews data null: "+(data == null));
		if (data != null) {
			int [] voteArr = data.getIntArrayExtra("KEY_INTENT_VOTE_RESULT_ARR");
			// Only a two-element result array is passed on to the adapter.
			if (voteArr!=null && voteArr.length==2) {
				DebugUtils.d("vote2 handleResultWhenVoteInNews voteArr: "+voteArr[0]+"-"+voteArr[1]);
				mAdapter.handleShowVoteResult(true, voteArr);
			}
		}
	}
	
	/**
	 * @param index
	 * @param count
	 * @explain 如果详情页面有更新评论个数,去掉原来的
	 */
	private void updatePagerCommentCount(int index,int count) {
		// Out-of-range indexes are ignored, including -1 from carousel taps.
		if (mDataList != null && index >= 0 && index < mDataList.size()) {
			mDataList.get(index).setComment(""+count);
		}
	}
	
	@Override
	public void onLoginRegisterSuccess(int action) {
		// The page listener is told about the login change before the action that was waiting on
		// login resumes.
		if (mUpdatePageStateListener != null ) {
			mUpdatePageStateListener.onUpdateLoginState();
		}
		// These codes match the ones passed when login was opened: 16 from onClickVote and 15 from
		// the lottery dialog.
		switch (action) {
		case 16:
			handleVoteWhenActivityBack();
			break;
		case 15:
			handleLotteryWhenActivityBack();
			break;
		default:
			break;
		}
	}
	
	/**
	 * @explain  登录成功后,开始执行投票的方法
	 */
	private void handleVoteWhenActivityBack() {
		DebugUtils.d("vote2 handleVoteWhenActivityBack");
		RegisteredUserData user = SettingManager.getRegisterUserData(getActivity());
		DebugUtils.d("vote2 fragment onClickVote");
		// Uses the option kept by onClickVote and shows its result in the adapter right after
		// sending.
		if (SettingManager.hasUser(user)) {
			handleVote(mVoteOptionTemp, user.getUid());
			mAdapter.handleShowVoteResult(true);//处理点击投票后，显示投票的结果
		}
		DebugUtils.d("vote2 handleVoteWhenActivityBack not register, so return");
	}
	
	/**
	 * @explain 登录成功后,开始执行抽奖的方法
	 */
	private void handleLotteryWhenActivityBack() {
		RegisteredUserData user = SettingManager.getRegisterUserData(getActivity());
		if (!SettingManager.hasUserLogin(user)) {
			DebugUtils.d("login2 handleDianZanWhenActivityBack not register, so return");
		}else {
			// Uses the item saved by the last lottery tap.
			Pager data = mLotteryData;
			// Uses the last lottery item from clickLotteryItem.
			mDataRequstEvent.getLottery(user.getUid(), data.getId());
		}
	}
	
	private String mVoteId;
	/**
	 * @param data
	 * @explain 当抽奖成功后,存储成功必要的条件
	 */
	private void saveLotteryRecord2Bb(Pager data) {
		DebugUtils.d("lot2 saveLotteryRecord2Bb");
		// Lottery and vote records share one local table keyed by post id.
		saveVoteRecord2Db(data.getId());
	}
	
	/**
	 * @param idStr
	 * @explain 记录id的抽奖，投票到本地：便于后期不允许重复操作
	 */
	private void saveVoteRecord2Db(String idStr) {
		// Ids that convert to -1 are not stored, so such posts can be requested again.
		SimpleIdRecord record = new SimpleIdRecord();
		int id = AppUtils.convertStrToInt(idStr);
		if (id != -1) {
			record.setPostId(id);
			DebugUtils.d("lot2 vote2 saveLotteryRecord2Bb record.getId(): "+record.getPostId());
			// The same store is read by isLotteryExistInDb in clickLotteryItem.
			DBManager.addLottery2DbAynsc(getActivity(), record);
		}
	}
	
	/**
	 * @param listener
	 * @explain 页面的监听
	 */
	public void setMainPageFragmentListener(OnMainPageFragmentListener listener) {
		mUpdatePageStateListener = listener;
	}
	
	/**
	 * @desc 投票或抽奖成功的回调
	 */
	private HomeDataRequest.OnHomeFunctionRequestListener mHomeFunctionListener = new HomeDataRequest.OnHomeFunctionRequestListener() {
		
		@Override
		public void onLotterySuccess(String errorMsg) {
			CommonUtils.showToast(getActivity(), errorMsg);
			// The lottery record is saved for the item of the last lottery tap.
			Pager data = mLotteryData;
			// The item saved by clickLotteryItem gets the record, so a later tap shows the
			// already-lottery message.
			saveLotteryRecord2Bb(data);
		}
		@Override
		public void onVoteSuccess(String errorMsg) {
			DebugUtils.d("vote2 onVoteSuccess");
			CommonUtils.showToast(getActivity(), errorMsg);
			// mVoteId was stored by handleVote just before the request.
			saveVoteRecord2Db(mVoteId);
		}

		@Override
		public void onRequestFailed(String errorMsg) {
			CommonUtils.showToast(getActivity(), errorMsg);
		}
	};
	/**
	 * @explain 点击轮播图的回调
	 */
	private MultiViewGroup.OnClickTopImageListener mTopImgClickListener = new MultiViewGroup.OnClickTopImageListener() {
		@Override
		public void onClickTopImage(Pager data) {
			// Carousel items skip the li_jumptonews check and go straight to model routing, with
			// position -1.
			clickItem(data, -1);
		}
	};

	@Override
	public void onDestroy() {
		// Pairs with registerNetworkReceiver in initWidget.
		unregisterNetworkReceiver();
		super.onDestroy();
	}
	
	@Override
	public void onTouristRegisterSuccess() {
		// Only the login state is refreshed. No pending vote or lottery is resumed here.
		if (mUpdatePageStateListener != null) {
			mUpdatePageStateListener.onUpdateLoginState();
		}
	}

	@Override
	public void onTouristRegisterFailed(int errorCode, String errorMsg) {
		
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		 case R.id.bottom_audio:
			 	// The bar opens the audio page for the track the application object currently
			 	// holds. Without one, nothing happens.
			 	WezeitApplication weapp = (WezeitApplication)getActivity().getApplication();
		        Pager musicdat = weapp.getMusicdata();
		        if(musicdat != null){
		        	jump2AudioPage(musicdat,0);
		        }
			 break;
		case R.id.bottom_play_rl:
		case R.id.btn_play:
			 Intent intent = new Intent(getActivity(),MusicService.class);
			 String action;
			 // The action is chosen from the current global flag, and the flag is flipped before
			 // the service is started.
			 if(Constants.ISPLAYINGMUSIC){
				 action = "pause";
			 }else{
				 action = "play";
			 }   
			 // changePlayImg sets the same flag again when the player reports its state.
			 Constants.ISPLAYINGMUSIC = !Constants.ISPLAYINGMUSIC;//flag切换
			 intent.putExtra("path", "");
			 intent.putExtra("title", "");
			 intent.putExtra("detail", "");
			 intent.putExtra("action", action);
			 getActivity().startService(intent);
			 break;
		 case R.id.bottom_close_rl:
		 case R.id.btn_close:
			 // The service is stopped only after the user confirms. The negative button only
			 // closes the dialog.
			 new AlertDialog.Builder(getActivity())
	         .setTitle("提示")
	         .setMessage("确定要关闭该音频吗？")
	         .setPositiveButton("确定",
	             new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	               	Intent stopserviceintent = new Intent(getActivity(),MusicService.class);
	         	           getActivity().stopService(stopserviceintent);
	        }
	})
	         .setNegativeButton("取消",
	                 new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	        	}
	})
	         .show();
			 
			 
			 
			 break;
		default:
			break;
		}
	}
	
	@Override
	protected void changePlayImg(boolean isplaying) {
		super.changePlayImg(isplaying);
		Log.e("ggggg", "llllllllll");
		// The icon and the global flag are set together so later fragments rebuild the bar in the
		// same state.
		if(isplaying){
			bottom_play.setImageResource(R.drawable.bottom_pause);
			Constants.ISPLAYINGMUSIC = true;
		}else{
			bottom_play.setImageResource(R.drawable.bottom_play);
			Constants.ISPLAYINGMUSIC = false;
		}
		mAdapter.notifyDataSetChanged();	
	}
	
	@Override
	protected void stopmusic() {
		super.stopmusic();
		// The bar is hidden when playback stops, and the adapter is redrawn.
		bottom_rl.setVisibility(View.INVISIBLE);
		if(bottom_rl.getVisibility() == View.VISIBLE){
			bottom_progressbar.setProgress(0);
		   TranslateAnimation  ta = new TranslateAnimation(0f, 0f, 0f, 300f);
		   	    ta.setDuration(800);
		   	   bottom_rl.startAnimation(ta);
		   	   bottom_rl.setVisibility(View.INVISIBLE);
		   	}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void changemusicprogress(int count) {
		super.changemusicprogress(count);
		// The bar's progress is set straight from the value the player reports.
		bottom_progressbar.setProgress(count);
	}
	
	@Override
	protected void showbottomtitledetail(String title, String detail) {
		super.showbottomtitledetail(title, detail);
		bottom_title.setText(title);
		bottom_detail.setText(detail);
		// The bar slides up from 300 px below over 800 ms, but only when it was hidden. Repeated
		// title updates just replace the text.
		if(bottom_rl.getVisibility() == View.INVISIBLE){
			bottom_rl.setVisibility(View.VISIBLE);
		   TranslateAnimation  ta = new TranslateAnimation(0f, 0f, 300f, 0f);
		   	    ta.setDuration(800);
		   	   bottom_rl.startAnimation(ta);
		   	}
	}
	
}
