/*
 * Dialog offering two choices, camera or gallery, sized to six sevenths of the screen width. On
 * creation it inflates its layout, sets the window width and wires both text views to onClick.
 * onClick tells the listener whether the camera was chosen and then dismisses the dialog.
 */
package com.calvanix.wezeit.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvanix.wezeit.R;

public class SelectCameraGalleryDialog extends Dialog implements View.OnClickListener {

    /**
     * Used for inflation and for reading the screen size; it must be an Activity, since
     * getScreenWidthHeight casts it.
     */
    private Context mContext;

    private TextView mCameraTv;
    private TextView mGalleryTv;

    public SelectCameraGalleryDialog(Context context) {
        super(context, R.style.DialogNormalStyle);

        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_camera_gallery, null);
        initView(view);
        initWidget();
        setupListener(view);
    }

    private void initView(View view) {
        mCameraTv = (TextView) view.findViewById(R.id.camera_type_tv);
        mGalleryTv = (TextView) view.findViewById(R.id.gallery_type_tv);

        // Content is set before initWidget changes the window attributes, following the call order
        // in onCreate.
        setContentView(view);
    }

    private void setupListener(View view) {
        mCameraTv.setOnClickListener(this);
        mGalleryTv.setOnClickListener(this);
    }

    private void initWidget() {
        initWidthHeight();
    }

    /**
     * 设置Dialog宽度
     */
    private void initWidthHeight() {
        int[] arr = getScreenWidthHeight(mContext);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Example: a 1080-pixel-wide screen gives 1080 * 6 / 7 = 925 pixels, with integer division
        // dropping the fraction; a null context gives width 0.
        params.width = arr[0] * 6 / 7;
        window.setAttributes(params);
    }

    /**
     * 获取屏幕宽高
     *
     * @param context 所在Activity
     * @return [宽, 高]
     */
    private int[] getScreenWidthHeight(Context context) {
        // Both entries stay 0 when context is null.
        int[] posArr = new int[2];
        if (context != null) {
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(mDisplayMetrics);
            int width = mDisplayMetrics.widthPixels;
            int height = mDisplayMetrics.heightPixels;
            posArr[0] = width;
            posArr[1] = height;
        }
        return posArr;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.camera_type_tv) {
            handleClickCameraGallery(true);
        } else if (v.getId() == R.id.gallery_type_tv) {
            handleClickCameraGallery(false);
        }
    }

    /**
     * 处理点击照相机与选择图库
     *
     * @param isCamera true：拍照
     */
    private void handleClickCameraGallery(boolean isCamera) {
        // The listener is called first and the dialog is dismissed afterwards either way; with no
        // listener set, a tap only closes it.
        if (mListener != null) {
            mListener.onSelectCameraGallery(isCamera);
        }

        dismiss();
    }

    public OnSelectCameraGalleryListener mListener;

    public void setOnSelectCameraGalleryListener(OnSelectCameraGalleryListener listener) {
        mListener = listener;
    }

    public interface OnSelectCameraGalleryListener {
        void onSelectCameraGallery(boolean isCamera);
    }
}
