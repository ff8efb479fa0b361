/*
 * Shows a pull-to-refresh list of Pager items for category id "29" and opens a tapped item in
 * VideoActivity, or in NetErrorActivity when no network is available. onCreateView sets up the
 * views, the request object and the adapter, and adds the keep-screen-on flag to the host window.
 * onActivityCreated shows cached rows at once and enters the refreshing state after one second. A
 * top pull resets mPageIndex to 1, so the first page replaces the list through message 1004 no
 * sooner than three seconds after the pull; later pages append, and each success advances
 * mPageIndex. The launched activity answers under request code 106 with a comment count that is
 * written into the matching row.
 */
package com.calvanix.wezeit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.activity.NetErrorActivity;
import com.calvanix.wezeit.activity.VideoActivity;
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
import com.calvanix.wezeit.utils.WmmNetworkUtil;
import com.calvanix.wezeit.utils.WmmUiUtil;

import java.util.ArrayList;

import third.com.handmark.pulltorefresh.library.PullToRefreshBase;
import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

public class VideoFragment extends BaseRefreshFragment {

    /**
     * 3,600,000 ms; firstRefresh only schedules a refresh when more than this has passed since
     * lastRefreshTime, which starts at 0.
     */
    private static final int REFRESH_INTERVAL = 1000 * 60 * 60;
    private PullToRefreshListView mRefreshListView;
    private Li_HomeAdapter mAdapter;
    private ArrayList<Pager> mDataList = new ArrayList<Pager>();
    private RelativeLayout mProgressContainer;
    private RelativeLayout mNetErrorContainer;
    private HomeDataRequest mRecentDatas;
    private long lastRefreshTime = 0;
    /**
     * Set when a top refresh starts; sendHandleRefreshDataMsg measures the first page's delay from
     * it.
     */
    private long mStartRefreshTime;
    
    /**
     * Next page to request: 1 makes the next success replace the list, and higher values append.
     */
    private int mPageIndex = 1;

    public VideoFragment() {

    }

    /**
     * Stores the flag used in page requests and in titlebarClick.
     */
    public VideoFragment(String catogoriFlag) {
        mCatogoryFlag = catogoriFlag;

    }

