/*
 * Handles the first registration step: it checks a phone number, requests an SMS code, then
 * submits phone, code and request id. On acceptance it replaces itself with Li_Register2Fragment
 * on the back stack. RegisterFindpwdDataRequest reports back through the Handler, and the message
 * code decides whether the warning line changes, the request id is stored or the next step opens.
 * The phone number is kept in the static phnum so the second step can read it.
 */
package com.calvanix.wezeit.li;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.activity.ServicePrivacyActivity;
import com.calvanix.wezeit.dialog.LoadingDialog;
import com.calvanix.wezeit.network.RegisterFindpwdDataRequest;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.ui.Li_TimerTextView;
import com.calvanix.wezeit.utils.AppUtils;

public class Li_RegisterFragment extends Fragment implements
		View.OnClickListener {

	private Handler handler;
	private ImageView login_back1;
	private TextView register, registertitle, liwarn;
	/** 修改按钮 */
	private Button btn_register;
	private EditText register_code, register_phnum;
	private TextView register_getcode, copyrightstatement, freeruler;
	private User user;
	/**
	 * request_id is set by message 0 after a code request and again by message 12; it is still
	 * null if the user submits before any code request succeeds.
	 */
	private String request_id, code;
	private FragmentManager manager;

	private LoadingDialog mUploadingDialog;

	private Li_TimerTextView liregistertimer;

	/**
	 * Static and shared: overwritten on each code request, submit and code-field edit, and read by
	 * Li_RegisterFragment's second step for the nickname and login.
	 */
	public static String phnum;

	private void initView(View view) {
		registertitle = (TextView) view.findViewById(R.id.li_login_titlebarname);
		register = (TextView) view.findViewById(R.id.li_login_titilebar_right);
		login_back1 = (ImageView) view.findViewById(R.id.li_login_back);
		liwarn = (TextView) view.findViewById(R.id.li_wrongwarn);
		register_code = (EditText) view.findViewById(R.id.li_register_code);
		register_getcode = (TextView) view.findViewById(R.id.li_register_getcode);
		register_phnum = (EditText) view.findViewById(R.id.li_register_phnum);
		btn_register = (Button) view.findViewById(R.id.li_btn_register);
		copyrightstatement = (TextView) view.findViewById(R.id.copyright_statement);
		freeruler = (TextView) view.findViewById(R.id.free_ruler);
		register.setVisibility(View.INVISIBLE);
		registertitle.setText("注册");

		copyrightstatement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		freeruler.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线

		liregistertimer = (Li_TimerTextView) view
				.findViewById(R.id.li_register_timer);
	}

	private void setupListener() {
		login_back1.setOnClickListener(this);
		register_getcode.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		copyrightstatement.setOnClickListener(this);
		freeruler.setOnClickListener(this);
		register.setOnClickListener(this);

		register_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				liwarn.setVisibility(View.INVISIBLE);
				phnum = register_phnum.getText().toString();
				code = register_code.getText().toString();
				// Only the code field has this watcher, so editing just the phone field does not
				// re-evaluate the button; the watcher uses isPhone and isCode while the click
				// handlers use liisphone.
				if (CommonUtils.isPhone(phnum) && CommonUtils.isCode(code)) {
					Log.e("iiiiiiiiiiiii", "匹配匹配");
					btn_register.setBackgroundResource(R.color.btn_red);
					btn_register.setClickable(true);
				} else {
					Log.e("iiiiiiiiiiiii", "不不不不不");
					btn_register.setBackgroundResource(R.color.btn_grey);
					btn_register.setClickable(false);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.li_register_getcode:
			clickVerify();
			break;

		case R.id.li_btn_register:
			clickBtnregister();
			break;
		case R.id.copyright_statement:
			clickCopyright();
			break;
		case R.id.free_ruler:
			clickFreeruler();
			break;
		case R.id.li_login_back:
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(getActivity().INPUT_METHOD_SERVICE);
			// The window token comes from the focused view, so the keyboard is hidden only when
			// some view has focus.
			if (inputMethodManager != null && getActivity().getCurrentFocus() != null) {
				inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
			}
			getActivity().onBackPressed();
			break;
		}
	}

	/**
	 * 版权声明
	 */
	private void clickCopyright() {
		Intent intent = new Intent(getActivity(), ServicePrivacyActivity.class);
		intent.putExtra("intent_url", "http://www.appsite.example/single/mobile/copyright.html");
		startActivity(intent);
	}

	/**
	 * 免责声明
	 */
	private void clickFreeruler() {
		Intent intent = new Intent(getActivity(), ServicePrivacyActivity.class);
		intent.putExtra("intent_url", "http://www.appsite.example/single/mobile/disclaimer.html");
		startActivity(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.li_fragment_register, container,
				false);
		initView(view);
		initHandler();
		setupListener();
		user = new User();
		manager = getFragmentManager();
		return view;
	}

	private void initHandler() {
		handler = new Handler() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:

					dismissLoadingDialog();
					liwarn.setVisibility(View.INVISIBLE);
					liwarn.setText("验证码获取成功");
					liwarn.setVisibility(View.VISIBLE);

					request_id = (String) msg.obj;
					break;
				case 3:
				case 4:

					dismissLoadingDialog();
					liwarn.setVisibility(View.INVISIBLE);

					String message1 = (String) msg.obj;
					liwarn.setText(message1);
					liwarn.setVisibility(View.VISIBLE);
					break;
				case 9:
				case 10:

					dismissLoadingDialog();
					liwarn.setVisibility(View.INVISIBLE);

					String msg1 = (String) msg.obj;
					liwarn.setText(msg1);
					liwarn.setVisibility(View.VISIBLE);

					break;
				case 7:
				case 8:

					dismissLoadingDialog();
					liwarn.setVisibility(View.INVISIBLE);

					liwarn.setText("网络访问错误！！！");
					liwarn.setVisibility(View.VISIBLE);

					break;
				case 12:

					dismissLoadingDialog();

					Li_Register2Fragment lr2f = new Li_Register2Fragment();

					Bundle bundle = new Bundle();
					bundle.putString("phnum", phnum);
					// The request id in msg.obj replaces the stored one and goes to the next step
					// with the phone number and code, which Li_Register2Fragment reads back by the
					// same keys.
					request_id = (String) msg.obj;
					bundle.putString("code", code);
					bundle.putString("request_id", request_id);
					lr2f.setArguments(bundle);

					FragmentTransaction ft = manager.beginTransaction();
					ft.replace(R.id.mycontainer, lr2f);
					ft.addToBackStack(null);
					// Lets the transaction run even if the message arrives after the activity
					// saved its state, at the price of losing the change if that state is later
					// restored.
					ft.commitAllowingStateLoss();

					break;
						
				// Posted by clickVerify itself 120 seconds after a code request, so the "get code"
				// link returns once the countdown ends.
				case 15:
					register_getcode.setVisibility(View.VISIBLE);
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@SuppressLint("ResourceAsColor")
	private void clickVerify() {
		liwarn.setVisibility(View.INVISIBLE);

		phnum = register_phnum.getText().toString();
		if (CommonUtils.liisphone(phnum)) 
		{
			register_getcode.setVisibility(View.GONE);
			// The timer counts 120 seconds and the delayed message waits 120000 ms, the same span;
			// change both together or the link and countdown drift apart.
			liregistertimer.setTimes(120);
			liregistertimer.run();
			Message message = handler.obtainMessage();
			message.what = 15;
			handler.sendMessageDelayed(message, 120000);
			
			user.setAccount(phnum);
			// 用电话号码获取短信验证码
			RegisterFindpwdDataRequest getmsg = new RegisterFindpwdDataRequest(
					getActivity(), handler);
			getmsg.ligetmsgcode(user, "registerpwd");
		} else {
			liwarn.setText("手机号格式错误");
			liwarn.setVisibility(View.VISIBLE);
		}
	}

	private void dismissLoadingDialog() {
		if (mUploadingDialog != null && mUploadingDialog.isShowing()) {
			mUploadingDialog.dismiss();
		}
	}

	private void showUploadingDialog(String message) {
		if (mUploadingDialog == null) {
			mUploadingDialog = AppUtils.createLoadingDialog(getActivity(), true);
			mUploadingDialog.setCancelable(true);
		}
		if (!mUploadingDialog.isShowing()) {
			mUploadingDialog.show();
		}
	}

	@SuppressLint("ResourceAsColor")
	private void clickBtnregister() {
		code = register_code.getText().toString();
		phnum = register_phnum.getText().toString();
		liwarn.setVisibility(View.INVISIBLE);
		// Only the phone format is checked; the code is sent as typed. A bad number only makes the
		// warning line visible with whatever text it last held.
		if (CommonUtils.liisphone(phnum)) {
			// The dialog stays up until a result message arrives; every listed handler case except
			// 15 dismisses it.
			showUploadingDialog(getResources().getString(
					R.string.login_logining));
			user.setVerifyCode(code);
			user.setAccount(phnum);
			user.setRequestId(request_id);
			new RegisterFindpwdDataRequest(getActivity(), handler).ligonext(user,
					"registerpwd");
		} else {
			liwarn.setVisibility(View.VISIBLE);
		}
	}

}
