/*
 * Lets the user add a description to a prepared picture and its tags, then publish them as a post.
 * The picture path, upload key, size and tags are read from a status object held by the
 * application. On create the picture is decoded and shrunk if it is over the size limit, then
 * turned into bytes. Those bytes are uploaded in the background when a user id is known and the
 * picture was not uploaded before. Pressing publish submits at once when a key exists; otherwise
 * it waits for the upload callback, with a 30-second timeout message on the handler.
 */
package com.calvanix.wezeit.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.adapter.TagAdapter;
import com.calvanix.wezeit.application.WezeitApplication;
import com.calvanix.wezeit.dialog.LoadingDialog;
import com.calvanix.wezeit.task.ImageUploadTask;
import com.calvanix.wezeit.network.MepoRequestBuilder;
import com.calvanix.wezeit.task.SubmitCallback;
import com.calvanix.wezeit.task.SubmitMepoTask;
import com.calvanix.wezeit.task.UploadCallback;
import com.calvanix.wezeit.entity.ImagePathAndStatus;
import com.calvanix.wezeit.entity.MepoTag;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.util.MoodRequestSigner;
import com.calvanix.wezeit.util.NetworkUtils;
import com.calvanix.wezeit.util.UserUtils;
import com.calvanix.wezeit.view.ViewUtils;
import com.calvanix.wezeit.tools.BitmapUtils;
import com.calvanix.wezeit.tools.FileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import third.com.felipecsl.asymmetricgridview.library.l;
import third.com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;

public class MepoPublishActivity extends BaseActivity implements View.OnClickListener {

	Context context;

	private ImageView photoView;
	private Bitmap originalBitmap;
	private ImageView publishButton;

	private EditText descriptionEdit;

	private TagAdapter gridAdapter;

	private String imagePath;
	AsymmetricGridView gridView;


	private LoadingDialog loadingDialog;

	private Bitmap compressedBitmap;
	private byte[] imageBytes;

	ImagePathAndStatus imageStatus;
	private String userId;

	private ArrayList<MepoTag> tagList = new ArrayList<MepoTag>();

	private Handler handler = new PublishHandler(this);

	private UploadCallback uploadCallback = new UploadCallbackImpl(this);
	private SubmitCallback submitCallback = new SubmitCallbackImpl(this);

	/**
	 * publishRequested is set on a publish press and read by the upload callback, which then
	 * submits by itself when the key arrives later. mepoUploadOk is set only by a successful
	 * submit. uploadTimedOut marks that the last upload failed, timed out or never started for
	 * lack of network, so the next publish press starts it again.
	 */
	boolean publishRequested = false;
	boolean mepoUploadOk = false;
	boolean uploadTimedOut = false;

	int screenDensity = 0;

	/**
	 * key stays null until an upload succeeds, here or on an earlier visit, and whether it is set
	 * decides if publish can submit at once.
	 */
	String key;
	String widthHeight;

