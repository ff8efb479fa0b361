/*
 * Prompts the user either to browse as a tourist or to log in or register, and reports the choice
 * to an optional listener. onCreate inflates the layout, fixes the width at 280dp and wires both
 * buttons. Each button passes the stored action type to the listener and then dismisses the
 * dialog. updateDataInfo relabels the views only once onCreate has found them, so calls made
 * before the dialog is first created have no effect.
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
import android.widget.Button;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.utils.WmmUiUtil;

public class LoginNoticeDialog extends Dialog implements View.OnClickListener{
	private Context mContext;
	private Button mLeftBtn,mRightBtn;
	private TextView mTitleTv;
	private int mScreenWidth;
	private int mScreenHeight;
	private ILoginNoticeDialog mListener;
	/**
	 * Opaque tag supplied by the caller, 0 unless set. It is handed back unchanged in both
	 * listener callbacks so the caller can tell which action raised the prompt.
	 */
	private int mCurActionType=0;

	public LoginNoticeDialog(Context context) {
		super(context, R.style.DialogNoticeStyle);
		this.mContext = context;
	}
	
	public LoginNoticeDialog(Context context, ILoginNoticeDialog listener) {
		super(context, R.style.DialogNoticeStyle);
		this.mContext = context;
		this.mListener = listener;
	}
	
	/**
	 * Stores the listener and action type in one step; the other constructors leave mCurActionType
	 * at 0.
	 */
	public LoginNoticeDialog(Context context, ILoginNoticeDialog listener, int actionType) {
		super(context, R.style.DialogNoticeStyle);
		this.mContext = context;
		this.mListener = listener;
		mCurActionType = actionType;
	}
	
	public int getCurActionType() {
		return mCurActionType;
	}

	public void setCurActionType(int mCurActionType) {
		this.mCurActionType = mCurActionType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setupListener();
	}
	
	/**
	 * Casts mContext to Activity, so this dialog must be built with an Activity context or the
	 * cast throws.
	 */
	private void initScreenWidthHeight() {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		mScreenWidth = mDisplayMetrics.widthPixels;
		mScreenHeight = mDisplayMetrics.heightPixels;
	}

	private void initView(){
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_login_notice, null);
		setContentView(contentView);
		mLeftBtn = (Button) contentView.findViewById(R.id.dialog_tourist_play_btn);
		mRightBtn = (Button) contentView.findViewById(R.id.dialog_login_register_btn);
		mTitleTv = (TextView) contentView.findViewById(R.id.dialog_login_notice_tv);
		initScreenWidthHeight();
		initWidthHeight();
	}
	
	/**
	 * Converts 280dp to pixels for the width and leaves the height unchanged.
	 */
	private void initWidthHeight() {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WmmUiUtil.dip2px(mContext,280);
		window.setAttributes(params);
	}
	
	private void setupListener(){
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.dialog_tourist_play_btn:   // 左边按钮 ，逛一逛
			clickTouristPlayBtn();
			break;
		case R.id.dialog_login_register_btn:  // 右边按钮， 注册
			clickLoginRegisterBtn();
			break;
		}
	}
	
	
	/**
	 * The listener runs before dismiss, so it still sees the dialog as showing.
	 */
	private void clickTouristPlayBtn(){
		if(mListener != null) {
			mListener.onClickTouristPlay(mCurActionType);
		}
		dismiss();
	}
	
	private void clickLoginRegisterBtn() {
		if(mListener != null) {
			mListener.onClickLoginRegister(mCurActionType);
		}
		dismiss();
	}
	
	/**
	 * All three arguments are string resource ids. Each view is checked for null because the views
	 * are assigned only in onCreate.
	 */
	public void updateDataInfo(int title, int leftBtnValue, int rightBtnValue) {
		if(mTitleTv != null) {
			mTitleTv.setText(title);
		}
		
		if(mLeftBtn != null) {
			mLeftBtn.setText(leftBtnValue);
		}
		
		if(mRightBtn != null) {
			mRightBtn.setText(rightBtnValue);
		}
	}
	
	/**
	 * Replaces any listener given to a constructor; passing null leaves both buttons only
	 * dismissing.
	 */
	public void setLoginNoticeListener(ILoginNoticeDialog listener) {
		mListener = listener;
	}

	/**
	 * Both callbacks receive the action type that the dialog held when its button was tapped.
	 */
	public static interface ILoginNoticeDialog {
		public void onClickTouristPlay(int actionType);
		public void onClickLoginRegister(int actionType);
	}
}
