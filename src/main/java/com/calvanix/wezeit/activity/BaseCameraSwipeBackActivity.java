/*
 * Runs a pick-then-crop photo flow for subclasses. Dialog mode offers camera or gallery, while
 * inline mode goes straight to SelectPhotoActivity, and an empty path from the gallery falls back
 * to the camera. A camera shot counts only if its output file exists. Either source then goes to
 * CropImageActivity, and the crop result reaches OnSelectPhotoInterface. The pending camera file
 * path is kept across activity recreation through saved instance state.
 */
package com.calvanix.wezeit.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.calvanix.wezeit.camera.CropImageActivity;
import com.calvanix.wezeit.camera.SelectCameraGalleryDialog;
import com.calvanix.wezeit.camera.SelectPhotoActivity;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.Constants;
import com.calvanix.wezeit.utils.DebugUtils;

import java.io.File;

public class BaseCameraSwipeBackActivity extends BaseActivity {

    /**
     * These three request codes are how onActivityResult tells the camera, gallery and crop
     * replies apart.
     */
    private static final int CODE_RESULT_OPEN_CAMERA = 100;
    private static final int CODE_RESULT_OPEN_GALLERY = 101;
    private static final int CODE_RESULT_CROP_IMAGE = 102;
    public static final String SDPATH_APP_ROOT = Constants.SDPATH + "wezeit";
    public static final String INTENT_KEY_IMAGE_PATH = "intent_key_image_path";
    public static final String INTENT_KEY_CROPED_IMAGE_PATH = "intent_key_croped_image_path";
    private static final String STATE_KEY_PHOTO_IMAGE_PATH = "state_key_photo_image_path";

    /**
     * The path is set before the camera starts and read when it returns, so it must survive the
     * activity being recreated while the camera app is open.
     */
    private String mPhotoImagePath;
    private SelectCameraGalleryDialog mDialog;
    private OnSelectPhotoInterface mOnSelectPhotoListener;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_KEY_PHOTO_IMAGE_PATH, mPhotoImagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A path already set in this instance wins over the saved one.
        if (mPhotoImagePath == null) {
            mPhotoImagePath = savedInstanceState.getString(STATE_KEY_PHOTO_IMAGE_PATH);
        }
    }

    private void openCamera() {
        DebugUtils.d("photo2 openCamera");
        // The camera needs mounted external storage for its output file. Without it a toast is
        // shown and nothing starts.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(Constants.SDPATH_WEZEIT);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file is named by the current millisecond, for example 1234567.jpg, so each shot
            // gets a new file.
            File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
            Uri imageUri = Uri.fromFile(file);
            mPhotoImagePath = file.getAbsolutePath();
            // EXTRA_OUTPUT makes the camera write to this file, so the result intent is not read
            // for camera replies.
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            startActivityForResult(openCameraIntent, CODE_RESULT_OPEN_CAMERA);
        } else {
            Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugUtils.d("photo2 onActivityResult");
        switch (requestCode) {
            case CODE_RESULT_OPEN_CAMERA:
                handleActivityResultByOpenCamera();
                break;
            case CODE_RESULT_OPEN_GALLERY:
                handleActivityResultByGallery(data);
                break;
            case CODE_RESULT_CROP_IMAGE:
                handleActivityResultByCropImage(data);
                break;
            default:
                break;
        }
        // super.onActivityResult runs after the dispatch for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleActivityResultByOpenCamera() {
        // No file at the saved path means the shot was cancelled, so resultCode is not needed.
        boolean isCancel = isCancelPhoto();
        DebugUtils.d("photo2 photo and come back, isCancel: " + isCancel);
        if (!isCancel) {
            onPhotoImageDone(mPhotoImagePath); // 返回图片路径
        } else {
            onPhotoImageCancel();
        }
    }

    private void handleActivityResultByGallery(Intent data) {
        // With null data, for example when the picker was closed without a result, nothing
        // follows.
        if (data != null) {
            String path = data.getStringExtra(INTENT_KEY_IMAGE_PATH);
            // An empty path from SelectPhotoActivity means the user asked for the camera instead.
            if (TextUtils.isEmpty(path)) { // 需要拍照
                openCamera();
            } else {
                onPhotoImageDone(path); // 返回图片路径
            }
        }
    }

    private void handleActivityResultByCropImage(Intent data) {
        // With null data neither callback is called, so the listener hears nothing.
        if (data != null) {
            String path = data.getStringExtra(INTENT_KEY_CROPED_IMAGE_PATH);
            if (TextUtils.isEmpty(path)) { // 取消图片裁切
                if (mOnSelectPhotoListener != null) {
                    mOnSelectPhotoListener.onCropImageCancel();
                }
            } else { // 返回裁切后的图片路径
                if (mOnSelectPhotoListener != null) {
                    mOnSelectPhotoListener.onCropImageDone(path);
                }
            }
        }
    }

    private boolean isCancelPhoto() {
        return !CommonUtils.isFileExist(mPhotoImagePath);
    }

    private void onPhotoImageDone(String photoImagePath) {
        DebugUtils.d("photo2 onPhotoImageDone imagePath: " + photoImagePath);
        // 裁切图片
        if(!TextUtils.isEmpty(photoImagePath)){
        	jump2CropImageActivity(photoImagePath);
        }
    }

    private void onPhotoImageCancel() {
        DebugUtils.d("photo2 onPhotoImageCancel");
    }

    private void jump2CropImageActivity(String photoImagePath) {
        DebugUtils.d("photo2 jump2CropImageActivity imagePath: " + photoImagePath);
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra(INTENT_KEY_IMAGE_PATH, photoImagePath);
        startActivityForResult(intent, CODE_RESULT_CROP_IMAGE);
    }

    protected void startChoosePhotoByDialogMode() {
        showCameraGalleryDialog();
    }

    protected void startChoosePhotoByInlineMode() {
        jump2SelectPhotoPage(false);
    }

    private void showCameraGalleryDialog() {
        if (mDialog == null) {
            mDialog = new SelectCameraGalleryDialog(this);
        }
        setDialogListener(mDialog);

        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void setDialogListener(SelectCameraGalleryDialog dialog) {
        dialog.setOnSelectCameraGalleryListener(new SelectCameraGalleryDialog.OnSelectCameraGalleryListener() {
            @Override
            public void onSelectCameraGallery(boolean isCamera) {
                if (isCamera) { // 使用相机
                    openCamera();
                } else { // 浏览本地图片
                    jump2SelectPhotoPage(true);
                }
            }
        });
    }

    private void jump2SelectPhotoPage(boolean isDialogMode) {
        Intent intent = new Intent(this, SelectPhotoActivity.class);
        // This is true when the picker is reached from the dialog and false in inline mode.
        intent.putExtra("KEY_IS_DIALOG_MODE", isDialogMode);
        startActivityForResult(intent, CODE_RESULT_OPEN_GALLERY);
    }

    /**
     * The listener only learns the crop outcome, either the cropped path or a cancel.
     */
    public void setOnSelectPhotoListener(OnSelectPhotoInterface listener) {
        mOnSelectPhotoListener = listener;
    }

    public interface OnSelectPhotoInterface {
        void onCropImageDone(String photoImagePath);

        void onCropImageCancel();
    }
}
