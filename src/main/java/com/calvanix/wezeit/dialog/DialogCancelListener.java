package com.calvanix.wezeit.dialog;

import android.content.DialogInterface;

/**
 * Listener of the login prompt (CommentPopup) and of loading dialogs: onConfirm when the user
 * chooses to log in, onCancel (from DialogInterface.OnCancelListener) when the dialog is
 * cancelled.
 */
public interface DialogCancelListener extends DialogInterface.OnCancelListener {

    /** The prompt's positive button; type is the action the prompt was shown for. */
    void onConfirm(int type);
}
