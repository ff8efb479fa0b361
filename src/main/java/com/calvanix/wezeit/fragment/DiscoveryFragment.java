/*
 * Shows a paged grid of Discovery items under a header with four column buttons, and loads more
 * only when the user pulls up from the bottom. On creation it sends the request for the first page
 * and then fills the grid from cache. The first page that arrives replaces the list and is saved
 * as the new cache. It also gets a subscription entry at its head when the stored follow value is
 * nonzero. mPageIndex, mIsLoading and mDataList are shared between the request trigger and the
 * request callbacks, and each callback must clear mIsLoading before another load can start.
 * Returning from an opened page writes back the clicked item's follow count and re-syncs the
 * subscription entry at the head of the list.
 */
package com.calvanix.wezeit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.activity.ColumnActivity;
import com.calvanix.wezeit.activity.WorkCollectionActivity;
import com.calvanix.wezeit.adapter.DiscoveryAdapter;
import com.calvanix.wezeit.entity.Discovery;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.interfac.OnDataRequestListener;
import com.calvanix.wezeit.manager.CacheManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.DiscoverDataRequest;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.view.HeaderGridView;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import third.com.handmark.pulltorefresh.library.PullToRefreshBase;
import third.com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;

/**
 * 发现界面
 */
public class DiscoveryFragment extends BaseRefreshFragment implements View.OnClickListener {

    private PullToRefreshHeaderGridView mRefreshGv;
    /**
     * Backs the adapter directly, and every change to it is followed by notifyDataSetChanged.
     * Index 0 may hold the synthetic subscription entry, which is marked by a nonzero type.
     */
    private ArrayList<Discovery> mDataList = new ArrayList<Discovery>();
    private DiscoveryAdapter mAdapter;
    private DiscoverDataRequest mDataRequest;
    /**
     * Next page to request, starting at 1. Page 1 means the list is reset, while later pages are
     * appended. It rises by one after each successful load.
     */
    private int mPageIndex = 1;
    private View mHeaderView;
    private HeaderGridView mHeaderGv;
    private RegisteredUserData mUser = new RegisteredUserData();
    /**
     * Set before each request and cleared in each of the three request callbacks, so a bottom pull
     * made during a load is ignored.
     */
    private boolean mIsLoading = false;
    private static final int CODE_JUMP_TO_WORK_COLLECTION_PAGE = 100;
    private static final int CODE_JUMP_TO_SUBSCRIBED_ARTICE_PAGE = 101;
    public static final String KEY_FELLOW_COUNT = "KEY_FELLOW_COUNT";
    /**
     * Position in mDataList of the last type-0 item opened, used to write back its follow count
     * when the work collection page returns.
     */
    private int mLastClickIndex;
   private JSONObject eventObject;
    private String user_id;

    /**
     * Stores the page type flag in the arguments so onCreate can read it into mCatogoryFlag, which
     * keys the saved refresh time.
     */
    public static DiscoveryFragment newInstance(String pagerTypeFlag) {
        DiscoveryFragment fragment = new DiscoveryFragment();
        Bundle args = new Bundle();
        args.putString("KEY_FRAGMENT_TYPE", pagerTypeFlag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCatogoryFlag = getArguments().getString("KEY_FRAGMENT_TYPE");
        }
    }

    /**
     * Order matters here. Views must exist before the adapter is attached, and the request object
     * must exist before its listener is set. initData runs last because it starts a request and
     * fills the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discovery, container, false);
        initView(view);
        initWidget();
        setupListener(view);
        initData(savedInstanceState);
        return view;
    }

    private void initView(View view) {
        mRefreshGv = (PullToRefreshHeaderGridView) view.findViewById(R.id.refresh_gv);
        mHeaderGv = mRefreshGv.getRefreshableView();
        // Only pulling up from the end triggers a load, so the top pull event has no work to do.
        mRefreshGv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        initHeaderView();
    }

    private void initHeaderView() {
        // Inflated without a parent because addHeaderView attaches it to the grid. Its four
        // buttons are routed to onClick.
        mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_discovery_header, null);
        mHeaderGv.addHeaderView(mHeaderView);
        setColumnListener(mHeaderView);
    }

    private void initWidget() {
        mDataRequest = new DiscoverDataRequest();
        mAdapter = new DiscoveryAdapter(getActivity(), mDataList);
        mRefreshGv.setAdapter(mAdapter);
    }

    private void setupListener(View view) {
        mRefreshGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The offset adds 2 to the grid's own header count; positions below that offset
                // are header taps and are ignored.
                int headerCount = mHeaderGv.getHeaderViewCount() + 2;
                DebugUtils.d("header2 headerCount: " + headerCount + " position: " + position);

                int index = position - headerCount;
                if (index < 0) {
                    return;
                }

                handleItemClick(index);
            }
        });

        mRefreshGv.setOnRefreshListener(new PullToRefreshTopBottomListener());
        mRefreshGv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                mRefreshGv.smoothScrollFromBottom();
            }
        });

        // 设置加载数据的时候的监听
        mDataRequest.setOnDiscoveryDataRequestListener(new OnDataRequestListener<ArrayList<Discovery>>() {
            @Override
            public void onDataRequsetSuccess(ArrayList<Discovery> dataList) {
                // Success updates the list before the pull indicator is closed.
                handleDataRequestSuccess(dataList);
                handleRefreshSmoothBack();
                // Cleared after the UI update in every outcome. If any branch left it set, every
                // later load would be blocked.
                mIsLoading = false;
            }

            @Override
            public void onDataRequsetFailed(String msg) {
                CommonUtils.showToast(getActivity(), msg);
                handleRefreshSmoothBack();
                mIsLoading = false;
            }

            @Override
            public void onHasNoData() {
                CommonUtils.showToast(getActivity(), R.string.has_no_data);
                handleRefreshSmoothBack();
                mIsLoading = false;
            }
        });
    }

    private void setColumnListener(View view) {
        view.findViewById(R.id.hot_ib).setOnClickListener(this);
        view.findViewById(R.id.video_ib).setOnClickListener(this);
        view.findViewById(R.id.quiz_ib).setOnClickListener(this);
        view.findViewById(R.id.vote_ib).setOnClickListener(this);
    }

    /**
     * Type-0 items open their work collection and remember their position for the count
     * write-back. Any other type opens the subscribed-articles column, and that includes the
     * subscription entry, whose type is the follow value.
     */
    private void handleItemClick(int position) {
        Discovery data = mDataList.get(position);
        if (data.getType() == 0) {
            mLastClickIndex = position;
            jump2WorkCollectionPage(data);
        } else {
            jump2MySubscribedArticlePage();
        }
    }

