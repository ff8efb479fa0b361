/*
 * A login screen with account/password login and social login through ShareSDK platforms. For
 * account login, a password watcher enables the button when the lengths fit. The click builds
 * signed parameters and runs LoginRegister_AddUsertAsynTask with both a listener and this
 * fragment's handler. Handler case 9 then receives the RegisteredUserData and either finishes the
 * activity or pushes Li_BindNumFragment. Social login goes through LoginTools, and on success
 * always pushes the binding screen. The register, find-password and back taps hide the keyboard
 * and post a message 200 ms later; handleMessage then does the fragment transaction or the back
 * press. Both login paths set result code 200 carrying mActionTarget.
 */
package com.calvanix.wezeit.li;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.dialog.LoadingDialog;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.manager.CacheManager;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.network.LoginRegister_AddUsertAsynTask;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.tools.LoginTools;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmNetworkUtil;

import java.util.HashMap;

public class Li_LoginFragment extends Fragment implements View.OnClickListener {

	/**
	 * These message codes share the handler with cases 9 and 20, so any new code must stay
	 * distinct from all of them.
	 */
	private static final int DELAY_MSG_REGISTER = 0x62;
	private static final int DELAY_MSG_BACK = 0x60;
	private static final int DELAY_MSG_FINDPWD = 0x5c;
	private LoadingDialog mUploadingDialog;
	private String mUsername;
	private String mPassword;
	private TextView register;
	private ImageView login_back1;
	private TextView findpwd;
	private ImageView logindel;
	private ImageView showloginpwd;
	private Button btnlogin;
	private ImageView liwechat;
	private ImageView lisina;
	private ImageView liqq;

	private Handler handler;
	private EditText loginname;
	private EditText loginpwd;
	private TextView msgshow;
	private Li_RegisterFragment lrfra;

	private FragmentTransaction ft;
	private Li_BindNumFragment lcfra;
	private Li_FindpwdFragment lffra;

	/**
	 * the target action after login or register operation
	 */
	private int mActionTarget = 5;

	private FragmentManager manager;

	/**
	 * True while the password is masked, so the first tap on showloginpwd reveals it.
	 */
	private Boolean ischecked = true;
	
	private LinearLayout lilogin_back;

	/**
	 * Set by handler case 9 just before finishWhenLoginOk reads it.
	 */
	private RegisteredUserData getdata;