    /**
     * Message 1002 from firstRefresh shows the refreshing state, and 1004 from
     * sendHandleRefreshDataMsg carries the first page to swap in.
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

    private void handleRefreshData(ArrayList<Pager> obj) {
        
        DebugUtils.d("request2 handleRefreshData mPageIndex: " + mPageIndex);
        
        // Refills the same list object the adapter was built with, instead of creating a new one.
        mDataList.clear();
        mDataList.addAll(obj);

        mAdapter.notifyDataSetChanged();

        handleRefreshSmoothBack();
    }

    /**
     * Category id passed to HomeDataRequest and used as the key for the cached list.
     */
    private String mCategoryId = "29";

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_video, container, false);
        // Order matters: initWidget needs the list view from initViews, and setupListener needs
        // the adapter.
        initViews(v);
        initWidget();
        setupListener();

        return v;
    }

    private void initViews(View v) {
        // Each view is found by id through WmmUiUtil and cast to the type used here.
        mRefreshListView = (PullToRefreshListView) WmmUiUtil.findViewById(v,
                R.id.video_refresh_lv);
        mProgressContainer = (RelativeLayout) WmmUiUtil.findViewById(v,
                R.id.progressbar_container_listview);
        mNetErrorContainer = (RelativeLayout) WmmUiUtil.findViewById(v,
                R.id.neterror_container);
    }

    private void initWidget() {
        mRecentDatas = new HomeDataRequest(getActivity(),
                mCategoryId);
        
        // Set as soon as the request object exists, so every later request reports back to
        // mDataRequestListener.
        mRecentDatas.setHomePageDataRequestListener(mDataRequestListener);
        
        mAdapter = new Li_HomeAdapter(getActivity(), mDataList,
                mRefreshListView);

        mRefreshListView.setAdapter(mAdapter);

        // The flag applies to the whole host activity window, not only this fragment's views, and
        // nothing in this class clears it.
        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    private void setupListener() {
        setOnListViewListener();
    }

    private void loadData() {

        // Enters the refreshing state one second later, after the cached rows below are shown.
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
        ArrayList<Pager> tempList  = CacheManager.getLastPagerCacheData(getActivity(), mCategoryId);
        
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

    private void setOnListViewListener() {
        mRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {

                        mRefreshListView.smoothScrollFromBottom();
                    }

                });

        mRefreshListView
                .setOnRefreshListener(new PullToRefreshTopBottomListener());

        mRefreshListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int pos, long id) {

                        // Header views are counted in pos; with one header, pos 3 maps to
                        // mDataList index 2.
                        final int position = pos
                                - ((ListView) mRefreshListView
                                        .getRefreshableView()).getHeaderViewsCount();

                        clickItem(position);

                    }

                });

        // Taps reported by the adapter also end up in clickItem, the same as list taps.
        mAdapter.setOnHomeItemClickListener(mHomeItemClickListener);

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
            // The current icon is found by comparing drawable constant states. With likeNum 10 and
            // isDingOrCai true, li_zan becomes li_cai showing 9, and li_cai becomes li_zan showing
            // 10. With isDingOrCai false, li_cai becomes li_zan showing 11, and li_zan becomes
            // li_cai showing 10.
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
        // Positions past the end are ignored; valid rows open the video page with their index.
        if (position < mDataList.size()) {
            Pager data = mDataList.get(position);

            jump2VideoPage(data, position);
        }
    }

    /**
     * Time of the last launch; it is set only when an activity is actually started, so ignored
     * taps don't extend the window.
     */
    private long mLastTime = 0;

    @Override
    protected void jump2VideoPage(Pager data, int position) {

        // ignore repeated taps within two seconds
        if (System.currentTimeMillis() - mLastTime >= 2000) {

            // Example: a launch at 10,000 ms blocks taps until 12,000 ms; a tap at 11,500 does
            // nothing, and one at 12,100 launches again.
            Intent i = new Intent();

            // Without a network, NetErrorActivity is started instead and gets no extras.
            if (WmmNetworkUtil.isNetworkAvailable(getActivity())) {

                i.setClass(getActivity(), VideoActivity.class);

                Bundle bundle = new Bundle();
                // onActivityResult reads this same key to find the row whose comment count
                // changed.
                bundle.putInt("key_intent_cur_index", position);
                bundle.putBoolean("key_intent_is_from_local", true);
                bundle.putParcelable("key_intent_obj", data);

                i.putExtras(bundle);
            } else {
                i.setClass(getActivity(), NetErrorActivity.class);
            }

            // Both targets use 106, so either result goes through the 106 branch of
            // onActivityResult.
            startActivityForResult(i, 106);
            getActivity().overridePendingTransition(R.anim.slide_in_right,
                    R.anim.donoting);

            // Stamped after the launch, so the two-second window counts from the actual start.
            mLastTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DebugUtils.d("action2 onActivityResult arg0: " + requestCode);

        // The 106 result carries the row index and the new comment count; both default to 0 when
        // missing.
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
        // Indexes at or past the end of the list are ignored.
        if (mDataList != null && curIndex < mDataList.size()) {
            mDataList.get(curIndex).setComment("" + commentCount);
        }
    }

    @Override
    public void firstRefresh(int refreshInteval) {
        // Example: with lastRefreshTime at 0 the difference exceeds 3,600,000 ms, so message 1002
        // is sent after refreshInteval milliseconds.
        if (System.currentTimeMillis() - lastRefreshTime > REFRESH_INTERVAL) {

            mHandler.sendEmptyMessageDelayed(1002,
                    refreshInteval);
        }
    }

    @Override
    public void titlebarClick(String catagoryFlag) {
        // Scrolls to the top only when the flag matches this fragment's flag, either as the same
        // object or as an equal string.
        if (catagoryFlag == mCatogoryFlag
                || catagoryFlag.equals(mCatogoryFlag)) {

            if (mRefreshListView != null) {
                mRefreshListView.getRefreshableView().setSelection(0);
            }
        }

    }

    @Override
    public String getNowCateGoryFlag() {
        // Callers get null here, not the flag given to the constructor.
        return null;
    }

    @Override
    public void pullToRefreshFromTopEvent() {
        
        // Resets paging so the response replaces the list, and records the start time for the
        // three-second hold.
        mPageIndex = 1;
        mStartRefreshTime = System.currentTimeMillis();
        
        mRecentDatas.getCategoryDate(mCatogoryFlag, mPageIndex, AppUtils.getLastDataIdAndTime(mDataList, mPageIndex));
    }

    @Override
    public void pullToRefreshFromBottomEvent() {
        // Uses mPageIndex as already advanced by the last success, so the following page is
        // fetched.
        mRecentDatas.getCategoryDate(mCatogoryFlag, mPageIndex, AppUtils.getLastDataIdAndTime(mDataList, mPageIndex));
    }

    private OnHomePageDataRequestListener mDataRequestListener = new OnHomePageDataRequestListener() {

        @Override
        public void onLoadTopDataSuccess(ArrayList<Pager> dataList) {
            
        }
        
        @Override
        public void onLoadDataSuccess(ArrayList<Pager> dataList) {
            
            // Skips all UI work when isActivityInvalid reports true.
            if (!isActivityInvalid()) {
                
                DebugUtils.d("request2 onLoadDataSuccess mPageIndex: " + mPageIndex);
                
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
                
                // Shows the error text handed over by the request, unlike the no-data case, which
                // uses a string resource.
                CommonUtils.showToast(getActivity(), error);

                handleRefreshSmoothBack();

                if (mProgressContainer != null) {
                    mProgressContainer.setVisibility(View.GONE);
                }

                // The error view appears only when no rows, cached or loaded, are present.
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

        // Example: a response 1200 ms after the pull waits another 1800 ms. A response after 4000
        // ms gets a negative delay, which Handler treats as zero.
        long timeDx = System.currentTimeMillis() - mStartRefreshTime;
        
        DebugUtils.d("request2 timeDx: " + timeDx);

        mHandler.sendMessageDelayed(msg,
                3000L - timeDx);
    }
    
    public void destroyVideo() {
        // mAdapter is null until initWidget runs, so calls made before onCreateView do nothing.
        // Otherwise this calls the adapter's destroyVideo and then initCurVideoState, in that
        // order.
        if(mAdapter != null) {
            mAdapter.destroyVideo();
            mAdapter.initCurVideoState();
        }
    }

    private void handleRefreshSmoothBack() {

        if (mRefreshListView != null) {
            // Closes the pull indicator at whichever end started it.
            mRefreshListView.onRefreshComplete();
            mRefreshListView.smotthScrollBackBottom();
        }

    }

}
