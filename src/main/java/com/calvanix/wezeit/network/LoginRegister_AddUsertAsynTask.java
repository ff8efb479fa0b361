/*
 * Sends the login or register form as a POST off the UI thread, then parses the reply on the UI
 * thread. On success it saves the user, notifies only the callback that matches the request type,
 * and clears the local database asynchronously. On failure it reports an error text. Two
 * constructors choose between an IRegisterLogin listener and an AuthInterface. The second
 * delegates with a null listener, so its caller hears of a failure only through the handler.
 */
package com.calvanix.wezeit.network;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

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

/**
 * Posts login or register form parameters, saves the returned user, tells the listener by request
 * type (or of the failure), then reports to the handler: what = 9 with the user data on success,
 * what = 20 with an error string otherwise.
 */
public class LoginRegister_AddUsertAsynTask extends AsyncTask<Integer, Integer, String> {
	private String mUrl;
	private Context mContext;
	/**
	 * Sent unchanged as the POST form fields.
	 */
	private HashMap<String, String> requestParm;
	private LoginTools.AuthInterface mAuthInterface;
	private Activity mActivity;
	/**
	 * Selects which callback fires. A type outside 100–103 still saves the user and messages the
	 * handler, but calls no listener.
	 */
	private int mCurType = 0;
	private IRegisterLogin mRegisterLoginListener;
	private Handler handler;
	
	public LoginRegister_AddUsertAsynTask(Activity activity, HashMap<String, String> requestParm, 
			int type, String url, IRegisterLogin registerLoginListener, Handler handler){
		mActivity = activity;
		this.requestParm = requestParm;
		mCurType = type;
		mRegisterLoginListener = registerLoginListener;
		mUrl = url;
		this.handler = handler;
	}

	/**
	 * For type 102: the saved user is then handed to authInterface.
	 */
	public LoginRegister_AddUsertAsynTask(Activity activity, HashMap<String, String> requestParm,
			int type, String url, LoginTools.AuthInterface authInterface, Handler handler){
		// The cast picks between the two overloaded constructors. A bare null would match both
		// parameter types, so the call would not compile.
		this(activity, requestParm, type, url, (IRegisterLogin) null, handler);
		mAuthInterface = authInterface;
	}
	
	@Override
	protected String doInBackground(Integer... params) {
		DebugUtils.d("login2 add user start request");
		DebugUtils.d("login2 url: " + mUrl);
		DebugUtils.d("login2 add user mCurType: " + mCurType);
		// The returned string, which may be null, becomes the argument of onPostExecute.
		return WmmHttpUtil.doHttpPost(mUrl, requestParm);

	}

	@Override
	protected void onPostExecute(String result) {
		if(result != null) {
			DebugUtils.d("login2 result: " + result);
			handleLoginRegisterResult(result);
		} else {
			// Gson yields null for a null body, so this takes the failure branch
			handleLoginRegisterResult(null);
		}
	}

	private void handleLoginRegisterResult(String result) {
		NetData<RegisteredUserData> data = null;
		// TypeToken keeps the generic parameter, so getDatas() yields a RegisteredUserData instead
		// of a map.
		Type type = new TypeToken<NetData<RegisteredUserData>>(){}.getType();
		try {
			Gson gson = new Gson();
            data = gson.fromJson(result, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		DebugUtils.d("login2 data == null: " + (data == null));
		// Only an exact "ok" status succeeds. A null body, a parse exception or any other status
		// takes the failure branch.
		if(data != null && "ok".equals(data.getStatus())){
			
			// userData may be null. It is only logged here and is still passed on to
			// updateUserData and the handler.
			RegisteredUserData userData = data.getDatas();
			DebugUtils.d("login2 add user data != null: " + (userData != null)); 

			// The user is saved before any callback or handler message fires.
			SettingManager.updateUserData(mActivity, userData);

			// 100: login, 101/103: register, 102: third-party login
			if(mCurType == 100){

				if(mRegisterLoginListener != null){
					mRegisterLoginListener.onLoginSuccess();
				}
				
			} else if(mCurType == 101
					|| mCurType == 103){
				if(mRegisterLoginListener != null){
					mRegisterLoginListener.onRegisterSuccess();
				}
			} else if(mCurType == 102
					&& mAuthInterface != null){
				// Hands over the saved name and avatar, with an empty string as the third
				// argument.
				mAuthInterface.login(userData.getUsername(), userData.getAvatar(), "");
			}

			// This runs on every successful reply, whatever the type, after the callbacks and
			// before the handler message.
			DBManager.clearDbDataAsync(mActivity);

			Message msg = handler.obtainMessage();
			msg.what = 9;
			msg.obj = userData;
			handler.sendMessage(msg);		
		} else {
			// A fixed message about an unstable network is used when nothing could be parsed.
			String error = "当前网络环境不稳定";
			if(data != null){
				// When a reply was parsed, the server's msg replaces the default, even if that msg
				// is null.
				error = data.getMsg();
			}
			if(mRegisterLoginListener != null){
				mRegisterLoginListener.onLoginRegisterFailed(error);
			}


			Message msg = handler.obtainMessage();
			msg.what = 20;
			msg.obj = error;
			handler.sendMessage(msg);

		}
	}


	/**
	 * Implementations receive at most one of these calls per task, always on the UI thread from
	 * onPostExecute.
	 */
	public interface IRegisterLogin{
		void onLoginSuccess();
		void onLoginRegisterFailed(String error);
		void onRegisterSuccess();
	}
}
