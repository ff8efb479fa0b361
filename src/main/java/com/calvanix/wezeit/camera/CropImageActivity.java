/*
 * Crop page that loads the image named by INTENT_KEY_IMAGE_PATH into a fixed-aspect crop view. On
 * confirm, it saves the cropped bitmap as a timestamp-named JPEG under SDPATH_APP_ROOT and returns
 * that path under INTENT_KEY_CROPED_IMAGE_PATH. Closing finishes without setting a result.
 */
package com.calvanix.wezeit.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.tools.BitmapUtils;
import com.calvanix.wezeit.utils.DebugUtils;

import java.io.File;

import third.com.edmodo.cropper.CropImageView;

public class CropImageActivity extends Activity implements View.OnClickListener {

    private static final int ROTATE_NINETY_DEGREES = 90; // 旋转角度

    private CropImageView mCropImageView;
    private Intent mIntent;
    private String mImagePath; // 图片路径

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
        // Fixed aspect ratio locks the crop frame's proportions while the user drags it.
        mCropImageView.setFixedAspectRatio(true);
        mCropImageView.setGuidelines(0);
    }

    private void setupListener() {
        findViewById(R.id.crop_confirm_btn).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    private void loadData() {
        initParams();

        if (!TextUtils.isEmpty(mImagePath)) {
            // The bitmap is resized by BitmapUtils for this activity before display, so the crop
            // works on that resized image rather than on the original file.
            Bitmap sourceBitmap = BitmapUtils.getBitmapAutoResize(mImagePath,this);
            mCropImageView.setImageBitmap(sourceBitmap);
        }

    }

    private void initParams() {
        mIntent = getIntent();
        mImagePath = mIntent.getStringExtra(BaseCameraActivity.INTENT_KEY_IMAGE_PATH);
        DebugUtils.d("photo2 mImagePath: " + mImagePath);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_confirm_btn)
            clickConfirmBtn();
        else if (v.getId() == R.id.close)
            clickClose();
    }

    /**
     * 左旋
     */
    private void handleClickRotateLeft() {
        rotateImage(ROTATE_NINETY_DEGREES);
    }

    /**
     * 右旋
     */
    private void handleClickRotateRight() {
        // Negative degrees turn the image the opposite way from handleClickRotateLeft.
        rotateImage(-ROTATE_NINETY_DEGREES);
    }

    /**
     * 旋转图片
     */
    private void rotateImage(final int degrees) {
        mCropImageView.rotateImage(degrees);
    }

    /**
     * 关闭本页面
     */
    private void clickClose() {
        // No setResult call, so the caller gets a cancelled result with null data.
        finish();
    }
    /**
     * 确认裁剪
     */
    private void clickConfirmBtn() {
        Bitmap bitmap = mCropImageView.getCroppedImage();
        String fileName = System.currentTimeMillis() + ".jpg";
        BitmapUtils.saveBitmapToSdCard(bitmap,BaseCameraActivity.SDPATH_APP_ROOT,fileName);
        // The returned path is rebuilt from the same directory and file name passed to the save
        // call above.
        String file = BaseCameraActivity.SDPATH_APP_ROOT + File.separator + fileName;

        Intent data = new Intent();
        data.putExtra(BaseCameraActivity.INTENT_KEY_CROPED_IMAGE_PATH, file);
        // BaseCameraActivity checks only that this extra is non-empty before handing it to its
        // listener.
        setResult(RESULT_OK,data);

        DebugUtils.d("photo2 clickConfirmBtn file: " + file);
        finish();
    }
}
