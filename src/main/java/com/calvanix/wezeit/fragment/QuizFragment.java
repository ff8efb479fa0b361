/*
 * Shows a pull-to-refresh list of Pager items for category id "28". The list is first filled from
 * CacheManager's cached copy, then replaced or extended by HomeDataRequest results. onCreateView
 * wires the views, adapter and listeners; onActivityCreated then shows the cached rows and, one
 * second later, puts the list into its refreshing state. A pull from the top resets mPageIndex to
 * 1 and stamps mStartRefreshTime, so the first page replaces the list through a delayed handler
 * message, while later pages append directly and each success advances mPageIndex. Taps from the
 * list or the adapter go through clickItem, and results under request code 106 patch a row's
 * comment count.
 */
package com.calvanix.wezeit.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.adapter.Li_HomeAdapter;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.UrlSize;
import com.calvanix.wezeit.entity.VoteOption;
import com.calvanix.wezeit.interfac.OnHomePageDataRequestListener;
import com.calvanix.wezeit.manager.CacheManager;
import com.calvanix.wezeit.network.HomeDataRequest;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;

import java.util.ArrayList;

import third.com.handmark.pulltorefresh.library.PullToRefreshBase;
import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The lint check is suppressed because of the extra constructor that takes a category flag. The
 * system recreates fragments through the no-argument constructor, which is why the flag is also
 * written in onSaveInstanceState.
 */
@SuppressLint("ValidFragment")
public class QuizFragment extends BaseRefreshFragment {

    /**
     * One hour in milliseconds (1000 × 60 × 60 = 3,600,000); firstRefresh only schedules a refresh
     * when more than this has passed since lastRefreshTime.
     */
    private static final int REFRESH_INTERVAL = 1000 * 60 * 60;

    private PullToRefreshListView mRefreshListView;
    private Li_HomeAdapter mAdapter;
    private ArrayList<Pager> mDataList = new ArrayList<Pager>();
    private RelativeLayout mProgressContainer;
    private RelativeLayout mNetErrorContainer;
    private HomeDataRequest mRecentDatas;
    /**
     * Compared against the clock in firstRefresh; it starts at 0, so the first check there passes.
     */
    private long lastRefreshTime = 0;
    /**
     * Set when a top refresh starts; sendHandleRefreshDataMsg measures from it to hold back the
     * first page.
     */
    private long mStartRefreshTime;

    public QuizFragment() {

    }

    /**
     * Stores the flag that titlebarClick and the page requests use; after recreation it comes back
     * only from the saved state.
     */
    public QuizFragment(String catogoriFlag) {
        mCatogoryFlag = catogoriFlag;

    }

    /**
     * Runs on the looper of the thread that creates the fragment. Message 1002 from firstRefresh
     * shows the refreshing state, and 1004 from sendHandleRefreshDataMsg carries the first page to
     * swap in.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case 1002:
                    mRefreshListView.setRefreshing(true);
                    break;

                case 1004:
                    handleRefreshData((ArrayList<Pager>) msg.obj);
                    break;

            }
        }
    };

    /*
     * 刷新数据
     */
    private void handleRefreshData(ArrayList<Pager> obj) {

        // Replaces rather than appends, because this path only handles page 1 of a top refresh;
        // the list object handed to the adapter is kept and refilled.
        mDataList.clear();
        mDataList.addAll(obj);

        mAdapter.notifyDataSetChanged();

        // Ends the pull indicator only after the new rows are in place.
        handleRefreshSmoothBack();
    }

