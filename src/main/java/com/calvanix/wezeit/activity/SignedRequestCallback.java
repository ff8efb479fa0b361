package com.calvanix.wezeit.activity;

import com.calvanix.wezeit.network.AddUsertAsynTask;
import com.calvanix.wezeit.utils.DebugUtils;

/**
 * Result of BaseFragmentActivity's signed device registration: the user is already stored by the
 * task; this closes the loading dialog whatever the outcome.
 */
class SignedRequestCallback implements AddUsertAsynTask.IRegisterLogin {

    private final BaseFragmentActivity mActivity;

    /**
     * One callback per request; every outcome below closes the dialog, so it never stays up after
     * the task reports.
     */
    SignedRequestCallback(BaseFragmentActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onLoginRegisterFailed(String msg) {
        // A failure is only logged; the dialog is closed like on success.
        DebugUtils.d("login3 tourist register failed: " + msg);
        BaseFragmentActivity.dismissLoadingDialog(mActivity);
    }

    @Override
    public void onLoginSuccess() {
        // Login success closes the dialog without logging.
        BaseFragmentActivity.dismissLoadingDialog(mActivity);
    }

    @Override
    public void onRegisterSuccess() {
        DebugUtils.d("login3 tourist register ok");
        BaseFragmentActivity.dismissLoadingDialog(mActivity);
    }
}
