/*
 * createDialog builds a dialog with no title bar from the caller's layout, fills in the title,
 * message and both button texts, and wires the buttons to the callback. The dialog is returned
 * without being shown. A back press or outside touch closes it without calling the callback, since
 * no cancel or dismiss listener is set.
 */
package com.calvanix.wezeit.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.dialog.DialogCallback;

/**
 * Two-button confirm dialogs of the HomeActivity screens. The layout names its parts
 * dialog_title, dialog_message, dialog_confirm and dialog_cancel; either button closes the
 * dialog and then reports to the callback.
 */
public class DialogUtils {

    public static Dialog createDialog(Context context, int layoutResId, String title, String message,
                                      String confirmText, String cancelText, final DialogCallback callback) {
        final Dialog dialog = new Dialog(context);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutResId);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
        // The layout must contain both ids as TextViews or subclasses such as Button; a missing id
        // makes the setText calls below throw.
        TextView confirm = (TextView) dialog.findViewById(R.id.dialog_confirm);
        TextView cancel = (TextView) dialog.findViewById(R.id.dialog_cancel);
        confirm.setText(confirmText);
        cancel.setText(cancelText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A null callback is allowed; then either button only closes the dialog.
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        // The caller must call show() on the returned dialog.
        return dialog;
    }
}
