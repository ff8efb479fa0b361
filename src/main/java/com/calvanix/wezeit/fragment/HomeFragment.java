/*
 * Shows a pull-to-refresh list of Pager items, with an optional carousel header of top items, for
 * the category held in mCatogoryFlag. On start it fills the list from the saved bundle or from
 * CacheManager, and then fetches pages through HomeDataRequest. A pull from the top first fetches
 * a list of news ids to count how many items are new, then requests page 1. That page is posted
 * through mHandler with a minimum delay, replaces the list and the pending carousel, and sends an
 * update notice to the page listener. A pull from the bottom requests the next page and appends
 * it, with mPageIndex shared between both paths. Item taps are routed by model to lottery, video
 * or other jumps; lottery and vote need a user and resume after login through action codes 15 and
 * 16.
 */
package com.calvanix.wezeit.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.activity.ColumnActivity;
import com.calvanix.wezeit.activity.ImageDetailSlideActivity;
import com.calvanix.wezeit.activity.MainActivity;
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
 * mCatogoryFlag and mLastTime are not declared here, so they come from BaseRefreshFragment. When
 * the framework recreates the fragment it uses the no-argument constructor: mCatogoryFlag is then
 * read back from the bundle, but handler stays null, so messages 32 and 35 are not sent.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends BaseRefreshFragment implements View.OnClickListener,LoginRegisterInterface {
    private PullToRefreshListView mRefreshListView;
    private Li_HomeAdapter mAdapter;
    private RelativeLayout mProgressContainer;
    private RelativeLayout mNetErrorContainer;
    private OnScrollDirectionListener mScrollDirectionListener;
    private HomeDataRequest mDataRequstEvent;
    private VoteOption mVoteOptionTemp;
    private int mClickItemIndex;
    private NormalDialog mSimpleDialog;
    private View mHeaderView;
    private MultiViewGroup mMvg;
    private LinearLayout mRoundLl;
    /**
     * Starts at 0, so the first firstRefresh call always finds more than an hour elapsed and
     * schedules a refresh.
     */
    private long lastRefreshTime = 0;
    /**
     * Starts at 0; onClickMore ignores taps that come within 2000 ms of the last accepted one.
     */
    private long mLastClickMoreTime;
    /**
     * This same list instance is given to Li_HomeAdapter, so it is changed in place with clear and
     * addAll, followed by notifyDataSetChanged, and never reassigned.
     */
    private ArrayList<Pager> mDataList = new ArrayList<Pager>();
    /**
     * Items shown in the carousel header; it is saved into and restored from the instance state
     * bundle.
     */
    private ArrayList<Pager> mTopDataList = new ArrayList<Pager>();
    /**
     * Holds one pointer dot per carousel page; the dot at mCurPointerIndex is disabled to mark the
     * current page.
     */
    private ImageView[] mRoundIvArr;
    private int mCurPointerIndex;
    /**
     * Index of the stored first news id within the fetched id list, which is the number of ids
     * ahead of it; it is -1 when the stored id is not in the list.
     */
    private int mRefreshCount;
    /**
     * Set when a page-1 request starts; sendHandleRefreshDataMsg measures the elapsed time from
     * it.
     */
    private long mStartRefreshTime;
    /**
     * Handler supplied by the creator of the fragment; it receives what 32 on item taps while
     * MainActivity.isdown is set, and what 35 on every scroll state change.
     */
    private Handler handler;
    /**
     * 3,600,000 ms, one hour, which fits in an int.
     */
    private static final int REFRESH_INTERVAL = 60 * 60 * 1000;
    private static final int WELCOME_DIMISS = 1002;
    private static final int REFRESH_JUMPACTION = 1003;
    private static final int WELCOME_DISMISS_DELAY = 2500;
    private static final int REFRESH_JUMPACTION_DELAY = 2000;
    /**
     * Runs delayed UI steps on the looper of the thread that created the fragment, so refresh
     * results and notices are applied after timed pauses instead of straight from the request
     * callbacks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Puts the list into its refreshing state; this message is scheduled by
                // firstRefresh and forceRefresh.
                case WELCOME_DIMISS:
                    if (mRefreshListView != null) {
                        mRefreshListView.setRefreshing();
                    }
                    break;
                // Ends a top refresh that found nothing new: it closes the header and shows the
                // notice for a count of 0 without loading data.
                case REFRESH_JUMPACTION:
                    lastRefreshTime = System.currentTimeMillis();
                    handleRefreshSmoothBack();
                    handleRefreshNotice(mRefreshCount);
                    break;
                // Carries the page-1 list posted by sendHandleRefreshDataMsg.
                case 1004:
                    handleRefreshData((ArrayList<Pager>) msg.obj);
                    break;
                // Carries notice text that was delayed by 500 ms during the first refresh.
                case 1005:
                    showRefreshNotice((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    public HomeFragment() {
        super();
    }

    /**
     * The category flag chosen here is the one sent with each page request and compared in
     * titlebarClick.
     */
    public HomeFragment(String categoryFlag) {
        super();
        mCatogoryFlag = categoryFlag;
    }

    public HomeFragment(String categoryFlag, Handler handler) {
        super();
        mCatogoryFlag = categoryFlag;
        this.handler = handler;
    }

    /**
     * If a top list arrived with this response, the carousel is rebuilt first so that header and
     * list change together; then the list is replaced, the refresh time is stamped and the header
     * closes.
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
     * The same value goes to HomeDataRequest and to both CacheManager reads in loadCacheData.
     */
    private String dddd = "22";

    /**
     * Chooses the notice text by count: 0 gives the base text alone, -1 gives the base text with
     * 20 items, and any other value is appended, so a stored id at index 5 gives 5.
     */
    private void handleRefreshNotice(int refreshCount) {
        String msgStr = null;
        if (refreshCount == 0) {
            msgStr = "微在已为你更新";
        } else if (refreshCount == -1) {
            msgStr = "微在已为你更新" + 20 + "条";
        } else {
            msgStr = "微在已为你更新" + refreshCount + "条";
        }
        // During the first refresh the notice is posted 500 ms later as message 1005; otherwise it
        // is shown at once.
        if (mIsFirstRefresh) {
            sendShowRefreshNoticeMsg(msgStr);
        } else {
            showRefreshNotice(msgStr);
        }
    }

    private void sendShowRefreshNoticeMsg(String str) {
        Message msg = mHandler.obtainMessage(1005, str);
        mHandler.sendMessageDelayed(msg, 500L);
    }

    /**
     * Nothing is shown when no page listener has been set.
     */
    private void showRefreshNotice(String msgStr) {
        if (mUpdatePageStateListener != null) {
            mUpdatePageStateListener.onShowNotice(msgStr);
        }
    }


    /**
     * Ends the pull-to-refresh state and scrolls the list back, used after success, failure and
     * no-data alike.
     */
    private void handleRefreshSmoothBack() {
        if (mRefreshListView != null) {
            mRefreshListView.onRefreshComplete();
            mRefreshListView.smotthScrollBackBottom();
        }
    }

    /**
     * The order matters: initView finds the list, initWidget builds the adapter on that list, and
     * setupListener needs both the adapter and the request object created by initWidget.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home2, container, false);
        initView(rootView);
        initWidget();
        setupListener();
        return rootView;
    }

    /**
     * 实现控件，引入控件
     */
    private void initView(View rootView) {
        mRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.activity_googlecards_listview);
        mProgressContainer = (RelativeLayout) rootView.findViewById(R.id.progressbar_container_listview);
        mNetErrorContainer = (RelativeLayout) rootView.findViewById(R.id.neterror_container);
    }

    /**
     * Inflates a new header view on every call, so an existing header has to be removed from the
     * list first, as loadHeaderDataWhenTopDataNew does.
     */
    private void initHeaderView() {
        if (!isActivityInvalid()) {
            mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.home_item_carousel, null);
            mMvg = (MultiViewGroup) WmmUiUtil.findViewById(mHeaderView, R.id.carousel_mvg);
            mMvg.setOnTopImgClickListener(mTopImgClickListener);
            mRoundLl = (LinearLayout) WmmUiUtil.findViewById(mHeaderView, R.id.round_ll);
        }
    }

    /**
     * 初始化实例
     */
    private void initWidget() {
        // 请求数据
        mDataRequstEvent = new HomeDataRequest(getActivity(), dddd);
        mDataRequstEvent.setOnHomeFunctionRequestListener(mHomeFunctionListener);
        mDataRequstEvent.setOnNewsInfoRequestListener(mNewsInfoRequestListener);
        mAdapter = new Li_HomeAdapter(getActivity(), this.mDataList, mRefreshListView);
        // The scroll direction listener is read only here, so setOnScrollDirectionListener must be
        // called before the view is created.
        mAdapter.setOnScrollDirectionListener(mScrollDirectionListener);
        mAdapter.setOnHomeItemClickListener(mHomeItemClickListener);
        mRefreshListView.setAdapter(mAdapter);
        // Paired with unregisterNetworkReceiver in onDestroy.
        registerNetworkReceiver();
    }

    /**
     * 设置监听
     */
    private void setupListener() {
        mDataRequstEvent.setHomePageDataRequestListener(mDataRequestListener);
        setOnListViewListener();
        mAdapter.setOnClickMoreListener(mClickMoreListener);
        // Makes this fragment the receiver of login results, which are handled in
        // onLoginRegisterSuccess.
        setLoginRegisterInterface(this);
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        //每行点击事件
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            DebugUtils.d("click2 home item click");
            // List positions include header views, so the header count is subtracted to get the
            // mDataList index; with one carousel header, position 1 maps to item 0 and a tap on
            // position 0 is ignored.
            int headerviewCount = ((ListView) (mRefreshListView.getRefreshableView())).getHeaderViewsCount();
            if (pos >= headerviewCount) {
                clickItem(pos - headerviewCount);
            }
        }
    };

    /**
     * Called from onActivityCreated, after onCreateView has built the adapter that both paths
     * notify.
     */
    private void loadData(Bundle savedInstanceState) {
        onRestoreData(savedInstanceState);
        if (savedInstanceState == null) {
            loadCacheData();
        }
    }

    /**
     * The carousel is built from the cached top items. The list uses the cached pages, falls back
     * to AppUtils.getTempCachePagerList when that is empty, and the third item is switched to
     * model 2 before display.
     */
    private void loadCacheData() {
        //获取顶部轮播的缓存
        ArrayList<Pager> cacheTopDataList = CacheManager.getLastTopPagerCacheData(getActivity(), dddd);
        mTopDataList.clear();
        mTopDataList.addAll(cacheTopDataList);
        loadHeaderView(mTopDataList);

        //获取列表的缓存
        ArrayList<Pager> cacheDataList = CacheManager.getLastPagerCacheData(getActivity(), dddd);
        // Both a null and an empty cache lead to the fallback list.
        if (cacheDataList == null || cacheDataList.size() < 1) {
            cacheDataList = AppUtils.getTempCachePagerList();
        }
        if (cacheDataList != null && cacheDataList.size() > 0) {
            handleVideoDataSpecific(cacheDataList);
            mDataList.clear();
            mDataList.addAll(cacheDataList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A header is added only for a non-empty list, so with no top data the list has no carousel.
     */
    private void loadHeaderView(ArrayList<Pager> topData) {
        if (topData != null && topData.size() > 0) {
            initHeaderView();
            mRefreshListView.getRefreshableView().addHeaderView(mHeaderView);
            loadHeaderData(topData);
        }
    }

    /**
     * The keys read here must match the ones written in onSaveInstanceState; the page index falls
     * back to 1 if it is missing.
     */
    private void onRestoreData(Bundle savedInstanceState) {
        DebugUtils.d("save2 home onRestoreData savedInstanceState null: " + (savedInstanceState == null));
        if (savedInstanceState != null) {
            mPageIndex = savedInstanceState.getInt("key_save_page_index", 1);
            mCatogoryFlag = savedInstanceState.getString("nowCategoryFlag");
            ArrayList<Pager> dataList = savedInstanceState.getParcelableArrayList("key_save_instance_pager_list");
            DebugUtils.d("save2 home onRestoreData dataList null: " + (dataList == null));
            if (dataList != null) {
                mDataList.clear();
                mDataList.addAll(dataList);
                mAdapter.notifyDataSetChanged();
            }
            ArrayList<Pager> topList = savedInstanceState.getParcelableArrayList("key_save_instance_top_pager_list");
            if (topList != null && topList.size() > 0) {
                mTopDataList.clear();
                mTopDataList.addAll(topList);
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
     * Top list from the latest response, held until handleRefreshData applies page 1;
     * onHasNoTopData sets it to null.
     */
    private ArrayList<Pager> mTopListTemp;

    private void loadHeaderDataWhenTopDataNew(ArrayList<Pager> topDataList) {
        if (!isActivityInvalid()) {
            if (mHeaderView != null) {
                // The old header is removed before loadHeaderView adds a new one, so that the list
                // never holds two carousels.
                boolean isRomoveOk = mRefreshListView.getRefreshableView().removeHeaderView(mHeaderView);
                DebugUtils.d("mvg2 isRomoveOk: " + isRomoveOk);
            }
            mTopDataList.clear();
            mTopDataList.addAll(topDataList);
            loadHeaderView(mTopDataList);
        }

    }

    /**
     * Resets the current page to 0 for the new images. Pointer dots are built only for more than
     * one page, but the page listener is set even for a single page.
     */
    private void loadHeaderData(ArrayList<Pager> dataList) {
        if (!isActivityInvalid()) {
            if (mHeaderView.getVisibility() != View.VISIBLE) {
                mHeaderView.setVisibility(View.VISIBLE);
            }
            mCurPointerIndex = 0;
            mMvg.addMvgViewImg(dataList);
            final int size = dataList.size();
            if (size > 1) {
                loadWelcomePointerData(size, mMvg, mRoundLl);
            }
            setupPageChangeListener(mMvg, size);
        }
    }

    /**
     * Each dot's tag holds its page index, and a tap snaps the carousel to that page; the old dots
     * are removed before the new ones are added.
     */
    private void loadWelcomePointerData(final int size, final MultiViewGroup mvg,
                                        final LinearLayout roundLl) {
        mRoundIvArr = new ImageView[size];
        LayoutInflater vInflater = LayoutInflater.from(getActivity());
        roundLl.removeAllViews();
        for (int i = 0; i < size; i++) {
            View imageLayout = vInflater.inflate(R.layout.mvg_item_pointer, roundLl, false);
            mRoundIvArr[i] = (ImageView) imageLayout;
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
            roundLl.addView(imageLayout);
        }
        // mCurPointerIndex was set to 0 in loadHeaderData, so the first dot starts out marked.
        mRoundIvArr[mCurPointerIndex].setEnabled(false);
    }


    private void setupPageChangeListener(final MultiViewGroup mvg, final int size) {
        mvg.setOnViewChangeListener(new MultiViewGroup.OnMvgListener() {
            @Override
            public void onViewChange(int desView) {
                // Ignores indexes outside the dot array and repeats of the current page; moving
                // from page 0 to page 2 disables dot 2, enables dot 0 and stores 2.
                if (desView >= 0 && desView < size && desView != mCurPointerIndex) {
                    mRoundIvArr[desView].setEnabled(false);
                    mRoundIvArr[mCurPointerIndex].setEnabled(true);
                    mCurPointerIndex = desView;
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

            @Override
            public void onTouching(boolean isTouching) {
                // While a finger is on the carousel, vertical list scrolling is turned off, so a
                // horizontal swipe is not taken over by the list.
                if (mRefreshListView != null) {
                    mRefreshListView.setIsVerticleScrollEnable(!isTouching);
                }
            }
        });
    }

    // 缓存数据中第三条按视频类型显示
    private void handleVideoDataSpecific(ArrayList<Pager> dataList) {
        DebugUtils.d("home2 handleVideoDataSpecific");
        if (dataList != null && dataList.size() > 2) {
            DebugUtils.d("home2 handleVideoDataSpecific set video model done");
            dataList.get(2).setModel("2");
        }
    }


    private void clickItem(int i) {
        Log.e("home_test", "点击22222222.........................");
        // While MainActivity.isdown is set, a tap only sends what 32 to the outer handler and no
        // item is opened.
        if (MainActivity.isdown) {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 32;
                handler.sendMessage(msg);
            }
        } else {
            DebugUtils.d("ad3 click item pos: " + i);
            // Positions past the end of mDataList are ignored.
            if (i < mDataList.size()) {
                mClickItemIndex = i;
                Pager data = mDataList.get(i);
                clickItem(data, i);
            }
        }
    }

    /**
     * Model 8 goes to the lottery, model 2 to the video page and every other model to
     * handleJumpEvent; carousel taps pass -1 as the position.
     */
    private void clickItem(Pager data, int pos) {
        DebugUtils.d("ad3 home2 clickItem data.getModel(): " + data.getModel());
        if ("8".equals(data.getModel())) {
            DebugUtils.d("ad3 home2 clickItem lottery");
            clickLotteryItem(data);
        } else if ("2".equals(data.getModel())) {
            jump2VideoPage(data, pos);
        } else {
            handleJumpEvent(data, pos);
        }
    }

    /**
     * The item is kept in mLotteryPager so that the request can resume after login. An id that
     * converts to -1 is skipped, and a lottery already recorded in the database only shows a
     * toast.
     */
    private void clickLotteryItem(Pager data) {
        mLotteryPager = data;
        RegisteredUserData userData = SettingManager.getRegisterUserData(getActivity());
        if (SettingManager.hasUserLogin(userData)) {
            int id = (AppUtils.convertStrToInt(data.getId()));
            if (id != -1) {
                boolean isLotteryExit = DBManager.isLotteryExistInDb(getActivity(), id);
                DebugUtils.d("lot2 hasLottery: " + isLotteryExit);
                if (isLotteryExit) {
                    CommonUtils.showToast(getActivity(), R.string.already_lottery);
                } else {
                    mDataRequstEvent.getLottery(userData.getUid(), data.getId());
                }
            }
        } else {
            // With no logged-in user, a dialog offers login; its right button starts the login
            // flow with action 15.
            showLotteryDialog(true);
        }
    }

    /**
     * Passes the image list and the tapped index to the slide screen and uses the fade-in and
     * fade-out animations.
     */
    private void jump2ImageDetailPage(ArrayList<UrlSize> dataList, int pos) {
        Intent intent = new Intent();
        intent.setClass(HomeFragment.this.getActivity(), ImageDetailSlideActivity.class);
        intent.putParcelableArrayListExtra("key_intent_obj", dataList);
        intent.putExtra("key_intent_cur_index", pos);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter_alpha_anim, R.anim.finish_alpha_anim);
    }

    private void handleVote(VoteOption option, String uid) {
        // The vote is sent only for an option whose post id converts to something other than -1;
        // mVoteId keeps that id for onVoteSuccess.
        if (option != null && AppUtils.convertStrToInt(option.getPostId()) != -1) {
            mVoteId = option.getPostId();
            mDataRequstEvent.vote(uid, option.getPostId(), option.getQ_index(), option.getA_index());
        }
    }

    private String mVoteId;
    private Pager mLotteryPager;
    // 开奖请求接口
    private HomeDataRequest.OnHomeFunctionRequestListener mHomeFunctionListener = new HomeDataRequest.OnHomeFunctionRequestListener() {


        @Override
        public void onLotterySuccess(String msg) {
            CommonUtils.showToast(getActivity(), msg);
            // mLotteryPager still holds the item that started the request, so the record is saved
            // against that item's id.
            Pager data = mLotteryPager;
            saveLotteryRecord2Bb(data);
        }

        @Override
        public void onRequestFailed(String result) {
            CommonUtils.showToast(getActivity(), result);
        }

        // The vote id is recorded through the same database call that records lotteries.
        @Override
        public void onVoteSuccess(String msg) {
            DebugUtils.d("vote2 onVoteSuccess");
            CommonUtils.showToast(getActivity(), msg);
            saveVoteRecord2Db(mVoteId);
        }
    };

    //点赞和踩
    private Li_HomeAdapter.OnHomeItemClickListener mHomeItemClickListener = new Li_HomeAdapter.OnHomeItemClickListener() {
        @Override
        public void onClickVote(VoteOption option) {
            RegisteredUserData userData = SettingManager.getRegisterUserData(getActivity());
            DebugUtils.d("vote2 fragment onClickVote");
            // This check uses hasUser, while the lottery path uses hasUserLogin. Without a user
            // the option is kept and the login notice is shown with action 16.
            if (SettingManager.hasUser(userData)) {

                handleVote(option, userData.getUid());
            } else {
                mVoteOptionTemp = option;
                showLoginNoticeDialog(16);
            }
        }


        @Override
        public void onItemClick(int postion) {
            clickItem(postion);
        }

        @Override
        public void onClickImageDetail(ArrayList<UrlSize> dataList, int pos) {
            jump2ImageDetailPage(dataList, pos);
        }

        // Picks the icon by comparing the drawable's constant state with the li_zan and li_cai
        // resources. With isAdd true and li_zan shown with count 10, the icon becomes li_cai and
        // the text 9; from li_cai, the icon becomes li_zan and the text stays 10. With isAdd
        // false, li_cai becomes li_zan with 11, and li_zan becomes li_cai with 10. Any other
        // drawable leaves both unchanged.
        @Override
        public void onItemZaned(TextView tv_change, int num, boolean isAdd, ImageView zanView,
                                int i) {
            if (isAdd) {
                if (zanView.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.li_zan).getConstantState())) {
                    zanView.setImageResource(R.drawable.li_cai);
                    tv_change.setText(num - 1 + "");
                } else if (zanView.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.li_cai).getConstantState())) {
                    zanView.setImageResource(R.drawable.li_zan);
                    tv_change.setText(num + "");
                }
            } else {
                if (zanView.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.li_cai).getConstantState())) {
                    zanView.setImageResource(R.drawable.li_zan);
                    tv_change.setText(num + 1 + "");
                } else if (zanView.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.li_zan).getConstantState())) {
                    zanView.setImageResource(R.drawable.li_cai);
                    tv_change.setText(num + "");
                }
            }
        }
    };
    /**
     * Set by firstRefresh and cleared only when a page after the first loads; while it is set,
     * notices are delayed and a refresh with no new items still reloads page 1.
     */
    private boolean mIsFirstRefresh = true;

    @Override
    public String getNowCateGoryFlag() {
        return mCatogoryFlag;
    }


    /**
     * Next page number to request; a top refresh resets it to 1, and each successful load
     * increments it.
     */
    private int mPageIndex = 1;

    private HomeDataRequest.OnRefreshNewsInfoRequestListener mNewsInfoRequestListener = new HomeDataRequest.OnRefreshNewsInfoRequestListener() {

        @Override
        public void onRequestSuccess(ArrayList<String> newsInfoList) {
            handleNewsDataInfo(newsInfoList);
        }

        // If the id list cannot be fetched, page 1 is still requested.
        @Override
        public void onRequestFailed(String result) {
            handleRefreshWhenPullFromTop();
        }
    };

    @Override
    public void pullToRefreshFromTopEvent() {
        // The first step of a top refresh only fetches the id list; the page request follows in
        // handleNewsDataInfo.
        String deviceId = CommonUtils.getDeviceId(getActivity());
        mDataRequstEvent.getRefreshNewsDataInfo(deviceId);
    }

    @Override
    public void pullToRefreshFromBottomEvent() {
        // Requests page mPageIndex with the last id and time that AppUtils derives from the
        // current list.
        mDataRequstEvent.getCategoryDate(mCatogoryFlag, mPageIndex, AppUtils.getLastDataIdAndTime(mDataList, mPageIndex));
    }

    @Override
    public void titlebarClick(String categort) {
        // Tapping the title of this fragment's own category scrolls the list back to its first
        // row.
        if (categort == mCatogoryFlag || categort.equals(mCatogoryFlag)) {
            if (mRefreshListView != null) {
                mRefreshListView.getRefreshableView().setSelection(0);
            }
        }
    }

    /**
     * An empty id list, or no stored first id, leads straight to a page-1 request, and
     * mRefreshCount keeps its previous value. An index of 0 outside the first refresh means
     * nothing is new: no request is sent, and REFRESH_JUMPACTION ends the refresh after 2000 ms.
     * Any other case reloads and stores the newest id.
     */
    private void handleNewsDataInfo(ArrayList<String> newsInfoList) {
        if (newsInfoList.isEmpty()) {
            handleRefreshWhenPullFromTop();
        } else {
            String lastNewsId = SettingManager.getCurFirstNewsId(getActivity());
            DebugUtils.d("refresh2 handleNewsDataInfo lastId: " + lastNewsId);
            if (TextUtils.isEmpty(lastNewsId)) {
                handleRefreshWhenPullFromTop();
                SettingManager.saveCurFirstNewsId(getActivity(), newsInfoList.get(0));
            } else {
                mRefreshCount = newsInfoList.indexOf(lastNewsId);
                DebugUtils.d("refresh2 handleNewsDataInfo mRefreshCount: " + mRefreshCount);
                if (mRefreshCount == 0 && !mIsFirstRefresh) {
                    //没有更新时，仍延时走一遍刷新结束的流程
                    mHandler.sendEmptyMessageDelayed(REFRESH_JUMPACTION, REFRESH_JUMPACTION_DELAY);
                } else {
                    handleRefreshWhenPullFromTop();
                    SettingManager.saveCurFirstNewsId(getActivity(), newsInfoList.get(0));
                }
            }
        }
    }

    /**
     * Records the start time that sendHandleRefreshDataMsg uses to keep the refresh animation on
     * screen for at least 3 s.
     */
    private void handleRefreshWhenPullFromTop() {
        mPageIndex = 1;
        mStartRefreshTime = System.currentTimeMillis();
        mDataRequstEvent.getCategoryDate(mCatogoryFlag, mPageIndex, AppUtils.getLastDataIdAndTime(mDataList, mPageIndex));
    }

    private OnHomePageDataRequestListener mDataRequestListener = new OnHomePageDataRequestListener() {

        @Override
        public void onLoadTopDataSuccess(ArrayList<Pager> dataList) {
            DebugUtils.d("mvg2 onLoadTopDataSuccess");
            // The top list is only stored here; it is applied together with the page-1 list in
            // handleRefreshData.
            mTopListTemp = dataList;
        }

        @Override
        public void onHasNoTopData() {
            if (!isActivityInvalid()) {
                DebugUtils.d("mvg2 onHasNoTopData");
                mTopListTemp = null;
                // The header is removed at once, without waiting for the list data.
                mRefreshListView.getRefreshableView().removeHeaderView(mHeaderView);
            }
        }

        @Override
        public void onLoadDataSuccess(ArrayList<Pager> dataList) {
            //数据加载成功
            if (!isActivityInvalid()) {
                DebugUtils.d("msg2 onLoadDataSuccess mPageIndex: " + mPageIndex);
                // Page 1 goes through the delayed message and replaces the list. A later page is
                // passed through AppUtils.removeSamePager against the current list, then appended
                // at once, and it clears mIsFirstRefresh.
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
                // Incremented on both paths, so after page 1 the next bottom pull asks for page 2.
                mPageIndex++;
                mNetErrorContainer.setVisibility(View.GONE);
            }
        }

        public void onLoadDataFailded(String result) {
            //数据加载失败
            if (!isActivityInvalid()) {
                CommonUtils.showToast(getActivity(), R.string.network_not_steady);
                handleRefreshSmoothBack();
                if (mProgressContainer != null) {
                    mProgressContainer.setVisibility(View.GONE);
                }
                // The error view is shown only when the list is empty, so cached or earlier items
                // stay visible after a failure.
                if (mNetErrorContainer != null && mDataList.isEmpty()) {
                    mNetErrorContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        public void onHasNoData() {
            //已经没有数据了
            if (!isActivityInvalid()) {
                CommonUtils.showToast(getActivity(), R.string.has_no_data);
                handleRefreshSmoothBack();
            }
        }
    };

    /**
     * Delay is 3000 ms minus the time since mStartRefreshTime, never below 0: a reply after 1200
     * ms waits 1800 ms, and one after 4000 ms is posted at once. If no top refresh has run yet,
     * mStartRefreshTime is 0 and the delay is 0.
     */
    private void sendHandleRefreshDataMsg(ArrayList<Pager> dataList) {
        Message msg = mHandler.obtainMessage(1004, dataList);
        long offsetTime = System.currentTimeMillis() - mStartRefreshTime;
        DebugUtils.d("msg2 timeDx: " + offsetTime);
        long delayTime = 3000L - offsetTime;
        if (delayTime < 0) {
            delayTime = 0;
        }
        mHandler.sendMessageDelayed(msg, delayTime);
    }

    private Li_HomeAdapter.OnClickMoreListener mClickMoreListener = new Li_HomeAdapter.OnClickMoreListener() {
        @Override
        public void onClickMore(Pager data) {
            if (data != null) {
                // Taps within 2000 ms of the last accepted one are dropped.
                if (System.currentTimeMillis() - mLastClickMoreTime < 2000) {
                    DebugUtils.d("more2 click more too quick, so return");
                } else {
                    DebugUtils.d("more2 click normal, so begin to jump");
                    String flag = data.getModel();
                    // Only models 7, 2, 6 and 13 open the column page; the timestamp is updated
                    // even when the model matches none of them.
                    if ("7".equals(flag)) {
                        jump2ColumnPage(flag);
                    } else if ("2".equals(flag)) {
                        jump2ColumnPage(flag);
                    } else if ("6".equals(flag)) {
                        jump2ColumnPage(flag);
                    } else if ("13".equals(flag)) {
                        jump2ColumnPage(flag);
                    }
                    mLastClickMoreTime = System.currentTimeMillis();
                }
            }
        }
    };

    private void jump2ColumnPage(String flag) {
        Intent intent = new Intent(getActivity(), ColumnActivity.class);
        intent.putExtra("intent_key_column_type", flag);
        getActivity().startActivity(intent);
    }

    @Override
    public void onPause() {
        // Stops any playing video before the fragment pauses.
        resetVideo();
        super.onPause();
    }

    public void resetVideo() {
        if (mAdapter != null) {
            mAdapter.destroyVideo();
            mAdapter.initCurVideoState();
        }
    }

    public void onClick(View v) {
    }


    /**
     * Scrolls to the top first and starts the refreshing state 2000 ms later.
     */
    public void forceRefresh() {
        if (mRefreshListView != null && mRefreshListView.getRefreshableView() != null) {
            mRefreshListView.getRefreshableView().smoothScrollToPosition(0);
            mHandler.sendEmptyMessageDelayed(WELCOME_DIMISS, 2000);
        }
    }

    @Override
    public void firstRefresh(int delay) {
        // An automatic refresh runs only if more than REFRESH_INTERVAL, one hour, has passed since
        // the last refresh finished. lastRefreshTime is set when REFRESH_JUMPACTION is handled
        // or when handleRefreshData applies new data.
        if (System.currentTimeMillis() - lastRefreshTime > REFRESH_INTERVAL) {
            mHandler.sendEmptyMessageDelayed(WELCOME_DIMISS, delay);
            mLastTime = System.currentTimeMillis();
        }
        // This is set even when no refresh was scheduled.
        mIsFirstRefresh = true;
    }

    private void setOnListViewListener() {
        mRefreshListView.setOnItemClickListener(mItemClickListener);
        mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last item scrolls the list up from the bottom.
                mRefreshListView.smoothScrollFromBottom();
            }
        });

        mRefreshListView.setOnRefreshListener(new PullToRefreshTopBottomListener());
        mRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Every change of scroll state is passed on as what 35 when an outer handler was
                // given.
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 35;
                    handler.sendMessage(msg);
                }
                Log.e("home_test", "change.........................");
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }

    //轮播图点击
    private MultiViewGroup.OnClickTopImageListener mTopImgClickListener = new MultiViewGroup.OnClickTopImageListener() {

        @Override
        public void onClickTopImage(Pager data) {
            // A carousel item is not in mDataList, so -1 is passed as its position.
            clickItem(data, -1);
        }
    };


    /**
     * A single NormalDialog is created once and reused; hiding it only dismisses a dialog that is
     * showing.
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
        } else if (mSimpleDialog != null && mSimpleDialog.isShowing()) {
            mSimpleDialog.dismiss();
        }
    }

    private NormalDialog.INormalDialog mLougoutListener = new NormalDialog.INormalDialog() {

        @Override
        public void onLeftClick() {
            showLotteryDialog(false);
        }

        // Closes the dialog and starts login with action 15, which onLoginRegisterSuccess maps to
        // handleLotteryWhenActivityBack.
        @Override
        public void onRightClick() {
            showLotteryDialog(false);
            showLoginActivityDialog(15);
        }

        @Override
        public void onDismiss() {
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 106 that carry data are handled; the item index and
        // comment count default to 0.
        if (requestCode == 106 && data != null) {
            int commentNum = data.getIntExtra("key_intent_comment_count", 0);
            int curIndex = data.getIntExtra("key_intent_cur_index", 0);
            DebugUtils.d("comment3 home fragment index: " + curIndex + " count: " + commentNum);
            updatePagerCommentCount(curIndex, commentNum);
            // Missing actions default to 5, which does nothing; 16 passes the vote made on the
            // detail screen to the adapter.
            int actionCode = data.getIntExtra("KEY_INTENT_ACTION_IN_NEWS", 5);
            DebugUtils.d("vote2 onActivityResult action: " + actionCode);
            if (16 == actionCode) {
                handleResultWhenVoteInNews(data);
            }
        }
    }

    private void handleResultWhenVoteInNews(Intent data) {
        DebugUtils.d("vote3 handleResultWhenVoteInNews data null: " + (data == null));
        if (data != null) {
            int[] voteResultArr = data.getIntArrayExtra("KEY_INTENT_VOTE_RESULT_ARR");
            // Vote result arrays of any length other than two are ignored.
            if (voteResultArr != null && voteResultArr.length == 2) {
                DebugUtils.d("vote2 handleResultWhenVoteInNews voteArr: " + voteResultArr[0] + "-" + voteResultArr[1]);
                mAdapter.handleShowVoteResult(true, voteResultArr);
            }
        }
    }

    private void updatePagerCommentCount(int pos, int commentNum) {
        // The bounds check drops positions such as -1 and indexes past the list end.
        if (mDataList != null && pos >= 0 && pos < mDataList.size()) {
            mDataList.get(pos).setComment(commentNum + "");
        }
    }

    /**
     * Resumes the vote that was stored in mVoteOptionTemp before login and tells the adapter to
     * show the vote result.
     */
    private void handleVoteWhenActivityBack() {
        DebugUtils.d("vote2 handleVoteWhenActivityBack");
        RegisteredUserData userData = SettingManager.getRegisterUserData(getActivity());
        DebugUtils.d("vote2 fragment onClickVote");
        if (SettingManager.hasUser(userData)) {
            handleVote(mVoteOptionTemp, userData.getUid());
            mAdapter.handleShowVoteResult(true);
        }
        DebugUtils.d("vote2 handleVoteWhenActivityBack not register, so return");
    }

    /**
     * Resumes the lottery request for the item kept in mLotteryPager by clickLotteryItem.
     */
    private void handleLotteryWhenActivityBack() {
        RegisteredUserData userData = SettingManager.getRegisterUserData(getActivity());
        if (SettingManager.hasUserLogin(userData)) {
            Pager data = mLotteryPager;
            mDataRequstEvent.getLottery(userData.getUid(), data.getId());
        } else {
            DebugUtils.d("login2 handleDianZanWhenActivityBack not register, so return");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views and the adapter already exist here, so restored or cached data can be bound at
        // once.
        loadData(savedInstanceState);
    }

    private void saveLotteryRecord2Bb(Pager data) {
        DebugUtils.d("lot2 saveLotteryRecord2Bb");
        saveVoteRecord2Db(data.getId());
    }

    /**
     * Ids that convert to -1 are not stored; the record is written through DBManager's async call.
     */
    private void saveVoteRecord2Db(String voteIdStr) {
        SimpleIdRecord record = new SimpleIdRecord();
        int voteId = AppUtils.convertStrToInt(voteIdStr);
        if (voteId != -1) {
            record.setPostId(voteId);
            DebugUtils.d("lot2 vote2 saveLotteryRecord2Bb record.getId(): " + record.getPostId());
            DBManager.addLottery2DbAynsc(getActivity(), record);
        }
    }

    public void setOnScrollDirectionListener(OnScrollDirectionListener scrollDirectionListener) {
        mScrollDirectionListener = scrollDirectionListener;
    }

    private OnMainPageFragmentListener mUpdatePageStateListener;
    /**
     * Receives the update notices and the login state changes from this fragment.
     */
    public void setMainPageFragmentListener(OnMainPageFragmentListener listener) {
        mUpdatePageStateListener = listener;
    }

    @Override
    public void onDestroy() {
        unregisterNetworkReceiver();
        super.onDestroy();
    }

    /**
     * A tourist registration only asks the page listener to refresh the login state.
     */
    @Override
    public void onTouristRegisterSuccess() {
        if (mUpdatePageStateListener != null) {
            mUpdatePageStateListener.onUpdateLoginState();
        }
    }

    @Override
    public void onTouristRegisterFailed(int code, String result) {
    }

    @Override
    public void onLoginRegisterSuccess(int action) {
        if (mUpdatePageStateListener != null) {
            mUpdatePageStateListener.onUpdateLoginState();
        }
        // Action 15 comes from the lottery dialog and action 16 from the vote login notice; other
        // actions only update the login state.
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
