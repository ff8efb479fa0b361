package com.calvanix.wezeit.dialog;

/**
 * Answer of a two-button dialog (LoadingDialog2): the confirm or the cancel button was pressed.
 */
public interface DialogCallback {

    /**
     * Both answers come after the dialog has already been dismissed.
     */
    void onConfirm();

    void onCancel();
}
