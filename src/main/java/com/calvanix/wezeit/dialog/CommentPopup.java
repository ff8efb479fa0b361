package com.calvanix.wezeit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvanix.wezeit.R;

/**
 * Prompt shown to a visitor who is not logged in and tries to rate, comment or keep a favourite:
 * "log in" reports onConfirm(type) to its listener, cancelling reports onCancel. The type (and
 * status, the same value) names the action that asked for the login: 1 mood, 2 favourite.
 */
public class CommentPopup extends Dialog {

    private final DialogCancelListener listener;
    private int type;
    private TextView messageView;

    public CommentPopup(Context context, DialogCancelListener listener, int type) {
        super(context, R.style.DialogNormalStyle);
        this.listener = listener;
        this.type = type;
        setCanceledOnTouchOutside(true);
        // Back or an outside touch cancels, and the listener, being an OnCancelListener, gets
        // onCancel.
        setOnCancelListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // 16 dp in pixels, for example 32 px at density 2.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xffffffff);
        messageView = new TextView(context);
        messageView.setTextColor(0xff333333);
        messageView.setPadding(0, 0, 0, pad);
        Button login = new Button(context);
        login.setText(R.string.login_notice_login_register);
        root.addView(messageView);
        root.addView(login);
        setContentView(root);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss, not cancel, so choosing to log in does not also report onCancel.
                dismiss();
                if (listener != null) {
                    // type is read at click time, so a setType while shown changes what is
                    // reported.
                    listener.onConfirm(type);
                }
            }
        });
        // The message view only exists from here on; earlier setType calls are applied now.
        updateMessage();
    }

    public void setType(int type) {
        this.type = type;
        updateMessage();
    }

    public void setStatus(int status) {
        // Status and type are the same value.
        setType(status);
    }

    private void updateMessage() {
        if (messageView != null) {
            // The text is the same for every type.
            messageView.setText(R.string.login_notice_title);
        }
    }
}
