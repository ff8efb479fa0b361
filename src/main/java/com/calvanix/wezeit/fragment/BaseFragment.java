/*
 * Gives fragments a shared login flow. showLoginNoticeDialog raises one reusable notice dialog
 * whose two buttons either register a tourist account through a signed network task or open
 * LoginDialogActivity for a result. Both outcomes reach the host only through the
 * LoginRegisterInterface set with setLoginRegisterInterface, so that listener must be set before
 * the flow starts or the results are dropped. The class also holds pager hooks that subclasses
 * override and a check for whether the host activity is gone.
 */
package com.calvanix.wezeit.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.activity.LoginDialogActivity;
import com.calvanix.wezeit.dialog.LoginNoticeDialog;
import com.calvanix.wezeit.interfac.LoginRegisterInterface;
import com.calvanix.wezeit.network.AddUsertAsynTask;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.DebugUtils;

import java.util.HashMap;

public class BaseFragment extends Fragment {

    public static boolean isMainFragment = false;

    /**
     * Created on the first showLoginNoticeDialog call and reused afterwards;
     * dismissLoginNoticeDialog tolerates it still being null.
     */
    private LoginNoticeDialog mLoginNoticeDialog;
    /**
     * Receives every login, tourist-register and failure outcome; each call site checks it for
     * null, so leaving it unset silently drops results.
     */
    private LoginRegisterInterface mOnLoginRegisterInterface;

    public void setLoginRegisterInterface(LoginRegisterInterface listener) {
        mOnLoginRegisterInterface = listener;
    }


    private void dismissLoginNoticeDialog() {
        if (mLoginNoticeDialog != null && mLoginNoticeDialog.isShowing()) {
            mLoginNoticeDialog.dismiss();
        }
    }

    /**
     * The listener and action type are set again on every call, so a reused dialog reports the
     * latest type, but showing and updating the text happen only when it is not already on screen.
     * Type 18 uses the notice_report_but_not_login and not_login strings; any other type uses
     * dialog_login_notice and tourist_play.
     */
    protected void showLoginNoticeDialog(int type) {
        if (mLoginNoticeDialog == null) {
            mLoginNoticeDialog = new LoginNoticeDialog(getActivity());
        }

        setLoginNoticeListener(mLoginNoticeDialog);
        mLoginNoticeDialog.setCurActionType(type);

        if (!mLoginNoticeDialog.isShowing()) {
            mLoginNoticeDialog.show();
            if (type == 18) {
                mLoginNoticeDialog.updateDataInfo(R.string.notice_report_but_not_login, R.string.not_login, R.string.login_register);
            } else {
                mLoginNoticeDialog.updateDataInfo(R.string.dialog_login_notice, R.string.tourist_play, R.string.login_register);
            }
        }
    }

    private void setLoginNoticeListener(LoginNoticeDialog dialog) {
        dialog.setLoginNoticeListener(new LoginNoticeDialog.ILoginNoticeDialog() {
            @Override
            public void onClickTouristPlay(int actionType) {
                dismissLoginNoticeDialog();

                DebugUtils.d("login2 favorite click tourist play, actionType: " + actionType);
                // For action type 18 the tourist button only closes the dialog; every other type
                // goes on to register a tourist account.
                if (actionType != 18) {
                    clickTouristPlayBtn();
                }
            }

            @Override
            public void onClickLoginRegister(int actionType) {
                DebugUtils.d("login2 onclick l");
                showLoginActivityDialog(actionType);
                dismissLoginNoticeDialog();
            }
        });
    }

    protected void showLoginActivityDialog(int action) {
        Intent intent = new Intent(getActivity(), LoginDialogActivity.class);
        intent.putExtra("key_intent_login_register_target", action);
        // Request code 102 is what onActivityResult matches to pick up the login result.
        startActivityForResult(intent, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code and a non-null data Intent are checked, not resultCode; the action
        // comes back under the same key showLoginActivityDialog used, defaulting to 5 when absent.
        if (requestCode == 102 && data != null) {
            int action = data.getIntExtra("key_intent_login_register_target", 5);
            DebugUtils.d("login3 login ok, action: " + action);
            if (mOnLoginRegisterInterface != null) {
                mOnLoginRegisterInterface.onLoginRegisterSuccess(action);
            }
        }
    }


    private void clickTouristPlayBtn() {
        // Whole seconds as a string, for example 12345678 ms gives "12345" after integer division.
        String timestamp = "" + System.currentTimeMillis() / 1000;
        String device_id = CommonUtils.getDeviceId(getActivity());

        // The signature is computed over the timestamp and device id map first, then added to the
        // request parameters; request code 103 goes to the task.
        HashMap<String, String> urlParamMap = WezeitAPI.getTouristUrlMd5Map(timestamp, device_id);
        String sign = CommonUtils.getSignature(urlParamMap);
        HashMap<String, String> params = WezeitAPI.getTouristUrlMap(timestamp, device_id, sign);
        String url = WezeitAPI.getTouristUrl();
        new AddUsertAsynTask(getActivity(), params, 103, url, new AddUsertAsynTask.IRegisterLogin() {
            @Override
            public void onLoginSuccess() {
            }

            @Override
            public void onRegisterSuccess() {
                DebugUtils.d("login3 tourist register ok");
                if (mOnLoginRegisterInterface != null) {
                    mOnLoginRegisterInterface.onTouristRegisterSuccess();
                }
            }

            @Override
            public void onLoginRegisterFailed(String msg) {
                DebugUtils.d("login3 tourist register failed");
                if (mOnLoginRegisterInterface != null) {
                    // Failures are always forwarded with code 0 and the task's message.
                    mOnLoginRegisterInterface.onTouristRegisterFailed(0, msg);
                }
            }
        }).execute();
    }


    /**
     * True when the fragment has no activity or its activity is finishing.
     */
    protected boolean isActivityInvalid() {
        return getActivity() == null || getActivity().isFinishing();
    }


    /**
     * Host told when a page of the home column pager is created (HomeActivity sets it on every page).
     */
    protected FragmentListener callback;

    public void setFragmentListener(FragmentListener listener) {
        callback = listener;
    }

    /**
     * Asked by the column pager to refresh this page after delay ms when it is selected. Pages that
     * load by themselves keep this no-op.
     */
    public void scheduleRefresh(int delay) {
    }

    /**
     * Told by the column pager that this page is no longer the current one.
     */
    public void onPageHidden() {
    }

}
