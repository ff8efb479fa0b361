/*
 * Shows a pull-to-refresh news list, optionally headed by a carousel of top items, filled first
 * from saved state or cache and then from HomeDataRequest pages. A pull from the top first fetches
 * the latest news ids, counts how many are newer than the stored first id, then reloads page 1; a
 * pull from the bottom appends the next page after dropping duplicates. Page-1 results and refresh
 * notices pass through mHandler with delays, so new data is applied no sooner than three seconds
 * after the request started. Taps are routed by each item's model string, and lottery or vote
 * actions that need a login remember their item and resume in onLoginRegisterSuccess.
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
import android.widget.ListView;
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

@SuppressLint("ValidFragment")
public class Li_HomeFragmentYouUp extends BaseRefreshFragment implements View.OnClickListener, LoginRegisterInterface{

	/**
	 * One hour in milliseconds (1000*60*60 = 3,600,000). firstRefresh schedules an automatic
	 * refresh only once this much time has passed since lastRefreshTime.
	 */
	private static final int REFRESH_INTERVAL=1000*60*60;
	
    private PullToRefreshListView mRefreshListView;
    
    private RelativeLayout mProgressContainer;
    private RelativeLayout mNetErrorContainer;
    
    private Li_HomeAdapter mAdapter;
    /**
     * Backs the adapter. It is cleared and refilled in place, never reassigned, and each change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<Pager> mDataList=new ArrayList<Pager>();
    /**
     * Items shown in the carousel header. It is saved in onSaveInstanceState so the header can be
     * rebuilt on restore.
     */
    private ArrayList<Pager> mTopDataList=new ArrayList<Pager>();
    
	private OnMainPageFragmentListener mUpdatePageStateListener;

    private MultiViewGroup mMvg;//轮播图片
    
    private View mHeaderView;
    private LinearLayout mRoundLl;//轮播小点的容器
    /**
     * One pointer dot per carousel image. The dot at mCurPointerIndex is the disabled one and
     * marks the current page.
     */
    private ImageView[] mRoundIvArr;
    private int mCurPointerIndex;
    
    /**
     * Stamped when a page-1 request starts. sendHandleRefreshDataMsg measures from it to hold the
     * refresh animation.
     */
    private long mStartRefreshTime;
    /**
     * Time of the last accepted "more" click, used for a 2000 ms debounce.
     */
    private long mLastClickMoreTime;
    private int mClickItemIndex;
    /**
     * Lottery item remembered at tap time, so the request can be repeated after login and the
     * record saved on success.
     */
    private Pager mLotteryPager;
    
    private HomeDataRequest mDataRequstEvent;
    /**
     * Passed unchanged to HomeDataRequest and to both CacheManager reads as the key for this list.
     */
    private String dddd = "27";
    
    private static final int WELCOME_DIMISS = 1002;
    private static final int WELCOME_DISMISS_DELAY = 2500;
    
    
    private static final int REFRESH_JUMPACTION=1003;
    private static final int REFRESH_JUMPACTION_DELAY=2000;
    
    private NormalDialog mSimpleDialog;
    
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case WELCOME_DIMISS:
            if (mRefreshListView != null) {
            	// Starts the pull-to-refresh animation from code, which then drives the refresh
            	// listener as a user pull would.
            	mRefreshListView.setRefreshing();
            }
            
            break;
        case REFRESH_JUMPACTION:
        	lastRefreshTime=System.currentTimeMillis();
        	handleRefreshSmoothBack();
            handleRefreshNotice(mRefreshCount);
        	break;
        case 1004:
        	handleRefreshData((ArrayList<Pager>)msg.obj);
        	break;
        case 1005:
        	showRefreshNotice((String)msg.obj);
        	break;
            default:
                break;
        }
        };
    };
    
    
    private ArrayList<Pager> mTopListTemp;
    /**
     * Applies page-1 data after the delay. A non-empty top list stashed by onLoadTopDataSuccess
     * replaces the carousel first, then the whole list is swapped, the pull animation ends and a
     * notice is shown for mRefreshCount.
     */
    private void handleRefreshData(ArrayList<Pager> dataList) {
    	if(mTopListTemp != null && mTopListTemp.size() > 0){
			loadHeaderDataWhenTopDataNew(mTopListTemp);
		}
    	
    	mDataList.clear();
        mDataList.addAll(dataList);
        mAdapter.notifyDataSetChanged();
        handleRefreshSmoothBack();
        handleRefreshNotice(mRefreshCount);
	}

	/**
	 * Picks the notice by count: 0, -1 (the stored id was not found) or any other value. While
	 * mIsFirstRefresh is true the notice is posted 500 ms later; otherwise it is shown at once.
	 */
	private void handleRefreshNotice(int refreshCount) {
    	String showMsg = "";
    	if(refreshCount == 0){
    		showMsg = "";
    	}else if(refreshCount == -1){
    		showMsg = "";
    	}else{
    		showMsg = "";
    	}
    	
    	if(mIsFirstRefresh){
    		sendShowRefreshNoticeMsg(showMsg);
    		return;
    	}
    	showRefreshNotice(showMsg);
	}
    
    private void sendShowRefreshNoticeMsg(String showMsg){
    	Message msg = mHandler.obtainMessage(1005, showMsg);
    	mHandler.sendMessageDelayed(msg, 500);
    }
    
	/**
	 * Does nothing when no listener has been set through setMainPageFragmentListener.
	 */
	private void showRefreshNotice(String showMsg) {
		if(mUpdatePageStateListener != null){
        	mUpdatePageStateListener.onShowNotice(showMsg);
        }
	}
    
    /**
     * Both calls are skipped if the list view has not been found yet, so this can run from any
     * callback.
     */
    private void handleRefreshSmoothBack() {
        if (mRefreshListView != null) {
        	mRefreshListView.onRefreshComplete();
        	mRefreshListView.smotthScrollBackBottom();
        }
    }
    
    /**
     * Index of the previously stored first news id in the latest id list, which is the number of
     * items above it; -1 when it is absent.
     */
    private int mRefreshCount;//最新数据条数
    
    /**
     * Holds page-1 data until 3000 ms after mStartRefreshTime. If the request started 1200 ms ago
     * the delay is 1800 ms; at 3500 ms the negative result is clamped to 0 and the data is applied
     * immediately.
     */
    private void sendHandleRefreshDataMsg(ArrayList<Pager> dataList){
    	Message msg = mHandler.obtainMessage(1004, dataList);
    	long timeDx = System.currentTimeMillis() - mStartRefreshTime;
    	DebugUtils.d("msg2 timeDx: " + timeDx);
    	long timeDelay = 3000 - timeDx;
    	if(timeDelay < 0){
    		timeDelay = 0;
    	}
    	
    	mHandler.sendMessageDelayed(msg, timeDelay);
    }
    private OnScrollDirectionListener mScrollDirectionListener;

    //上次重刷的时间
    private long lastRefreshTime=0;
    
    /**
     * Used when the system recreates the fragment. In that case mCatogoryFlag comes back from the
     * saved bundle in onRestoreData.
     */
    public Li_HomeFragmentYouUp() {
    }
    public Li_HomeFragmentYouUp(String categoryFlag) {
        this.mCatogoryFlag=categoryFlag;
    }

    private Bundle savedBundle;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initWidget hands mRefreshListView to the adapter, and setupListener
        // needs the request object and adapter that initWidget creates. Data itself is loaded
        // later, in onActivityCreated.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home_main_hot,
                container, false);
        //query widget
        initView(rootView);
        //initialize basic data
        initWidget();
        setupListener();
        return rootView;
    }
    
    private void initView(View view) {
    	//pull to refresh listview
        mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.activity_googlecards_listview);
        mProgressContainer = (RelativeLayout) view.findViewById(R.id.progressbar_container_listview);
        mNetErrorContainer = (RelativeLayout) view.findViewById(R.id.neterror_container);
    }
    
    /**
     * Inflates a new header every time it runs, so callers must remove any old header from the
     * ListView first to avoid stacking two carousels.
     */
    private void initHeaderView(){
    	if(isActivityInvalid()){
    		return;
    	}
    	//listview head
    	mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.home_item_carousel, null);
        mMvg = (MultiViewGroup) WmmUiUtil.findViewById(mHeaderView,R.id.carousel_mvg);
        mMvg.setOnTopImgClickListener(mTopImgClickListener);
        mRoundLl = (LinearLayout) WmmUiUtil.findViewById(mHeaderView, R.id.round_ll);
    }
    
    
    private void initWidget() {
        // The same request object serves page loads, news id checks, lottery and vote calls; its
        // listeners are attached here and in setupListener.
        mDataRequstEvent = new HomeDataRequest(getActivity(), dddd);
        mDataRequstEvent.setOnHomeFunctionRequestListener(mHomeFunctionListener);
        mDataRequstEvent.setOnNewsInfoRequestListener(mNewsInfoRequestListener);
        
     // initialize adapter
        mAdapter = new Li_HomeAdapter(getActivity(), mDataList,mRefreshListView);
        mAdapter.setOnScrollDirectionListener(mScrollDirectionListener);
        mAdapter.setOnHomeItemClickListener(mHomeItemClickListener);
        mRefreshListView.setAdapter(mAdapter);
        // Paired with unregisterNetworkReceiver in onDestroy.
        registerNetworkReceiver();
    }

    private void setupListener() {
        mDataRequstEvent.setHomePageDataRequestListener(mDataRequestListener);
        setOnListViewListener();
        mAdapter.setOnClickMoreListener(mClickMoreListener);
        setLoginRegisterInterface(this);
    }
    
    /**
     * Restores saved state when there is any; only a fresh start, with a null bundle, reads the
     * cache.
     */
    private void loadData(Bundle savedInstanceState){
    	onRestoreData(savedInstanceState);
        if(savedInstanceState == null){
        	loadCacheData();
        }
    }
    
    /**
     * The header is built only when the cached top list is non-empty. When the list cache is
     * empty, a local fallback list from AppUtils is shown instead, and the third item is marked as
     * video before display.
     */
    private void loadCacheData(){
    	ArrayList<Pager> topList = CacheManager.getLastTopPagerCacheData(getActivity(), dddd);
    	mTopDataList.clear();
        mTopDataList.addAll(topList);
    	loadHeaderView(mTopDataList);
    	

        ArrayList<Pager> tempList = CacheManager.getLastPagerCacheData(getActivity(), dddd);
        //no cached data, so fall back to a local copy
        if(tempList==null || tempList.size()<1){
            tempList= AppUtils.getTempCachePagerList();
        }
        
        if (tempList != null && tempList.size() > 0) {
        	handleVideoDataSpecific(tempList);
            
            mDataList.clear();
            mDataList.addAll(tempList);
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * An empty or null list adds nothing, so the ListView stays without a carousel header.
     */
    private void loadHeaderView(ArrayList<Pager> topList){
    	if(topList != null && topList.size() > 0){
            initHeaderView();
            mRefreshListView.getRefreshableView().addHeaderView(mHeaderView);
            loadHeaderData(topList);
        }
    }
    
    /**
     * Keys must match those written in onSaveInstanceState. The page index defaults to 1 when
     * absent, and a null or empty top list leaves the header untouched.
     */
    private void onRestoreData(Bundle savedInstanceState) {
    	DebugUtils.d("save2 home onRestoreData savedInstanceState null: " + (savedInstanceState == null));
    	if(savedInstanceState != null) {
    		mPageIndex = savedInstanceState.getInt("key_save_page_index", 1);
            mCatogoryFlag = savedInstanceState.getString("nowCategoryFlag");
            ArrayList<Pager> dataList = savedInstanceState.getParcelableArrayList("key_save_instance_pager_list");
            DebugUtils.d("save2 home onRestoreData dataList null: " + (dataList == null));
            if(dataList != null){
                mDataList.clear();
                mDataList.addAll(dataList);
                mAdapter.notifyDataSetChanged();
            }
            
            ArrayList<Pager> topDataList = savedInstanceState.getParcelableArrayList("key_save_instance_top_pager_list");
            if(topDataList != null && topDataList.size() > 0){
                mTopDataList.clear();
                mTopDataList.addAll(topDataList);
                loadHeaderView(mTopDataList);
            }
    	}
    }


   
    /**
     * Writes category, next page index and both lists, so onRestoreData can rebuild the screen
     * without a network request.
     */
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
     * Removes the current header before loadHeaderView inflates a new one, keeping at most one
     * carousel header in the list.
     */
    private void loadHeaderDataWhenTopDataNew(ArrayList<Pager> topList){
    	if(isActivityInvalid()){
    		return;
    	}
    	if(mHeaderView != null){
    		boolean isRomoveOk = mRefreshListView.getRefreshableView().removeHeaderView(mHeaderView);
            DebugUtils.d("mvg2 isRomoveOk: " + isRomoveOk);
    	}
    	
    	mTopDataList.clear();
        mTopDataList.addAll(topList);
        loadHeaderView(mTopDataList);
    }

    /**
     * Resets the current page to 0 before adding images. Dots are built only for more than one
     * image. With one image the change listener still installs, but onViewChange sees desView 0
     * equal to mCurPointerIndex 0 and never touches mRoundIvArr.
     */
    private void loadHeaderData(ArrayList<Pager> topList) {
    	if(isActivityInvalid()){
    		return;
    	}
    	if(mHeaderView.getVisibility() != View.VISIBLE){
    		mHeaderView.setVisibility(View.VISIBLE);
    	}
        mCurPointerIndex = 0;
        mMvg.addMvgViewImg(topList);
        int size = topList.size();
        if (size > 1) {
            loadWelcomePointerData(size,mMvg,mRoundLl);
        }

        setupPageChangeListener(mMvg,size);
    }

    /**
     * Builds one dot per image, tagged with its index. Tapping a dot snaps the carousel to that
     * index, and onViewChange then moves the disabled state.
     */
    private void loadWelcomePointerData(final int size,final MultiViewGroup mvg,
            LinearLayout roundLl) {
        mRoundIvArr = new ImageView[size];
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        roundLl.removeAllViews();
        ImageView pointerView;
        for (int i = 0; i < size; i++) {
            View view = inflater.inflate(R.layout.mvg_item_pointer, roundLl,false);
            pointerView = (ImageView) view;
            mRoundIvArr[i] = pointerView;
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
        // Relies on the caller having reset mCurPointerIndex to 0, so the first dot starts as the
        // current one.
        mRoundIvArr[mCurPointerIndex].setEnabled(false);
    }
    
    private void setupPageChangeListener(MultiViewGroup mvg,final int size) {
        mvg.setOnViewChangeListener(new MultiViewGroup.OnMvgListener() {
            
            @Override
            public void onViewChange(int desView) {
                // Ignores out-of-range pages. Moving from page 0 to page 2 disables dot 2,
                // re-enables dot 0 and stores 2.
                if (desView >= 0 && desView < size) {
                    if (desView != mCurPointerIndex) {
                        mRoundIvArr[desView].setEnabled(false);
                        mRoundIvArr[mCurPointerIndex].setEnabled(true);
                        mCurPointerIndex = desView;
                    }
                }
            }

            @Override
            public void onScrollOver() {
            }

            @Override
            public void onTouching(boolean touching) {
                if (mRefreshListView != null) {
                    // Blocks vertical list scrolling while a finger is on the carousel, so a
                    // sideways swipe is not taken over by the list.
                    mRefreshListView.setIsVerticleScrollEnable(!touching);
                }
                
            }

			@Override
			public void onClickImage() {
			}

			@Override
			public void onClickStartExp() {
			}
        });
    }
    
    /**
     * Sets model "2" on the third item (index 2), and only when there are more than two items.
     * Later taps send model "2" to jump2VideoPage.
     */
    private void handleVideoDataSpecific(ArrayList<Pager> dataList) {
    	DebugUtils.d("home2 handleVideoDataSpecific");
		if(dataList != null && dataList.size() > 2){
			DebugUtils.d("home2 handleVideoDataSpecific set video model done");
			Pager data = dataList.get(2);
			data.setModel("2");
		}
	}

    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// Kept so onActivityResult can repeat loadData with the same bundle.
    	savedBundle = savedInstanceState;
    	loadData(savedInstanceState);
    }

    @Override
    public void titlebarClick(String flag) {
        // Scrolls back to the first row when the tapped title matches this fragment's category.
        if(flag==mCatogoryFlag||flag.equals(mCatogoryFlag)){
            if(null!=mRefreshListView){
                mRefreshListView.getRefreshableView().setSelection(0);
            }
        }
    };

    /**
     * refreshType is used as the delay in milliseconds before refreshing starts. If the last
     * refresh was 30 minutes ago, nothing is scheduled and only mIsFirstRefresh is set.
     */
    @Override
    public void firstRefresh(int refreshType) {
        if((System.currentTimeMillis()-lastRefreshTime)>REFRESH_INTERVAL){
            mHandler.sendEmptyMessageDelayed(WELCOME_DIMISS, refreshType);
            mLastTime=System.currentTimeMillis();
            lastRefreshTime=System.currentTimeMillis();
        }
        mIsFirstRefresh = true;
    }

    /**
     * Scrolls to the top first, then starts refreshing 2000 ms later through the WELCOME_DIMISS
     * message.
     */
    public void forceRefresh() {
        if (null != mRefreshListView && null != mRefreshListView.getRefreshableView()) {
            mRefreshListView.getRefreshableView().smoothScrollToPosition(0);
            mHandler.sendEmptyMessageDelayed(WELCOME_DIMISS, 2000);
        }
    }

    private void setOnListViewListener() {
        mRefreshListView.setOnItemClickListener(mItemClickListener);
        mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
            	// Runs each time the last row becomes visible.
            	mRefreshListView.smoothScrollFromBottom();
            }
        });
        mRefreshListView.setOnRefreshListener(new PullToRefreshTopBottomListener());
    }
    
    /**
     * ListView positions include header rows. If getHeaderViewsCount returns 2, position 5 maps to
     * data index 3, and positions 0 and 1 are ignored.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DebugUtils.d("click2 home item click");
			int headerViewCount = mRefreshListView.getRefreshableView().getHeaderViewsCount();
		    if(position >= headerViewCount){
		    	clickItem(position - headerViewCount);
		    }
		}
	};
	
	/**
	 * Toggles the icon by comparing the current drawable's constant state with li_zan and li_cai.
	 * The shown count is relative to currentdianzanNum: with false and a count of 10, the first
	 * tap shows 11 and the next tap shows 10 again. With true, the first tap shows 9 and the next
	 * tap shows 10.
	 */
	private Li_HomeAdapter.OnHomeItemClickListener mHomeItemClickListener = new Li_HomeAdapter.OnHomeItemClickListener() {
		@Override
		public void onItemZaned(TextView numTv,int currentdianzanNum,boolean currentdianzan,ImageView  img,int index) {
			if(currentdianzan){
				if(img.getDrawable()
                        .getCurrent()
                        .getConstantState()
                        .equals(getResources().getDrawable(R.drawable.li_zan).getConstantState())){
					img.setImageResource(R.drawable.li_cai);
					numTv.setText(""+(currentdianzanNum-1));
				}else if(img.getDrawable()
                        .getCurrent()
                        .getConstantState()
                        .equals(getResources().getDrawable(R.drawable.li_cai).getConstantState())){
					
					img.setImageResource(R.drawable.li_zan);
					numTv.setText(""+(currentdianzanNum));
				}
            }else{
            	if(img.getDrawable()
                        .getCurrent()
                        .getConstantState()
                        .equals(getResources().getDrawable(R.drawable.li_cai).getConstantState())){
            		img.setImageResource(R.drawable.li_zan);
    				numTv.setText(""+(currentdianzanNum+1));
				}else if(img.getDrawable()
                        .getCurrent()
                        .getConstantState()
                        .equals(getResources().getDrawable(R.drawable.li_zan).getConstantState())){
					img.setImageResource(R.drawable.li_cai);
					numTv.setText(""+(currentdianzanNum));
				}
            }
        }

		@Override
		public void onClickImageDetail(ArrayList<UrlSize> urlList, int position) {
			jump2ImageDetailPage(urlList, position);
		}

		@Override
		public void onItemClick(int index) {
			clickItem(index);
		}

		// Without a user, the option is stored and a login is requested with action 16.
		// onLoginRegisterSuccess later resumes it through handleVoteWhenActivityBack.
		@Override
		public void onClickVote(VoteOption voteOption) {
			RegisteredUserData loginUserData = SettingManager.getRegisterUserData(getActivity());
			DebugUtils.d("vote2 fragment onClickVote");
			if(SettingManager.hasUser(loginUserData)){
				handleVote(voteOption, loginUserData.getUid());
            }else{
            	mVoteOptionTemp = voteOption;
            	showLoginNoticeDialog(16);
            }
		}
	};
    

	/**
	 * Next page to request. A value of 1 means the result replaces the list; any higher value
	 * appends. It is incremented after every successful load.
	 */
	private int mPageIndex = 1;
	
	/**
	 * Both outcomes end in a page-1 reload. Failure simply skips counting the new items.
	 */
	private HomeDataRequest.OnRefreshNewsInfoRequestListener mNewsInfoRequestListener = new HomeDataRequest.OnRefreshNewsInfoRequestListener() {
		@Override
		public void onRequestSuccess(ArrayList<String> dataList) {
			handleNewsDataInfo(dataList);
		}
		
		@Override
		public void onRequestFailed(String msg) {
			handleRefreshWhenPullFromTop();
		}
	};

	private OnHomePageDataRequestListener mDataRequestListener = new OnHomePageDataRequestListener() {

		@Override
		public void onLoadDataSuccess(ArrayList<Pager> dataList) {
			// Callbacks that arrive after the activity becomes invalid are dropped, so detached
			// views are never touched.
			if(!isActivityInvalid()){
				DebugUtils.d("msg2 onLoadDataSuccess mPageIndex: " + mPageIndex);
				if(mPageIndex == 1){
					sendHandleRefreshDataMsg(dataList);
				}else {
				    //去掉相同Item
					DebugUtils.d("request2 url2 rs before dataList.size()" + dataList.size());
				    // Drops incoming items already present in mDataList before they are appended.
				    AppUtils.removeSamePager(mDataList, dataList);
	                DebugUtils.d("request2 url2 rs after dataList.size()" + dataList.size());
                    mDataList.addAll(dataList);
                    mAdapter.notifyDataSetChanged();
                    handleRefreshSmoothBack();
                    mIsFirstRefresh = false;
				}
				
	            mPageIndex ++;
	            mNetErrorContainer.setVisibility(View.GONE);
			}
		}

		// Shows the error view only when the list is empty, so content already on screen stays
		// visible after a failed pull.
		@Override
		public void onLoadDataFailded(String msg) {
			if(!isActivityInvalid()){
				CommonUtils.showToast(getActivity(), R.string.network_not_steady);
		        handleRefreshSmoothBack();
		        if(mProgressContainer != null){
		        	mProgressContainer.setVisibility(View.GONE);
		        }
		        if(null != mNetErrorContainer && mDataList.isEmpty()){
		        	mNetErrorContainer.setVisibility(View.VISIBLE);
		        }
			}
		}

		@Override
		public void onHasNoData() {
			if(!isActivityInvalid()){
				CommonUtils.showToast(getActivity(), R.string.has_no_data);
		        handleRefreshSmoothBack();
			}
		}
		// Only stores the list. handleRefreshData applies it together with the page-1 data, so the
		// carousel and the list update at the same moment.
		@Override
        public void onLoadTopDataSuccess(ArrayList<Pager> dataList) {
			DebugUtils.d("mvg2 onLoadTopDataSuccess");
			mTopListTemp = dataList;
		}

        // Clears the stash so a later handleRefreshData cannot bring back an old carousel.
        @Override
        public void onHasNoTopData() {
        	if(!isActivityInvalid()){
        		DebugUtils.d("mvg2 onHasNoTopData");
        		mTopListTemp = null;
        		mRefreshListView.getRefreshableView().removeHeaderView(mHeaderView);
        	}
        }
	};
	
	/**
	 * A click less than 2000 ms after the last accepted one is ignored: a click at t is accepted,
	 * one at t+1500 is dropped, and one at t+2500 is accepted. Models 7, 2, 6 and 13 open
	 * ColumnActivity with the model as the column type. Other models open nothing but still reset
	 * the timer.
	 */
	private Li_HomeAdapter.OnClickMoreListener mClickMoreListener = new Li_HomeAdapter.OnClickMoreListener() {

        @Override
        public void onClickMore(Pager pager) {
            if (pager != null) {
                if ((System.currentTimeMillis() - mLastClickMoreTime) < 2000) {
                    DebugUtils.d("more2 click more too quick, so return");
                    return;
                }
                DebugUtils.d("more2 click normal, so begin to jump");
                String model = pager.getModel();
                if("7".equals(model)){
                	jump2ColumnPage(model);
                }else if("2".equals(model)){
                	jump2ColumnPage(model);
                }else if("6".equals(model)){
                	jump2ColumnPage(model);
                }else if("13".equals(model)){
                	jump2ColumnPage(model);
                }
                mLastClickMoreTime = System.currentTimeMillis();
            }
        }
    };
	
	/**
	 * Receives header-adjusted list taps and the adapter's own onItemClick index.
	 */
	private void clickItem(int position) {
		DebugUtils.d("ad3 click item pos: " + position);
	    // Positions past the end of mDataList are dropped. The chosen index is stored in
	    // mClickItemIndex.
	    if(position < mDataList.size()){
	    	mClickItemIndex = position;
	        Pager pager = mDataList.get(position);
	        clickItem(pager,position);
	    }
	}

    /**
     * Routes by model: "8" goes to lottery handling, "2" to the video page, and anything else to
     * the general jump handler. Carousel taps pass -1 as the position.
     */
    private void clickItem(Pager pager, int position) {
		DebugUtils.d("ad3 home2 clickItem data.getModel(): " + pager.getModel());
		if("8".equals(pager.getModel())){
			DebugUtils.d("ad3 home2 clickItem lottery");
			clickLotteryItem(pager);
		}else if("2".equals(pager.getModel())){
			jump2VideoPage(pager, position);
		}else{
			youup_handleJumpEvent(pager, position);
		}
	}
    
    /**
     * Stores the item first so it can be reused after login or on success. An id that converts to
     * -1 sends no request. A lottery already recorded in the local database shows a toast instead
     * of requesting again. Without a login, the dialog's right button starts login with action 15.
     */
    private void clickLotteryItem(Pager pager){
    	mLotteryPager = pager;
    	RegisteredUserData loginUserData = SettingManager.getRegisterUserData(getActivity());
        if (SettingManager.hasUserLogin(loginUserData)) {
        	int lotteryId = AppUtils.convertStrToInt(pager.getId());
        	if(lotteryId != -1){
        		boolean isLottery = DBManager.isLotteryExistInDb(getActivity(), lotteryId);
        		DebugUtils.d("lot2 hasLottery: " + isLottery);
        		if(isLottery){
        			CommonUtils.showToast(getActivity(), R.string.already_lottery);
        		}else{
        			mDataRequstEvent.getLottery(loginUserData.getUid(), pager.getId());
        		}
        	}
        }else{
        	showLotteryDialog(true);
        }
    }
	
	/**
	 * Opens the image viewer with the whole URL list and the tapped index, using fade transitions.
	 */
	private void jump2ImageDetailPage(ArrayList<UrlSize> dataList, int position) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ImageDetailSlideActivity.class);
		intent.putParcelableArrayListExtra("key_intent_obj", dataList);
		intent.putExtra("key_intent_cur_index", position);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.enter_alpha_anim, R.anim.finish_alpha_anim);
	}

	private String mVoteId;
	// 处理投票
	private void handleVote(VoteOption voteOption, String uid) {
		if(voteOption != null && AppUtils.convertStrToInt(voteOption.getPostId()) != -1){
			mVoteId = voteOption.getPostId();
			mDataRequstEvent.vote(uid, voteOption.getPostId(), voteOption.getQ_index(), voteOption.getA_index());
		}
	}

    @Override
    public String getNowCateGoryFlag() {
        return mCatogoryFlag;
    }

    /**
     * Asks for the latest news ids by device id. Either callback then leads to
     * handleRefreshWhenPullFromTop.
     */
    @Override
    public void pullToRefreshFromTopEvent() {
    	mDataRequstEvent.getRefreshNewsDataInfo(CommonUtils.getDeviceId(getActivity()));
    }
    
    /**
     * Resets to page 1 and stamps the start time that sendHandleRefreshDataMsg measures from,
     * before requesting category "6".
     */
    private void handleRefreshWhenPullFromTop(){
    	mPageIndex = 1;
    	mStartRefreshTime = System.currentTimeMillis();
    	mCatogoryFlag = "6";
    	mDataRequstEvent.getCategoryDate(mCatogoryFlag, mPageIndex, AppUtils.getLastDataIdAndTime(mDataList,mPageIndex));
    }
    
    /**
     * True until a later page loads. While it is true, refresh notices are posted 500 ms late
     * instead of shown at once.
     */
    private boolean mIsFirstRefresh = true;
    /**
     * Counts the new items as the position of the stored first id: stored "a" with ids
     * ["c","b","a"] gives 2, and a missing id gives -1. The first id of the latest list is then
     * saved for the next pull. With no stored id, mRefreshCount keeps its previous value.
     */
    private void handleNewsDataInfo(ArrayList<String> dataList){
    	if(dataList.isEmpty()){
    		handleRefreshWhenPullFromTop();
    	}else{
    		String lastId = SettingManager.getCurFirstNewsId(getActivity());
    		DebugUtils.d("refresh2 handleNewsDataInfo lastId: " + lastId);
    		if(TextUtils.isEmpty(lastId)){
    			handleRefreshWhenPullFromTop();
    			SettingManager.saveCurFirstNewsId(getActivity(), dataList.get(0));
    		}else {
    			mRefreshCount = dataList.indexOf(lastId);
				DebugUtils.d("refresh2 handleNewsDataInfo mRefreshCount: " + mRefreshCount);
				handleRefreshWhenPullFromTop();
				SettingManager.saveCurFirstNewsId(getActivity(), dataList.get(0));
			}
    	}
    }

    /**
     * Requests the current mPageIndex, which is already the next page, passing the last item's id
     * and time from mDataList.
     */
    @Override
    public void pullToRefreshFromBottomEvent() {
    	mCatogoryFlag = "6";
    	mDataRequstEvent.getCategoryDate(mCatogoryFlag, mPageIndex, AppUtils.getLastDataIdAndTime(mDataList,mPageIndex));
    }
    

	@Override
	public void onClick(View v) {
	}

    /**
     * Carousel taps go through the same model routing as list rows, with position -1.
     */
    private MultiViewGroup.OnClickTopImageListener mTopImgClickListener = new MultiViewGroup.OnClickTopImageListener() {
        @Override
        public void onClickTopImage(Pager pager) {
        	clickItem(pager, -1);
        }
    };

    private void jump2ColumnPage(String model){
        Intent intent = new Intent(getActivity(),ColumnActivity.class);
        intent.putExtra("intent_key_column_type", model);
        getActivity().startActivity(intent);
    }
    
    @Override
    public void onPause() {
    	// Stops any playing video before the fragment pauses.
    	resetVideo();
        super.onPause();
    }
    
    public void resetVideo() {
		if(mAdapter != null) {
			mAdapter.destroyVideo();
			mAdapter.initCurVideoState();
		}
	}
    
    public void setOnScrollDirectionListener(OnScrollDirectionListener listener) {
		this.mScrollDirectionListener = listener;
	}
    
    /**
     * Creates the dialog lazily and re-attaches the listener each time. Title and content are set
     * after show(), and only when the dialog was not already showing.
     */
    private void showLotteryDialog(boolean isShow) {
		if(isShow){
			if(mSimpleDialog == null){
				mSimpleDialog = new NormalDialog(getActivity(), mLougoutListener);
			}
			mSimpleDialog.setListener(mLougoutListener);
			if(!mSimpleDialog.isShowing()){
				mSimpleDialog.show();
				mSimpleDialog.setTitle(R.string.sweet_notice);
				mSimpleDialog.setContent(R.string.lottery_notice);
			}
		}else{
			if(mSimpleDialog != null && mSimpleDialog.isShowing()){
				mSimpleDialog.dismiss();
			}
		}
	}
	/**
	 * Both buttons close the dialog. The right button then starts login with action 15, which
	 * onLoginRegisterSuccess turns into a lottery retry.
	 */
	private NormalDialog.INormalDialog mLougoutListener = new NormalDialog.INormalDialog() {

		@Override
		public void onLeftClick() {
			showLotteryDialog(false);
		}

		@Override
		public void onRightClick() {
			showLotteryDialog(false);
			showLoginActivityDialog(15);
		}

		@Override
		public void onDismiss() {
		}
	};
	
	/**
	 * Lottery and vote successes both end in saveVoteRecord2Db, so both ids go to the same local
	 * lottery store that clickLotteryItem checks.
	 */
	private HomeDataRequest.OnHomeFunctionRequestListener mHomeFunctionListener = new HomeDataRequest.OnHomeFunctionRequestListener() {
		@Override
		public void onLotterySuccess(String lotteryMsg) {
			CommonUtils.showToast(getActivity(), lotteryMsg);
			// Uses the lottery item stored when it was tapped, in the list or the carousel.
			Pager pager = mLotteryPager;
			saveLotteryRecord2Bb(pager);
		}
		
		@Override
		public void onRequestFailed(String failMsg) {
			CommonUtils.showToast(getActivity(), failMsg);
		}

		@Override
		public void onVoteSuccess(String msg) {
			DebugUtils.d("vote2 onVoteSuccess");
			CommonUtils.showToast(getActivity(), msg);
			saveVoteRecord2Db(mVoteId);
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For this result pair the header is removed and data is reloaded from the bundle kept in
		// onActivityCreated. A null bundle means the cache is read again.
		if(requestCode == 108 && resultCode == 120) {
			if(mHeaderView != null){
				mRefreshListView.getRefreshableView().removeHeaderView(mHeaderView);
			}
			loadData(savedBundle);
		}
		if(requestCode == 106){
			if(data == null){
				return;
			}
			
			// Both values default to 0 when missing. updatePagerCommentCount ignores an index
			// outside the list.
			int comNum = data.getIntExtra("key_intent_comment_count", 0);
			int index = data.getIntExtra("key_intent_cur_index", 0);
			DebugUtils.d("comment3 home fragment index: " + index + " count: " + comNum);
			updatePagerCommentCount(index, comNum);

			// The default of 5 falls through to no action. Only 16 applies a vote result.
			int action = data.getIntExtra("KEY_INTENT_ACTION_IN_NEWS", 5);
			DebugUtils.d("vote2 onActivityResult action: " + action);
			switch (action) {
			case 16:
				handleResultWhenVoteInNews(data);
				break;
			default:
				break;
			}
		}
		
		// Runs for every result, including ones that changed nothing.
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Applies the result only when the array holds exactly two ints.
	 */
	private void handleResultWhenVoteInNews(Intent data) {
		DebugUtils.d("vote3 handleResultWhenVoteInNews data null: " + (data == null));
		if(data != null){
			int[] voteArr = data.getIntArrayExtra("KEY_INTENT_VOTE_RESULT_ARR");
			if(voteArr != null && voteArr.length == 2){
				DebugUtils.d("vote2 handleResultWhenVoteInNews voteArr: " + voteArr[0] + "-" + voteArr[1]);
				mAdapter.handleShowVoteResult(true,voteArr);
			}
		}
	}

	/**
	 * Indexes outside 0 to size-1 are ignored. The count is stored as a string on the item.
	 */
	private void updatePagerCommentCount(int index, int comNum) {
		if(mDataList != null && index >= 0 && index < mDataList.size()){
			Pager pager = mDataList.get(index);
			pager.setComment(comNum + "");
		}
	}

	private VoteOption mVoteOptionTemp;
	
    /**
     * Resumes the option remembered in onClickVote. handleVote sends nothing if that option is
     * null.
     */
    private void handleVoteWhenActivityBack() {
    	DebugUtils.d("vote2 handleVoteWhenActivityBack");
		RegisteredUserData loginUserData = SettingManager.getRegisterUserData(getActivity());
		DebugUtils.d("vote2 fragment onClickVote");
        if (SettingManager.hasUser(loginUserData)) {
        	 handleVote(mVoteOptionTemp, loginUserData.getUid());
        	 mAdapter.handleShowVoteResult(true);
        }
        DebugUtils.d("vote2 handleVoteWhenActivityBack not register, so return");
	}

	/**
	 * Resumes the lottery request for the item stored in clickLotteryItem, once a logged-in user
	 * exists.
	 */
	private void handleLotteryWhenActivityBack(){
    	 RegisteredUserData loginUserData = SettingManager.getRegisterUserData(getActivity());
        if (!SettingManager.hasUserLogin(loginUserData)) {
            DebugUtils.d("login2 handleDianZanWhenActivityBack not register, so return");
            return;
        }
        
        // Reuses the lottery item stored when it was first tapped, before the login flow
        // started.
        Pager data = mLotteryPager;
        mDataRequstEvent.getLottery(loginUserData.getUid(), data.getId());
    }
	
	
	private void saveLotteryRecord2Bb(Pager data){
		DebugUtils.d("lot2 saveLotteryRecord2Bb");
		saveVoteRecord2Db(data.getId());
	}
	
	/**
	 * Saves nothing when the id converts to -1. Otherwise the record is added to the local
	 * database through the asynchronous DBManager call.
	 */
	private void saveVoteRecord2Db(String id) {
	   SimpleIdRecord simpleId=new SimpleIdRecord();
       int dataId=AppUtils.convertStrToInt(id);
       if(dataId!=-1){
    	   simpleId.setPostId(dataId);
    	   DebugUtils.d("lot2 vote2 saveLotteryRecord2Bb record.getId(): " + simpleId.getPostId());
    	   DBManager.addLottery2DbAynsc(getActivity(), simpleId);
       }
	}
	
	public void setMainPageFragmentListener(OnMainPageFragmentListener listener) {
		this.mUpdatePageStateListener = listener;
	}
	
	@Override
	public void onDestroy() {
		unregisterNetworkReceiver();
		super.onDestroy();
	}
	
	/**
	 * Only asks the host to refresh login state, so no pending action is resumed.
	 */
	@Override
	public void onTouristRegisterSuccess() {
		if(mUpdatePageStateListener != null){
			mUpdatePageStateListener.onUpdateLoginState();
        }
	}
	
	@Override
	public void onTouristRegisterFailed(int action, String errorMsg) {
	}

	/**
	 * Action 15 resumes the lottery request and 16 resumes the vote. Any other action only updates
	 * login state.
	 */
	@Override
	public void onLoginRegisterSuccess(int action) {
		if(mUpdatePageStateListener != null){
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