	private void  initImageAndTagView(){
		photoView = (ImageView) findViewById(R.id.mepo_publish_image_photo);
		gridView = (AsymmetricGridView) findViewById(R.id.mepo_publish_tags_grid_view);
		publishButton = (ImageView) findViewById(R.id.action_bar_right_publish);

		descriptionEdit = (EditText) findViewById(R.id.mood_publish_image_edit);

		findViewById(R.id.action_bar_right_publish).setOnClickListener(this);
		publishButton.setOnClickListener(this);
		photoView.setOnClickListener(this);

		// The status object comes from the application, so values the upload callback writes into
		// it outlive this screen.
		imageStatus = ((WezeitApplication) MepoPublishActivity.this.getApplication()).getImageStatus();

		key = imageStatus.getKey();
		widthHeight = imageStatus.getWidthHeight();
		tagList = imageStatus.getMepoTagList();

		imagePath = imageStatus.getImagePath();
		boolean isFileExist = FileUtils.exists(imagePath);
		// Without a readable file only a toast is shown: imageBytes stays null and the tag grid
		// below is still set up.
		if(!isFileExist){
			AppUtils.showToast(MepoPublishActivity.this, R.string.mood_share_no_valid_image_file);
		}else{
			originalBitmap = BitmapUtils.decodeBitmap(imagePath, MepoPublishActivity.this);

			if(originalBitmap != null){
				if(originalBitmap != null && !originalBitmap.isRecycled()){
					AppUtils.displayBitmap(originalBitmap, photoView, this);
					photoView.setImageBitmap(originalBitmap);
				}

				// 处理压缩的问题
				compressedBitmap = originalBitmap;

				boolean isOverMax = AppUtils.isOverMaxSize(originalBitmap);

				if(isOverMax){
					String beforeSizeLog = "wezeit2 mepo publish2 compressed before size: " + BitmapUtils.getSizeInMb(originalBitmap) + "M";
					String srcPath = imagePath;
					BitmapFactory.Options newOpts = new BitmapFactory.Options();
					// With inJustDecodeBounds set, this first decode returns no pixels and only
					// fills outWidth and outHeight.
					newOpts.inJustDecodeBounds = true;
					Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

					newOpts.inJustDecodeBounds = false;
					int w = newOpts.outWidth;
					int h = newOpts.outHeight;
					float hh = 800f;
					float ww = 480f;
					int be = 1;
					// Sample size example: a 1920x1080 landscape picture gives 1920/480 = 4, and a
					// 1080x1920 portrait gives 1920/800 = 2 after truncation. A square picture, or
					// one within 480x800, keeps 1.
					if (w > h && w > ww) {
						be = (int) (newOpts.outWidth / ww);
					} else if (w < h && h > hh) {
						be = (int) (newOpts.outHeight / hh);
					}
					if (be <= 0)
						be = 1;
					newOpts.inSampleSize = be;

					bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

					// The sampled bitmap is compressed further, and the result replaces the
					// original as the bitmap to upload.
					compressedBitmap = BitmapUtils.compress(bitmap);

				}else{
					// Below the size limit, the bitmap is taken at its full width and height.
					compressedBitmap = Bitmap.createBitmap(compressedBitmap, 0, 0, compressedBitmap.getWidth(), compressedBitmap.getHeight());
				}

				String uploadSizeLog = "wezeit2 mepo publish2 compressed upload size: " + BitmapUtils.getSizeInMb(compressedBitmap) + "M";

				// 处理Mood的制作，上传等工作
				widthHeight = AppUtils.getWidthHeight(compressedBitmap);
				imageBytes = BitmapUtils.toBytes(compressedBitmap);
			}

		}
		gridAdapter = new TagAdapter(MepoPublishActivity.this, gridView, new ArrayList<MepoTag>());
		gridAdapter.setItems(tagList);

		gridView.setAdapter(gridAdapter);

		gridView.a(false);
		gridView.a(l.a(this, 30.0f));

		// Message 1 makes the handler redraw the tag grid 1.5 seconds later.
		handler.sendEmptyMessageDelayed(1, 1500);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mepo_publish);
		context = this;

