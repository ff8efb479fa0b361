/*
 * Shows a grid of photos from which the user picks one for a new post. The photos are either a
 * list passed in from the album screen or the album manager's photo list. Tapping a photo, or
 * taking a new one with the camera from the first cell, opens the edit screen with the photo path,
 * an action code and the tag list. The camera file path is kept across recreation through the
 * saved state, so the camera result can still find it. A tag fetch starts on create only when a
 * network is available, and its callback only reports failure.
 */
package com.calvanix.wezeit.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.album.AlbumManager;
import com.calvanix.wezeit.album.PhotoItem;
import com.calvanix.wezeit.adapter.PhotoGridAdapter;
import com.calvanix.wezeit.task.PhotoPickCallback;
import com.calvanix.wezeit.task.PhotoPickTask;
import com.calvanix.wezeit.entity.MepoTag;
import com.calvanix.wezeit.entity.Tag;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.util.NetworkUtils;
import com.calvanix.wezeit.util.PathConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MepoSelectActivity extends BaseNormalActivity implements View.OnClickListener {

	private List<PhotoItem> imageList;	
	private GridView gridView;
	PhotoGridAdapter imageAdapter;

	private AlbumManager albumManager;

	private ImageButton backButton;
	private TextView albumButton;

	private String photoPath;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// photoPath is restored here because the activity may be recreated while the camera app is
		// in front, and onActivityResult still needs the path.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photo_path");
		}
		setContentView(R.layout.activity_mepo_select);
		backButton = (ImageButton) findViewById(R.id.action_bar_back_button_altas);
		albumButton = (TextView) findViewById(R.id.title_album);
		gridView = (GridView) findViewById(R.id.gridview);
		backButton.setOnClickListener(this);
		albumButton.setOnClickListener(this);

		albumManager = AlbumManager.getInstance();
		albumManager.init(MepoSelectActivity.this.getApplicationContext());
		// When the screen is opened from the album screen, the photo list comes in the intent.
		// Otherwise the album manager, set up just above with the application context, supplies
		// it.
		if(getIntent().getBooleanExtra("intent_flag_is_from_album", false)){
			imageList =  ((List<PhotoItem>) getIntent().getSerializableExtra("imagelist"));
		}else{
			imageList = albumManager.getPhotoList();
		}

		imageAdapter = new PhotoGridAdapter(this, imageList);
		gridView.setAdapter(imageAdapter);		
		gridView.setOnItemClickListener(itemClickListener);
		photoPickTask = new PhotoPickTask(MepoSelectActivity.this, photoPickCallback);
		// Without a network the tags are not fetched and only a toast is shown; the grid still
		// works.
		if(!NetworkUtils.isNetworkAvailable(MepoSelectActivity.this)){ 
			AppUtils.showToast(MepoSelectActivity.this, R.string.mood_share_publish_no_net_work);
		}else{
			photoPickTask.fetch(51);
		}
		afterCreate();
	}


	private AdapterView.OnItemClickListener itemClickListener = new PhotoItemClickListener(this);

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putString("photo_path", photoPath);
    }

	public final void takePhoto() {
		
		// The photo file is made only when external storage is mounted; otherwise a toast says
		// there is no storage card.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(PathConfig.CAMERA_DIR);
			if(!dir.exists())
				dir.mkdirs();
			
			// 调用系统的拍照功能
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			// The file is named after the current time in milliseconds. photoPath is set before
			// the camera starts, so the result handler and onSaveInstanceState can find the file.
			File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
			Uri photoUri = Uri.fromFile(file);
			photoPath = file.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(intent, CAMERA_FINISHED);    
			
		} else {
			Toast.makeText(MepoSelectActivity.this, "没有储存卡", Toast.LENGTH_LONG).show();
		}
	}

	ArrayList<MepoTag> tagList = null;

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.title_album){
			Intent intent = new Intent(MepoSelectActivity.this, MepoAlbumActivity.class);
			intent.putExtra("intent_flag_is_from_album", true);
			startActivity(intent);
		}else if(v.getId() == R.id.action_bar_back_button_altas){
			finish();
		}
	}

	public final static int CAMERA_FINISHED = 100;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {      
		switch (requestCode) {      
		case CAMERA_FINISHED:      
			// resultCode is not checked: a cancelled capture leaves no valid file at photoPath,
			// and that is how a cancel is detected.
			boolean isCancel = !AppUtils.isFileValid(photoPath);
			if(!isCancel){
				// The new file is announced to the gallery before the edit screen opens. The
				// action code is 601 here, against 600 for a photo picked from the grid, so the
				// two sources differ.
				AppUtils.refreshGallery(MepoSelectActivity.this, new File(photoPath));
				Intent intent = new Intent(MepoSelectActivity.this, MepoEditActivity.class);
				intent.putExtra("intent_flag_image_path", photoPath);
				intent.putExtra("intent_mepo_action", 601);
				intent.putParcelableArrayListExtra("intent_flag_tag", tagList);
				startActivity(intent);
			}
			break;      
		default:
			break;
		}      
		super.onActivityResult(requestCode, resultCode, data);      
	}      

	@Override
	protected void onPause() {
		super.onPause();
		afterPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		afterResume();
	}

	private PhotoPickTask photoPickTask;

	private PhotoPickCallback photoPickCallback = new PhotoPickCallbackImpl(this);

	@Override
	protected void onDestroy() {
		beforeDestroy();
		super.onDestroy();
	}

	/** The first cell takes a photo; another opens that photo in the edit screen. */
	static final class PhotoItemClickListener implements AdapterView.OnItemClickListener {
		private final MepoSelectActivity activity;

		PhotoItemClickListener(MepoSelectActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter returns null for the camera cell, and a null item starts the camera
			// instead of the edit screen.
			PhotoItem item = activity.imageAdapter.getItem(position);
			if (item == null) {
				activity.takePhoto();
				return;
			}
			Intent intent = new Intent(activity, MepoEditActivity.class);
			intent.putExtra("intent_flag_image_path", item.photoPath);
			// 600 tells the edit screen the photo came from the grid, unlike the 601 sent after a
			// camera capture.
			intent.putExtra("intent_mepo_action", 600);
			intent.putParcelableArrayListExtra("intent_flag_tag", activity.tagList);
			activity.startActivity(intent);
		}
	}

	/** The offered tags arrived ahead of the edit screen, which loads its own; nothing to keep. */
	static final class PhotoPickCallbackImpl implements PhotoPickCallback {
		private final MepoSelectActivity activity;

		PhotoPickCallbackImpl(MepoSelectActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onTagsLoaded(List<Tag> tags) {
		}

		@Override
		public void onTagsFailed() {
			AppUtils.showToast(activity, R.string.mepo2_hint_load_tag);
		}
	}
}
