/*
 * Base activity that runs a pick-or-shoot, then crop, photo flow and reports the cropped file to a
 * listener. A subclass starts it in dialog or inline mode. In the dialog, the camera choice shoots
 * into a new file, while the gallery choice and inline mode open the photo picker.
 * onActivityResult routes each of the three request codes: a shot or picked path goes to the crop
 * page, and the crop result goes to the OnSelectPhotoInterface listener. The pending camera path
 * is the one piece of state carried between these calls, and it is kept across activity
 * recreation.
 */
package com.calvanix.wezeit.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.calvanix.wezeit.activity.BaseAnalyticsFragmentActivity;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.Constants;
import com.calvanix.wezeit.utils.DebugUtils;

import java.io.File;

/**
 *
 * 1.拍摄照片：打开本地摄像头，拍摄照片
 * 2.选择或拍摄的图片需要进入裁剪页面进行裁剪
 * 3.外部调用，要实现OnSelectPhotoInterface 接口的两个方法
 * 4.开启调用：startChoosePhotoByDialogMode 弹出相机/相册选择对话框，startChoosePhotoByInlineMode 直接进入选择照片页面
 */
public class BaseCameraActivity extends BaseAnalyticsFragmentActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult matches on these values, so the
     * three must stay distinct.
     */
    private static final int CODE_RESULT_OPEN_CAMERA = 100;
    private static final int CODE_RESULT_OPEN_GALLERY = 101;
    private static final int CODE_RESULT_CROP_IMAGE = 102;

    /**
     * Absolute path the camera app was told to write to; it is set in openCamera before the
     * capture intent starts and read back when the result arrives.
     */
    private String mPhotoImagePath;

    public static final String INTENT_KEY_IMAGE_PATH = "intent_key_image_path";
    public static final String INTENT_KEY_CROPED_IMAGE_PATH = "intent_key_croped_image_path";
    /**
     * Directory where the crop page saves its output, separate from the Constants.SDPATH_WEZEIT
     * directory that openCamera writes shots into.
     */
    public static final String SDPATH_APP_ROOT = Constants.SDPATH + "wezeit";
    private SelectCameraGalleryDialog mDialog;

    private static final String STATE_KEY_PHOTO_IMAGE_PATH = "state_key_photo_image_path";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app can run long enough for this activity to be destroyed; saving the path
        // lets the result handler check the same file after recreation.
        outState.putString(STATE_KEY_PHOTO_IMAGE_PATH, mPhotoImagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mPhotoImagePath = savedInstanceState.getString(STATE_KEY_PHOTO_IMAGE_PATH);
    }

    /**
     * 拍摄照片
     */
    private void openCamera() {
        DebugUtils.d("photo2 openCamera");
        //如果有SD卡 设置照片存储路径
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //文件夹不存在则创建
            File cropImages = new File(Constants.SDPATH_WEZEIT);
            if (!cropImages.exists()) {
                cropImages.mkdirs();
            }

            Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //将拍照结果保存至photo_file的Uri中
            File phtoto_file = new File(cropImages, String.valueOf(System.currentTimeMillis()) + ".jpg");
            Uri photo_uri = Uri.fromFile(phtoto_file);
            // Must be set before startActivityForResult, because the camera result carries no path
            // and handleActivityResultByOpenCamera reads this field instead.
            mPhotoImagePath = phtoto_file.getAbsolutePath();

            camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, photo_uri);
            camera_intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            startActivityForResult(camera_intent, CODE_RESULT_OPEN_CAMERA);
        } else {
            Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugUtils.d("photo2 onActivityResult");
        // resultCode is not consulted; each handler judges success from a file or a returned
        // extra. Other request codes fall through to the superclass call below.
        switch (requestCode) {
            case CODE_RESULT_OPEN_CAMERA: //拍摄
                handleActivityResultByOpenCamera();
                break;
            case CODE_RESULT_OPEN_GALLERY: //去选择照片页面
                handleActivityResultByGallery(data);
                break;
            case CODE_RESULT_CROP_IMAGE: //裁剪
                handleActivityResultByCropImage(data);
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理拍照完返回结果
     */
    private void handleActivityResultByOpenCamera() {
        // A shot counts as taken only when the output file exists, so a capture that wrote nothing
        // leads to onPhotoImageCancel.
        boolean isCancel = isCancelPhoto();
        DebugUtils.d("photo2 photo and come back, isCancel: " + isCancel);

        if (!isCancel)
            onPhotoImageDone(mPhotoImagePath);
        else
            onPhotoImageCancel();
    }

    /**
     * 处理选择图片返回结果
     */
    private void handleActivityResultByGallery(Intent data) {
        // Null data ends the flow with no callback. An empty or missing path starts the camera,
        // and a real path goes straight to cropping.
        if (data != null) {
            String path = data.getStringExtra(INTENT_KEY_IMAGE_PATH);
            if (TextUtils.isEmpty(path)) {
                openCamera();
            } else
                onPhotoImageDone(path);
        }
    }

    /**
     * 处理裁剪完返回结果
     */
    private void handleActivityResultByCropImage(Intent data) {
        // A crop page finished without a result, as its close button does, delivers null data, so
        // neither listener method runs; onCropImageCancel fires only for data carrying an empty
        // path.
        if (data != null) {
            String path = data.getStringExtra(INTENT_KEY_CROPED_IMAGE_PATH);
            if (TextUtils.isEmpty(path)) {
                if (mOnSelectPhotoListener != null)
                    mOnSelectPhotoListener.onCropImageCancel();
            } else {
                if (mOnSelectPhotoListener != null)
                    mOnSelectPhotoListener.onCropImageDone(path);
            }
        }
    }

    private boolean isCancelPhoto() {
        return !CommonUtils.isFileExist(mPhotoImagePath);
    }

    /**
     * 拍照完成
     *
     * @param imagePath 照片路径
     */
    private void onPhotoImageDone(String imagePath) {
        DebugUtils.d("photo2 onPhotoImageDone imagePath: " + imagePath);

        // An empty path is dropped here, so the crop page is never opened without an image.
        if (!TextUtils.isEmpty(imagePath))
            jump2CropImageActivity(imagePath);
    }

    /**
     * 拍照取消
     */
    private void onPhotoImageCancel() {
        DebugUtils.d("photo2 onPhotoImageCancel");
    }

    /**
     * 跳转到照片编辑页面
     *
     * @param imagePath 照片路径
     */
    private void jump2CropImageActivity(String imagePath) {
        DebugUtils.d("photo2 jump2CropImageActivity imagePath: " + imagePath);

        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra(INTENT_KEY_IMAGE_PATH, imagePath);
        startActivityForResult(intent, CODE_RESULT_CROP_IMAGE);
    }

    /**
     * 开始使用对话框模式选择图片
     */
    protected void startChoosePhotoByDialogMode() {
        showCameraGalleryDialog();
    }

    /**
     * 开始使用内置模式选择图片
     */
    protected void startChoosePhotoByInlineMode() {
        jump2SelectPhotoPage(false);
    }

    /**
     * 显示对话框
     */
    private void showCameraGalleryDialog() {
        // One dialog is created lazily and reused; its listener is reattached on every call, and
        // show is skipped while it is already visible.
        if (mDialog == null)
            mDialog = new SelectCameraGalleryDialog(this);

        setDialogListener(mDialog);
        if (!mDialog.isShowing())
            mDialog.show();
    }

    /**
     * 设置对话框监听函数
     */
    private void setDialogListener(SelectCameraGalleryDialog mDialog) {
        mDialog.setOnSelectCameraGalleryListener(new SelectCameraGalleryDialog.OnSelectCameraGalleryListener() {
            @Override
            public void onSelectCameraGallery(boolean isCamera) {
                if (isCamera) {
                    openCamera();
                } else {
                    // true marks the picker as reached through the dialog, unlike inline mode,
                    // which passes false.
                    jump2SelectPhotoPage(true);
                }
            }
        });
    }

    /**
     * 跳转到选择照片页面
     */
    private void jump2SelectPhotoPage(boolean isDialogMode) {
        Intent intent = new Intent(this, SelectPhotoActivity.class);
        intent.putExtra("KEY_IS_DIALOG_MODE", isDialogMode);
        startActivityForResult(intent, CODE_RESULT_OPEN_GALLERY);
    }

    /**
     * Receives only the crop outcome; earlier steps report nothing to it, and while it is null,
     * crop results go unhandled.
     */
    private OnSelectPhotoInterface mOnSelectPhotoListener;

    /**
     * 设置照片编辑结果监听函数
     *
     * @param listener 监听器
     */
    public void setOnSelectPhotoListener(OnSelectPhotoInterface listener) {
        mOnSelectPhotoListener = listener;
    }

    public interface OnSelectPhotoInterface {

        /**
         * 裁剪照片成功
         *
         * @param path 图片路径
         */
        public void onCropImageDone(String path);

        /**
         * 裁剪照片无操作
         */
        public void onCropImageCancel();
    }
}