    /**
     * Column type codes are passed as strings to ColumnActivity under intent_key_column_type.
     */
    private void jump2ColumnPage(String columnTypeFlag) {
        Intent intent = new Intent(getActivity(), ColumnActivity.class);
        intent.putExtra("intent_key_column_type", columnTypeFlag);
        startActivity(intent);
    }

    private void jump2MySubscribedArticlePage() {
        Intent intent = new Intent(getActivity(), ColumnActivity.class);
        intent.putExtra("intent_key_column_type", "203");
        // Started for a result so that onActivityResult re-checks the subscription entry on
        // return.
        startActivityForResult(intent, CODE_JUMP_TO_SUBSCRIBED_ARTICE_PAGE);
    }

    private void jump2WorkCollectionPage(Discovery data) {
        Intent intent = new Intent(getActivity(), WorkCollectionActivity.class);
        intent.putExtra("key_intent_obj", data);
        // The Discovery object is put into the intent, so its class must be Parcelable or
        // Serializable for putExtra to accept it.
        startActivityForResult(intent, CODE_JUMP_TO_WORK_COLLECTION_PAGE);
    }

    private void initData(Bundle savedInstanceState) {
        // The user is read once here, and its uid is sent with every page request.
        mUser = SettingManager.getRegisterUserData(getActivity());
        if (savedInstanceState == null) {
            // The request is started first and the cache is loaded right after. The cache read is
            // synchronous, so cached items stay on screen until the first page response clears and
            // replaces them.
            pullToRefreshFromBottomEvent();
            loadCacheData();
        } else {
            onRestoreData(savedInstanceState);
        }
    }

    /**
     * Nothing is restored here. After recreation the grid starts with a new empty list, and no
     * request is sent until the user pulls from the bottom.
     */
    private void onRestoreData(Bundle savedInstanceState) {

    }

