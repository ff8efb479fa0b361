package com.calvanix.wezeit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.calvanix.wezeit.R;

/**
 * Small dialog that shows one message (input errors and results on the login screen); it closes
 * on a tap outside or on back.
 */
public class MessageDialog extends Dialog {

    private TextView messageView;
    private CharSequence message;

    public MessageDialog(Context context) {
        super(context, R.style.DialogNormalStyle);
        // A tap outside or back closes it.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16 dp of padding on every side, in pixels.
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        messageView = new TextView(getContext());
        messageView.setPadding(pad, pad, pad, pad);
        messageView.setBackgroundColor(0xffffffff);
        messageView.setTextColor(0xff333333);
        setContentView(messageView);
        // Shows a message set before the first show.
        messageView.setText(message);
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        // Before onCreate the message is only stored.
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}
