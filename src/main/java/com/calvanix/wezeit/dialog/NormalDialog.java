/*
 * A two-button notice dialog whose title, content and button labels are set through string
 * resource ids. The setters act only after onCreate has found the views. A tap on the left or
 * right button calls onLeftClick or onRightClick on the listener and then dismisses the dialog.
 * The dismissal also fires the registered dismiss listener, so a button tap produces a click
 * callback followed by onDismiss. Other dismissals after onCreate, such as the back key, produce
 * only onDismiss.
 */
package com.calvanix.wezeit.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvanix.wezeit.R;

public class NormalDialog extends Dialog implements View.OnClickListener{
	private Context mContext;
	private TextView mCancelTv,mConfirmTv;
	private TextView mTitleTv, mContentTv;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Optional; every callback checks it for null first.
	 */
	private INormalDialog mListener;

	public NormalDialog(Context context, INormalDialog listener) {
		super(context, R.style.DialogNoticeStyle);
		this.mContext = context;
		this.mListener = listener;
	}

	public void setListener(INormalDialog listener) {
		this.mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setupListener();
	}

	private void initView(){
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_normal_notice, null);
		setContentView(contentView);
		mTitleTv = (TextView) contentView.findViewById(R.id.dialog_title_tv);
		mContentTv = (TextView) contentView.findViewById(R.id.dialog_content_tv);
		mCancelTv = (TextView) contentView.findViewById(R.id.dialog_left_btn_tv);
		mConfirmTv = (TextView) contentView.findViewById(R.id.dialog_right_btn_tv);
	}

	@Override
	public void setTitle(int resId) {
		if(mTitleTv != null) {
			mTitleTv.setText(resId);
		}
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden title takes no space in the layout.
	 */
	public void setTitleVisible(boolean show) {
		if(mTitleTv != null) {
			if(show) {
				mTitleTv.setVisibility(View.VISIBLE);
			} else {
				mTitleTv.setVisibility(View.GONE);
			}
		}
	}

	public void setContent(int resId) {
		if(mTitleTv != null) {
			mContentTv.setText(resId);
		}
	}

	public void setContentVisible(boolean show) {
		if(mTitleTv != null) {
			if(show) {
				mContentTv.setVisibility(View.VISIBLE);
			} else {
				mContentTv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Left is the cancel view and right is the confirm view; each label is applied only if its
	 * view exists.
	 */
	public void setLeftRightBtnValue(int leftResId, int rightResId) {
		if(mCancelTv != null) {
			mCancelTv.setText(leftResId);
		}

		if(mConfirmTv != null) {
			mConfirmTv.setText(rightResId);
		}
	}

	private void initScreenWidthHeight() {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		mScreenWidth = mDisplayMetrics.widthPixels;
		mScreenHeight = mDisplayMetrics.heightPixels;
	}

	private void initWidthHeight() {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = mScreenWidth * 4/5;
		params.height = mScreenHeight /2;
		window.setAttributes(params);
	}

	private void setupListener(){
		mCancelTv.setOnClickListener(this);
		mConfirmTv.setOnClickListener(this);
		// Registered only in onCreate, so a dismissal that happens before the dialog is first
		// created does not reach the listener.
		this.setOnDismissListener(mDismissListener);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.dialog_right_btn_tv:
				clickConfirmBtn();
				break;
			case R.id.dialog_left_btn_tv:
				clickCancelBtn();
				break;
		}
	}


	/**
	 * The click callback runs first, and then dismiss triggers onDismiss through mDismissListener.
	 */
	private void clickCancelBtn(){
		if(mListener != null) {
			mListener.onLeftClick();
		}
		dismiss();
	}

	private void clickConfirmBtn() {
		if(mListener != null) {
			mListener.onRightClick();
		}
		dismiss();
	}

	/**
	 * Forwards every dismissal to the listener, whichever way the dialog was closed.
	 */
	private OnDismissListener mDismissListener = new OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if(mListener != null) {
				mListener.onDismiss();
			}
		}
	};

	public static interface INormalDialog {
		public void onLeftClick();
		public void onRightClick();
		public void onDismiss();
	}
}
