/*
 * Runs the sign-in screen, with a username and password login or registration, and a third-party
 * login through Weibo, WeChat or QZone. Every click goes through one onClick switch. The account
 * buttons run their checks in a fixed order: the agreement box, then the network, then the field
 * contents. Any refusal shows its text in one reused message dialog. Input that passes is put into
 * a uName/uPass map and given to LoginTask, while the loading dialog stays open until
 * LoginListener or ShareListener closes it. On success both listeners refresh the stored user, set
 * RESULT_OK and finish; a third-party failure also removes saved platform accounts.
 */
package com.calvanix.wezeit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.dialog.LoadingDialog;
import com.calvanix.wezeit.dialog.MessageDialog;
import com.calvanix.wezeit.task.LoginCallback;
import com.calvanix.wezeit.task.LoginTask;
import com.calvanix.wezeit.tools.LoginHelper;
import com.calvanix.wezeit.tools.LoginTools;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.util.NetworkUtils;
import com.calvanix.wezeit.util.UserUtils;
import com.calvanix.wezeit.view.LineEditText;

import java.util.HashMap;

public class LoginActivity extends BaseNormalActivity implements
        View.OnClickListener {

    private Button registerButton;

    private Button loginButton;

    private LineEditText userNameEdit, passwordEdit;

    private ImageButton closeButton;

    private TextView copyrightText, disclaimerText;

    /**
     * Filled only by readInputs, already trimmed; the checks and buildParams read these copies,
     * not the edit views.
     */
    private String userName, password;

    private boolean isEnabled = true;

    /**
     * Created on first use by showProgressDialog and reused for every later request, so only one
     * loading dialog exists at a time.
     */
    LoadingDialog progressDialog;

    /**
     * The message dialog, created on first use by showMessageDialog or showMessage and reused, so
     * a new message replaces the old text in the same dialog.
     */
    MessageDialog loadingDialog;

    private CheckBox agreeCheckBox;

    /**
     * One LoginListener is shared by every LoginTask this screen starts, whether for login or
     * registration.
     */
    private LoginCallback callback = new LoginListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        agreeCheckBox = (CheckBox) findViewById(R.id.chk_agree);
        loginButton = (Button) findViewById(R.id.btn_login);
        registerButton = (Button) findViewById(R.id.btn_regist);
        userNameEdit = (LineEditText) findViewById(R.id.userNameEdit);
        passwordEdit = (LineEditText) findViewById(R.id.passwordEdit);
        closeButton = (ImageButton) findViewById(R.id.back);

        copyrightText = (TextView) findViewById(R.id.copyright_content);
        disclaimerText = (TextView) findViewById(R.id.disclaimer_contont);

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        copyrightText.setOnClickListener(this);
        disclaimerText.setOnClickListener(this);

        onBaseCreate();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_weibo:
                loginWithPlatform(new SinaWeibo(this));
                break;
            case R.id.btn_weixin:
                loginWithPlatform(new Wechat(this));
                break;
            case R.id.btn_qq:
                loginWithPlatform(new QZone(this));
                break;
            case R.id.btn_login:
                // Checks run in this order and each ends with break, so only the first failing
                // check shows a message and no task starts.
                if (!agreeCheckBox.isChecked()) {
                    showMessageDialog(R.string.login_agree_check);
                    break;
                }

                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showMessageDialog(R.string.toast_no_network);
                    break;
                }

                // Must run before the empty and length checks, which read the userName and
                // password fields rather than the views.
                readInputs();
                if (AppUtils.isEmptyText(userName)) {
                    showMessageDialog(R.string.login_empty_username);
                    break;
                }
                if (AppUtils.isEmptyText(password)) {
                    showMessageDialog(R.string.login_empty_pass);
                    break;
                }

                // Accepted ranges, as measured by AppUtils.getTextLength, are 3 to 24 for the
                // username and 6 to 20 for the password, both inclusive; for example, a length of
                // 2 stops here and a length of 24 passes both username checks.
                if (AppUtils.getTextLength(userName) < 3) {
                    showMessageDialog(R.string.login_nick_short);
                    break;
                }

                if (AppUtils.getTextLength(userName) > 24) {
                    showMessageDialog(R.string.login_nick_long);
                    break;
                }

                if (AppUtils.getTextLength(password) < 6) {
                    showMessageDialog(R.string.regist_pass_short);
                    break;
                }

                if (AppUtils.getTextLength(password) > 20) {
                    showMessageDialog(R.string.regist_pass_long);
                    break;
                }

                String content = this.getResources()
                        .getString(R.string.login_confirm);
                // The loading dialog opens before the task starts; LoginListener closes it when
                // the result arrives.
                showProgressDialog();

                if (isInputValid()) {
                    HashMap<String, String> params = buildParams(userName,
                            password);
                    // The login button passes 101 to LoginTask; the result comes back through the
                    // shared callback.
                    new LoginTask(this, params, 101,
                            callback).execute();
                } else {
                    showMessageDialog(R.string.login_error);
                }
                break;

            case R.id.btn_regist:
                // Registration checks less than login: the agreement, the network and an empty
                // username, with no length checks, although isInputValid below still needs a
                // non-empty password.
                if (!agreeCheckBox.isChecked()) {
                    showMessageDialog(R.string.login_agree_check);
                    break;
                }
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    // On this path a missing network is reported by a toast, not by the message
                    // dialog.
                    CommonUtils.showToast(this, this.getResources()
                            .getString(R.string.toast_no_network));
                    break;
                }
                readInputs();
                if (AppUtils.isEmptyText(userName)) {
                    showMessageDialog(R.string.login_empty_username);
                    break;
                }

                if (isInputValid()) {
                    content = this.getResources().getString(
                            R.string.login_register_confirm);
                    showProgressDialog();
                    HashMap<String, String> params = buildParams(userName,
                            password);
                    // The register button passes 100 to LoginTask, with the same callback as
                    // login.
                    new LoginTask(this, params, 100,
                            callback).execute();
                } else {
                    showMessageDialog(R.string.login_error);
                }
                break;

            case R.id.copyright_content:
                // Both legal pages open in ServicePrivacyActivity, with the page address in the
                // "intent_url" extra.
                intent = new Intent(this, ServicePrivacyActivity.class);
                intent.putExtra("intent_url",
                        "http://www.news-portal.example/single/mobile/copyright.html");
                startActivity(intent);
                break;

            case R.id.disclaimer_contont:
                intent = new Intent(this, ServicePrivacyActivity.class);
                intent.putExtra("intent_url",
                        "http://www.news-portal.example/single/mobile/disclaimer.html");
                startActivity(intent);
                break;
        }
    }

    /**
     * Trimming means surrounding spaces never count toward the length limits: " abc " becomes
     * "abc", which has length 3.
     */
    private void readInputs() {
        userName = userNameEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
    }

    /**
     * True only when both trimmed strings are non-empty; a password made only of spaces is trimmed
     * to "" and fails here.
     */
    private boolean isInputValid() {
        if (userName.length() > 0 && password.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The success step shared by LoginListener and ShareListener: refresh the user, save the
     * state, then notify that the user changed.
     */
    void refreshAfterLogin() {
        UserUtils.refresh(this);
        AppUtils.saveUserState(this);
        AppUtils.notifyUserChanged(this);
    }

    /**
     * Uses the same agreement and network gates as the account buttons, then lets LoginHelper
     * authorise the given platform, with the result going to ShareListener.
     */
    private void loginWithPlatform(Platform platform) {
        if (!agreeCheckBox.isChecked()) {
            showMessageDialog(R.string.login_agree_check);
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            showMessageDialog(R.string.toast_no_network);
        } else {
            final String content = this.getResources().getString(
                    R.string.login_register_confirm);
            // Shown before authorisation starts; ShareListener closes it on success and on error.
            showProgressDialog();
            LoginHelper loginHelper = new LoginHelper(this);
            loginHelper.setListener(new ShareListener(this));
            loginHelper.authorize(platform);
        }
    }

    // Signs out of every third-party platform that has an account stored.
    void removePlatformAccounts() {
        Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        // Each platform is looked up and null-checked on its own, so one that ShareSDK does not
        // return does not skip the others.
        if (weibo != null) {
            weibo.removeAccount();
        }
        Platform qzone = ShareSDK.getPlatform(this, QZone.NAME);
        if (qzone != null) {
            qzone.removeAccount();
        }
        Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
        if (wechat != null) {
            wechat.removeAccount();
        }
    }

    /**
     * Builds the request map: the trimmed username under "uName" and the password under "uPass".
     */
    private static HashMap<String, String> buildParams(String userName,
                                                       String password) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uName", userName);
        params.put("uPass", password);
        return params;
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = AppUtils.createLoadingDialog(this, true);
            // Cancelable, so the back key can close the dialog while a request is still running.
            progressDialog.setCancelable(true);
        }
        // Repeated taps do not open a second dialog; the existing one is only shown if it is
        // hidden.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    void dismissProgressDialog() {
        // Does nothing if the dialog was never created or is already closed, so the listeners can
        // call it in any state.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Resolves a string resource and then acts like showMessage: the message is set after show(),
     * so an open dialog just gets its text replaced.
     */
    private void showMessageDialog(int content) {
        if (loadingDialog == null) {
            loadingDialog = AppUtils.createMessageDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        String cs = this.getResources().getString(content);
        loadingDialog.setMessage(cs);
    }

    /**
     * Takes raw text, such as a server message passed on by the listeners.
     */
    void showMessage(String message) {
        if (loadingDialog == null) {
            loadingDialog = AppUtils.createMessageDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setMessage(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onBaseResume();
    }

    @Override
    protected void onPause() {
        onBasePause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        onBaseDestroy();
        super.onDestroy();
    }

    // Result of the account login or registration: on success the user is taken up by the app
    // and the screen closes with RESULT_OK; a refusal is shown in the message dialog.
    static class LoginListener implements LoginCallback {
        private final LoginActivity activity;

        LoginListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLoginSuccess(int type) {
            activity.dismissProgressDialog();
            activity.refreshAfterLogin();
            CommonUtils.showToast(activity, activity.getString(R.string.login_success));
            // RESULT_OK is set before finish() so the screen that started this one for a result
            // receives it.
            activity.setResult(RESULT_OK);
            activity.finish();
        }

        @Override
        public void onLoginFailed(String msg) {
            activity.dismissProgressDialog();
            activity.showMessage(msg);
        }
    }

    // Result of a third-party login: a user id means the server took the platform's user;
    // otherwise the platform accounts are removed so the next try authorises afresh.
    static class ShareListener implements LoginTools.AuthInterface {
        private final LoginActivity activity;

        ShareListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void login(String userName, String name, String userAvatar) {
            activity.dismissProgressDialog();
            if (!AppUtils.isEmptyText(userName)) {
                activity.refreshAfterLogin();
                activity.setResult(RESULT_OK);
                activity.finish();
            } else {
                activity.removePlatformAccounts();
                activity.showMessage(activity.getString(R.string.login_error));
            }
        }

        @Override
        public void onLoaginError(String msg) {
            activity.dismissProgressDialog();
            activity.removePlatformAccounts();
            // An empty error text falls back to the generic login_error string.
            activity.showMessage(AppUtils.isEmptyText(msg) ? activity.getString(R.string.login_error) : msg);
        }
    }
}
