/*
 * Shows the registered user's pictures in a pull-to-refresh grid and lets the user delete them one
 * at a time. The grid first shows pictures from AppUtils.getLocalImages. MyImageService then
 * fetches pages, and MyImageDataListener writes each result into the shared images list,
 * currentPage and loadingNextPage before notifying the adapter. The edit button's Boolean tag
 * records the mode: true outside edit mode, false inside it. In edit mode a tap marks one picture
 * and opens a confirmation dialog whose confirm button deletes it on the server and from the list;
 * outside edit mode a tap opens MepoSlideActivity on the whole list.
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
import com.calvanix.wezeit.adapter.ImageSelectListener;
import com.calvanix.wezeit.dialog.DialogCallback;
import com.calvanix.wezeit.dialog.LoadingDialog2;
import com.calvanix.wezeit.network.ImageDataListener;
import com.calvanix.wezeit.network.MyImageService;
import com.calvanix.wezeit.entity.MyImage;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.util.UserUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import third.com.handmark.pulltorefresh.library.PullToRefreshBase;
import third.com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import third.com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class MyImageActivity extends BaseActivity implements View.OnClickListener {

	PullToRefreshGridView gridView;
	private RelativeLayout headerLayout;
	private RelativeLayout footerLayout;
	MyImageService imageService;
	ImageGridAdapter imageAdapter;
	LoadingDialog2 loadingDialog;
	/**
	 * The one list handed to the adapter at creation; every change made by the listeners below is
	 * followed by notifyDataSetChanged so the grid redraws.
	 */
	ArrayList<MyImage> images = new ArrayList<MyImage>();
	/**
	 * Last page whose response brought pictures, and next-page requests ask for currentPage + 1.
	 * If page 3 comes back empty after page 2 loaded, currentPage stays 2, so the next scroll asks
	 * for page 3 again.
	 */
	int currentPage = 1;
	/**
	 * Set true when a next-page request is sent and cleared when that page answers or a request
	 * fails, so repeated pull-up and last-item events send at most one next-page request at a
	 * time.
	 */
	boolean loadingNextPage;
	private TextView editButton;
	private String userId = "";
	/**
	 * Index in images of the picture marked for deletion; written by MyImageSelectListener and
	 * read by deleteSelectedImage after the user confirms.
	 */
	int selectedPosition = 0;

	/**
	 * The listeners are built while the activity object is constructed; they use its fields only
	 * from callbacks, which start after onCreate has registered them.
	 */
	private ImageSelectListener selectListener = new MyImageSelectListener(this);
	
	private AdapterView.OnItemClickListener itemClickListener = new MyImageItemClickListener(this);

	 private ImageDataListener dataListener = new MyImageDataListener(this);

	DialogCallback dialogCancelListener = new MyImageDialogCancelListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myimage);
		initBaseViews();
		gridView = (PullToRefreshGridView) findViewById(R.id.gridView);
		headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
		footerLayout = (RelativeLayout) findViewById(R.id.rl_footer);
		editButton = (TextView) findViewById(R.id.tv_edit);

		// Only the pull from the end of the grid is enabled, so the pull-up callback fetches
		// further pages.
		gridView.setMode(Mode.PULL_FROM_END);
		// Tag true means edit mode is off; it must be set here because onBackPressed and
		// toggleEditMode unbox it and would throw on a null tag.
		editButton.setTag(true);

		gridView.a(new MyImagePullDownListener(this));
		gridView.a(new MyImagePullUpListener(this));
		gridView.setOnItemClickListener(itemClickListener);

		editButton.setOnClickListener(this);

		imageAdapter = new ImageGridAdapter(this, images, selectListener);
		gridView.setAdapter(imageAdapter);

		// userId keeps its initial value when no registered user data is stored.
		RegisteredUserData registeredUserData = UserUtils.getRegisteredUserData(this);
		if (registeredUserData != null) {
			userId = registeredUserData.getUserId();
		}
		imageService = new MyImageService(this, dataListener, userId);

		// Stored pictures are shown at once; a later page 1 response clears the list and replaces
		// them.
		List<MyImage> databaseImages = AppUtils.getLocalImages(this);
		images.addAll(databaseImages);
		imageAdapter.notifyDataSetChanged();
		// Without a network only a message is shown and no request is made, so the stored pictures
		// remain.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			AppUtils.showMessage(this, R.string.error_connect_internet);
		} else {
			if (userId != null) {
				imageService.loadMyImages(currentPage);
			} else {
				this.updateEmptyView();
			}
		}
		onCreateFinished();
	}

	@Override
	public void onBackPressed() {
		// A false tag means edit mode is on, so back leaves edit mode instead of closing the
		// screen.
		if (!(Boolean) editButton.getTag()) {
			toggleEditMode();
		} else {
			super.onBackPressed();
		}
	}

	// Clears the selection flag of every image.
	void clearSelection() {
		// Called before a picture is marked, so only the newly tapped picture carries the 1 flag.
		for (MyImage image : images) {
			image.setIsSelected(0);
		}
		imageAdapter.notifyDataSetChanged();
	}

	// Deletes the image at selectedPosition on the server and from the list.
	void deleteSelectedImage() {
		// The id is read before removal, because images.remove shifts later pictures down one
		// index. The list is updated right after the delete request is issued; this method does
		// not check its outcome.
		MyImage image = images.get(selectedPosition);
		imageService.deleteImage(image.getId());
		images.remove(selectedPosition);
		imageAdapter.notifyDataSetChanged();
	}

	void openSlide(int index) {
		// The whole list and the tapped index are sent, so the slide screen opens on that picture;
		// tapping the fourth picture sends index 3. This relies on MyImage being Parcelable.
		Intent intent = new Intent();
		intent.setClass(this, MepoSlideActivity.class);
		intent.putParcelableArrayListExtra("intent_my_image_data", images);
		intent.putExtra("intent_jump2mepo_page_index", index);
		intent.putExtra("intent_is_from_my_personal_page", true);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.not_move);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit:
			toggleEditMode();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void toggleEditMode() {
		// Trace: starting from tag true, edit mode turns on, the tag becomes false and the label
		// reads the cancel string; the next call turns it off, restores true and shows the edit
		// label.
		boolean cancelClicked = (Boolean) editButton.getTag();
		editButton.setTag(!cancelClicked);
		boolean isEdited = cancelClicked;
		imageAdapter.setEditMode(isEdited);
		imageAdapter.notifyDataSetChanged();
		if (isEdited) {
			editButton.setText(getResources().getString(R.string.cancle));
		} else {
			editButton.setText(getResources().getString(R.string.edit));
		}
	}

	final void updateEmptyView() {
		// With no pictures the empty view shows and the edit button is hidden; INVISIBLE keeps the
		// button's space in the layout.
		if ((images != null) && (images.size() > 0)) {
			findViewById(R.id.rl_empty).setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rl_empty).setVisibility(View.VISIBLE);
			editButton.setVisibility(View.INVISIBLE);
		}
	}

	// Shows or hides the confirmation dialog, creating it on first use.
	void showConfirmDialog(boolean show) {
		if (show) {
			if (loadingDialog == null) {
				loadingDialog = AppUtils.createConfirmDialog(this, dialogCancelListener);
			}
			// When the dialog is already showing nothing happens; otherwise the title and views
			// are set again each time it opens.
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
				loadingDialog.setTitle(R.string.myimage_delete_confirm);
				loadingDialog.updateViews();
			}
		} else if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		onBaseResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		onBasePause();
	}
	@Override
	protected void onDestroy() {
		onBaseDestroy();
		super.onDestroy();
	}

	/** In edit mode, the delete mark of a picture: it is marked and the confirmation shows. */
	static final class MyImageSelectListener implements ImageSelectListener {
		private final MyImageActivity activity;

		MyImageSelectListener(MyImageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onImageSelected(int position) {
			activity.clearSelection();
			activity.selectedPosition = position;
			activity.images.get(position).setIsSelected(1);
			activity.imageAdapter.notifyDataSetChanged();
			activity.showConfirmDialog(true);
		}
	}

	/** A tap on a picture opens it in the slide screen; in edit mode it asks to delete it. */
	static final class MyImageItemClickListener implements AdapterView.OnItemClickListener {
		private final MyImageActivity activity;

		MyImageItemClickListener(MyImageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// In edit mode a tap takes the same path as the adapter's select listener, marking the
			// picture and asking for confirmation.
			if (activity.imageAdapter.isEditMode()) {
				activity.selectListener.onImageSelected(position);
			} else {
				activity.openSlide(position);
			}
		}
	}

	/** A page of the user's pictures: page 1 replaces the list, later pages are added. */
	static final class MyImageDataListener implements ImageDataListener {
		private final MyImageActivity activity;

		MyImageDataListener(MyImageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onImagesLoaded(ArrayList<MyImage> loaded, int page) {
			// Page 1 comes from the first load or a pull-down refresh and replaces the list,
			// stored pictures included; any other page ends a next-page request, so the flag is
			// cleared.
			if (page == 1) {
				activity.images.clear();
			} else {
				activity.loadingNextPage = false;
			}
			// A null or empty page adds nothing and leaves currentPage as it was, so the next
			// request asks for the same page again.
			if (loaded != null && !loaded.isEmpty()) {
				activity.images.addAll(loaded);
				activity.currentPage = page;
			}
			activity.imageAdapter.notifyDataSetChanged();
			// Ends the pull indicator whether or not anything arrived.
			activity.gridView.onRefreshComplete();
			activity.updateEmptyView();
		}

		@Override
		public void onImagesFailed(String msg) {
			// The server message is not shown; the user sees the connection message instead, and
			// currentPage is unchanged, so a retry asks for the same page.
			activity.loadingNextPage = false;
			activity.gridView.onRefreshComplete();
			activity.updateEmptyView();
			AppUtils.showMessage(activity, R.string.error_connect_internet);
		}
	}

	/** The delete confirmation: confirm deletes the marked picture, cancel unmarks it. */
	static final class MyImageDialogCancelListener implements DialogCallback {
		private final MyImageActivity activity;

		MyImageDialogCancelListener(MyImageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onConfirm() {
			// The dialog closes before the delete; updateEmptyView then shows the empty view and
			// hides the edit button if that was the last picture.
			activity.showConfirmDialog(false);
			activity.deleteSelectedImage();
			activity.updateEmptyView();
		}

		@Override
		public void onCancel() {
			activity.showConfirmDialog(false);
			// Removes the mark set by MyImageSelectListener; the picture stays in the list.
			activity.clearSelection();
		}
	}

	/** Pulling down reloads the first page; pulling up at the end loads the next page. */
	static final class MyImagePullDownListener implements PullToRefreshBase.OnRefreshListener2<GridView> {
		private final MyImageActivity activity;

		MyImagePullDownListener(MyImageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Not guarded by loadingNextPage; its response clears the list before adding the new
			// first page.
			activity.imageService.loadMyImages(1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Shares the flag with onLastItemVisible, so both events at the same end of the grid
			// send one request.
			if (activity.loadingNextPage) {
				return;
			}
			activity.loadingNextPage = true;
			activity.imageService.loadMyImages(activity.currentPage + 1);
		}

		@Override
		public void onPullingDown(PullToRefreshBase<GridView> refreshView) {
		}
	}

	/** The last picture came into view: the next page is loaded. */
	static final class MyImagePullUpListener implements PullToRefreshBase.OnLastItemVisibleListener {
		private final MyImageActivity activity;

		MyImagePullUpListener(MyImageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLastItemVisible() {
			// With currentPage 2 and no request in flight, page 3 is asked for and further events
			// are ignored until it answers.
			if (activity.loadingNextPage) {
				return;
			}
			activity.loadingNextPage = true;
			activity.imageService.loadMyImages(activity.currentPage + 1);
		}
	}
}
