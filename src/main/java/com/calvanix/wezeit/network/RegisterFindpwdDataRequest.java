/*
 * Sends account requests as Volley POSTs: requesting and checking a verification code, finishing
 * registration, setting a recovered password, changing a password and unbinding a phone. Every
 * method follows one path: WezeitAPI builds a full URL, CommonUtils derives from it both a
 * parameter map (getMapFromUrlWithMd5) and the address to post to, a VolleyPostRequest parses the
 * reply with Gson into a NetData type, and the base class's request method sends it. Outcomes come
 * back only as Messages to the Handler, through the what code and obj. Several methods share
 * codes, so the receiving Handler must know which call it started.
 */
package com.calvanix.wezeit.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.calvanix.wezeit.entity.NetData;
import com.calvanix.wezeit.li.NetDataParamsTemp;
import com.calvanix.wezeit.li.User;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.DebugUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class RegisterFindpwdDataRequest extends BaseDataRequest{

    private Context mContext;
    /**
     * Receives every result; all callbacks call handler.obtainMessage, so only instances built
     * with the two-argument constructor can run these requests.
     */
    private Handler handler;

    /**
     * Leaves handler null; see the note on the handler field.
     */
    public RegisterFindpwdDataRequest(Context context) {
        mContext = context;
    }

    public  RegisterFindpwdDataRequest(Context context, Handler handler) {
        mContext = context;
        this.handler = handler;
    }

    /**
     * 获取验证码
     * @param user
     *
     *
     */
    public void ligetmsgcode(User user,String type) {

        String registerurl = WezeitAPI.getCheckNicknameUrl(user,type);
        Log.e("获取验证码", "........." + registerurl);
        // The map and finalurl both come from the one built URL, and the request is made to
        // finalurl with map as its parameters.
        HashMap<String, String> map = CommonUtils.getMapFromUrlWithMd5(registerurl);
        String finalurl = CommonUtils.getPrefixUrl(registerurl);
        Log.e("获取验证码", "........." + finalurl);

        Type token = new TypeToken<NetData<NetDataParamsTemp>>() {
        }.getType();

        // The first listener gets the Gson-parsed NetData; the error listener gets any
        // VolleyError, including failures to reach the server or to parse the reply.
        VolleyPostRequest<NetData<NetDataParamsTemp>> request = new VolleyPostRequest<NetData<NetDataParamsTemp>>(finalurl
                , token, new Response.Listener<NetData<NetDataParamsTemp>>() {
            @Override
            public void onResponse(NetData<NetDataParamsTemp> jsonObject) {
                // Success sends what 0 with the server's request_id in obj; any other status sends
                // what 9 with the server message in obj.
                if ("ok".equals(jsonObject.getStatus())){
                    String request_id = jsonObject.getDatas().getRequest_id();
                    Log.e("绑定手机号测试", request_id+".............success...................");


                    Message msg = handler.obtainMessage();

                    msg.what = 0;
                    msg.obj = request_id;
                    handler.sendMessage(msg);

                }else {
                    Message msg = handler.obtainMessage();

                    msg.what = 9;
                    msg.obj = jsonObject.getMsg();
                    handler.sendMessage(msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley errors send what 7 with no obj.
                Message msg = handler.obtainMessage();

                msg.what = 7;
                handler.sendMessage(msg);
            }
        }, map);

        // First attempt waits 50 s and one retry is allowed; Volley grows the timeout by timeout
        // times the 1.0 multiplier, so the retry waits 100 s.
        request.setRetryPolicy(new DefaultRetryPolicy(50000,
                1, 1.0F));
        request(request);

    }

    /**
     * 校验验证码
     * @param user
     */
    public void ligonext(User user,String type) {

        String registerurl = WezeitAPI.getVerificationUrl(user,type);
        Log.e("绑定", "........." + registerurl);
        HashMap<String, String> map = CommonUtils.getMapFromUrlWithMd5(registerurl);
        String finalurl = CommonUtils.getPrefixUrl(registerurl);
        Log.e("绑定", "........." + finalurl);

        Type token = new TypeToken<NetData<NetDataParamsTemp>>() {
        }.getType();

        VolleyPostRequest<NetData<NetDataParamsTemp>> request = new VolleyPostRequest<NetData<NetDataParamsTemp>>(finalurl
                , token, new Response.Listener<NetData<NetDataParamsTemp>>() {
            @Override
            public void onResponse(NetData<NetDataParamsTemp> jsonObject) {
                // Checking the code succeeds with what 12 and the returned request_id; failure is
                // what 10 and a Volley error what 8, not the 9 and 7 used by ligetmsgcode.
                if ("ok".equals(jsonObject.getStatus())){
                    Message msg = handler.obtainMessage();
                    msg.what = 12;
                    msg.obj = jsonObject.getDatas().getRequest_id();
                    Log.e("校验成功","requestid:"+jsonObject.getDatas().getRequest_id());

                    handler.sendMessage(msg);

                }else {
                    Message msg = handler.obtainMessage();
                    msg.what = 10;
                    msg.obj = jsonObject.getMsg();
                    handler.sendMessage(msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Message msg = handler.obtainMessage();
                msg.what = 8;
                handler.sendMessage(msg);
            }
        }, map);

        request.setRetryPolicy(new DefaultRetryPolicy(50000,
                1, 1.0F));
        request(request);

    }

    /**

     * 完成注册

     * @param user
     */
    public void lifinishregister(User user) {

        String registerurl = WezeitAPI.getRegisterUrlByGet(user);
        HashMap<String, String> map = CommonUtils.getMapFromUrlWithMd5(registerurl);
        String finalurl = CommonUtils.getPrefixUrl(registerurl);
        Log.e("lliliililiil", finalurl);
        DebugUtils.d("finalurl为" + finalurl);

        // The reply is typed as a User wrapper, but only status and msg are read.
        Type token = new TypeToken<NetData<User>>() {}.getType();

        VolleyPostRequest<NetData<User>> request = new VolleyPostRequest<NetData<User>>(finalurl
                , token, new Response.Listener<NetData<User>>() {
            @Override
            public void onResponse(NetData<User> jsonObject) {

                // 得到注册的状态
                if ("ok".equals(jsonObject.getStatus())){
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
                else {
                    Message msg = handler.obtainMessage();
                    msg.what = 10;
                    msg.obj = jsonObject.getMsg();
                    handler.sendMessage(msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Message msg = handler.obtainMessage();
                // 完成注册请求失败
                msg.what = 7;
                handler.sendMessage(msg);
            }
        }, map);

        request.setRetryPolicy(new DefaultRetryPolicy(50000,
                1, 1.0F));
        request(request);

    }



    /**
     * 找回密码的，设置新的密码

     * @param user
     */
    public void fwd_lisetpwd(User user) {

        String url = WezeitAPI.getSetNewPsdUrl(user);
        HashMap<String, String> map = CommonUtils.getMapFromUrlWithMd5(url);
        String finalurl = CommonUtils.getPrefixUrl(url);
        Log.e("zzzzzzzzzzz",finalurl);

        // Raw NetData leaves the payload type open, since only status and msg are read.
        Type token = new TypeToken<NetData>(){}.getType();
        VolleyPostRequest<NetData> request = new VolleyPostRequest<NetData>(finalurl, token,
                new Response.Listener<NetData>(){
                    @Override
                    public void onResponse(NetData jsonObject) {
                        if ("ok".equals(jsonObject.getStatus())){

                            // Success is what 1 as in lifinishregister, but obj carries Boolean
                            // true; a failed status uses what 5 with the server message.
                            Boolean complete_register = true;
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            msg.obj = complete_register;
                            handler.sendMessage(msg);

                        }else {

                            String returnedmsg = jsonObject.getMsg();
                            Message msg = handler.obtainMessage();
                            msg.what = 5;
                            msg.obj = returnedmsg;
                            handler.sendMessage(msg);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Message msg = handler.obtainMessage();
                // 请求失败
                msg.what = 7;
                handler.sendMessage(msg);
            }
        }, map);

        // No retry policy is set here, so Volley's default timeout and retry count apply, unlike
        // the 50 s policy in the other methods.
        request(request);

    }

    /**
     * 重置新的密码
     * @param user
     * @param oldpwd
     * @param newpwd
     */
    public void liresetpwd(User user,String oldpwd,String newpwd) {

        String resetpwdurl = WezeitAPI.getChangePsdUrl(user,oldpwd,newpwd);
        HashMap<String, String> map = CommonUtils.getMapFromUrlWithMd5(resetpwdurl);
        String finalurl = CommonUtils.getPrefixUrl(resetpwdurl);
        Log.e("lliliililiil",finalurl);

        Type token = new TypeToken<NetData<User>>(){}.getType();
        VolleyPostRequest<NetData<User>> request = new VolleyPostRequest<NetData<User>>(finalurl, token,
                new Response.Listener<NetData<User>>(){
                    @Override
                    public void onResponse(NetData<User> jsonObject) {
                        // What 3 with the server message is sent for every reply, before the
                        // status is checked. On ok a second message, what 1, follows, so a
                        // successful change yields two messages in that order and a failed one
                        // yields only what 3.
                        String returnedmsg = jsonObject.getMsg();
                        Message msg1 = handler.obtainMessage();
                        msg1.what = 3;
                        msg1.obj = returnedmsg;
                        handler.sendMessage(msg1);


                        if ("ok".equals(jsonObject.getStatus())){
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Message msg = handler.obtainMessage();
                //修改密码失败
                msg.what = 7;
                handler.sendMessage(msg);
            }
        }, map);

        request(request);

    }

    /**
     * 解除绑定的手机
     * @param user
     */
    public void unBind(User user) {

        String registerurl = WezeitAPI.getUnbindUrl(user);

        Log.e("lliliililiil",registerurl);

        HashMap<String, String> map = CommonUtils.getMapFromUrlWithMd5(registerurl);
        String finalurl = CommonUtils.getPrefixUrl(registerurl);
        Log.e("lliliililiil", finalurl);

        Type token = new TypeToken<NetData<NetDataParamsTemp>>() {
        }.getType();

        VolleyPostRequest<NetData<NetDataParamsTemp>> request = new VolleyPostRequest<NetData<NetDataParamsTemp>>(finalurl
                , token, new Response.Listener<NetData<NetDataParamsTemp>>() {
            @Override
            public void onResponse(NetData<NetDataParamsTemp> jsonObject) {
                // Unbinding success is what 19 with no obj; failure is what 10 and a Volley error
                // what 8, the same codes ligonext uses.
                if ("ok".equals(jsonObject.getStatus())) {


                    Message msg = handler.obtainMessage();
                    //解绑成功
                    msg.what = 19;
                    handler.sendMessage(msg);

                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 10;
                    msg.obj = jsonObject.getMsg();
                    handler.sendMessage(msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Message msg = handler.obtainMessage();
                msg.what = 8;
                handler.sendMessage(msg);
            }
        }, map);

        request.setRetryPolicy(new DefaultRetryPolicy(50000,
                1, 1.0F));
        request(request);
    }


}
