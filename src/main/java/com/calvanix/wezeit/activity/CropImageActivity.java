/*
 * Lets the user crop a picture to a fixed aspect ratio. The picture's path comes from the
 * "intent_photo_path" extra. On confirm, the cropped bitmap is passed through
 * BitmapUtils.getExpectedBitmap and saved with saveHeaderBitmap. The caller then gets RESULT_OK
 * with a true "key_intent_confirm_header" flag. Close just finishes and sets no result.
 */
package com.calvanix.wezeit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.tools.BitmapUtils;
import com.calvanix.wezeit.utils.DebugUtils;

import third.com.edmodo.cropper.CropImageView;

public class CropImageActivity extends BaseAnalyticsActivity implements OnClickListener {
	
	private Intent mIntent;
	private String mImagePath;
	private CropImageView mCropImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		
		initView();
		setupListener();
		loadData();
	}

	private void initView() {
		mCropImageView = (CropImageView) findViewById(R.id.CropImageView);
		mCropImageView.setFixedAspectRatio(true);
		mCropImageView.setGuidelines(0);
	}

	private void setupListener() {
		findViewById(R.id.crop_confirm_btn).setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
	}

	private void loadData() {
		initParams();
		
		// If the path extra is missing or empty, no image is loaded and the crop view stays empty.
		if (!TextUtils.isEmpty(mImagePath)) {
			Bitmap sourceBitmap = BitmapUtils.getBitmapAutoResize(mImagePath, this);
			mCropImageView.setImageBitmap(sourceBitmap);
			DebugUtils.d( "photo2 source size: " + BitmapUtils.getBitmapsizeByM(sourceBitmap));
		}
	}
	
	private void initParams() {
		mIntent = getIntent();
		mImagePath = mIntent.getStringExtra("intent_photo_path");
		DebugUtils.d( "photo2 mImagePath: " + mImagePath);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crop_confirm_btn:
			clickConfirmBtn();
			break;
		case R.id.close:
			clickClose();
			break;
		}
	}

	private void clickClose() {
		finish();
	}

	private void clickConfirmBtn() {
		// The cropped image is not put in the result Intent; the caller learns of the save only
		// through the boolean extra and must read the saved header bitmap itself.
		Bitmap tempBitmap = BitmapUtils.getExpectedBitmap(mCropImageView.getCroppedImage(), 100);
		BitmapUtils.saveHeaderBitmap(tempBitmap);
		
		Intent data = new Intent();
		data.putExtra("key_intent_confirm_header", true);
		setResult(RESULT_OK, data);
		
		DebugUtils.d( "photo2 clickConfirmBtn");
		finish();
	}
}
