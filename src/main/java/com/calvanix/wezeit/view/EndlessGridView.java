/*
 * A ListView with a footer holding a small spinner and a time label, which asks a listener for
 * more data when scrolling reaches the end. The scroll listener installed in init calls onLoadMore
 * once the last item is visible. mIsLoading blocks further calls until showLoadingMore(false),
 * onBottomLoadMoreDone or loadMoreCompleat clears it. Every constructor runs init, so the footer
 * exists however the view is created.
 */
package com.calvanix.wezeit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.DebugUtils;

/**
 * 使用“上拉加载”效果的ListView
 *
 */
public class EndlessGridView extends ListView{
    private Context mContext;
    private ProgressBar progressBar;
    private TextView mTimeTv;
    private LinearLayout mFooterLl;
    private boolean mIsLoading;
    private OnLoadMoreListener onLoadMoreListener;

    public EndlessGridView(Context context) {
        super(context);
        mContext=context;
        init();
    }

    public EndlessGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext=context;
        init();
    }

    public EndlessGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext=context;
        init();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * 加载更多完成，隐藏进度条
     */
    public void loadMoreCompleat(){
        mIsLoading=false;
        // Only the spinner is hidden here; the footer and time label keep their visibility, unlike
        // with onBottomLoadMoreDone.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 初始化 加载更多相关配置
     */
    private void init() {
        // 是否正在加载
        mIsLoading=false;
        // 创建ProgressBar
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(progressBarParams);
        // This padding and the footer's padding are raw pixels, not dp.
        progressBar.setPadding(6, 6, 6, 6);
        progressBar.setVisibility(View.INVISIBLE);

        mTimeTv=new TextView(getContext());
        mTimeTv.setText(CommonUtils.getCurSystemFormatTime());
        mTimeTv.setVisibility(View.INVISIBLE);

        mFooterLl=new LinearLayout(getContext());
        android.widget.AbsListView.LayoutParams layoutParams = new android.widget.AbsListView.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mFooterLl.setGravity(Gravity.CENTER);
        mFooterLl.setLayoutParams(layoutParams);
        mFooterLl.addView(progressBar);
        mFooterLl.addView(mTimeTv);
        mFooterLl.setOrientation(LinearLayout.HORIZONTAL);
        mFooterLl.setGravity(Gravity.CENTER);
        mFooterLl.setPadding(0,50,0,50);
        mFooterLl.setVisibility(View.INVISIBLE);

        // The footer is added once and stays a list item even when GONE, so onScroll's
        // totalItemCount always includes it.
        this.addFooterView(mFooterLl);
        showLoadingMore(false);
        // AbsListView keeps a single scroll listener, so a later setOnScrollListener call replaces
        // this one and stops load-more detection.
        super.setOnScrollListener(new ELScrollChangedListener());
    }

    /**
     * 显示 或 隐藏 底栏
     * @param show  是否显示底栏
     */
    public void showLoadingMore(boolean show)
    {
        if (show) {
            // 显示
            mIsLoading = true;
            // The time label is refreshed to the current time each time the footer is shown.
            mTimeTv.setText(CommonUtils.getCurSystemFormatTime());
            progressBar.setVisibility(View.VISIBLE);
            mTimeTv.setVisibility(View.VISIBLE);
            mFooterLl.setVisibility(View.VISIBLE);
        }
        else {
            // 隐藏
            mIsLoading=false;
            progressBar.setVisibility(View.GONE);
            mTimeTv.setVisibility(View.GONE);
            mFooterLl.setVisibility(View.GONE);
            DebugUtils.d("wezeit2 scroll showLoadingMore");
        }
    }

    /**
     * 底栏加载结束
     */
    public void onBottomLoadMoreDone()
    {
        showLoadingMore(false);
    }


    /**
     * 监听ListView滚动事件，判断是否已经拉到底部了
     */
    private class ELScrollChangedListener implements OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            DebugUtils.d("wezeit2 scroll firstVisibleItem: "+firstVisibleItem);
            DebugUtils.d("wezeit2 scroll visibleItemCount: "+visibleItemCount);
            DebugUtils.d("wezeit2 scroll totalItemCount: "+totalItemCount);
            DebugUtils.d("wezeit2 scroll ----------------------------- ");

            // The footer counts as an item, so at least one data row is needed; with 10 rows plus
            // the footer, first 5 and 6 visible gives 11 >= 11 and triggers a load.
            boolean loadMore = totalItemCount > 1 && (firstVisibleItem + visibleItemCount >= totalItemCount);
            // onScroll fires repeatedly while the end is visible; the mIsLoading check lets only
            // the first call start a load.
            if (!mIsLoading && (1 == (loadMore ? 1:0)) && onLoadMoreListener != null) {
                // The footer shows before the load starts, so a load that is done at once hides
                // it again. The boolean returned by onLoadMore is not used.
                showLoadingMore(true);
                onLoadMoreListener.onLoadMore();
            }
        }

    }

    /**
     * 加载更多的监听器
     */
    public interface OnLoadMoreListener{
        /**
         * 加载更多数据时回调
         */
        boolean onLoadMore();
    }

}
