/*
 * Binds a phone number to the current user in two steps. A get-code tap sends the number and the
 * stored user id with "bindmobile" to request a code. The bind tap then sends the number, the
 * typed code and the request_id returned by the first step. Both requests get the fragment's
 * Handler, and their outcomes come back as what codes handled there, along with two timed messages
 * the fragment posts to itself. A successful bind writes the bound flag and number into the
 * locally stored user data, then closes the activity two seconds later.
 */
package com.calvanix.wezeit.li;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.RegisterFindpwdDataRequest;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.ui.Li_TimerTextView;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.PreferenceUtils;

/**
 * The ValidFragment lint check is suppressed because of the boolean constructor. When the
 * framework recreates this fragment it uses the no-arg constructor, so showgonext falls back to
 * its default of true.
 */
@SuppressLint("ValidFragment")
public class Li_BindNumFragment extends Fragment {

    private TextView logintitlebar;
    private TextView loginright;
    private EditText libpnum, libpcode;
    private Button btn_libind;
    /**
     * phnum and code are re-read from the inputs on each tap and each code edit. request_id stays
     * null until the handler receives code 0.
     */
    public String phnum, code, request_id;
    //为false时隐藏右上角的跳过按钮
    private boolean showgonext = true;

    /**
     * Passing false makes initView remove the title bar's skip view.
     */
    public Li_BindNumFragment(boolean showgonext) {
        this.showgonext = showgonext;
    }

    public Li_BindNumFragment() {
    }

    public FragmentManager manager;
    private ImageView findpwd_back3;
    private TextView libp_getcode;
    private Handler handler;
    private User user;
    private TextView wrong_phone;
    private Li_TimerTextView libptimer;
    private LoadingDialog mUploadingDialog;

