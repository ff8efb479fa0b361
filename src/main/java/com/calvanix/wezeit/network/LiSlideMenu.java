/*
 * Fetches a URL with an HTTP GET off the UI thread, then parses the body on the UI thread as a
 * NetData that wraps a list of LiSlidemenu. When the status is "ok" and the list is present, it
 * hands the list to the given Handler. A null body, a parse failure or any other status sends
 * nothing. The handler is used without a null check, so it must be supplied.
 */
package com.calvanix.wezeit.network;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvanix.wezeit.entity.LiSlidemenu;
import com.calvanix.wezeit.entity.NetData;
import com.calvanix.wezeit.tools.LoginTools;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmHttpUtil;

import java.lang.reflect.Type;
import java.util.List;

public class LiSlideMenu extends AsyncTask<Integer, Integer, String> {
	private String mUrl;
	private Context mContext;
	private LoginTools.AuthInterface mAuthInterface;
	private Activity mActivity;
	private Handler handler;
	
	
	public LiSlideMenu(Activity activity,String url, Handler handler){
		mActivity = activity;
        mUrl = url;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(Integer... params) {
        return WmmHttpUtil.get(mUrl);
	}
	
	@Override
	protected void onPostExecute(String result) {
		// A null body skips parsing entirely, so the handler gets no message at all.
		if(result != null) {
			DebugUtils.d("slide result: " + result);
			handleLoginRegisterResult(result);
		}
	}

	private void handleLoginRegisterResult(String result) {
		NetData<List<LiSlidemenu>> data = null;
		// The anonymous TypeToken subclass keeps the full nested generic type, so Gson builds
		// LiSlidemenu elements rather than untyped maps.
		Type type = new TypeToken<NetData<List<LiSlidemenu>>>(){}.getType();
		try {
			Gson gson = new Gson();
            data = gson.fromJson(result, type);
		} catch (Exception e) {
			// The exception is swallowed and data stays null, so malformed JSON ends silently.
			e.printStackTrace();
		}
		
		DebugUtils.d("login2 data == null: " + (data == null));
		if(data != null && "ok".equals(data.getStatus()) && data.getDatas() != null){
            List<LiSlidemenu> userData = data.getDatas();

			Message msg = handler.obtainMessage();
			// Receivers tell this result apart by what = 9, and obj holds the parsed list.
			msg.what = 9;
			msg.obj = userData;
			handler.sendMessage(msg);

		} else if(data != null && data.getCode() > 3000){
			String error = data.getMsg();
		}
	}


}
