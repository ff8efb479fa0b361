package com.calvanix.wezeit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calvanix.wezeit.R;

/**
 * Floating dialog with a spinning progress and an optional line of text (layout dialog_loading).
 * The text is the message when one is set, else the title, else the layout's own "loading" text.
 */
public class LoadingDialog extends Dialog {

    private TextView mTextTv;
    private CharSequence mTitle;
    private CharSequence mMessage;

    public LoadingDialog(Context context) {
        super(context, R.style.DialogNormalStyle);
        // An outside touch does not close it; back still cancels.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        // Shows any title or message set before the first show.
        mTextTv = (TextView) findViewById(R.id.loading_text);
        updateViews();
    }

    /**
     * Called when the user cancels the dialog (back key, or outside touch when allowed).
     */
    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        setOnCancelListener(listener);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        updateViews();
    }

    @Override
    public void setTitle(int titleId) {
        // getText keeps any styling of the string resource.
        setTitle(getContext().getText(titleId));
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
        updateViews();
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getText(messageId));
    }

    /**
     * Same as setMessage(int).
     */
    public void setMessageText(int messageId) {
        setMessage(messageId);
    }

    /**
     * Same as updateViews: shows the current title or message.
     */
    public void updateLayout() {
        updateViews();
    }

    /**
     * Puts the current message (or title) into the text line; before the dialog is first shown
     * the values are kept and applied in onCreate.
     */
    public void updateViews() {
        if (mTextTv == null) {
            return;
        }
        // A non-empty message wins over the title; an empty string counts as unset.
        CharSequence text = !TextUtils.isEmpty(mMessage) ? mMessage : mTitle;
        // With neither set, the layout's own text stays.
        if (!TextUtils.isEmpty(text)) {
            mTextTv.setText(text);
        }
        // The text line is shown even when only the layout's text is there.
        mTextTv.setVisibility(View.VISIBLE);
    }
}
