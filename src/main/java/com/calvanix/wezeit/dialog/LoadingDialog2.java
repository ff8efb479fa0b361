/*
 * Builds its views in code in onCreate: a white vertical panel with a title, a message and a
 * right-aligned row of cancel and confirm buttons. Title and message are kept in fields, so
 * setters called before the dialog is first shown take effect when onCreate ends; afterwards each
 * setter refreshes the views at once. Either button dismisses the dialog before telling the
 * callback, and a null callback is allowed.
 */
package com.calvanix.wezeit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvanix.wezeit.R;

/**
 * Two-button confirm dialog (title, message, confirm and cancel) that reports the button to its
 * DialogCallback; used to confirm logout, to offer login and to confirm a delete.
 */
public class LoadingDialog2 extends Dialog {

    private final DialogCallback callback;
    private TextView titleView;
    private TextView messageView;
    private CharSequence title;
    private CharSequence message;

    public LoadingDialog2(Context context, DialogCallback callback) {
        super(context, R.style.DialogNormalStyle);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // 16 dp in pixels, e.g. 32 px at density 2.0; the message uses half of it above and all of
        // it below.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xffffffff);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(0xff333333);
        messageView = new TextView(context);
        messageView.setTextColor(0xff666666);
        messageView.setPadding(0, pad / 2, 0, pad);
        LinearLayout buttons = new LinearLayout(context);
        // With gravity END and cancel added first, confirm ends up as the rightmost button.
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(titleView);
        root.addView(messageView);
        root.addView(buttons);
        setContentView(root);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onConfirm runs, so the callback works with the
                // dialog already closing.
                dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        // Applies any title or message set before the first show.
        updateViews();
    }

    /**
     * Keeps the text for this dialog's own title view instead of passing it to the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        updateViews();
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        updateViews();
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getText(messageId));
    }

    /**
     * Alias of setMessage(int).
     */
    public void setMessageText(int messageId) {
        setMessage(messageId);
    }

    public void updateLayout() {
        updateViews();
    }

    /** Shows the current title and message; before the first show they are applied in onCreate. */
    public void updateViews() {
        // Before onCreate the views do not exist; the stored values wait for it.
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        // A null or empty text hides its view, so a dialog with only a message shows no blank
        // title line.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
