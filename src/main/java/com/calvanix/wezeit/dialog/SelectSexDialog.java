/*
 * A dialog for picking male or female that reports the choice once it is confirmed. The two rows
 * act as a radio pair through their selected state: female starts selected, and each row click
 * selects that row and clears the other, so exactly one is selected at any time. Confirm passes
 * whether the male row is selected to the optional listener and closes the dialog. The window
 * width is set to seven ninths of the screen width.
 */
package com.calvanix.wezeit.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.calvanix.wezeit.R;

/**
 * 选择性别dialog
 * 
 */
public class SelectSexDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private RelativeLayout mMaleRl;
    private RelativeLayout mFemaleRl;

    public SelectSexDialog(Context context) {
        super(context, R.style.DialogNormalStyle);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is set as content first and then passed on, so initView and setupListener find
        // their children in the same inflated tree.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_sex, null);
        setContentView(view);
        initView(view);
        initWidget();
        setupListener(view);
    }

    private void initView(View view) {
        mMaleRl = (RelativeLayout) view.findViewById(R.id.male_rl);
        mFemaleRl = (RelativeLayout) view.findViewById(R.id.female_rl);

        // Female is the default, so confirming without touching either row reports isMale as
        // false.
        mFemaleRl.setSelected(true);
    }

    private void initWidget() {
        initWidthHeight();
    }

    private void setupListener(View view) {
        mMaleRl.setOnClickListener(this);
        mFemaleRl.setOnClickListener(this);
        view.findViewById(R.id.confirm_tv).setOnClickListener(this);
    }

    private void initWidthHeight() {
        // mContext must be an Activity, because the metrics are read through a cast to Activity
        // that throws ClassCastException otherwise.
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        int width = mDisplayMetrics.widthPixels;
        @SuppressWarnings("unused")
        int heightPixels = mDisplayMetrics.heightPixels;
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Integer arithmetic multiplies before it divides: a screen 1080 pixels wide gives 1080 *
        // 7 = 7560, then 7560 / 9 = 840 pixels.
        params.width = width * 7 / 9;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.male_rl:
                handleClickMaleFemale(true);
                break;
            case R.id.female_rl:
                handleClickMaleFemale(false);
                break;
            case R.id.confirm_tv:
                handleClickConfirm();
                break;
        }
    }

    /**
     * Setting both rows keeps exactly one of them selected, and tapping the row that is already
     * selected leaves the state unchanged.
     */
    private void handleClickMaleFemale(boolean isMale) {
        mMaleRl.setSelected(isMale);
        mFemaleRl.setSelected(!isMale);
    }

    private void handleClickConfirm() {
        if (mOnSelectSexListener != null) {
            // Only the male row's state is read, which is enough because handleClickMaleFemale
            // always keeps the two rows opposite.
            mOnSelectSexListener.onSelectSex(mMaleRl.isSelected());
        }
        dismiss();
    }

    private OnSelectSexListener mOnSelectSexListener;

    public void setOnSelectSexListener(OnSelectSexListener listener) {
        this.mOnSelectSexListener = listener;
    }

    public interface OnSelectSexListener {
        void onSelectSex(boolean isMale);
    }
}
