/*
 * Lets a signed-in user change their password. The user types the old and new passwords, and each
 * field has an eye icon that toggles masking. Tapping the reset button checks both lengths
 * locally, shows a loading dialog and passes the request to RegisterFindpwdDataRequest together
 * with this fragment's Handler. Results come back as Handler messages whose what code picks the
 * warning text, and one success code schedules a delayed finish of the hosting activity. Views
 * must be bound before listeners are attached, and the Handler must exist before any request is
 * sent.
 */
package com.calvanix.wezeit.li;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.PreferenceUtils;

public class Li_ResetPwdFragment extends Fragment implements View.OnClickListener{
    private ImageView login_back;
    private TextView register,registertitle,liwarn;
    private Handler handler;
    private FragmentManager manager;
    private Button btnresetpwd;
    private EditText lioldpwd,linewpwd;
    private ImageView oldpwdeye,newpwdeye;
    /**
     * Starts true, meaning the old-password field is still masked. Each tap on its eye icon flips
     * the flag, so odd taps show plain text and even taps mask it again; ischecked2 does the same
     * for the new-password field.
     */
    private Boolean ischecked = true;
    private Boolean ischecked2 = true;
    private String oldpwd,newpwd;
    /**
     * Created once per view in onCreateView; before each request only its uid is filled in, from
     * stored preferences.
     */
    private User user;
    private LoadingDialog mUploadingDialog;

    private void dismissLoadingDialog() {
        if (mUploadingDialog != null && mUploadingDialog.isShowing()) {
            mUploadingDialog.dismiss();
        }
    }
    /**
     * Builds the cancelable dialog on first use and reuses it afterwards; show is skipped when it
     * is already visible, so repeated taps don't stack dialogs.
     */
    private void showUploadingDialog(String msg) {
        if(mUploadingDialog == null){
            mUploadingDialog = AppUtils.createLoadingDialog(this.getActivity(),true);
            mUploadingDialog.setCancelable(true);
        }
        if (!mUploadingDialog.isShowing()){
            mUploadingDialog.show();
        }
    }
    private void clickresetpwd(){
        // Hidden first so that a stale message from an earlier attempt does not stay on screen
        // during the new attempt.
        liwarn.setVisibility(View.INVISIBLE);
        oldpwd = lioldpwd.getText().toString();
        newpwd = linewpwd.getText().toString();
        // Both passwords must be 6 to 20 characters, inclusive. For example, "abc123" and
        // "newpass1" pass, while a 5-character old password shows the warning and sends nothing.
        if(oldpwd.length()>=6&&oldpwd.length()<=20&&newpwd.length()>=6&&newpwd.length()<=20) {
            showUploadingDialog(getResources().getString(R.string.login_logining));
            user.setUid(PreferenceUtils.getUserId(getActivity()));
            new RegisterFindpwdDataRequest(getActivity(),handler).liresetpwd(user,oldpwd,newpwd);
        }else{
            liwarn.setText("您输入的密码格式不正确！");
            liwarn.setVisibility(View.VISIBLE);
        }
    }
    private void initView(View view) {
        registertitle = (TextView)view.findViewById(R.id.li_login_titlebarname);
        register = (TextView)view.findViewById(R.id.li_login_titilebar_right);
        login_back = (ImageView)view.findViewById(R.id.li_login_back);
        register.setVisibility(View.INVISIBLE);
        registertitle.setText("修改密码");
        liwarn = (TextView)view.findViewById(R.id.li_resetpwd_warn);
        lioldpwd = (EditText)view.findViewById(R.id.li_oldpwd);
        oldpwdeye = (ImageView)view.findViewById(R.id.li_oldpwd_eye);
        linewpwd = (EditText)view.findViewById(R.id.li_newpwd);
        newpwdeye = (ImageView)view.findViewById(R.id.li_newpwd_eye);
        btnresetpwd = (Button)view.findViewById(R.id.btn_resetpwd);
    }

    private void setupListener() {
        login_back.setOnClickListener(this);
        oldpwdeye.setOnClickListener(this);
        newpwdeye.setOnClickListener(this);
        btnresetpwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.li_oldpwd_eye:
                showoldpwd();
                break;
            case R.id.li_newpwd_eye:
                shownewpwd();
                break;
            case R.id.btn_resetpwd:
                clickresetpwd();
                break;
            case R.id.li_login_back:
                // Delegates to the activity's back handling, so the title-bar arrow acts like the
                // system back key.
                getActivity().onBackPressed();
                break;
        }
    }

    private void showoldpwd(){
        if(ischecked){
            // HideReturnsTransformationMethod shows the characters as plain text;
            // PasswordTransformationMethod in the else branch masks them again.
            lioldpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ischecked=!ischecked;
        }else{
            lioldpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ischecked=!ischecked;
        }
    }
    private void shownewpwd(){
        if(ischecked2){
            linewpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ischecked2=!ischecked2;
        }else{
            linewpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ischecked2=!ischecked2;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.li_fragment_resetpwd,container,false);
        user = new User();
        manager = getFragmentManager();
        initView(view);
        // The Handler is created here, on the main thread, so results posted by the network
        // request run on the UI thread, where the warning view may be changed.
        initHandler();
        setupListener();
        return view;
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Codes 1 and 7 are success variants, 3 carries an error string in msg.obj, and 18
                // is posted internally to close the screen.
                switch(msg.what){
                    case 1://所有成功
                        dismissLoadingDialog();
                        liwarn.setVisibility(View.INVISIBLE);
                        liwarn.setText("哈哈哈，修改密码成功了！！！");
                        liwarn.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        dismissLoadingDialog();
                        liwarn.setVisibility(View.INVISIBLE);
                        liwarn.setText("修改成功！");
                        liwarn.setVisibility(View.VISIBLE);
                        // close the screen after a short delay
                        Message msgg = handler.obtainMessage();
                        msgg.what = 18;
                        // 2000 ms after a code-7 success, message 18 arrives and finishes the
                        // activity, which gives the user time to read the success text.
                        handler.sendMessageDelayed(msgg,2000);
                        break;
                    case 3:
                        dismissLoadingDialog();
                        liwarn.setVisibility(View.INVISIBLE);
                        String errmsg = (String)msg.obj;
                        liwarn.setText(errmsg);
                        liwarn.setVisibility(View.VISIBLE);
                        break;
                    case 18:
                        // The fragment may have been detached during the two-second delay, in
                        // which case getActivity returns null.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }
}