    /**
     * Creates the cancelable loading dialog on first use and reuses it afterwards. Calling this
     * while the dialog is already showing does nothing.
     */
    private void showUploadingDialog(String msg){
        if(mUploadingDialog == null){
            mUploadingDialog = AppUtils.createLoadingDialog(getActivity(), true);
            mUploadingDialog.setCancelable(true);
        }
        if(!mUploadingDialog.isShowing()){
            mUploadingDialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.li_fragment_bindnum, container, false);

        initView(view);

        user = new User();
        manager = getFragmentManager();

        // The no-arg Handler binds to the looper of the thread running onCreateView, the main
        // thread, so handleMessage may touch views directly.
        initHandler();


        // 左上角返回按钮
        findpwd_back3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        //获取验证码
        libp_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wrong_phone.setVisibility(View.INVISIBLE);
                phnum = libpnum.getText().toString();
                // A number is accepted here by CommonUtils.liisphone, a different check from the
                // isPhone test in the text watcher. A rejected number only shows the error label,
                // and no request is sent.
                if (CommonUtils.liisphone(phnum)) {
                    // The link stays hidden while the timer counts 120 seconds. Message 15 is
                    // delayed 20 * 6000 * 1 = 120000 ms, so the link reappears when that same 120
                    // seconds runs out.
                    libp_getcode.setVisibility(View.GONE);
                    libptimer.setTimes(120l);
                    libptimer.run();
                    Message msg = handler.obtainMessage();
                    msg.what = 15;
                    //倒计时
                    handler.sendMessageDelayed(msg, 20 * 6000 * 1);

                    //将手机号放入model
                    user.setAccount(phnum);
                    // The uid is read from preferences at each tap rather than cached in the
                    // fragment.
                    user.setUid(PreferenceUtils.getUserId(getActivity()));
                    String ll = PreferenceUtils.getUserId(getActivity());
                    Log.e("lll",ll);
                    //获取验证码的网络请求
                    new RegisterFindpwdDataRequest(getActivity(), handler).ligetmsgcode(user, "bindmobile");
                } else {
                    wrong_phone.setVisibility(View.VISIBLE);
                }
            }
        });
        //提交手机号与验证码进行绑定
        btn_libind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wrong_phone.setVisibility(View.INVISIBLE);
                // Handler codes 7, 8/12 and 9/10 close the dialog opened here. Codes 0, 15 and 16
                // leave it showing.
                showUploadingDialog(getResources().getString(R.string.login_logining));
                phnum = libpnum.getText().toString();
                code = libpcode.getText().toString();

                user.setAccount(phnum);
                user.setVerifyCode(code);
                user.setRequestId(request_id);
                user.setUid(PreferenceUtils.getUserId(getActivity()));
                new RegisterFindpwdDataRequest(getActivity(), handler).ligonext(user, "bindmobile");
            }
        });
        //title右上角按钮
        loginright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Only edits to the code field re-evaluate the bind button. Changing the phone field alone
        // does not update its colour or clickability.
        libpcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                wrong_phone.setVisibility(View.INVISIBLE);
                phnum = libpnum.getText().toString();
                code = libpcode.getText().toString();
                // The button turns red and clickable only when isPhone accepts the number and
                // isCode accepts the code. Otherwise it turns grey and unclickable.
                if (CommonUtils.isPhone(phnum) && CommonUtils.isCode(code)) {
                    Log.e("iiiiiiiiiiiii","匹配匹配");
                    btn_libind.setBackgroundResource(R.color.btn_red);
                    btn_libind.setClickable(true);
                } else {
                    Log.e("iiiiiiiiiiiii","不不不不不");
                    btn_libind.setBackgroundResource(R.color.btn_grey);
                    btn_libind.setClickable(false);
                }
            }
        });

        return view;
    }

    private void initView(View v) {
        findpwd_back3 = (ImageView) v.findViewById(R.id.li_login_back);
        logintitlebar = (TextView)v.findViewById(R.id.li_login_titlebarname);
        logintitlebar.setText("绑定手机号");
        loginright = (TextView) v.findViewById(R.id.li_login_titilebar_right);
        // With showgonext false the skip view is removed from the layout. Otherwise it gets its
        // label, and its listener in onCreateView finishes the activity.
        if(!showgonext){
            loginright.setVisibility(View.GONE);
        }else {
            loginright.setText("跳过");
        }
        wrong_phone = (TextView) v.findViewById(R.id.li_bindpwd_wrongnum);
        libpnum = (EditText) v.findViewById(R.id.li_bpnum);
        libp_getcode = (TextView) v.findViewById(R.id.li_bp_verify);
        libpcode = (EditText) v.findViewById(R.id.li_bp_code);
        btn_libind = (Button) v.findViewById(R.id.btn_bind);
        libptimer = (Li_TimerTextView) v.findViewById(R.id.li_bp_timer);

    }
    private void dismissLoadingDialog(){
        if(mUploadingDialog != null && mUploadingDialog.isShowing()){
            mUploadingDialog.dismiss();
        }
    }
    private void initHandler() {
        // The fragment posts codes 15 and 16 to itself. The other cases are outcomes reported
        // through this handler by the RegisterFindpwdDataRequest objects it is passed to. For
        // codes 0, 9 and 10, obj carries a String.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 15:
                        libp_getcode.setVisibility(View.VISIBLE);
                        break;
                    //获取验证码成功
                    case 0:
                        // Code 0 means the SMS was sent. Its obj is the request id that the later
                        // bind request sends back.
                        wrong_phone.setText("验证短信已发送");
                        wrong_phone.setVisibility(View.VISIBLE);

                        request_id = (String) msg.obj;
                        Log.e("获取验证码成功", "request_id:........" + request_id);
                        break;
                    //网络错误
                    case 7:
                        // A network error from either request closes the loading dialog if it is
                        // showing.
                        wrong_phone.setText("网络错误");
                        wrong_phone.setVisibility(View.VISIBLE);
                        dismissLoadingDialog();
                        break;

                    //绑定成功
                    case 8:
                    case 12:
                        //更新User信息 绑定状态 、 手机号
                        RegisteredUserData user = SettingManager.getRegisterUserData(getActivity());
                        user.setBindMobile(1);
                        user.setMobile(phnum);
                        SettingManager.updateUserData(getActivity(),user);
                        dismissLoadingDialog();
                        wrong_phone.setText("绑定成功！！！");
                        wrong_phone.setVisibility(View.VISIBLE);
                        Message msg1 = handler.obtainMessage();
                        msg1.what = 16;
                        // Message 16 fires 2 * 1000 = 2000 ms later, so the success text stays
                        // visible for two seconds before the activity closes.
                        handler.sendMessageDelayed(msg1,2 * 1000);
                        break;

                    //绑定失败
                    case 9:
                    case 10:
                        dismissLoadingDialog();
                        // Failure codes carry their message text in obj, and it is displayed
                        // as-is.
                        String st = (String) msg.obj;
                        wrong_phone.setText(st);
                        wrong_phone.setVisibility(View.VISIBLE);
                        break;

                    case 16:
                        // The fragment may be detached during the two-second delay. In that case
                        // getActivity() returns null and nothing is finished.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }
}
