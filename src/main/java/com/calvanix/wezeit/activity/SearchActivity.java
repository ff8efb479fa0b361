/*
 * Runs a keyword search screen that opens on a flow of hot-search labels fetched by a tag request.
 * Once a query is submitted from the keyboard's search action or by tapping a label, it switches
 * to a paged result list that loads more when pulled up. Every query goes through
 * handleSearchData, which resets the page counter to 1, asks the search request for that page,
 * shows a loading dialog and arms a 15-second timeout on the UI handler. The search listener
 * appends each returned page to mDataList, clearing it first for page 1, and advances
 * mCurPageIndex so a bottom pull fetches the next page. Back and the clear button empty the list
 * and return to the hot-search view.
 */
package com.calvanix.wezeit.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.adapter.SearAdapter;
import com.calvanix.wezeit.dialog.LoadingDialog;
import com.calvanix.wezeit.entity.MepoTag;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.Tag;
import com.calvanix.wezeit.interfac.OnAdapterItemClickListener;
import com.calvanix.wezeit.network.SearchDataRequest;
import com.calvanix.wezeit.network.TagDataRequest;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmNetworkUtil;
import com.calvanix.wezeit.utils.WmmUiUtil;
import com.calvanix.wezeit.view.FlowLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import third.com.handmark.pulltorefresh.library.PullToRefreshBase;
import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