	/**
	 * Android re-creates fragments through a public no-argument constructor, so this one must
	 * stay.
	 */
	public Li_LoginFragment(){

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("ResourceAsColor")
	private void setupListener() {
		login_back1.setOnClickListener(this);
		lilogin_back.setOnClickListener(this);
		register.setOnClickListener(this);
		findpwd.setOnClickListener(this);
		logindel.setOnClickListener(this);
		showloginpwd.setOnClickListener(this);
		btnlogin.setOnClickListener(this);
		liqq.setOnClickListener(this);
		liwechat.setOnClickListener(this);
		lisina.setOnClickListener(this);

		loginpwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				msgshow.setVisibility(View.GONE);
				mUsername=loginname.getText().toString();
				mPassword = loginpwd.getText().toString();
				// Lengths are checked untrimmed: username "abc" with password "123456" enables the
				// button, while username "ab" disables it.
				if(mUsername.length()>=3 && mUsername.length()<=24 && mPassword.length() >= 6 && mPassword.length() <= 20){
					btnlogin.setBackgroundResource(R.color.btn_red);
					btnlogin.setClickable(true);
				}else{
					btnlogin.setBackgroundResource(R.color.btn_grey);
					btnlogin.setClickable(false);
				}
			}
		});
		// The username watcher only hides the error; it does not re-evaluate whether login is
		// enabled.
		loginname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				msgshow.setVisibility(View.GONE);
			}
		});
	}
	public void initHandler() {
		handler=new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what) {
				case 9:
					// The login task may report after the fragment has detached, when
					// getActivity() is null; the message is then dropped.
					if(getActivity() == null) {
						break;
					}
					Toast.makeText(getActivity(), "登陆成功", Toast.LENGTH_SHORT).show();
					getdata = (RegisteredUserData) msg.obj;	
					finishWhenLoginOk();
					break;
					
				// Shows the error text carried as a String in msg.obj.
				case 20:
					String ss = (String) msg.obj;
					msgshow.setText(ss);
					msgshow.setVisibility(View.VISIBLE);
					break;
					
				// Each navigation message replaces the container and adds a back stack entry, so
				// Back returns to the login screen.
				case DELAY_MSG_REGISTER:
					lrfra= new Li_RegisterFragment();
					ft = manager.beginTransaction();
					ft.replace(R.id.mycontainer, lrfra);
					ft.addToBackStack(null);
					ft.commit();
					break;
				case DELAY_MSG_BACK:
					if(getActivity() != null) {
						getActivity().onBackPressed();
					}
					break;
				case DELAY_MSG_FINDPWD:
					lffra=new Li_FindpwdFragment();
					ft = manager.beginTransaction();
					ft.replace(R.id.mycontainer, lffra);
					ft.addToBackStack(null);
					ft.commit();
					break;
				}


				super.handleMessage(msg);
			}
		};

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View  view = inflater.inflate(R.layout.li_fragment_login, container, false);
		// The manager and views must be ready before the handler and listeners can use them, hence
		// this call order.
		manager = getFragmentManager();
		initView(view);
		initParams();
		initHandler();
		setupListener();
		return view;
	}



	private void initParams() {
		Intent intent = getActivity().getIntent();
		if(intent != null){
			// With no such extra in the intent, the default 5 is kept.
			mActionTarget = intent.getIntExtra("key_intent_login_register_target", 5);
		}
	}
	private void initView(View view) {
		register = (TextView) view.findViewById(R.id.li_login_titilebar_right);
		lilogin_back = (LinearLayout) view.findViewById(R.id.lilogin_ll_back);
		login_back1 = (ImageView) view.findViewById(R.id.li_login_back);
		findpwd = (TextView) view.findViewById(R.id.findpwd);
		loginname = (EditText) view.findViewById(R.id.loginname);
		logindel = (ImageView) view.findViewById(R.id.logindel);
		loginpwd = (EditText) view.findViewById(R.id.loginpwd);
		showloginpwd = (ImageView) view.findViewById(R.id.showloginpwd);
		btnlogin = (Button) view.findViewById(R.id.btn_login);
		liwechat = (ImageView) view.findViewById(R.id.li_wechat_login);
		lisina = (ImageView) view.findViewById(R.id.li_sina_login);
		liqq = (ImageView) view.findViewById(R.id.li_qq_login);
		msgshow = (TextView) view.findViewById(R.id.login_error);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findpwd: clickFindpwd(); break;
		case R.id.logindel: clickLogindel(); break;
		case R.id.showloginpwd: clickShowloginpwd(); break;
		case R.id.btn_login: clickBtnlogin(); break;
		case R.id.li_wechat_login: loginByPlat(new Wechat(getActivity())); break;
		case R.id.li_sina_login: loginByPlat(new SinaWeibo(getActivity())); break;
		case R.id.li_qq_login: loginByPlat(new QZone(getActivity())); break;
		// Both back controls fall through to the same handling.
		case R.id.lilogin_ll_back: 
		case R.id.li_login_back: clickBack(); break;
		case R.id.li_login_titilebar_right: clickRegister(); break;
		}
	}
	private void loginByPlat(Platform plat) {
		// Without a network connection the user only sees a toast, and authorization never starts.
		if(!WmmNetworkUtil.isNetworkAvailable(getActivity())) {
			CommonUtils.showToast(getActivity(), R.string.network_state_1);
			return;
		}

		LoginTools loginDialog = new LoginTools(getActivity());
		loginDialog.setAuthInterface(new LoginTools.AuthInterface() {
			@Override
			public void login(String uid, String icon_url, String platname) {
				DebugUtils.d("login2 name: " + uid);
				DebugUtils.d("login2 url: " + icon_url);
				DebugUtils.d("login2 platment: " + platname);
				// An empty uid is ignored silently; otherwise cached data is cleared before moving
				// to the binding screen.
				if(!TextUtils.isEmpty(uid)) {
					clearPreUserData(); //  每次登陆的时候都清空缓存数据
					finishWhenThirdLoginOk();
				}
			}

			@Override
			public void onLoaginError(String error_msg) {
				// A failure clears stored authorization for all three platforms, not only the one
				// that was attempted.
				removeThirdPlatAcount();//登录失败,清除本地缓存信息
			}

		});
		loginDialog.authorize(plat);
	}
	private void removeThirdPlatAcount() {
		Platform sina = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);
		if(sina != null) {
			sina.removeAccount();
		}

		Platform qzone = ShareSDK.getPlatform(getActivity(), QZone.NAME);
		if(qzone != null) {
			qzone.removeAccount();
		}

		Platform wechat = ShareSDK.getPlatform(getActivity(), Wechat.NAME);
		if(wechat != null) {
			wechat.removeAccount();
		}
	}
	private void clickRegister() {
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(inputMethodManager != null && getActivity().getCurrentFocus() != null){
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
		// The fragment switch is deferred 200 ms through the handler, so it runs after the
		// keyboard has been asked to hide.
		handler.sendEmptyMessageDelayed(DELAY_MSG_REGISTER, 200);
		
	}
	private void clickBack() {
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(inputMethodManager != null && getActivity().getCurrentFocus() != null){
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
		handler.sendEmptyMessageDelayed(DELAY_MSG_BACK, 200);
	}
	private void clickFindpwd() {
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(inputMethodManager != null && getActivity().getCurrentFocus() != null){
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		} 		
		handler.sendEmptyMessageDelayed(DELAY_MSG_FINDPWD, 200);
	}

	private void clickLogindel() {
		// Clearing the username fires only the username watcher, so the login button keeps its
		// current state.
		loginname.setText(null);
	}

	private void clickShowloginpwd() {
		// Each tap swaps masked and plain text display and flips the flag.
		if(ischecked){
			loginpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			ischecked = !ischecked;
		}else {
			loginpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			ischecked = !ischecked;
		}
	}
	private void clickBtnlogin() {
		msgshow.setVisibility(View.INVISIBLE);
		// Values are trimmed here, unlike the watcher's checks, and only the password is validated
		// before sending.
		setUsernamePassword();
		if(!(CommonUtils.isPasswordOk(mPassword))){
			msgshow.setText("密码应输入6-20位字母、数字");
			msgshow.setVisibility(View.VISIBLE);
		}else{
			showUploadingDialog(getResources().getString(R.string.login_logining));
			// The timestamp is in seconds: 1234567890123 ms becomes "1234567890".
			String timeStamp = (System.currentTimeMillis()/1000)+"";
			String deviceId = CommonUtils.getDeviceId(getActivity());
			// The same timeStamp and deviceId feed both the signature map and the request
			// parameters, so the signature covers the values that are actually sent.
			HashMap<String, String> maps = WezeitAPI.getUserLoginUrlMd5Map(timeStamp, deviceId); 
			String md5 = CommonUtils.getSignature(maps);
			HashMap<String,String> parames = WezeitAPI.getLoginRegisterMap(mUsername, mPassword, timeStamp, deviceId, md5);

			String url = WezeitAPI.getUserLoginUrl2();
			LoginRegister_AddUsertAsynTask login = new LoginRegister_AddUsertAsynTask(getActivity(), 
					parames, 100, 
					url, mRegisterLoginListener,handler);

			login.execute();
		}
	}
	private void showUploadingDialog(String msg) {
		if(mUploadingDialog == null) {
			mUploadingDialog = AppUtils.createLoadingDialog(getActivity(), true);
			mUploadingDialog.setCancelable(true);

		}

		if(!mUploadingDialog.isShowing()) {
			mUploadingDialog.show();
		}
	}
	/**
	 * Every outcome closes the loading dialog; a successful login also clears the previous user's
	 * cached data.
	 */
	private LoginRegister_AddUsertAsynTask.IRegisterLogin mRegisterLoginListener=new LoginRegister_AddUsertAsynTask.IRegisterLogin() {

		@Override
		public void onLoginSuccess() {
			dismissLoadingDialog();
			clearPreUserData();
		}

		@Override
		public void onRegisterSuccess() {
			dismissLoadingDialog();
		}

		@Override
		public void onLoginRegisterFailed(String msg) {
			dismissLoadingDialog();
		}
	};
	
	private void setUsernamePassword() {
		mUsername = loginname.getText().toString().trim();
		mPassword = loginpwd.getText().toString().trim();		
	}
	private void dismissLoadingDialog() {
		if(mUploadingDialog != null && mUploadingDialog.isShowing()) {
			mUploadingDialog.dismiss();
		}
	}
	private void clearPreUserData() {
		// Notifies the database manager, then clears the favorite and related caches
		// asynchronously.
		DBManager.notifyZanCaiRecordDataChane(getActivity());
		CacheManager.clearFavoriteCacheAndMepoCacheAsync(getActivity());
	}
	/**
	 * all the registered users must bind their mobile num
	 */
	private void finishWhenLoginOk() {
		Intent data = new Intent();
		data.putExtra("key_intent_login_register_target", mActionTarget);
		// The result is set before branching, so the activity returns code 200 and the target
		// whether it finishes now or after binding.
		getActivity().setResult( 200 ,  data);
		getdata.getBindMobile();
		// A bind flag of 1 finishes the activity; any other value pushes the mobile-binding
		// screen.
		if(getdata.getBindMobile()==1) {  
			getActivity().finish();
		}else{
			lcfra= new Li_BindNumFragment();
			ft = manager.beginTransaction();
			ft.replace(R.id.mycontainer, lcfra);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		}
	}
	/**
	 * all the registered users must bind their mobile num
	 */
	private void finishWhenThirdLoginOk() {
		Intent data = new Intent();
		data.putExtra("key_intent_login_register_target", mActionTarget);
		getActivity().setResult( 200 ,  data);
		// Third-party logins go to the binding screen without checking any bind state.
		lcfra= new Li_BindNumFragment();
		ft = manager.beginTransaction();
		ft.replace(R.id.mycontainer, lcfra);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();

	}


}
