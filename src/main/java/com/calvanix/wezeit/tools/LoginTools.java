/*
 * Runs a third-party login through ShareSDK: authorize registers this object as the platform's
 * listener, turns off SSO and requests the user profile, and the listener callbacks post messages
 * through UIHandler so that handleMessage processes them, showing toasts and reporting auth errors
 * to the AuthInterface. On a successful profile fetch, onComplete stores the platform user id in
 * uid and login posts MSG_LOGIN with the profile map and a platform code in arg1. handleMessage
 * then picks the nickname and avatar keys for that platform, adds the device id, time and a
 * signature, and starts AddUsertAsynTask with the caller's AuthInterface. The uid field is the
 * state shared between the callback and the later message.
 */
package com.calvanix.wezeit.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.network.AddUsertAsynTask;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmResUtil;

import java.util.HashMap;

public class LoginTools implements Handler.Callback, PlatformActionListener {

    /**
     * Codes carried in msg.what by messages posted through UIHandler; handleMessage switches on
     * them.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    /**
     * Platform codes stored in msg.arg1 by login; handleMessage compares arg1 with the literals 1,
     * 2 and 3, so these values must stay as they are.
     */
    private static final int SINAWEIBO = 1;
    private static final int QZONE = 2;
    private static final int WECHAT = 3;

    private Activity mActivity;
    /**
     * Written in onComplete before login posts MSG_LOGIN and read when that message is handled,
     * where it becomes open_id.
     */
    private String uid;

    /**
     * May be null; handleMessage checks it before reporting an auth error but passes it to
     * AddUsertAsynTask as it is.
     */
    private AuthInterface mAuthInterface;

    public AuthInterface getAuthInterface() {
        return mAuthInterface;
    }

    public void setAuthInterface(AuthInterface mAuthInterface) {
        this.mAuthInterface = mAuthInterface;
    }

    public static interface AuthInterface {
        /**
         * 登录成功
         *
         * @param userName
         * @param name
         * @param userAvatar
         */
        public void login(String userName, String name, String userAvatar);

        //错误
        public void onLoaginError(String msg);
    }

    public LoginTools(Activity a) {
        // ShareSDK is initialised with the activity before any platform is used; the activity is
        // kept for toasts, resources and the device id.
        ShareSDK.initSDK(a);
        mActivity = a;
    }

