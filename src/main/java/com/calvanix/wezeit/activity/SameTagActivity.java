/*
 * Shows the pictures that share one tag, named by the intent extra intent_tag_name, in a
 * pull-to-refresh grid with paged loading. MyImageService.loadTagImages fetches pages, and
 * SameTagDataListener fills the shared images list, updates currentPage and loadingNextPage, and
 * closes the progress dialog opened for the first load. No pictures are read from local storage
 * and the adapter gets no selection listener, so nothing here marks or deletes pictures. A tap
 * opens MepoSlideActivity on a list built by AppUtils.getSlideImages and then closes this screen.
 */
package com.calvanix.wezeit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.adapter.ImageGridAdapter;
import com.calvanix.wezeit.dialog.LoadingDialog;
import com.calvanix.wezeit.network.ImageDataListener;
import com.calvanix.wezeit.network.MyImageService;
import com.calvanix.wezeit.entity.MyImage;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.util.NetworkUtils;

import java.util.ArrayList;

import third.com.handmark.pulltorefresh.library.PullToRefreshBase;
import third.com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class SameTagActivity extends BaseActivity implements View.OnClickListener {

	PullToRefreshGridView gridView;
	private RelativeLayout headerLayout;
	private RelativeLayout footerLayout;
	MyImageService imageService;
	ImageGridAdapter imageAdapter;
	ArrayList<MyImage> images = new ArrayList<MyImage>();
	/**
	 * Last page that brought pictures; pull-up and last-item events ask for currentPage + 1.
	 */
	int currentPage = 1;
	/**
	 * True while a next-page request is outstanding; either data callback clears it.
	 */
	boolean loadingNextPage;
	TextView editButton;
	LoadingDialog progressDialog;
	
	/**
	 * Read once in onCreate and passed unchanged to every loadTagImages call; getStringExtra gives
	 * null when the extra is missing.
	 */
	String tagName ;
	private TextView tagNameView;

	private AdapterView.OnItemClickListener itemClickListener = new SameTagItemClickListener(this);
	private ImageDataListener dataListener = new SameTagDataListener(this);
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_samtag);
		initBaseViews();
		gridView = (PullToRefreshGridView) findViewById(R.id.gridView);
		headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
		footerLayout = (RelativeLayout) findViewById(R.id.rl_footer);
		editButton = (TextView) findViewById(R.id.tv_edit);
		tagNameView = (TextView) findViewById(R.id.tv_tagname);
		
		// Tag true must be in place before onClick unboxes it.
		editButton.setTag(true);

		gridView.a(new SameTagPullDownListener(this));
		gridView.a(new SameTagPullUpListener(this));
		gridView.setOnItemClickListener(itemClickListener);
		editButton.setOnClickListener(this);
		
		Intent intent = getIntent();
		tagName = intent.getStringExtra("intent_tag_name");


		tagNameView.setText(tagName);

		// No select listener is given, so this screen offers no picture marking.
		imageAdapter = new ImageGridAdapter(this, images, null);
		gridView.setAdapter(imageAdapter);

		// The service is built without a user id; only tag loads are requested here.
		imageService = new MyImageService(this, dataListener);
		if (!NetworkUtils.isNetworkAvailable(this)) {
			AppUtils.showMessage(this, R.string.error_connect_internet);
		} else {
			// The dialog is made only on the network path and is closed through
			// dismissProgressDialog from either data callback.
			if (progressDialog == null) {
				progressDialog = AppUtils.createLoadingDialog(this, true);
			} 
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			// currentPage is still 1 here, so the first page is requested.
			imageService.loadTagImages(tagName, currentPage);
		}
	}

	void openSlide(int index) {
		Intent intent = new Intent();
		intent.setClass(this, MepoSlideActivity.class);
		// The slide list comes from AppUtils.getSlideImages, so the page to open is found by the
		// tapped picture's id in that list rather than by reusing index.
		ArrayList<MyImage> slideImages = AppUtils.getSlideImages(images, index);
		intent.putParcelableArrayListExtra("intent_my_image_data", slideImages);
		int pageIndex = AppUtils.indexOfImage(slideImages, images.get(index).getId());
		intent.putExtra("intent_jump2mepo_page_index", pageIndex);
		intent.putExtra("intent_is_from_my_personal_page", false);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.not_move);
		// This screen closes after starting the slide screen, so going back from there does not
		// return here.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit:
			// The Boolean tag is flipped, and edit mode and label follow the new tag value: true
			// gives the cancel label, false the edit label.
			@SuppressWarnings("deprecation")
			boolean cancelClicked = (Boolean) editButton.getTag();
			editButton.setTag(!cancelClicked);
			boolean isEdited = !cancelClicked;
			imageAdapter.setEditMode(isEdited);
			imageAdapter.notifyDataSetChanged();
			if (isEdited) {
				editButton.setText(getResources().getString(
						R.string.cancle));
			} else {
				editButton.setText(getResources().getString(
						R.string.edit));
			}
			break;
		default:
			break;
		}
		
	}

	// The edit button stays hidden on this page in both cases.
	void updateEmptyView() {
		// The empty view is shown only when the list is null or has no pictures.
		if (images != null && images.size() > 0) {
			findViewById(R.id.rl_empty).setVisibility(View.GONE);
			editButton.setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.rl_empty).setVisibility(View.VISIBLE);
			editButton.setVisibility(View.INVISIBLE);
		}
	}

	void dismissProgressDialog() {
		// Does nothing when the dialog was never made, as happens when onCreate found no network.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** A tap on a picture opens the slide screen on it. */
	static final class SameTagItemClickListener implements AdapterView.OnItemClickListener {
		private final SameTagActivity activity;

		SameTagItemClickListener(SameTagActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.openSlide(position);
		}
	}

	/** A page of the tag's pictures: page 1 replaces the list, later pages are added. */
	static final class SameTagDataListener implements ImageDataListener {
		private final SameTagActivity activity;

		SameTagDataListener(SameTagActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onImagesLoaded(ArrayList<MyImage> loaded, int page) {
			// Page 1 replaces the list; later pages add to it and end the next-page request.
			if (page == 1) {
				activity.images.clear();
			} else {
				activity.loadingNextPage = false;
			}
			// An empty page leaves currentPage unchanged, so the next scroll asks for the same
			// page.
			if (loaded != null && !loaded.isEmpty()) {
				activity.images.addAll(loaded);
				activity.currentPage = page;
			}
			activity.imageAdapter.notifyDataSetChanged();
			activity.gridView.onRefreshComplete();
			// Closes the first-load dialog; later calls find it already closed.
			activity.dismissProgressDialog();
			activity.updateEmptyView();
		}

		@Override
		public void onImagesFailed(String msg) {
			// Clears the flag and the indicators so another request can be made; the server
			// message is not shown.
			activity.loadingNextPage = false;
			activity.gridView.onRefreshComplete();
			activity.dismissProgressDialog();
			activity.updateEmptyView();
			AppUtils.showMessage(activity, R.string.error_connect_internet);
		}
	}

	/** Pulling down reloads the first page; pulling up at the end loads the next page. */
	static final class SameTagPullDownListener implements PullToRefreshBase.OnRefreshListener2<GridView> {
		private final SameTagActivity activity;

		SameTagPullDownListener(SameTagActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Always the first page for the same tag; its response clears the list.
			activity.imageService.loadTagImages(activity.tagName, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Guard shared with onLastItemVisible, so one next-page request is sent at a time.
			if (activity.loadingNextPage) {
				return;
			}
			activity.loadingNextPage = true;
			activity.imageService.loadTagImages(activity.tagName, activity.currentPage + 1);
		}

		@Override
		public void onPullingDown(PullToRefreshBase<GridView> refreshView) {
		}
	}

	/** The last picture came into view: the next page is loaded. */
	static final class SameTagPullUpListener implements PullToRefreshBase.OnLastItemVisibleListener {
		private final SameTagActivity activity;

		SameTagPullUpListener(SameTagActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLastItemVisible() {
			// Same guard and page number as onPullUpToRefresh.
			if (activity.loadingNextPage) {
				return;
			}
			activity.loadingNextPage = true;
			activity.imageService.loadTagImages(activity.tagName, activity.currentPage + 1);
		}
	}
}
