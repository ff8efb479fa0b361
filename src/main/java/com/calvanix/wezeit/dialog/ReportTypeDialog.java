/*
 * A bottom-anchored, full-width dialog offering four report categories and a cancel button.
 * onCreate inflates the layout, stretches the window across the screen and routes every button's
 * click to onClick. onClick maps the pressed button to a type code from 1 to 4 and hands it to the
 * registered OnReportListener before closing, while cancel closes without a callback. The listener
 * is read at click time, so it can be set before or after the dialog is shown.
 */
package com.calvanix.wezeit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.tools.CommonUtils;

public class ReportTypeDialog extends Dialog implements View.OnClickListener {
    
    /**
     * Codes passed to onClickReport; onClick ties each one to exactly one button.
     */
    private static final int TYPE_SWINDLE = 1;
    private static final int TYPE_PORNOGRAPHIC = 2;
    private static final int TYPE_ATTACK = 3;
    private static final int TYPE_OTHER = 4;
    
    private Context mContext;
    private Button mSwindleBtn;
    private Button mPornographicBtn;
    private Button mAttackBtn;
    private Button mOtherBtn;
    private Button mCancelBtn;
    
    public ReportTypeDialog(Context context) {
        super(context, R.style.DialogReportStyle);
        mContext = context;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView has to run before setupListener, because the buttons stay null until it looks
        // them up in the inflated layout.
        initView();
        initWidget();
        setupListener();
    }
    
    private void initView() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_report_type, null);
        mSwindleBtn = (Button) contentView.findViewById(R.id.swindle_btn);
        mPornographicBtn = (Button) contentView.findViewById(R.id.pornographic_btn);
        mAttackBtn = (Button) contentView.findViewById(R.id.attack_btn);
        mOtherBtn = (Button) contentView.findViewById(R.id.other_btn);
        mCancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
        setContentView(contentView);
    }

    private void setupListener() {
        mSwindleBtn.setOnClickListener(this);
        mPornographicBtn.setOnClickListener(this);
        mAttackBtn.setOnClickListener(this);
        mOtherBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    private void initWidget() {
        initLocation();
    }
    
    private void initLocation() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams params = window.getAttributes();
        // Index 0 of the returned pair is taken as the screen width, so the dialog spans the whole
        // screen, and the gravity set above pins it to the bottom edge.
        params.width = CommonUtils.getScreenWidthHeight(mContext)[0];
        window.setAttributes(params);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.swindle_btn:
            handleReport(TYPE_SWINDLE);
            break;
        case R.id.pornographic_btn:
            handleReport(TYPE_PORNOGRAPHIC);
            break;
        case R.id.attack_btn:
            handleReport(TYPE_ATTACK);
            break;
        case R.id.other_btn:
            handleReport(TYPE_OTHER);
            break;
        case R.id.cancel_btn:
            dismiss();
            break;
        }
    }

    /**
     * The listener is told before dismiss, and the dialog closes whether or not a listener is set.
     */
    private void handleReport(int type) {
        if (mListener != null) {
            mListener.onClickReport(type);
        }
        dismiss();
    }

    
    /**
     * Public and nullable; with no listener, the four report buttons only close the dialog.
     */
    public OnReportListener mListener;
    public void setOnReportListener(OnReportListener listener) {
        this.mListener = listener;
    }
    
    public interface OnReportListener {
        void onClickReport(int type);
    }
    
}
