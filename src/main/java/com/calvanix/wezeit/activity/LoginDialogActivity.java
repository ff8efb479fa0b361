/*
 * Runs a dialog-styled screen for signing in or registering, either with a typed username and
 * password or through a ShareSDK third-party platform. Every path first requires the agreement
 * checkbox and an available network. Account login and registration build a signed parameter map
 * and start LoginRegister_AddUsertAsynTask, which reports back through mRegisterLoginListener and
 * is also handed handler. On success the screen clears cached user data and finishes with result
 * code 200, echoing the target code it was started with.
 */
package com.calvanix.wezeit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.calvanix.wezeit.DP;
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
import com.calvanix.wezeit.view.LineEditText;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialogActivity extends BaseAnalyticsActivity implements
		View.OnClickListener {
	
	private CheckBox mReadPotocalCb;
	private Button mRegisterBtn,mLoginBtn;
	private ImageButton mBackIb;
	private TextView mCopyRightTv,mNoRespTv;
	private LineEditText mUserNameEt,mPasswordEt;
	private int mScreenWidth,mScreenHeight;
	private String mPassword,mUsername;
	private boolean mIsAgree=true;
	private LoadingDialog mUploadingDialog;
	/**
	 * Target code from the starting intent, returned unchanged on success; it is 5 when the extra
	 * is absent.
	 */
	private int mActionTarget=5;
	private ImageView mEyeIv;
	/**
	 * Created in onCreate on the main thread, so its messages are handled there; it is passed to
	 * each login or register task.
	 */
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_register_login);
		initHandler();
		initView();
		initWidget();
		setupListener();
		loadData();
	}
	public void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what 9 is handled; any other code just reaches the base Handler.
				switch (msg.what) {
				case 9:
					// Registered user data: identify the user with the analytics SDK
					RegisteredUserData registereduserdata = (RegisteredUserData) msg.obj;
					JSONObject personObject;
					personObject = new JSONObject();
					try {
						personObject.put("avatar", registereduserdata.getAvatar());
						personObject.put("username", registereduserdata.getUsername());
						personObject.put("gender", registereduserdata.getSex());
						personObject.put("uid", registereduserdata.getUid());
						personObject.put("last_login_time", registereduserdata.getLast_login_time());
						personObject.put("invite_card", registereduserdata.getInvite_card());
						personObject.put("signature", registereduserdata.getSignature());
						personObject.put("user_auth_sign", registereduserdata.getUser_auth_sign());
						// The username serves as the analytics user id, with the profile fields
						// above attached as its properties.
						ZhugeSDK.getInstance().identify(
								getApplicationContext(),
								registereduserdata.getUsername(),
								personObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	private void initWidget() {
		//注册ShareSDK
		ShareSDK.initSDK(this);
		//初始化屏幕宽高
		initScreenWidthHeight();
		// Must follow initScreenWidthHeight, because the width is computed from mScreenWidth,
		// which stays 0 until then.
		initWidthHeight();
		initParams();
		
	}
	
	private void initParams() {
		Intent intent=getIntent();
		if(intent!=null){
			mActionTarget=intent.getIntExtra("key_intent_login_register_target", 5);
		}
	}
	private void initWidthHeight() {
		Window window = getWindow();
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		// The dialog window takes nine tenths of the screen width, with integer math truncating: a
		// 1080 px screen gives 972 px, and 1079 px gives 9711/10 = 971 px.
		params.width=mScreenWidth*9/10;
		window.setAttributes(params);
	}
	private void initScreenWidthHeight() {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		mScreenWidth=mDisplayMetrics.widthPixels;
		mScreenHeight=mDisplayMetrics.heightPixels;
	}
	private void initView() {
		mReadPotocalCb=(CheckBox) findViewById(R.id.read_potocal_cb);
		mRegisterBtn=(Button) findViewById(R.id.register_btn2);
		mLoginBtn=(Button) findViewById(R.id.login_btn2);
		mUserNameEt=(LineEditText) findViewById(R.id.username_et);
		mPasswordEt=(LineEditText) findViewById(R.id.password_et);
		mCopyRightTv=(TextView) findViewById(R.id.copyright_tv);
		mNoRespTv=(TextView) findViewById(R.id.no_resp_tv);
		mEyeIv=(ImageView) findViewById(R.id.eye_iv);
		mEyeIv.setSelected(false);
	}
	private void setupListener() {
		mRegisterBtn.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mCopyRightTv.setOnClickListener(this);
		mNoRespTv.setOnClickListener(this);
		mEyeIv.setOnClickListener(this);
		
		findViewById(R.id.wechat_login_iv).setOnClickListener(this);
		findViewById(R.id.sina_login_iv).setOnClickListener(this);
		findViewById(R.id.qq_login_iv).setOnClickListener(this);
	}
	private void loadData() {
	}
	private boolean isAgreePotocal(){
		return mReadPotocalCb.isChecked();
	}
	private void enableRegisterLoginBtn(boolean enable){
			mRegisterBtn.setClickable(enable);
			mLoginBtn.setClickable(enable);
	}
	/**
	 * Shared by login and registration; both success callbacks clear local data and close with the
	 * result, while a failure keeps the screen open and shows the message it receives.
	 */
	private LoginRegister_AddUsertAsynTask.IRegisterLogin mRegisterLoginListener=new LoginRegister_AddUsertAsynTask.IRegisterLogin() {
		@Override
		public void onRegisterSuccess() {
			dismissLoadingDialog();
			clearPreUserData();
			finishWhenRegisterOk();
		}

		@Override
		public void onLoginSuccess() {
			dismissLoadingDialog();
			clearPreUserData();
			finishWhenRegisterOk();
		}

		@Override
		public void onLoginRegisterFailed(String msg) {
			DebugUtils.d("wezeit2 login page error msg: "+msg);
			dismissLoadingDialog();
			showToastDialog(msg);
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wechat_login_iv:
			loginByPlat(new Wechat(this));
			break;
		case R.id.sina_login_iv:
			loginByPlat(new SinaWeibo(this));
			break;
		case R.id.qq_login_iv:
			loginByPlat(new QZone(this));
			break;
		case R.id.ic_back:
			clickBack();
			break;
		case R.id.eye_iv:
			clickEye();
			break;
		case R.id.copyright_tv:
			clickServicePotocal();
			break;
		case R.id.no_resp_tv:
			clickPrivacyPotocal();
			break;
		case R.id.register_btn2:
			clickRegister();
			break;
		case R.id.login_btn2:
			clickLogin();
			break;
		}
	}
	
	private void clickEye() {
		// A selected eye icon means the password is shown in clear text; each tap flips the
		// selection and the input type together.
		if(mEyeIv.isSelected()){
			mEyeIv.setSelected(false);
			mPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD); 	
			}else{
				mEyeIv.setSelected(true);
				mPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			 }
	}
	
	private void clickServicePotocal() {
		// Both agreement links open ServicePrivacyActivity, passing the page address under the
		// intent_url extra.
		Intent intent = new Intent(this,ServicePrivacyActivity.class);
		intent.putExtra("intent_url","http://www.app.example/single/mobile/copyright.html");
		startActivity(intent);
	}
	private void clickPrivacyPotocal() {
		Intent intent = new Intent(this,ServicePrivacyActivity.class);
		intent.putExtra("intent_url","http://www.app.example/single/mobile/disclaimer.html");
		startActivity(intent);
	}
	private void clickBack() {
		finish();
	}
	private void clickLogin() {
		// Checks run in order: agreement, network, username symbols, then non-empty fields; login
		// applies no length limits and does not check the password for symbols, unlike
		// clickRegister.
		if(!isAgreePotocal()){
			showToastDialog(R.string.not_agreen_notice);
		}else if(!WmmNetworkUtil.isNetworkAvailable(this)){
			DP.toast(this, this.getResources().getString(R.string.network_state_1));
		}else{
			setUsernamePassword();
			if(CommonUtils.hasSpecialSymbol(mUsername)){
				showToastDialog(R.string.username_spefic_symbol_notice);
			}else if(isUnamePasswordOk()){
				showUploadingDialog(getResources().getString(R.string.login_logining));
				// Seconds since the epoch as a decimal string; integer division drops the
				// milliseconds, so 12345678 ms becomes "12345".
				String timeStamp = System.currentTimeMillis()
						/ 1000 + "";
				String deviceId = CommonUtils.getDeviceId(this);
				// The same timeStamp and deviceId feed both the signed map and the request
				// parameters, so each is computed once per request and reused.
				HashMap<String,String> map = WezeitAPI.getUserLoginUrlMd5Map(timeStamp, deviceId);
				String md5 = CommonUtils.getSignature(map);
				HashMap<String,String> params = WezeitAPI.getLoginRegisterMap(mUsername, mPassword, timeStamp, deviceId, md5);
				String url = WezeitAPI.getUserLoginUrl2();
				// handler goes to the task along with the listener; handleMessage treats message 9
				// as registered user data.
				new LoginRegister_AddUsertAsynTask(this,params,100,url,mRegisterLoginListener,handler).execute();
			}else{
				showToastDialog(R.string.has_no_name_or_password);
			}
		}
	}
	@SuppressWarnings("unused")
	private void clickRegister() {
			// The validation order decides which message the user sees: empty fields, symbols in
			// the username and then the password, username length 3 to 24, then password length 6
			// to 20, all measured by AppUtils.getStringLength. For example, username "ab" fails as
			// too short even with a valid password.
			if(!isAgreePotocal()){
				showToastDialog(R.string.not_agreen_notice);
			}else if(!WmmNetworkUtil.isNetworkAvailable(this)){
				showToastDialog(R.string.network_state_1);
			}else{
				//注册
				setUsernamePassword();
				if(!isUnamePasswordOk()){
					showToastDialog(R.string.complish_user_or_password);
				}else if(CommonUtils.hasSpecialSymbol(mUsername)){
					showToastDialog(R.string.username_spefic_symbol_notice);
				}else if(CommonUtils.hasSpecialSymbol(mPassword)){
					showToastDialog(R.string.password_spefic_symbol_notice);
				}else if(AppUtils.getStringLength(mUsername)<3){
					showToastDialog(R.string.account_too_short);
				}else if(AppUtils.getStringLength(mUsername)>24){
					showToastDialog(R.string.account_too_long);
				}else if(AppUtils.getStringLength(mPassword)<6){
					showToastDialog(R.string.password_too_short);
				}else if(AppUtils.getStringLength(mPassword)>20){
					showToastDialog(R.string.password_too_long);
				}else{
					showUploadingDialog(getResources().getString(R.string.login_registering));
					if(isUnamePasswordOk()){
						String timeStamp = System.currentTimeMillis()/1000 + "";
						String deviceId = CommonUtils.getDeviceId(this);
						// Registration signs a different map from login but sends the same
						// parameter layout, to the register URL.
						HashMap<String,String> map = WezeitAPI.getRegisterMapMd5(timeStamp, deviceId);
						String md5 = CommonUtils.getSignature(map);
						HashMap<String,String> params = WezeitAPI.getLoginRegisterMap(mUsername, mPassword, timeStamp, deviceId, md5);
						String url = WezeitAPI.getUserRegisterUrl2();
						new LoginRegister_AddUsertAsynTask(this,params,100,url,mRegisterLoginListener,handler).execute();
					}else{
						showToastDialog(R.string.has_no_name_or_password);
					}
					
				}
			}
	}
	private void setUsernamePassword() {
		// Both fields are trimmed, so input of only spaces counts as empty.
		mUsername=mUserNameEt.getText().toString().trim();
		mPassword=mPasswordEt.getText().toString().trim();
	}
	private boolean isUnamePasswordOk() {
		// Requires at least one character in each field after trimming.
		return mUsername.length()>=1&&mPassword.length()>=1;
	}
	private void finishWhenRegisterOk() { //登录、注册成功后，处理，返回上一个界面
		Intent data=new Intent();
		// Result code 200, not RESULT_OK, carries mActionTarget back so the caller learns which
		// target started this screen.
		data.putExtra("key_intent_login_register_target", mActionTarget);
		setResult(200,data);
		finish();
	}
	/**
	 * 清除本地用户数据，同步用户点赞和点踩数据
	 */
	private void clearPreUserData() {
		DBManager.notifyZanCaiRecordDataChane(LoginDialogActivity.this);
		CacheManager.clearFavoriteCacheAndMepoCacheAsync(LoginDialogActivity.this); // 清除缓存
	}
	/**
	 * 第三方平台登陆
	 */
	private void loginByPlat(Platform plat) {
		if(!isAgreePotocal()){
			showToastDialog(R.string.not_agreen_notice);
		}else if(!WmmNetworkUtil.isNetworkAvailable(this)){
			showToastDialog(R.string.network_state_1);
		}else{
			showUploadingDialog(getResources().getString(R.string.login_logining));
			// A new LoginTools is made for each attempt; only a callback with a non-empty name
			// counts as a successful login.
			LoginTools loginDialog=new LoginTools(this);
			loginDialog.setAuthInterface(new LoginTools.AuthInterface() {
				@Override
				public void login(String name, String url, String platment) {
					DebugUtils.d("login2 name: "+name);
					DebugUtils.d("login2 url: "+url);
					DebugUtils.d("login2 platment: "+platment);
					
					if(!TextUtils.isEmpty(name)){
						clearPreUserData();
						finishWhenRegisterOk();
					}
				}

				@Override
				public void onLoaginError(String msg) {
					// On error, stored authorization is removed for all three platforms, not just
					// the one tried, before the message is shown.
					removeThirdPlatAcount();
					dismissLoadingDialog();
					showToastDialog(msg);
				}
			});
			loginDialog.authorize(plat);
		}
	}
	private void removeThirdPlatAcount() {
		Platform sinaPlat = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		if(sinaPlat!=null){
			sinaPlat.removeAccount();
		}
		Platform qqPlat = ShareSDK.getPlatform(this, QZone.NAME);
		if(qqPlat!=null){
			qqPlat.removeAccount();
		}
		Platform wxPlat = ShareSDK.getPlatform(this, Wechat.NAME);
		if(wxPlat!=null){
			wxPlat.removeAccount();
		}
	}
	private void showUploadingDialog(String msg) {
		
			// The loading dialog is created once, is cancelable by the user and is reused; the
			// isShowing check keeps a second show from stacking.
			if(mUploadingDialog==null){
				mUploadingDialog=AppUtils.createLoadingDialog(this, true);
				mUploadingDialog.setCancelable(true);
			}
			if(!mUploadingDialog.isShowing()){
				mUploadingDialog.show();
			}
		
	}
	
	private void dismissLoadingDialog() {
		
			// Does nothing when no dialog exists yet or it is already hidden, so each callback can
			// call it unconditionally.
			if(mUploadingDialog!=null&&mUploadingDialog.isShowing()){
				mUploadingDialog.dismiss();
			}
	
	}
	/**
	 * Overloads for a string resource id and for a message text, both shown as a toast through
	 * CommonUtils.
	 */
	private void showToastDialog(int resId) {
		CommonUtils.showToast(this, resId);
	}
	private void showToastDialog(String msg) {
		CommonUtils.showToast(this, msg);
	}
}