public class SearchActivity extends BaseRefreshActivity implements View.OnClickListener {
    private      PullToRefreshListView  mRefreshListView;
    private      SearAdapter            mAdapter;
    /**
     * Result rows shown by mAdapter; it is cleared and refilled in place, and each change is
     * followed by notifyDataSetChanged.
     */
    private      List<Pager>            mDataList = new ArrayList<Pager>();
    private      LoadingDialog          mUploadingDialog;
    private      boolean                mHasData  = true;
    public final static  String               SEARCH_KEY        = "keyWord";
    /**
     * Next page to request, starting at 1: handleSearchData resets it to 1 and each successful
     * load increments it, so after pages 1 and 2 arrive it holds 3 for the next bottom pull.
     */
    private              int                  mCurPageIndex     = 1;
    private              SearchDataRequest      mSearchEvent;
    private              ListView             mRefreshLv;
    private              FlowLayout           mHotSearchFl;
    private              List<MepoTag>        mHotSearchTagList = new ArrayList<MepoTag>();
    private              TagDataRequest         mFetchTagEvent;
    private              LinearLayout         mHotSearchLl;
    private              EditText             mSearchEdit;
    private              ImageButton          searchclear;
    /**
     * Current query, taken from the intent extra, the edit box or a tapped label, and reused by
     * pullToRefreshFromBottomEvent to fetch later pages of the same search.
     */
    private              String               mKeyWord;
    private              SearchDataRequest.OnLoadSearchDataListener mLoadNetDataListener = new SearchDataRequest.OnLoadSearchDataListener() {
        @Override
        public void onLoadDataSuccess(List<Pager> dataList) {
            DebugUtils.d("search2 onLoadDataSuccess dataList size: " + dataList.size() + " mCurPageIndex: "
                    + mCurPageIndex);
            // Page 1 means a new query, so the list scrolls to the top and the old rows are
            // dropped before the new ones are appended.
            if (mCurPageIndex == 1) {
                mRefreshListView.getRefreshableView().smoothScrollToPosition(0);
                mDataList.clear();
            }
            // Only a successful load advances the index; an error or an empty page leaves it
            // unchanged, so the next pull asks for the same page again.
            mCurPageIndex++;
            mDataList.addAll(dataList);
            mAdapter.notifyDataSetChanged();
            if (mRefreshListView != null) {
                mRefreshListView.onRefreshComplete();
                mRefreshListView.smotthScrollBackBottom();
            }
            // Runs after the adapter is notified so the empty-state layout reflects the new row
            // count.
            showDataState();
            showUploadingDialog(false);
        }

        @Override
        public void onLoadDataError(String msg) {
            if (mRefreshListView != null) {
                mRefreshListView.onRefreshComplete();
            }
            showDataState();
            showUploadingDialog(false);
        }

        @Override
        public void onHasNoData() {
            DebugUtils.d("search2 onHasNoData ");
            mHasData = true;
            if (mRefreshListView != null) {
                mRefreshListView.onRefreshComplete();
                mRefreshListView.smotthScrollBackBottom();
            }
            // An empty first page clears the previous query's rows so they are not shown under the
            // new keyword; an empty later page keeps the rows already loaded.
            if (mCurPageIndex == 1) {
                mDataList.clear();
                mAdapter.notifyDataSetChanged();
            }
            CommonUtils.showToast(SearchActivity.this, R.string.has_no_data);
            showUploadingDialog(false);
            showDataState();
        }

        @Override
        public void onLoadTagSuccess(List<Tag> mepoTagList) {
            DebugUtils.d("search2 onLoadTagSuccess ");
        }

        @Override
        public void onHasNoTagData() {
            DebugUtils.d("search2 onHasNoTagData ");

        }
    };
    private              Handler              mUIHandler        = new Handler() {
        public void handleMessage(Message msg) {
            // Receives the delayed message 600 posted by countTime, which hides the loading dialog
            // and refreshes the empty state.
            switch (msg.what) {
                // request timeout
                case 600:
                    handleTimeOut();
                    break;
            }
        }
    };
    private              AdapterView.OnItemClickListener  mItemClickListener
            = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView positions count header views first, so subtracting the header count maps a
            // tap to a data index, and taps on headers give a negative value and are ignored; with
            // one header, position 3 becomes row 2.
            int count = mRefreshLv.getHeaderViewsCount();
            DebugUtils.d("search2 position: " + position + " count: " + count);
            if (position - count >= 0) {
                clickItem(position - count);
            }
        }
    };
    public TagDataRequest.IFetchTags mFetchTagListener = new TagDataRequest.IFetchTags() {

        @Override
        public void onFetchTagsSuccess(List<Tag> tagList) {
            /*
             * 解析完毕开始添加Tag
			 */
            if (tagList != null && tagList.size() > 0) {
                // Converted tags are appended to the accumulated list, and that whole list is
                // passed to the flow layout.
                List<MepoTag> tempList = AppUtils.convertTagList2MepoTag(SearchActivity.this, tagList);
                mHotSearchTagList.addAll(tempList);
                mHotSearchFl.addNoBorderLabel(mHotSearchTagList);
            }
        }

        @Override
        public void onFetchTagsFailed() {

        }
    };
    private              OnAdapterItemClickListener mHomeItemClickListener
            = new OnAdapterItemClickListener() {

        @Override
        public void onItemClick(int index) {
            clickItem(index);
        }
    };
    private              long                 mLastTime         = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result2);
        // initView must run first because the later steps use the views it looks up, and
        // initWidget creates mAdapter, which setupListener then registers on.
        initView();
        initWidget();
        setupListener();
        // loadData creates mSearchEvent, which handleSearchData and the bottom pull call.
        loadData();
    }


    private void initWidget() {
        initArticleListWidget();
        // init fetch tag event
        mFetchTagEvent = new TagDataRequest(this);
        mFetchTagEvent.setFetchTagsListener(mFetchTagListener);
    }
    private void initView() {
        initStatusBar(R.color.black);
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_search_results);
        mHotSearchFl = (FlowLayout) WmmUiUtil.findViewById(
                this, R.id.hot_search_fl);
        mHotSearchLl = (LinearLayout) WmmUiUtil.findViewById(
                this, R.id.hot_search_ll);
        mSearchEdit = (EditText) findViewById(R.id.searchView);
        // The inner ListView is kept for its header count, which is used when mapping click
        // positions to rows.
        mRefreshLv = mRefreshListView.getRefreshableView();
        searchclear = (ImageButton) WmmUiUtil.findViewById(this, R.id.search_clear);
        searchclear.setOnClickListener(this);
    }
    /*
   *
   * 点击搜索
   * */
    private void onClickSearch() {
        if (!WmmNetworkUtil.isNetworkAvailable(this)) {//无网络
            CommonUtils.showToast(this, R.string.no_network_notice);
        } else {//有网络
            findViewById(R.id.no_data_layout).setVisibility(View.INVISIBLE);
            mKeyWord = mSearchEdit.getText().toString();
            //没有输入内容
            if (TextUtils.isEmpty(mKeyWord.trim())) {
                CommonUtils.showToast(this, R.string.no_search_content_notice);
            } else {//显示结果
                handleSearchData(mKeyWord);
            }
        }
    }
    private void handleSearchData(String key) {
        mAdapter.setKeyWord(key);
        // Making the list visible before the request matters because showDataState updates the
        // empty-state layout only while the list is visible.
        switch2SearchResultState(true);
        mCurPageIndex = 1;
        mSearchEvent.getPager(key, mCurPageIndex);
        showUploadingDialog(true);
        // Arms the 15-second timeout, which hides the dialog if it is still showing.
        countTime();
        WmmUiUtil.closeInput(this);
    }
    private void setupListener() {
        // Only pulling from the end is enabled, and it triggers pullToRefreshFromBottomEvent for
        // the next page; the top-pull hook is empty.
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mRefreshListView.setOnItemClickListener(mItemClickListener);
        mRefreshListView.setOnRefreshListener(new PullToRefreshTopBottomListener());
        mAdapter.setOnHomeItemClickListener(mHomeItemClickListener);
        setupHotSearchLabelListener();
        setupSearchBtnListener();
    }
    /**
     * 热门搜索标签点击
     * */
    private void setupHotSearchLabelListener() {
        mHotSearchFl.setOnLabelClickListener(new FlowLayout.OnLabelItemClickListener() {
            @Override
            public void onLabelItemClick(MepoTag label) {
                handleClickHotSearchLabel(label);
            }
        });
    }
    /*
    * 切换到搜索状态
    * */
    private void switch2SearchResultState(boolean isResult) {
        if (isResult) {
            mRefreshListView.setVisibility(View.VISIBLE);
            mHotSearchLl.setVisibility(View.GONE);
        } else {
            mRefreshListView.setVisibility(View.INVISIBLE);
            findViewById(R.id.no_data_layout).setVisibility(View.INVISIBLE);
            mHotSearchLl.setVisibility(View.VISIBLE);
        }
    }
    private void handleClickHotSearchLabel(MepoTag label) {
        if (!WmmNetworkUtil.isNetworkAvailable(this)) {//无网络
            CommonUtils.showToast(this, R.string.no_network_notice);
        } else {
            // set search key word
            mKeyWord = label.getContent();
            mSearchEdit.setText(mKeyWord);
            // Puts the cursor after the label text that was just filled in.
            mSearchEdit.setSelection(mKeyWord.length());
            handleSearchData(mKeyWord);
        }
    }
    /*
     * 搜索按钮事件
     * **/
    private void setupSearchBtnListener() {
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                DebugUtils.d("wezeit2 search2 search");
                // Only the keyboard's search action starts a query; returning false leaves the
                // event to the default editor handling as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onClickSearch();
                }
                return false;
            }

        });
    }
    private void initArticleListWidget() {
        // The starting keyword from SEARCH_KEY fills the edit box and the adapter, but no search
        // is sent for it until the user submits.
        mKeyWord = this.getIntent().getStringExtra(SEARCH_KEY);
        mSearchEdit.setText(mKeyWord);
        mAdapter = new SearAdapter(this, mDataList,mKeyWord);
        mRefreshListView.setAdapter(mAdapter);
    }
    private void loadData() {
        mSearchEvent = new SearchDataRequest(this, mLoadNetDataListener);
        if (!WmmNetworkUtil.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, R.string.no_network_notice);
        } else {
            loadHotSearchData();
        }
        MobclickAgent.onEvent(this, "searchClick");
        WmmUiUtil.closeInput(this);
        // The screen starts in the hot-search state, with the keyboard closed and then forced open
        // again through WmmUiUtil.
        switch2SearchResultState(false);
        WmmUiUtil.showInputForce(this, 300);
    }
    @Override
    public void onBackPressed() {
        // 如果正在搜索
        if (mRefreshListView.getVisibility() == View.VISIBLE) {
            // While results are visible, back returns to the hot-search view instead of closing;
            // only from that view does it leave the activity.
            mDataList.clear();
            mAdapter.notifyDataSetChanged();
            switch2SearchResultState(false);
        } else {
            super.onBackPressed();
        }

    }
    private void loadHotSearchData() {
        mFetchTagEvent.fetchMainPageTags(52);
    }
    private void handleTimeOut() {
        showUploadingDialog(false);
        showDataState();
    }
    private void countTime() {
        // mUIHandler handles message 600, and 15 * 1000 ms is a 15-second delay.
        mUIHandler.sendEmptyMessageDelayed(600, 15 * 1000);
    }
    private void showUploadingDialog(boolean isShow) {
        if (isShow) {
            // The dialog is created once on first use and then reused, and the isShowing checks
            // stop show or dismiss from being repeated.
            if (mUploadingDialog == null) {
                mUploadingDialog = AppUtils.createLoadingDialog(this, true);
            }
            if (!mUploadingDialog.isShowing()) {
                mUploadingDialog.show();
            }
        } else {
            if (mUploadingDialog != null && mUploadingDialog.isShowing()) {
                mUploadingDialog.dismiss();
            }
        }

    }
    private void showDataState() {
        // In the hot-search state the empty-state layout is left as switch2SearchResultState set
        // it.
        if (mRefreshListView.getVisibility() == View.VISIBLE) {
            if (mDataList.size() < 1) {
                findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.no_data_layout).setVisibility(View.INVISIBLE);
            }
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_back:
                clickBack();
                break;
            case R.id.search_clear:
                clickclearsearch();
            default:
                break;
        }

    }
    private void clickBack() {
        // Calling overridePendingTransition right after finish applies the slide-out animation to
        // this close.
        this.finish();
        this.overridePendingTransition(R.anim.donoting, R.anim.slide_out_right);
    }

    private void clickclearsearch() {
        mSearchEdit.setText(null);
        // 如果正在搜索
        if (mRefreshListView.getVisibility() == View.VISIBLE) {
            mDataList.clear();
            mAdapter.notifyDataSetChanged();
            switch2SearchResultState(false);
        }
    }


    private void clickItem(int pos) {
        // Indexes at or past the loaded row count are ignored.
        if (pos < mDataList.size()) {
            handleJumpEvent(mDataList.get(pos), pos);
        }
    }
    @Override
    public void pullToRefreshFromTopEvent() {

    }
    @Override
    public void pullToRefreshFromBottomEvent() {
        // Requests mCurPageIndex, which the last successful load has already advanced to the next
        // page.
        mSearchEvent.getPager(mKeyWord, mCurPageIndex);
    }

}
