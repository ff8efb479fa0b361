/*
 * Completes a password reset. The user types a new password and submits it together with the phone
 * number and code from the fragment's arguments and the request id held statically by
 * Li_FindpwdFragment. The request reports back through the fragment's Handler. Codes 1 and 7 show
 * a success text and swap the container to a login fragment on the back stack, and code 5 shows
 * the returned message. A text watcher tints and enables the submit button, and complete() applies
 * a separate 6-to-20 character length check before anything is sent.
 */
package com.calvanix.wezeit.li;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.dialog.LoadingDialog;
import com.calvanix.wezeit.network.RegisterFindpwdDataRequest;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;

public class Li_Findpwd2Fragment extends Fragment implements View.OnClickListener {

    private TextView showmsg, registertitle, register;
    private ImageView login_back1, findpwd2_showpwd;
    private EditText  findpwd2_newpwd;
    private String pwd;
    private Button btn_findpwd2;
    /**
     * While true, the next eye tap reveals the text. Each tap flips the flag.
     */
    private Boolean ischecked = true;
    /**
     * One User instance is reused across submissions. complete() overwrites its phone, password,
     * verify code and request id each time.
     */
    User user = new User();
    public FragmentManager manager;
    private Handler handler;
    private LoadingDialog mUploadingDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.li_fragment_findpwd2, container, false);
        manager = getFragmentManager();
        initHanler();
        initView(view);
        // setupListener must follow initView, because it attaches listeners to the views initView
        // looks up.
        setupListener();

        return view;
    }
    private void initHanler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    //成功
                    case 1:
                        // addToBackStack(null) lets the back button return to this fragment.
                        // commitAllowingStateLoss lets the replace commit even after the activity
                        // has saved its state, but the change may then be lost on restore.
                        dismissLoadingDialog();
                        showmsg.setText("修改成功！");
                        showmsg.setVisibility(View.VISIBLE);
                        Li_LoginFragment lcfra = new Li_LoginFragment();
                        FragmentTransaction ft = manager.beginTransaction();
                        ft.replace(R.id.mycontainer,lcfra);
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();
                        break;

                    //失败
                    case 5:
                        // obj carries the failure text, which is shown as-is.
                        dismissLoadingDialog();
                        String message = (String) msg.obj;
                        showmsg.setText(message);
                        showmsg.setVisibility(View.VISIBLE);
                        break;

                    //成功
                    case 7:
                        // Code 7 takes the same success path as code 1, with a fresh login
                        // fragment.
                        dismissLoadingDialog();
                        showmsg.setText("修改成功！");
                        showmsg.setVisibility(View.VISIBLE);
                        Li_LoginFragment blcfra = new Li_LoginFragment();
                        FragmentTransaction bft = manager.beginTransaction();
                        bft.replace(R.id.mycontainer,blcfra);
                        bft.addToBackStack(null);
                        bft.commitAllowingStateLoss();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private void initView(View v) {
        registertitle= (TextView)v.findViewById(R.id.li_login_titlebarname);
        register= (TextView)v.findViewById(R.id.li_login_titilebar_right);
        login_back1 = (ImageView) v.findViewById(R.id.li_login_back);
        // INVISIBLE hides the right-hand title view but keeps its space in the layout.
        register.setVisibility(View.INVISIBLE);
        registertitle.setText("找回密码");

        showmsg = (TextView) v.findViewById(R.id.msg);
        findpwd2_newpwd = (EditText) v.findViewById(R.id.findpwd2_newpwd);
        findpwd2_showpwd = (ImageView) v.findViewById(R.id.findpwd2_showpwd);
        btn_findpwd2 = (Button) v.findViewById(R.id.btn_findpwd2);
    }

    private void setupListener() {
        login_back1.setOnClickListener(this);
        findpwd2_showpwd.setOnClickListener(this);
        btn_findpwd2.setOnClickListener(this);

        findpwd2_newpwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the previous message. The button is red and clickable only while
                // CommonUtils.isCode accepts the text, and grey and unclickable otherwise.
                showmsg.setVisibility(View.INVISIBLE);
                pwd = findpwd2_newpwd.getText().toString();
                if (CommonUtils.isCode(pwd)) {
                    btn_findpwd2.setBackgroundResource(R.color.btn_red);
                    btn_findpwd2.setClickable(true);
                } else {
                    btn_findpwd2.setBackgroundResource(R.color.btn_grey);
                    btn_findpwd2.setClickable(false);
                }
            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.li_login_back:
                this.getActivity().onBackPressed();
                break;
            case R.id.findpwd2_showpwd:
                // HideReturnsTransformationMethod shows the password as plain text, and
                // PasswordTransformationMethod masks it again. !ischecked ? true : false is just
                // the negation, so true becomes false and false becomes true.
                if (ischecked) {
                    findpwd2_newpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ischecked = !ischecked?true:false;
                } else {
                    findpwd2_newpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ischecked = !ischecked?true:false;
                }
                break;
            case R.id.btn_findpwd2:
                complete();
                break;
        }
    }


    private void dismissLoadingDialog(){
        if(mUploadingDialog != null && mUploadingDialog.isShowing()){
            mUploadingDialog.dismiss();
        }
    }
    private void showUploadingDialog(String msg){
        // The dialog is created once, made cancelable and reused. A call while it is showing does
        // nothing.
        if(mUploadingDialog == null){
            mUploadingDialog = AppUtils.createLoadingDialog(getActivity(), true);
            mUploadingDialog.setCancelable(true);
        }
        if(!mUploadingDialog.isShowing()){
            mUploadingDialog.show();
        }
    }
    private void complete() {
        showmsg.setVisibility(View.INVISIBLE);
        pwd = findpwd2_newpwd.getText().toString();
        // Lengths 6 to 20 inclusive are accepted. With 5 or 21 characters the code only reveals
        // the message view with whatever text it holds, and no request is sent.
        if (pwd.length() < 6 || pwd.length() > 20) {
            showmsg.setVisibility(View.VISIBLE);

        } else {
            showUploadingDialog(getResources().getString(R.string.login_logining));
            // The fragment must be created with arguments holding "phnum" and "code". Without
            // arguments getArguments() returns null and this call throws.
            user.setPhone(getArguments().getString("phnum"));
            user.setPwd(pwd);
            user.setVerify(getArguments().getString("code"));
            // The request id is read from Li_FindpwdFragment's static field at submit time, so it
            // is the last value written there.
            user.setRequestId(Li_FindpwdFragment.request_id);
            // The dialog shown above stays up until the handler receives code 1, 5 or 7.
            new RegisterFindpwdDataRequest(getActivity(), handler).fwd_lisetpwd(user);
        }
    }
}
