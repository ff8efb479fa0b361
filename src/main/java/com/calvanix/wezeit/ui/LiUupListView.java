/*
 * A ListView that acts as its own scroll listener. onScroll stores the first visible position, and
 * onScrollStateChanged reads it: each time scrolling comes to rest with that position past 0, the
 * registered MyPullUpListViewCallBack is invoked. The trigger is any rest away from the top row,
 * not only at the bottom.
 */
package com.calvanix.wezeit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class LiUupListView extends ListView implements AbsListView.OnScrollListener {
	private MyPullUpListViewCallBack myPullUpListViewCallBack;
	private int firstVisibleItem;
	private Context context;

	public LiUupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initListView();
	}

	public LiUupListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LiUupListView(Context context) {
		super(context);
		this.context = context;
		initListView();
	}

	private void initListView() {
		// Registering itself routes both scroll callbacks into this class, which the callback
		// logic depends on.
		this.setOnScrollListener(this);
		setFooterDividersEnabled(false);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& firstVisibleItem != 0) {
			myPullUpListViewCallBack.scrollBottomState();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Cached because onScrollStateChanged receives no position of its own.
		this.firstVisibleItem = firstVisibleItem;
	}

	// 回调
	public interface MyPullUpListViewCallBack {
		public void scrollBottomState();
	}

	// 设置接口处理事件
	public void setMyPullUpListViewCallBack(
			MyPullUpListViewCallBack myPullUpListViewCallBack) {
		this.myPullUpListViewCallBack = myPullUpListViewCallBack;
	}

}