		int density = AppUtils.getScreenDensity(MepoPublishActivity.this);
		screenDensity = density;
		initActionbar();
		initImageAndTagView();
		// The upload is skipped when an earlier visit already marked the shared status as
		// uploaded, or when no user id is known.
		boolean isUploaded = imageStatus.getIsUploaded() == 1;
		userId = UserUtils.getUserId(MepoPublishActivity.this);
		if(userId != null && ! isUploaded){
			if(NetworkUtils.isNetworkAvailable(MepoPublishActivity.this)){
				startUpload();
			}else{
				// With no network no upload starts; marking it timed out makes the first publish
				// press that has network start it.
				uploadTimedOut = true;
			}
		}
		onCreateFinished();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mepo_publish_image_photo:
			descriptionEdit.requestFocus();
			ViewUtils.showKeyboard(MepoPublishActivity.this);
			break;
			// 点击发布照片. 
		case R.id.action_bar_right_publish:
			if(!NetworkUtils.isNetworkAvailable(MepoPublishActivity.this)){
				AppUtils.showToast(this, R.string.mood_share_publish_no_net_work);
				return;
			}
			// Set before any branch so an upload finishing later submits on its own.
			publishRequested = true;
			if(mepoUploadOk){
				goToMepoFragment();
			}else{
				showLoading(true);
				boolean keyGenerated = key != null ;

				// 上传已超时且key还没有生成时，重新上传.
				if(uploadTimedOut && !keyGenerated){
					startUpload();
				}
				// Cleared after any restart so that only failures from here on count; the upload
				// callback or the timeout sets it again.
				uploadTimedOut = false;
				if(keyGenerated){
					submitMepo();
				}else{
					// 还在等待key的情况超时,激活上传失败.
					handler.sendEmptyMessageDelayed(200, 30 * 1000);
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 确保同一时间只有一个窗口正在显示
	 */
	final void showLoading(boolean toShow){
		if(toShow){
			// The dialog is created once, on first use, and then reused; hiding it before it was
			// ever created does nothing.
			if(loadingDialog == null){
				loadingDialog = AppUtils.createLoadingDialog(MepoPublishActivity.this, false);
			}
			if(!loadingDialog.isShowing()){
				loadingDialog.show();
			}
		}else{
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
	}
	
	final void goToMepoFragment(){
		Intent intent = new Intent(MepoPublishActivity.this, HomeActivity.class);
		Bundle bun = new Bundle();
		// The home screen is told to show the picture column twice over: by this intent extra and
		// by the flag on the application.
		bun.putBoolean("intent_switch2mepo_fragment_or_not", true);
		intent.putExtras(bun);
		((WezeitApplication) MepoPublishActivity.this.getApplication()).setSwitchToMepo(true);
		startActivity(intent);
		
	}

	@Override
	protected void onDestroy() {
		// Both bitmaps are recycled here. When no compression is done, compressedBitmap may be
		// the same object as originalBitmap, so the second check skips it once it is recycled.
		if(originalBitmap != null && !originalBitmap.isRecycled()){
			originalBitmap.recycle();
			originalBitmap = null;
		}

		if(compressedBitmap != null && !compressedBitmap.isRecycled()){
			compressedBitmap.recycle();
			compressedBitmap = null;
		}
		onPageDestroyed();
		super.onDestroy();
	}

	// 等待上传结果超时后的处理
	final void onUploadTimeUp(){
		// Setting this lets the next publish press restart the upload if no key has arrived.
		uploadTimedOut = true;
		// A toast is shown unless a submit already succeeded, in which case the home screen opens
		// instead; the dialog is hidden in both cases.
		if(!mepoUploadOk){
			AppUtils.showToast(context, R.string.mepo_upload_timeout);
		}else{
			goToMepoFragment();
		}
		showLoading(false);
	}

	private void startUpload(){
		// Reset so the new upload starts with no failure recorded; its result comes back through
		// uploadCallback.
		uploadTimedOut = false;
		ImageUploadTask uploadTask = new ImageUploadTask(this, userId, imageBytes, widthHeight, uploadCallback, imagePath);
		uploadTask.execute();
	}

	final void submitMepo(){
		String description = descriptionEdit.getText().toString();
		String tagId = AppUtils.getTagIds(tagList);

		// The uploaded key and the tag ids joined from tagList go into one request map. The map is
		// signed only after every field is in it, and is then sent by the submit task.
		HashMap<String, String> map = MepoRequestBuilder.build(userId, description, key, tagId, widthHeight);
		MoodRequestSigner.sign(map);
		SubmitMepoTask smt = new SubmitMepoTask(context, submitCallback, map);
		smt.execute();
	}


	@Override
	protected void onResume() {
		super.onResume();
		onPageResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		onPagePaused();
	}

	/** Message 1: the tags are laid out again; message 200: waiting for the upload timed out. */
	static final class PublishHandler extends Handler {
		private final WeakReference<MepoPublishActivity> ref;

		PublishHandler(MepoPublishActivity activity) {
			// Bound to the main looper so handleMessage runs on the UI thread and may touch views.
			// The weak reference keeps a pending 30-second message from holding on to the
			// activity.
			super(Looper.getMainLooper());
			ref = new WeakReference<MepoPublishActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MepoPublishActivity activity = ref.get();
			// A message that arrives after the activity is gone is dropped.
			if (activity == null) {
				return;
			}
			if (msg.what == 1) {
				activity.gridView.invalidateViews();
			} else if (msg.what == 200) {
				activity.onUploadTimeUp();
			}
		}
	}

	/**
	 * The picture is uploaded: its key is kept (also in the passed status, so a second visit does
	 * not upload again); when publish was already pressed the post is submitted now.
	 */
	static final class UploadCallbackImpl implements UploadCallback {
		private final MepoPublishActivity activity;

		UploadCallbackImpl(MepoPublishActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onUploadSuccess(String key, String widthHeight) {
			activity.key = key;
			activity.widthHeight = widthHeight;
			activity.imageStatus.setKey(key);
			activity.imageStatus.setWidthHeight(widthHeight);
			activity.imageStatus.setIsUploaded(1);
			if (activity.publishRequested) {
				// The pending timeout message is removed so it cannot show a toast or hide the
				// dialog while the submit runs.
				activity.handler.removeMessages(200);
				activity.submitMepo();
			}
		}

		@Override
		public void onUploadFailed(String msg) {
			// Marking the upload as timed out lets the next publish press start it again; the
			// dialog is hidden and the toast shown only if the user is already waiting.
			activity.uploadTimedOut = true;
			if (activity.publishRequested) {
				activity.handler.removeMessages(200);
				activity.showLoading(false);
				AppUtils.showToast(activity, R.string.error_connect_internet);
			}
		}
	}

	/** The post was created: back to the home screen's picture column. */
	static final class SubmitCallbackImpl implements SubmitCallback {
		private final MepoPublishActivity activity;

		SubmitCallbackImpl(MepoPublishActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSubmitSuccess() {
			// Set before leaving, then this screen is finished so the home screen stays on top.
			activity.mepoUploadOk = true;
			activity.showLoading(false);
			activity.goToMepoFragment();
			activity.finish();
		}

		@Override
		public void onSubmitFailed(String msg) {
			activity.showLoading(false);
			AppUtils.showToast(activity, R.string.error_connect_internet);
		}
	}
}
