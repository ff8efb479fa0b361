/*
 * Sends a login or registration request off the main thread and handles the JSON reply on it.
 * doInBackground builds a signed form from the name and password and posts it to the address that
 * type selects. onPostExecute parses the reply as NetData<RegisteredUserData>. When the status is
 * "ok" and data is present, it stores the user through SettingManager and reports success.
 * Otherwise it reports a failure message. The activity supplies the device id, the stored settings
 * and the fallback error text.
 */
package com.calvanix.wezeit.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.NetData;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.WmmHttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Logs in (type 101, user/login) or registers (type 100, user/register_name) a wezeit account
 * with the "uName" and "uPass" of the given parameters (signed over time and device id). On
 * success the returned user is stored as the device's user.
 */
public class LoginTask extends AsyncTask<Void, Void, String> {

    public static final int TYPE_REGISTER = 100;
    public static final int TYPE_LOGIN = 101;

    private final Activity activity;
    private final HashMap<String, String> params;
    private final int type;
    private final LoginCallback callback;

    public LoginTask(Activity activity, HashMap<String, String> params, int type, LoginCallback callback) {
        this.activity = activity;
        this.params = params;
        this.type = type;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // This is seconds since the epoch. The same time and device id go into both the signed map
        // and the form, so the server can check the sign against them.
        String time = (System.currentTimeMillis() / 1000) + "";
        String deviceId = CommonUtils.getDeviceId(activity);
        String sign = CommonUtils.getSignature(WezeitAPI.getUserLoginUrlMd5Map(time, deviceId));
        HashMap<String, String> request = WezeitAPI.getLoginRegisterMap(params.get("uName"), params.get("uPass"),
                time, deviceId, sign);
        // Any type other than TYPE_REGISTER, including an unknown value, uses the login address.
        String url = type == TYPE_REGISTER ? WezeitAPI.getUserRegisterUrl2() : WezeitAPI.getUserLoginUrl2();
        return WmmHttpUtil.doHttpPost(url, request);
    }

    @Override
    protected void onPostExecute(String result) {
        NetData<RegisteredUserData> data = null;
        if (result != null) {
            Type dataType = new TypeToken<NetData<RegisteredUserData>>() { }.getType();
            // Malformed text is caught here, which leaves data null so the generic error path
            // below handles it.
            try {
                data = new Gson().fromJson(result, dataType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (data != null && "ok".equals(data.getStatus()) && data.getDatas() != null) {
            SettingManager.updateUserData(activity, data.getDatas());
            if (callback != null) {
                callback.onLoginSuccess(type);
            }
        } else if (callback != null) {
            // The server's msg is used when it is present. A null reply, unparsable text or an
            // empty msg gives R.string.login_error. With a null callback a failure is silent,
            // while a success still stores the user.
            String msg = data == null || TextUtils.isEmpty(data.getMsg())
                    ? activity.getString(R.string.login_error) : data.getMsg();
            callback.onLoginFailed(msg);
        }
    }
}