    /**
     * Category id passed to HomeDataRequest and used as the key for the cached list.
     */
    private String mCategoryId = "28";
    /**
     * Next page to request: 1 means the next successful load replaces the list, and higher values
     * append to it.
     */
    private int mPageIndex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_quiz,
                container, false);

        // Restores the flag when the system has recreated the fragment through the no-argument
        // constructor.
        if (savedInstanceState != null) {
            mCatogoryFlag = savedInstanceState.getString("nowCategoryFlag");
        }

        // Order matters: initWidget needs the list view found by initView, and setupListener needs
        // the request object and adapter created by initWidget.
        initView(v);
        initWidget();
        setupListener();

        return v;
    }

    private void initView(View v) {
        mRefreshListView = (PullToRefreshListView) v
                .findViewById(R.id.activity_googlecards_listview);
        mProgressContainer = (RelativeLayout) v
                .findViewById(R.id.progressbar_container_listview);
        mNetErrorContainer = (RelativeLayout) v
                .findViewById(R.id.neterror_container);
    }

    private void initWidget() {
        mRecentDatas = new HomeDataRequest(getActivity(),
                mCategoryId);
        mAdapter = new Li_HomeAdapter(getActivity(), mDataList,
                mRefreshListView);

        mRefreshListView.setAdapter(mAdapter);

    }

    private void setupListener() {
        mRecentDatas.setHomePageDataRequestListener(mDataRequestListener);
        setOnListViewListener();
    }

    private void loadData() {

        // Enters the refreshing state one second later, after the cached rows loaded below are
        // already on screen.
        mHandler.postDelayed(new Runnable() {// 直接下拉刷新数据

                    @Override
                    public void run() {
                        mRefreshListView.setRefreshing(true);
                    }
                }, 1000);

        loadCacheData();

    }

    private void loadCacheData() {

        // A null or empty cache leaves the current list untouched.
        ArrayList<Pager> tempList = CacheManager.getLastPagerCacheData(
                getActivity(), mCategoryId);

        if (tempList != null && tempList.size() > 0) {
            mDataList.clear();
            mDataList.addAll(tempList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("nowCategoryFlag", mCatogoryFlag);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void titlebarClick(String catagoryFlag) {
        // Scrolls to the top only when the title-bar flag matches this fragment's flag, either as
        // the same string object or as an equal string.
        if (catagoryFlag == mCatogoryFlag
                || catagoryFlag.equals(mCatogoryFlag)) {

            if (mRefreshListView != null) {
                mRefreshListView.getRefreshableView().setSelection(0);
            }
        }

    }

    @Override
    public void firstRefresh(int refreshInteval) {
        // Example: with lastRefreshTime at 0 the difference is far above 3,600,000 ms, so message
        // 1002 is sent after refreshInteval milliseconds.
        if (System.currentTimeMillis() - lastRefreshTime > REFRESH_INTERVAL) {

            mHandler.sendEmptyMessageDelayed(1002,
                    refreshInteval);
        }

    }

    private void setOnListViewListener() {
        mRefreshListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int pos, long id) {

                        // The list view counts its header views in pos; with one header, a tap at
                        // pos 3 maps to mDataList index 2.
                        final int position = pos
                                - ((ListView) mRefreshListView
                                        .getRefreshableView()).getHeaderViewsCount();

                        clickItem(position);
                    }

                });

        mRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {

                        mRefreshListView.smoothScrollFromBottom();
                    }

                });

        mRefreshListView
                .setOnRefreshListener(new PullToRefreshTopBottomListener());

        mAdapter.setOnHomeItemClickListener(mHomeItemClickListener);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DebugUtils.d("action2 onActivityResult arg0: " + requestCode);

        // 106 is the request code whose result carries an edited comment count and the row index
        // it belongs to; both extras default to 0 when missing.
        if (requestCode == 106) {

            if (data == null) {
                return;
            }

            int commentCount = data.getIntExtra("key_intent_comment_count", 0);

            int curIndex = data.getIntExtra("key_intent_cur_index", 0);

            DebugUtils.d("comment3 home fragment index: " + curIndex + " count: "
                    + commentCount);

            updatePagerCommentCount(curIndex, commentCount);
        }

        // Runs for every request code, except 106 with no data, which returns early.
        mAdapter.notifyDataSetChanged();
    }

    private void updatePagerCommentCount(int curIndex, int commentCount) {
        // Indexes at or past the end of the list are ignored, for example an index that no longer
        // exists after a refresh left fewer rows.
        if (mDataList != null && curIndex < mDataList.size()) {
            mDataList.get(curIndex).setComment("" + commentCount);
        }
    }

    @Override
    public String getNowCateGoryFlag() {
        return mCatogoryFlag;
    }

    @Override
    public void pullToRefreshFromTopEvent() {

        // Resets paging so the response replaces the list, and records the start time for the
        // three-second hold.
        mPageIndex = 1;
        mStartRefreshTime = System.currentTimeMillis();

        mRecentDatas.getCategoryDate(mCatogoryFlag, mPageIndex,
                AppUtils.getLastDataIdAndTime(mDataList, mPageIndex));

    }

    @Override
    public void pullToRefreshFromBottomEvent() {

        // Uses the current mPageIndex, already advanced by the last successful load, so the
        // following page is fetched.
        mRecentDatas.getCategoryDate(mCatogoryFlag, mPageIndex,
                AppUtils.getLastDataIdAndTime(mDataList, mPageIndex));
    }

    private OnHomePageDataRequestListener mDataRequestListener = new OnHomePageDataRequestListener() {

        @Override
        public void onLoadTopDataSuccess(ArrayList<Pager> dataList) {
        }
        
        @Override
        public void onLoadDataSuccess(ArrayList<Pager> dataList) {
            
            // Skips all UI work when isActivityInvalid reports true.
            if (!isActivityInvalid()) {
                if (mPageIndex == 1) {

                    sendHandleRefreshDataMsg(dataList);

                } else {
                    
                    mDataList.addAll(dataList);
                    mAdapter.notifyDataSetChanged();
                    
                    handleRefreshSmoothBack();

                }

                // Advances after both replace and append, so after a top refresh the next bottom
                // pull asks for page 2.
                mPageIndex++;

                // 隐藏网络错误图片
                mNetErrorContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadDataFailded(String error) {

            if (!isActivityInvalid()) {
                CommonUtils.showToast(getActivity(), R.string.network_not_steady);

                handleRefreshSmoothBack();

                if (mProgressContainer != null) {
                    mProgressContainer.setVisibility(View.GONE);
                }

                // The error view appears only when there is nothing, cached or loaded, to show.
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

        @Override
        public void onHasNoTopData() {
            
        }
    };

    // keeps the refresh indicator shown for at least 3 seconds
    private void sendHandleRefreshDataMsg(ArrayList<Pager> dataList) {
        Message msg = mHandler.obtainMessage(1004,
                dataList);

        // Example: a response 1200 ms after the pull is delayed 1800 ms. A response after 4000 ms
        // gets a negative delay, which Handler treats as zero.
        long timeDx = System.currentTimeMillis() - mStartRefreshTime;

        DebugUtils.d("msg2 timeDx: " + timeDx);

        mHandler.sendMessageDelayed(msg,
                3000L - timeDx);
    }

    private void handleRefreshSmoothBack() {

        if (mRefreshListView != null) {
            // Closes the pull indicator at whichever end started it.
            mRefreshListView.onRefreshComplete();
            mRefreshListView.smotthScrollBackBottom();
        }

    }

    private Li_HomeAdapter.OnHomeItemClickListener mHomeItemClickListener = new Li_HomeAdapter.OnHomeItemClickListener() {

        @Override
        public void onItemClick(int position) {

            clickItem(position);
        }

        @Override
        public void onClickImageDetail(ArrayList<UrlSize> list, int position) {

        }

        @Override
        public void onItemZaned(TextView zanedNum, int likeNum,
                boolean isDingOrCai, ImageView zanedImg, int position) {
            // The current icon is identified by comparing drawable constant states. With likeNum
            // 10 and isDingOrCai true, li_zan becomes li_cai showing 9, and li_cai becomes li_zan
            // showing 10. With isDingOrCai false, li_cai becomes li_zan showing 11, and li_zan
            // becomes li_cai showing 10. Any other icon leaves both views unchanged.
            if (isDingOrCai) {
                if (zanedImg
                        .getDrawable()
                        .getCurrent()
                        .getConstantState()
                        .equals(getResources().getDrawable(
                                R.drawable.li_zan).getConstantState())) {
                    zanedImg.setImageResource(R.drawable.li_cai);
                    zanedNum.setText("" + (likeNum - 1));
                } else if (zanedImg
                        .getDrawable()
                        .getCurrent()
                        .getConstantState()
                        .equals(getResources().getDrawable(
                                R.drawable.li_cai).getConstantState())) {
                    zanedImg.setImageResource(R.drawable.li_zan);
                    zanedNum.setText("" + (likeNum));
                }
            } else {
                if (zanedImg
                        .getDrawable()
                        .getCurrent()
                        .getConstantState()
                        .equals(getResources().getDrawable(
                                R.drawable.li_cai).getConstantState())) {
                    zanedImg.setImageResource(R.drawable.li_zan);
                    zanedNum.setText("" + (likeNum + 1));
                } else if (zanedImg
                        .getDrawable()
                        .getCurrent()
                        .getConstantState()
                        .equals(getResources().getDrawable(
                                R.drawable.li_zan).getConstantState())) {
                    zanedImg.setImageResource(R.drawable.li_cai);
                    zanedNum.setText("" + (likeNum));
                }

            }
        }

        @Override
        public void onClickVote(VoteOption vote) {

        }
    };

    private void clickItem(int position) {

        // Positions past the end are ignored; valid rows go to handleJumpEvent together with their
        // index.
        if (position < mDataList.size()) {
            Pager data = mDataList.get(position);
            
            handleJumpEvent(data, position);
        }
    }
}