    /**
     * A null or empty cache leaves the list untouched.
     */
    private void loadCacheData() {
        List<Discovery> dataList = CacheManager.getLastDiscoveryCacheData(getActivity());
        boolean hasData = dataList != null && dataList.size() > 0;
        DebugUtils.d("discovery2 loadCacheData hasData: " + hasData);
        if (hasData) {
            DebugUtils.d("discovery2 loadCacheData dataList size: " + dataList.size());
            mDataList.addAll(dataList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void titlebarClick(String tag) {

    }

    @Override
    public String getNowCateGoryFlag() {
        return null;
    }

    private void handleDataRequestSuccess(ArrayList<Discovery> dataList) {
        // Page 1 is a reset: the subscription entry is put at the head of the incoming list, that
        // list is cached with the entry, and the old items are dropped before the add below. For
        // example, 10 cached items, 8 new ones and a follow value of 2 end as 9 items, the first
        // of type 2.
        if (mPageIndex == 1) {
            handleFollowNewData(dataList);
            CacheManager.saveLastDiscoverCacheData(getActivity(), dataList);
            mDataList.clear();
        }

        mDataList.addAll(dataList);
        mAdapter.notifyDataSetChanged();

        mPageIndex += 1;

        // 记录刷新时间
        SettingManager.saveLastRefreshTime(getActivity(), mCatogoryFlag, System.currentTimeMillis());
    }

    /**
     * Inserts the entry at the head of the incoming list, so it is cached together with that page.
     */
    private void handleFollowNewData(ArrayList<Discovery> dataList) {
        int follow = SettingManager.getNewFellowValue(getActivity());
        DebugUtils.d("discovery2 handleFollowNewData follow: " + follow);
        if (follow != 0) {
            dataList.add(0, getMySubscriptionData(follow));
        }
    }

    /**
     * The follow value is also used as the entry's type, and this is how handleItemClick and
     * updateFellowState tell it apart from regular type-0 items.
     */
    private Discovery getMySubscriptionData(int follow) {
        Discovery subscription = new Discovery();
        subscription.setType(follow);
        subscription.setNickname("我的订阅");
        return subscription;
    }

    /**
     * Closes the pull indicator and scrolls the bottom pull back. It is skipped while the grid
     * view has not been found yet.
     */
    private void handleRefreshSmoothBack() {
        if (mRefreshGv != null) {
            mRefreshGv.onRefreshComplete();
            mRefreshGv.smotthScrollBackBottom();
        }
    }

    @Override
    public void pullToRefreshFromTopEvent() {
    }

    @Override
    public void pullToRefreshFromBottomEvent() {

        // mDataRequest is null until initWidget runs, and mIsLoading blocks a second request while
        // one is in flight.
        if (mDataRequest == null || mIsLoading) {
            return;
        }

        long lastTime = SettingManager.getLastRefreshTime(getActivity(), mCatogoryFlag) / 1000;
        String lastItemId = AppUtils.getLastDiscoveryDataId(mDataList);
        if (mPageIndex == 1) {
            lastTime = 0;
            lastItemId = "0";
        }

        mIsLoading = true;
        mDataRequest.requestDiscovery(mUser.getUid(), mPageIndex, lastTime, lastItemId);
    }

    /*
    发现分类的统计事件数据
     */
    public JSONObject getEventObject(String action){

        // Reads avatar_id from the user_info preferences, with a single space as the default, and
        // keeps it in user_id. A JSONException is only printed, so the object is returned with
        // whatever keys were put before the failure.
        user_id=getActivity().getSharedPreferences("user_info", 0).getString("avatar_id"," ");
        JSONObject eventObj=new JSONObject();
        try {
            eventObj.put("action",action);
            eventObj.put("device_id", CommonUtils.getDeviceId(getActivity()));
            eventObj.put("user_id",user_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  eventObj;
    }
    @Override
    public void onClick(View v) {
        // Each header button sends the same event name with its own action value. It then opens
        // ColumnActivity with that button's column type code. Other ids do nothing.
        switch (v.getId()) {
            case R.id.hot_ib:
                 eventObject=getEventObject("hot");
                ZhugeSDK.getInstance().track(getActivity(),"发现分类",eventObject);
                jump2ColumnPage("6");
                break;
            case R.id.video_ib:
                eventObject=getEventObject("video");
                ZhugeSDK.getInstance().track(getActivity(), "发现分类", eventObject);
                jump2ColumnPage("2");
                break;
            case R.id.quiz_ib:
                eventObject=getEventObject("quiz");
                ZhugeSDK.getInstance().track(getActivity(),"发现分类" ,eventObject);
                jump2ColumnPage("7");
                break;
            case R.id.vote_ib:
                eventObject=getEventObject("vote");
                ZhugeSDK.getInstance().track(getActivity(), "发现分类",eventObject);
                jump2ColumnPage("13");
                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The follow count is written back only for the work collection request code and only when
        // a result intent came back.
        if (requestCode == CODE_JUMP_TO_WORK_COLLECTION_PAGE
                && data != null) {
            String count = data.getStringExtra(KEY_FELLOW_COUNT);
            DebugUtils.d("discovery2 mLastClickIndex: " + mLastClickIndex + " count: " + count);
            updateItemFellowCount(mLastClickIndex, count);
        }

        // Runs for every result, because the stored follow value may have changed on either opened
        // page.
        updateFellowState();
    }

    /**
     * Keeps the head of the list in line with the stored follow value. A nonzero value with a
     * type-0 head inserts the entry, and a zero value with a nonzero-type head removes it. For
     * example, if follow becomes 3 while the head is type 0, an entry of type 3 is added at index
     * 0. An empty list is left alone.
     */
    private void updateFellowState() {
        if (mDataList == null || mDataList.size() < 1) {
            return;
        }

        int fellow = SettingManager.getNewFellowValue(getActivity());
        Discovery data = mDataList.get(0);
        if (data != null) {
            DebugUtils.d("discovery2 sub2 fellow: " + fellow + " type: " + data.getType());
            if (fellow != 0 && data.getType() == 0) {
                Discovery temp = getMySubscriptionData(fellow);
                mDataList.add(0, temp);
                mAdapter.notifyDataSetChanged();
                DebugUtils.d("discovery2 sub2 add my subscription");

            } else if (fellow == 0 && data.getType() != 0) {
                mDataList.remove(0);
                mAdapter.notifyDataSetChanged();
                DebugUtils.d("discovery2 sub2 remove my subscription");
            }
        }
    }

    /**
     * Out-of-range indexes are ignored. The count string is stored as given, and it is null if the
     * extra was missing.
     */
    private void updateItemFellowCount(int index, String count) {
        if (index >= 0 && index < mDataList.size()) {
            Discovery data = mDataList.get(index);
            data.setFellow_all(count);
        }
    }
}
