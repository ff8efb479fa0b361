/*
 * Posts a parameter map to a user URL on a background thread and parses the JSON reply into
 * registered-user data. On an "ok" status with data, it stores that data through SettingManager,
 * fires one callback chosen by the type code, and clears the database cache. Each constructor
 * wires only one receiver, either the register/login listener or the auth interface, and leaves
 * the other null. On failure the type code again picks which of the two gets the error message.
 */
package com.calvanix.wezeit.network;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvanix.wezeit.entity.NetData;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.tools.LoginTools;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmHttpUtil;

import java.lang.reflect.Type;
import java.util.HashMap;

public class AddUsertAsynTask extends AsyncTask<Integer, Integer, String> {
	
	public static interface IRegisterLogin{
		public void onLoginRegisterFailed(String msg);
		public void onLoginSuccess();
		public void onRegisterSuccess();
	}
	
	private IRegisterLogin mRegisterLoginListener;
	
	private Activity mActivity;
	
	/**
	 * Type 100 leads to onLoginSuccess, 101 or 103 to onRegisterSuccess, and 102 to the auth
	 * interface. Any other value still saves the user data and clears the cache but fires no
	 * callback.
	 */
	private int mCurType = 0;
	
	private HashMap<String, String> requestParm;
	
	private String mUrl;
	
	private LoginTools.AuthInterface mAuthInterface;
	
	public AddUsertAsynTask(Activity activity,
			HashMap<String, String> params, int type,String addUserUrl,IRegisterLogin listener) {
		mActivity = activity;
		requestParm = params;
		mCurType = type;
		this.mRegisterLoginListener = listener;
		mUrl = addUserUrl;
	}
	
	/**
	 * Type 102 needs this constructor, because only here is mAuthInterface set while
	 * mRegisterLoginListener stays null; the other constructor is the reverse, and a mismatch
	 * silently skips the callback.
	 */
	public AddUsertAsynTask(Activity activity,
			HashMap<String, String> params, int type,String addUserUrl,LoginTools.AuthInterface authInterface) {
		mActivity = activity;
		requestParm = params;
		mCurType = type;
		this.mUrl = addUserUrl;
		mAuthInterface = authInterface;
	}

	protected String doInBackground(Integer... params) {
		
		DebugUtils.d("login2 add user start request");
		DebugUtils.d("login2 url: " + mUrl);
		DebugUtils.d("login2 add user mCurType: " + mCurType);
		// Whatever string this returns, null included, is passed to onPostExecute on the main
		// thread.
		return WmmHttpUtil.doHttpPost(mUrl, requestParm);
		
	}

	/**
	 * A null response is routed to the failure callbacks with the generic message.
	 */
	protected void onPostExecute(String result) {
		
		if (result != null) {
			DebugUtils.d("login2 result: " + result);
				
			handleLoginRegisterResult(result);
	     
		} else {
			// Gson yields null for a null body, so this takes the failure branch
			handleLoginRegisterResult(null);
		}
	}
	
	private void handleLoginRegisterResult(String result){
		
		// json 数据解析
		NetData<RegisteredUserData> data = null;
				
		Type type = new TypeToken<NetData<RegisteredUserData>>(){}.getType();
		
		try{
			Gson gson = new Gson();
			// A parse exception is caught and leaves data null, so malformed JSON also ends in the
			// failure branch.
			data = gson.fromJson(result, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// success
		DebugUtils.d("login2 data == null: " + (data == null));
		if ((data != null) && ("ok".equals(data.getStatus())) && (data.getDatas() != null)) {
			// 添加用户信息
			RegisteredUserData userData = data.getDatas();
			
			DebugUtils.d("login2 add user data != null: " + (userData == null? false : true));
			SettingManager.updateUserData(mActivity, userData);
			
			if((mCurType == 100)){
				// 登录成功
				if(mRegisterLoginListener != null){
					mRegisterLoginListener.onLoginSuccess();
				}
			}else if((101 == mCurType) || (mCurType == 103)){
				// 注册成功
				if(mRegisterLoginListener != null){
					mRegisterLoginListener.onRegisterSuccess();
				}
			}else if(mCurType == 102){
				// 手动登录成功
				if(mAuthInterface != null){
					mAuthInterface.login(userData.getUsername(), userData.getAvatar(), "");
				}
			}
            
			
			// 登录或者注册成功之后清空所有的数据库缓存
		    DBManager.clearDbDataAsync(mActivity);
			
		} else {
			
			String errMsg = "当前网络环境不稳定";
			// The server message replaces the default only when code exceeds 3000: code 3001 shows
			// getMsg(), while code 3000 or an unparsed reply keeps the default.
			if(data != null && data.getCode() > 3000){
				errMsg = data.getMsg();
			}
			
			DebugUtils.d("request2 data error");
			
			// 手动登录失败
			if(mCurType == 102){
				if(mAuthInterface != null){
					mAuthInterface.onLoaginError(errMsg);
				}
			}else{
				if(mRegisterLoginListener != null){
					mRegisterLoginListener.onLoginRegisterFailed(errMsg);
				}
			}
		}
	}
	
}
