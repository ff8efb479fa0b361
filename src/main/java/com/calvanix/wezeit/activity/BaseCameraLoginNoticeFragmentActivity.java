/*
 * Adds login handling and a reusable loading dialog on top of BaseCameraActivity's photo picking.
 * The login notice dialog leads either to tourist registration, which is a signed request run as
 * an async task, or to LoginDialogActivity started for a result. The outcomes of both reach the
 * LoginRegisterInterface given to setLoginRegisterInterface, and are dropped while none is set.
 * onDestroy closes both dialogs.
 */
package com.calvanix.wezeit.activity;

import android.content.Intent;
import android.util.TypedValue;

import com.calvanix.wezeit.camera.BaseCameraActivity;
import com.calvanix.wezeit.dialog.LoadingDialog;
import com.calvanix.wezeit.dialog.LoginNoticeDialog;
import com.calvanix.wezeit.interfac.LoginRegisterInterface;
import com.calvanix.wezeit.network.AddUsertAsynTask;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.DebugUtils;

import java.util.HashMap;

/**
 * Fragment activity with photo picking (from BaseCameraActivity) plus what BaseActivity gives the
 * swipe-back screens: the login notice dialog, the login screen started for a result and the
 * tourist registration, reported through LoginRegisterInterface; and a shared loading dialog.
 */
public class BaseCameraLoginNoticeFragmentActivity extends BaseCameraActivity {

    /**
     * Request code of the login screen. BaseCameraActivity uses 100 to 102 for camera, gallery
     * and crop, so the login result gets its own code.
     */
    private static final int CODE_REQUEST_LOGIN = 110;
    /**
     * Used when starting the login screen and again when reading its result, so the action type
     * makes the round trip under one key.
     */
    private static final String KEY_LOGIN_TARGET = "key_intent_login_register_target";

    private LoginNoticeDialog mLoginNoticeDialog;
    /**
     * May stay null; login results are then only logged and tourist results dropped.
     */
    private LoginRegisterInterface mOnLoginRegisterInterface;
    private LoadingDialog mLoadingDialog;

    public void setLoginRegisterInterface(LoginRegisterInterface l) {
        this.mOnLoginRegisterInterface = l;
    }

    /**
     * Height in pixels of the theme's action bar (android:actionBarSize), 0 if the theme has none.
     */
    public int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, theme references are followed to the final dimension, and the
        // pixel conversion uses the screen density: 56dp at density 2.0 gives 112 px.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Shows (true) or hides (false) the loading dialog; one dialog is reused.
     */
    protected void showLoadingDialog(boolean show) {
        if (show) {
            // A finishing activity can no longer host a new window, so no dialog is created or
            // shown then.
            if (isFinishing()) {
                return;
            }
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(this);
            }
            // Avoids calling show on a dialog that is already visible when callers ask twice.
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        } else if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private void dismissLoginNoticeDialog() {
        if (mLoginNoticeDialog != null && mLoginNoticeDialog.isShowing()) {
            mLoginNoticeDialog.dismiss();
        }
    }

    protected void showLoginNoticeDialog(int actionType) {
        if (mLoginNoticeDialog == null) {
            mLoginNoticeDialog = new LoginNoticeDialog(this);
        }
        // The listener is replaced on each call. Tourist play closes the notice and then
        // registers; login starts the login screen with the tapped action type and then closes the
        // notice.
        mLoginNoticeDialog.setLoginNoticeListener(new LoginNoticeDialog.ILoginNoticeDialog() {
            @Override
            public void onClickTouristPlay(int actionType) {
                dismissLoginNoticeDialog();
                clickTouristPlayBtn();
            }

            @Override
            public void onClickLoginRegister(int actionType) {
                showLoginActivityDialog(actionType);
                dismissLoginNoticeDialog();
            }
        });
        mLoginNoticeDialog.setCurActionType(actionType);
        if (!mLoginNoticeDialog.isShowing()) {
            mLoginNoticeDialog.show();
        }
    }

    protected void showLoginActivityDialog(int actionType) {
        Intent intent = new Intent(this, LoginDialogActivity.class);
        intent.putExtra(KEY_LOGIN_TARGET, actionType);
        startActivityForResult(intent, CODE_REQUEST_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Super runs first so that BaseCameraActivity still handles its own camera, gallery and
        // crop request codes.
        super.onActivityResult(requestCode, resultCode, data);
        // Success is reported whenever the login request returns a data intent; without one,
        // nothing happens.
        if (requestCode == CODE_REQUEST_LOGIN && data != null) {
            // Falls back to 5 when the result carries no action type extra.
            int actionTarget = data.getIntExtra(KEY_LOGIN_TARGET, 5);
            DebugUtils.d("login3 login ok, action: " + actionTarget);
            if (mOnLoginRegisterInterface != null) {
                mOnLoginRegisterInterface.onLoginRegisterSuccess(actionTarget);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before super.onDestroy so their windows are not left attached
        // to a destroyed activity.
        showLoadingDialog(false);
        dismissLoginNoticeDialog();
        super.onDestroy();
    }

    /**
     * Registers the device as a tourist, as BaseActivity does.
     */
    private void clickTouristPlayBtn() {
        // Whole seconds as a string: 1700000000123 ms becomes "1700000000".
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        String deviceId = CommonUtils.getDeviceId(this);
        // The signature is computed over the timestamp and device id parameters, then sent along
        // with them in the final request map.
        HashMap<String, String> parammap = WezeitAPI.getTouristUrlMd5Map(timestamp, deviceId);
        String signature = CommonUtils.getSignature(parammap);
        HashMap<String, String> touristMap = WezeitAPI.getTouristUrlMap(timestamp, deviceId, signature);
        String url = WezeitAPI.getTouristUrl();
        // The task runs asynchronously; its callbacks pass the outcome on to the interface if one
        // is set.
        new AddUsertAsynTask(this, touristMap, 103, url, new AddUsertAsynTask.IRegisterLogin() {

            @Override
            public void onRegisterSuccess() {
                if (mOnLoginRegisterInterface != null) {
                    mOnLoginRegisterInterface.onTouristRegisterSuccess();
                }
            }

            @Override
            public void onLoginSuccess() {
            }

            @Override
            public void onLoginRegisterFailed(String error) {
                if (mOnLoginRegisterInterface != null) {
                    // Failures are passed on with code 0 and the task's error text.
                    mOnLoginRegisterInterface.onTouristRegisterFailed(0, error);
                }
            }
        }).execute();
    }
}
