/*
 * Handles the second registration step: the user sets and confirms a password, which is sent with
 * the phone number, code and request id received as fragment arguments, and the new account is
 * then logged in. The confirm field's watcher enables submit only for a 6–20 character password
 * that matches, and registerbtn2 checks the same rules with a specific warning for each. Results
 * arrive on the Handler, where messages 1 and 7 start a signed login through
 * LoginRegister_AddUsertAsynTask. Its callbacks finish the activity with result code 200 and the
 * stored target.
 */
package com.calvanix.wezeit.li;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.dialog.LoadingDialog;
import com.calvanix.wezeit.manager.CacheManager;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.network.LoginRegister_AddUsertAsynTask;
import com.calvanix.wezeit.network.RegisterFindpwdDataRequest;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;

import java.util.HashMap;

public class Li_Register2Fragment extends Fragment implements
		View.OnClickListener {

	private ImageView login_back1;
	private TextView register, registertitle, liwarn;
	private Button btn_register2;
	private EditText register_pwd1, register_pwd2;
	/**
	 * True means the field is masked, so the next tap on its eye icon shows the text.
	 */
	private Boolean ischecked = true, ischecked2 = true;
	private Handler handler;
	private User user;
	public FragmentManager manager;
	private ImageView register_showpwd1, register_showpwd2;
	private String repwd1, repwd2;
	/** 等待框 **/
	private LoadingDialog mUploadingDialog;
	
	/**
	 * Returned to the caller in the result intent; stays 5 when the launching intent lacks the
	 * extra.
	 */
	private int mActionTarget = 5;
	
	/**
	 * Registration success and login success both close the activity with result 200, but only
	 * login success first clears the previous account's cached data.
	 */
	private LoginRegister_AddUsertAsynTask.IRegisterLogin mRegisterLoginListener = new LoginRegister_AddUsertAsynTask.IRegisterLogin() {
		
		@Override
		public void onRegisterSuccess() {
			// 注册成功通知登录
			finishWhenRegisterOk();
		}
		
		@Override
		public void onLoginRegisterFailed(String errorMsg) {
			// 登录失败 提示错误信息
			DebugUtils.d("wezeit2 login page error msg: " + errorMsg);
			CommonUtils.showToast(getActivity(), errorMsg);
		}
		
		@Override
		public void onLoginSuccess() {
			// 登录成功 清理用户相关数据(旧账户),并关闭页面
			clearPreUserData();
			Log.e("hehehehhehehhehh", "taiaodalfahslfhdsal");
			finishWhenLoginOk();
		}
	};

	private void initView(View view) {
		registertitle = (TextView) view
				.findViewById(R.id.li_login_titlebarname);
		register = (TextView) view.findViewById(R.id.li_login_titilebar_right);
		login_back1 = (ImageView) view.findViewById(R.id.li_login_back);
		liwarn = (TextView) view.findViewById(R.id.li_registermsg);
		register_pwd1 = (EditText) view.findViewById(R.id.li_register_pwd1);
		register_showpwd1 = (ImageView) view.findViewById(R.id.li_register_showpwd1);
		register_pwd2 = (EditText) view.findViewById(R.id.li_register_pwd2);
		register_showpwd2 = (ImageView) view.findViewById(R.id.li_register_showpwd2);
		btn_register2 = (Button) view.findViewById(R.id.li_register_btn2);
		register.setVisibility(View.INVISIBLE);
		registertitle.setText("设置密码");

	}

	private void setupListener() {
		login_back1.setOnClickListener(this);
		register_showpwd1.setOnClickListener(this);
		register_showpwd2.setOnClickListener(this);
		btn_register2.setOnClickListener(this);

		register_pwd2.addTextChangedListener(new TextWatcher() {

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
				repwd1 = register_pwd1.getText().toString();
				repwd2 = register_pwd2.getText().toString();
				// Example: "abc123" in both fields is 6 long and matches, so the button turns red
				// and clickable, while "abc12" greys it. Only edits to the second field run this
				// check, so changing the first field alone leaves the button as it was.
				if (repwd1.length() >= 6 && repwd1.length() <= 20 && repwd1.equals(repwd2)) 
				{
					btn_register2.setBackgroundResource(R.color.btn_red);
					btn_register2.setClickable(true);
				}else {
					btn_register2.setBackgroundResource(R.color.btn_grey);
					btn_register2.setClickable(false);
				}
			}
		});

	}
	
	/**
	 *  登录前 删除之前的用户资料与收藏信息
	 */
	private void clearPreUserData() {
		DBManager.notifyZanCaiRecordDataChane(getActivity());
		CacheManager.clearFavoriteCacheAndMepoCacheAsync(getActivity());
	}

	/**
	 * 登录成功， 返回结果并关闭页面
	 */
	private void finishWhenLoginOk() {
		Intent data = new Intent();
		data.putExtra("key_intent_login_register_target", mActionTarget);
		// The result comes from an asynchronous task, so the fragment may already be detached;
		// then nothing is set or finished.
		if (getActivity() != null) {
			getActivity().setResult(200, data);
			getActivity().finish();
		}
	}
	

	/**
	 * 注册成功， 返回结果并关闭页面
	 */
	private void finishWhenRegisterOk() {
		Intent data = new Intent();
		data.putExtra("key_intent_login_register_target", mActionTarget);
		if (getActivity() != null) {
			getActivity().setResult(200, data);
			getActivity().finish();
		}
	}
	
	private void initParams() {
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			// Read in onCreateView before any request can run, so finishing always returns the
			// value the launching intent supplied.
			mActionTarget = intent.getIntExtra("key_intent_login_register_target", 5);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.li_register_showpwd1:
			showpwd1();
			break;
		case R.id.li_register_showpwd2:
			showpwd2();
			break;
		case R.id.li_register_btn2:
			registerbtn2();
			break;
		case R.id.li_login_back:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 小眼睛
	 */
	private void showpwd1() {
		if (ischecked) {
			register_pwd1
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			// Both branches flip the flag, so taps alternate between plain and masked text.
			ischecked = ischecked ? false : true;
		} else {
			register_pwd1
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			ischecked = ischecked ? false : true;
		}
	}

	private void showpwd2() {
		if (ischecked2) {
			register_pwd2
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			ischecked2 = ischecked2 ? false : true;
		} else {
			register_pwd2
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			ischecked2 = ischecked2 ? false : true;
		}
	}

	private void dismissLoadingDialog() {
		if (mUploadingDialog != null && mUploadingDialog.isShowing()) {
			mUploadingDialog.dismiss();
		}
	}

	private void showUploadingDialog(String message) {
		// Created once and reused; the isShowing check keeps repeated taps from showing it twice.
		if (mUploadingDialog == null) {
			mUploadingDialog = AppUtils.createLoadingDialog(getActivity(), true);
			mUploadingDialog.setCancelable(true);
		}
		if (!mUploadingDialog.isShowing()) {
			mUploadingDialog.show();
		}
	}

	@SuppressLint("ResourceAsColor")
	private void registerbtn2() {
		liwarn.setVisibility(View.INVISIBLE);
		repwd1 = register_pwd1.getText().toString();
		repwd2 = register_pwd2.getText().toString();
		// Checks run in order (empty, length outside 6–20, mismatch), so only the first failing
		// rule's warning shows; "12345" typed twice reports the format warning.
		if (repwd1.length() == 0)
		{
			liwarn.setVisibility(View.INVISIBLE);
			liwarn.setText("您输入的密码为空");
			liwarn.setVisibility(View.VISIBLE);
		} 
		else if(repwd1.length() < 6 || repwd1.length() > 20) 
		{
			liwarn.setVisibility(View.INVISIBLE);
			liwarn.setText("请输入正确格式的密码");
			liwarn.setVisibility(View.VISIBLE);
		} else if (!repwd1.equals(repwd2)) {
			liwarn.setVisibility(View.INVISIBLE);
			liwarn.setText("两次输入的密码不一致");
			liwarn.setVisibility(View.VISIBLE);
		} else {
			showUploadingDialog(getResources().getString(
					R.string.login_logining));
			// 修改按钮颜色
			btn_register2.setClickable(false);
			btn_register2.setBackgroundResource(R.color.btn_grey);
			// The nickname comes from the static phone number in Li_RegisterFragment and the
			// account from the "phnum" argument; the first step fills that argument from the same
			// static value.
			user.setNickname(Li_RegisterFragment.phnum);
			user.setPwd(repwd1);
			user.setVerify(getArguments().getString("code"));
			user.setAccount(getArguments().getString("phnum"));
			Log.e("ooooooooo", getArguments().getString("request_id"));
			user.setRequestId(getArguments().getString("request_id"));
			new RegisterFindpwdDataRequest(getActivity(), handler).lifinishregister(user);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.li_fragment_register2, container,
				false);
		initView(view);
		initParams();
		initHandler();
		setupListener();
		user = new User();
		manager = getFragmentManager();
		return view;
	}

	private void initHandler() {

		// Created on the main thread in onCreateView, so messages are handled on the UI thread and
		// may touch the views.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:

					// 注册完成 注销等待框
					dismissLoadingDialog();

					// 记录当前时间（根据时间生成签名）
					String cu = (System.currentTimeMillis() / 1000) + "";

					// 获取设备id
					String deviceId = CommonUtils.getDeviceId(getActivity());

					// 获取验证签名
					HashMap<String, String> md5Map = WezeitAPI
							.getUserLoginUrlMd5Map(cu, deviceId);
					String md5 = CommonUtils.getSignature(md5Map);

					// Logs in with the static phone number and repwd1, the password last read from
					// the field; request code 100 and this handler pass through to the task.
					HashMap<String, String> params = WezeitAPI.getLoginRegisterMap(
									Li_RegisterFragment.phnum, repwd1, cu, deviceId, md5);

					String url = WezeitAPI.getUserLoginUrl2();
					LoginRegister_AddUsertAsynTask modifyTask = new LoginRegister_AddUsertAsynTask(
							getActivity(), params, 100, url, mRegisterLoginListener, handler);
					modifyTask.execute();
						break;
				case 10:

					// 登录失败也注销等待框
					dismissLoadingDialog();

					String message = (String) msg.obj;

					liwarn.setText(message);
					liwarn.setVisibility(View.VISIBLE);
					break;
				// Runs the same login sequence as message 1, with a fresh timestamp and signature.
				case 7:

					dismissLoadingDialog();
					// 记录当前时间（根据时间生成签名）
					String cu1 = (System.currentTimeMillis() / 1000) + "";

					// 获取设备id
					String deviceId1 = CommonUtils.getDeviceId(getActivity());

					// 获取验证签名
					HashMap<String, String> md5Map1 = WezeitAPI
							.getUserLoginUrlMd5Map(cu1, deviceId1);
					String md51 = CommonUtils.getSignature(md5Map1);

					HashMap<String, String> params1 = WezeitAPI.getLoginRegisterMap(
									Li_RegisterFragment.phnum, repwd1, cu1,
									deviceId1, md51);
					String url1 = WezeitAPI.getUserLoginUrl2();
					LoginRegister_AddUsertAsynTask modifyTask1 = new LoginRegister_AddUsertAsynTask(
							getActivity(), params1, 100, url1, mRegisterLoginListener, handler);
					modifyTask1.execute();

					
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
}
