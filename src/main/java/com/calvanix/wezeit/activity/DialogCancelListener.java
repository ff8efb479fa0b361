package com.calvanix.wezeit.activity;

import android.content.DialogInterface;

/**
 * Cancel listener of BaseFragmentActivity's loading dialog: makes sure the dialog is gone.
 */
class DialogCancelListener implements DialogInterface.OnCancelListener {

    private final BaseFragmentActivity mActivity;

    /**
     * Holds the activity so the cancel can close that activity's own loading dialog.
     */
    DialogCancelListener(BaseFragmentActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling by back or outside touch goes through the same dismissal as the normal close.
        BaseFragmentActivity.dismissLoadingDialog(mActivity);
    }
}