    public void authorize(Platform plat) {
        // The listener is set before showUser so the profile result reaches onComplete, onError or
        // onCancel of this object.
        plat.setPlatformActionListener(this);
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(true);
        // 获取用户资料
        plat.showUser(null);
        DebugUtils.d("login2 start authorize: " + plat.getName());
    }


    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        DebugUtils.d("login2 plat success action: " + action + " flag: " + (Thread.currentThread() == Looper.getMainLooper().getThread()));
        // Only the user-info action is handled; the auth-complete toast is queued first, then uid
        // is read from the platform database before login queues MSG_LOGIN, so the toast message
        // is posted before the login message.
        if (action == Platform.ACTION_USER_INFOR) {
            // 处理成功得到用户信息
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
            uid = platform.getDb().getUserId();
            login(platform.getName(), uid, res);
        }
        // 关注
        if (action == Platform.ACTION_USER_INFOR && TextUtils.equals(platform.getName(), SinaWeibo.NAME)) {
            String accessToken = WmmResUtil.getStringRes(mActivity, R.string.sina_name_wezeit);
            // This runs only after user info is fetched, and only on Weibo.
            platform.followFriend(accessToken);
        }
        System.out.println(res);
    }


    @Override
    public void onError(Platform platform, int action, Throwable t) {
        DebugUtils.d("login2 plat error action: " + action);
        // 操作失败的处理代码
        if (action == Platform.ACTION_USER_INFOR) {
            // 处理失败的代码
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        // Every failure's stack trace is printed, but only a failed user-info request posts
        // MSG_AUTH_ERROR.
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        DebugUtils.d("login2 plat cancel action: " + action);
        //  取消授权的代码
        if (action == Platform.ACTION_USER_INFOR) {
            // 处理取消的代码
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    // 执行登录流程
    private void login(String plat, String userId, HashMap<String, Object> userInfo) {
        // An unknown platform name leaves arg1 at 0, which matches none of the branches in
        // handleMessage, so name, avatar and type are all sent as empty strings.
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = userInfo;
        if (TextUtils.equals(plat, QZone.NAME)) {
            msg.arg1 = QZONE;
        } else if (TextUtils.equals(plat, SinaWeibo.NAME)) {
            msg.arg1 = SINAWEIBO;
        } else if (TextUtils.equals(plat, Wechat.NAME)) {
            msg.arg1 = WECHAT;
        }
        // Delivery goes to handleMessage of this object, which is given as the callback.
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_USERID_FOUND: {
                Toast.makeText(mActivity, R.string.userid_found, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_LOGIN: {
                HashMap<String, Object> userInfo = (HashMap<String, Object>) msg.obj;
                DebugUtils.d("login2 userInfo: " + userInfo);
                String name = "";
                String url = "";
                if (userInfo != null) {
                    if (msg.arg1 == 2) { //qq
                        name = (String) userInfo.get("nickname");
                        url = (String) userInfo.get("figureurl_qq_2");

                    } else if (msg.arg1 == 1) {//weibo
                        name = (String) userInfo.get("name");
                        url = (String) userInfo.get("avatar_large");

                    } else if (msg.arg1 == 3) {//weixin
                        name = (String) userInfo.get("nickname");
                        url = (String) userInfo.get("headimgurl");
                    }

                    // The open id comes from the uid field, not from the profile map, while
                    // description carries the whole map as text.
                    String openId = uid;
                    String userName = name;
                    String userAvatar = url;
                    String thridLoginDesc = userInfo.toString();

                    HashMap<String,String> requestParm = new HashMap<>();
                    requestParm.put("open_id", openId);
                    requestParm.put("avatar", userAvatar);
                    requestParm.put("username",userName);
                    requestParm.put("description", thridLoginDesc);

                    //处理第三方登录
                    String platName = "";
                    if(msg.arg1 == 1){
                        platName = "weibo";
                    } else if(msg.arg1 == 2){
                        platName = "qq";
                    } else if(msg.arg1 == 3){
                        platName = "weixin";
                    }
                    // Time in whole seconds as a string; 1700000000123 ms becomes "1700000000".
                    String timemillis = System.currentTimeMillis() / 1000+"";
                    String device_Id = CommonUtils.getDeviceId(mActivity);
                    requestParm.put("type",platName);
                    requestParm.put("device_id",device_Id);
                    requestParm.put("time",timemillis);
                    // The signature is built only from this time string and device id, the same
                    // values placed in the time and device_id parameters.
                    HashMap<String,String> map = WezeitAPI.getThirdPartLoginMd5Map(timemillis, device_Id);
                    String md5 = CommonUtils.getSignature(map);
                    String requestUrl = WezeitAPI.getUserThirdPartLogin();
                    requestParm.put("sign", md5);
                    AddUsertAsynTask addCommentAsynTask = new AddUsertAsynTask(mActivity,
                            requestParm,
                            102,
                            requestUrl,mAuthInterface);
                    addCommentAsynTask.execute(new Integer[0]);
                }
            }
            break;
            case MSG_AUTH_CANCEL: {
                Toast.makeText(mActivity, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_ERROR: {
                Toast.makeText(mActivity, R.string.auth_error, Toast.LENGTH_SHORT).show();
                if (mAuthInterface != null) {
                    mAuthInterface.onLoaginError(mActivity.getResources().getString(R.string.auth_error));
                }
            }
            break;
            case MSG_AUTH_COMPLETE: {
                Toast.makeText(mActivity, R.string.auth_complete, Toast.LENGTH_SHORT).show();
            }
            break;
        }
        // false is the Handler.Callback result meaning the message may still be handled further.
        return false;
    }

}
