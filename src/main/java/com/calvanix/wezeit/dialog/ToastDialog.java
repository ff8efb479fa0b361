/*
 * A dialog that shows a short notice and closes itself one second after it is shown. show hides
 * the soft keyboard, shows the dialog only if it is not already visible, and posts a delayed
 * message to mHandler, whose handleMessage then dismisses it. Screen size is read once in the
 * constructor for initDialogPos, which moves the window down by a share of the screen height.
 */
package com.calvanix.wezeit.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.WmmUiUtil;

/**
 * 自动消失的提示dialog
 * 
 * 
 */

public class ToastDialog extends Dialog {
    private View mConvertView;
    private Context mContext;
    private TextView mNoticeTv;
    private int mScreenHeight;
    private int mScreenWidth;
    private final static int TIME_DELAY_DISMISS_TOAST = 1000;
    private final static int MSG_DISMISS_TOAST_DIALOG = 100;
    /**
     * Built without an explicit Looper, so it is bound to the looper of the thread that constructs
     * the dialog, and the dismiss message is handled there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS_TOAST_DIALOG:
                    dismissDialog();
                    break;

                default:
                    break;
            }
        };
    };

    public ToastDialog(Context context) {
        super(context, R.style.ToastDialogStyle);
        this.mContext = context;
        initScreenSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setupListener();
    }

    private void initScreenSize() {
        int[] arr = CommonUtils.getScreenWidthHeight(mContext);
        mScreenWidth = arr[0];
        mScreenHeight = arr[1];
    }

    private void initView() {
        mConvertView = LayoutInflater.from(mContext).inflate(R.layout.toast_layout, null);
        mNoticeTv = (TextView) mConvertView.findViewById(R.id.toast_tv);
        setContentView(mConvertView);
    }

    private void setupListener() {
    }

    public void setMsg(String msg) {
        // mNoticeTv is assigned in initView during onCreate, so text set before the dialog is
        // first created is dropped without any error.
        if (mNoticeTv != null)
            mNoticeTv.setText(msg);
    }

    @Override
    public void show() {
        // mContext must be an Activity, or this cast throws.
        WmmUiUtil.closeInput((Activity) mContext);
        // A second show while the dialog is visible neither shows it again nor posts another
        // message, so the one-second timer is not restarted.
        if (!isShowing()) {
            super.show();
            dismissToastDialogDelay();
        }
    }

    public void initDialogPos() {
        Window win = getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.x = 0;
        // Integer steps run left to right: a height of 1920 gives 1920 / 2 = 960, then 960 * 2 =
        // 1920, then 1920 / 3 = 640.
        params.y = mScreenHeight / 2 * 2 / 3;
        win.setAttributes(params);
    }

    private void dismissDialog() {
        dismiss();
    }

    private void dismissToastDialogDelay() {
        // TIME_DELAY_DISMISS_TOAST is in milliseconds, so dismissal comes 1000 ms after show.
        mHandler.sendEmptyMessageDelayed(MSG_DISMISS_TOAST_DIALOG, TIME_DELAY_DISMISS_TOAST);
    }

}
