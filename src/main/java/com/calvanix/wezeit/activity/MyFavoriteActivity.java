/*
 * Lists the user's favourites in a pull-to-refresh list: items stored on the device show at once,
 * then, if the device is online and a user id is known, page 1 is fetched from the server and
 * replaces them. Pulling up from the end fetches the next page, tracked by pageNumber, which the
 * load callback moves on. Tapping a row opens the picture pager as a single item without
 * previous/next, or the news page, or NetErrorActivity when offline. A deletion drops the
 * favourite from both device stores and then from the server, and the row leaves the list when the
 * server confirms, or at once when there is no user id.
 */
package com.calvanix.wezeit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.adapter.FavoriteListAdapter;
import com.calvanix.wezeit.adapter.FavoriteItemListener;
import com.calvanix.wezeit.application.WezeitApplication;
import com.calvanix.wezeit.data.FavoriteCallbackResultListener;
import com.calvanix.wezeit.data.FavoriteLoadCallback;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.net.FavoriteApi;
import com.calvanix.wezeit.net.UnfavoriteCallback;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.util.ConfigUtils;
import com.calvanix.wezeit.util.NetworkUtils;
import com.calvanix.wezeit.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import third.com.handmark.pulltorefresh.library.PullToRefreshBase;
import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MyFavoriteActivity extends BaseActivity {
	PullToRefreshListView listView;
	FavoriteApi favoriteApi;
	FavoriteListAdapter favoriteAdapter;
	/**
	 * Shared with the adapter; each change to it is followed by notifyDataSetChanged and
	 * updateEmptyView.
	 */
	List<Pager> pagerList;
	private WezeitApplication app;
	Context context;
	private boolean isFirstCome;
	String userId;
	/**
	 * Next page to request from the server, starting at 1.
	 */
	int pageNumber = 1;

	public MyFavoriteActivity() {
		pagerList = new ArrayList<Pager>();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favorite_layout);
		initCommonView();

		context = MyFavoriteActivity.this;
		listView = (PullToRefreshListView) findViewById(R.id.refresh_favorite_view);
		// Only pulling up from the end is enabled, so onPullUpToRefresh is the usual way a new
		// page is requested.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.a(refreshListener);
		listView.setOnItemClickListener(itemClickListener);

		app = (WezeitApplication) getApplication();
		// userId may be null, and every later server call checks it first.
		userId = UserUtils.getUserData(MyFavoriteActivity.this).getUserId();
		favoriteApi = new FavoriteApi(MyFavoriteActivity.this,
				loadListener);

		favoriteAdapter = new FavoriteListAdapter(MyFavoriteActivity.this,
				pagerList, adapterListener);
		listView.setAdapter(favoriteAdapter);

		isFirstCome = app.isFirstComeIn();
		// Favourites stored on the device fill the list before any server answer, so the list has
		// content even offline.
		final List<Pager> localPagerList = AppUtils.getLocalFavorites(MyFavoriteActivity.this);
		pagerList.addAll(localPagerList);
		favoriteAdapter.notifyDataSetChanged();
		
		updateEmptyView();

		// Offline, a toast is shown and the list keeps only the items stored on the device.
		if (!NetworkUtils.isNetworkAvailable(MyFavoriteActivity.this)) {
			AppUtils.showToast(this, R.string.no_network);
		} else {
			if (userId != null) {
				favoriteApi.loadFavorites(pageNumber, userId);
			} else {
				updateEmptyView();
			}
		}
		afterCreate();
	}

	final void updateEmptyView() {
		if (pagerList.size() <= 0) {
			findViewById(R.id.view_favorite_empty_view).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.view_favorite_empty_view).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Example for a picture: a one-item list, index 0, previous/next hidden and the personal-page
	 * flag set, so back in MepoSlideActivity just finishes and returns here.
	 */
	static void openFavoriteItem(MyFavoriteActivity activity, Pager pager) {
		final boolean isMepo = AppUtils.isMepo(pager);
		if (isMepo) {
			final Intent intent = new Intent();
			if (NetworkUtils.isNetworkAvailable(activity)) {
				intent.setClass(activity, MepoSlideActivity.class);
				final ArrayList<Pager> singlePagerList = new ArrayList<Pager>();
				singlePagerList.add(pager);
				intent.putParcelableArrayListExtra("intent_my_image_data",
						AppUtils.toMyImageList(singlePagerList));
				intent.putExtra("intent_jump2mepo_page_index", 0);
				intent.putExtra("intent_is_show_pre_next", false);
				intent.putExtra("intent_is_from_my_personal_page", true);
			} else {
				intent.setClass(activity, NetErrorActivity.class);
			}
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_right_in, R.anim.not_move);
		} else {
			activity.openNewsPage(pager);
		}
	}

	final void openNewsPage(final Pager mPager) {
		final Intent intent = new Intent();
		// Offline, the news page is replaced by NetErrorActivity; online it gets the pager, marked
		// as local, with previous/next hidden.
		if (NetworkUtils.isNetworkAvailable(MyFavoriteActivity.this)) {
			intent.setClass(MyFavoriteActivity.this, NewsActivity.class);
			final Bundle bundle = new Bundle();
			bundle.putBoolean("isFromLocal", true);
			bundle.putBoolean("intent_is_show_pre_next", false);
			bundle.putParcelable("pager", mPager);
			intent.putExtras(bundle);
		} else {
			intent.setClass(MyFavoriteActivity.this,
					NetErrorActivity.class);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.not_move);
	}

	@Override
	protected void onResume() {
		super.onResume();
		onPageResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		onPagePause();
	}
	
	@Override
	protected void onDestroy() {
		onPageDestroy();
		super.onDestroy();
	}

	FavoriteCallbackResultListener favoriteCallback = new FavoriteResultListenerImpl(
			MyFavoriteActivity.this);

	private FavoriteLoadCallback loadListener = new FavoriteLoadCallbackImpl(
			MyFavoriteActivity.this);
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new RefreshListenerImpl(
			MyFavoriteActivity.this);
	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListenerImpl(
			MyFavoriteActivity.this);
	private FavoriteItemListener adapterListener = new AdapterListenerImpl(
			MyFavoriteActivity.this);

	/** A removal confirmed by the server: the row goes away. */
	static final class FavoriteResultListenerImpl implements FavoriteCallbackResultListener {
		private final MyFavoriteActivity activity;

		FavoriteResultListenerImpl(MyFavoriteActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onFavoriteRemoved(int articleId) {
			// The loop runs backwards so a removal does not skip the next item, and it removes
			// every row with the id. Example: ids [5, 7, 5] with 5 removed leave [7].
			for (int i = activity.pagerList.size() - 1; i >= 0; i--) {
				if (activity.pagerList.get(i).getArticle_id() == articleId) {
					activity.pagerList.remove(i);
				}
			}
			activity.favoriteAdapter.notifyDataSetChanged();
			activity.updateEmptyView();
		}

		@Override
		public void onFavoriteRemoveFailed(int articleId, String msg) {
			AppUtils.showToast(activity, R.string.error_connect_internet);
		}
	}

	/**
	 * A page of the server's favourites: page 1 replaces the list (the server knows every
	 * favourite), later pages are added; the page number moves on.
	 */
	static final class FavoriteLoadCallbackImpl implements FavoriteLoadCallback {
		private final MyFavoriteActivity activity;

		FavoriteLoadCallbackImpl(MyFavoriteActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onFavoritesLoaded(int page, List<Pager> pagers) {
			// Page 1 replaces the rows from the device, since the server's list takes their place.
			// Example: after page 2 loads, pageNumber becomes 3.
			if (page == 1) {
				activity.pagerList.clear();
			}
			activity.pagerList.addAll(pagers);
			activity.pageNumber = page + 1;
			activity.favoriteAdapter.notifyDataSetChanged();
			activity.listView.onRefreshComplete();
			activity.updateEmptyView();
		}

		@Override
		public void onNoMoreFavorites(int page) {
			activity.listView.onRefreshComplete();
			activity.updateEmptyView();
		}

		@Override
		public void onFavoritesFailed(String msg) {
			activity.listView.onRefreshComplete();
			AppUtils.showToast(activity, R.string.error_connect_internet);
		}
	}

	/** Pulling up from the end loads the next page. */
	static final class RefreshListenerImpl implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private final MyFavoriteActivity activity;

		RefreshListenerImpl(MyFavoriteActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull from the top starts again at page 1 and then takes the same path as a pull
			// from the end.
			activity.pageNumber = 1;
			onPullUpToRefresh(refreshView);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Without a user id or a network only the refresh animation is ended, so the list does
			// not stay in its refreshing state.
			if (activity.userId != null && NetworkUtils.isNetworkAvailable(activity)) {
				activity.favoriteApi.loadFavorites(activity.pageNumber, activity.userId);
			} else {
				refreshView.onRefreshComplete();
			}
		}

		@Override
		public void onPullingDown(PullToRefreshBase<ListView> refreshView) {
		}
	}

	/** Opens the tapped favourite. */
	static final class ItemClickListenerImpl implements AdapterView.OnItemClickListener {
		private final MyFavoriteActivity activity;

		ItemClickListenerImpl(MyFavoriteActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item comes from the list view rather than pagerList, so the view resolves the
			// position, and items that are not a Pager are ignored.
			Object item = parent.getItemAtPosition(position);
			if (item instanceof Pager) {
				openFavoriteItem(activity, (Pager) item);
			}
		}
	}

	/**
	 * Delete button of a row: the favourite is dropped on this device at once and then on the
	 * server, whose answer goes to favoriteCallback.
	 */
	static final class AdapterListenerImpl implements FavoriteItemListener {
		private final MyFavoriteActivity activity;

		AdapterListenerImpl(MyFavoriteActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDeleteFavorite(int position) {
			// Positions outside the list are ignored.
			if (position < 0 || position >= activity.pagerList.size()) {
				return;
			}
			final int articleId = activity.pagerList.get(position).getArticle_id();
			ConfigUtils.removeFavorite(activity, articleId);
			AppUtils.removeFavorite(activity, articleId);
			// With no user id there is nothing to remove on the server, so the row is removed at
			// once.
			if (activity.userId == null) {
				activity.favoriteCallback.onFavoriteRemoved(articleId);
				return;
			}
			// The row stays until the server answers; a failure only shows a toast, while the
			// device stores have already dropped the favourite.
			activity.favoriteApi.removeFavorite(articleId, activity.userId,
					new UnfavoriteCallback() {
						@Override
						public void onUnfavoriteSuccess() {
							activity.favoriteCallback.onFavoriteRemoved(articleId);
						}

						@Override
						public void onUnfavoriteFailed(String msg) {
							activity.favoriteCallback.onFavoriteRemoveFailed(articleId, msg);
						}
					});
		}
	}
}
