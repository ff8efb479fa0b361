/*
 * A test that registers an account by name through AddUsertAsynTask, logs out and logs in with
 * that name, which the app answers with the bind-number fragment. Binding goes in two steps:
 * asking for a code must first set the fragment's request_id, then the stub's last code for the
 * number is typed and submitted. It then logs in with the phone number and expects the same uid.
 */
package com.calvanix.wezeit.li;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.network.AddUsertAsynTask;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bind a phone number: an account registered by name has no number, so logging in leads to the
 * bind screen; the code binds the number, and the number then logs in to the same account.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    /**
     * A fresh stub server for each test.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Set by the register callback and polled by registerByName until the task has finished.
     */
    private boolean registered;

    @Test
    public void loginWithoutNumberThenBindIt() {
        // The name account has no bound number, which is why the login at 393 leads to the bind
        // screen.
        registerByName("reader01", Screens.PASSWORD);
        Screens.logOutOnDevice();

        final Li_MainActivity activity = Screens.logIn("reader01", Screens.PASSWORD);
        assertTrue(Screens.current(activity) instanceof Li_BindNumFragment);
        final Li_BindNumFragment bind = (Li_BindNumFragment) Screens.current(activity);
        // Kept to check at 413 that the number logs in to this same account.
        String uid = Screens.deviceUser().getUid();

        String phone = "13800138004";
        Screens.type(activity, R.id.li_bpnum, phone);
        Screens.click(activity, R.id.li_bp_verify);
        // The code request is asynchronous; request_id is set once the server answers, and the
        // bind step needs it.
        ServerRule.await(() -> bind.request_id != null);

        // The stub keeps the last code it sent for each number.
        Screens.type(activity, R.id.li_bp_code, server.stub().lastCode(phone));
        Screens.click(activity, R.id.btn_bind);
        // Waits for the success text; the bind flag and number on the device are checked only
        // after it shows.
        ServerRule.await(() -> "绑定成功！！！".equals(Screens.text(activity, R.id.li_bindpwd_wrongnum)));
        assertEquals(1, Screens.deviceUser().getBindMobile());
        assertEquals(phone, Screens.deviceUser().getMobile());
        // The screen closes on a delay after success, so time is advanced past it.
        Screens.settle(2500);
        assertTrue(activity.isFinishing());

        Screens.logOutOnDevice();
        // A finished login activity means the login went through.
        assertTrue(Screens.logIn(phone, Screens.PASSWORD).isFinishing());
        assertEquals(uid, Screens.deviceUser().getUid());
    }

    /** A name account, registered the way the login dialog does (user/register_name). */
    private void registerByName(String name, String password) {
        // Seconds since the epoch as a string, used in the signature and the request parameters.
        String time = (System.currentTimeMillis() / 1000) + "";
        String deviceId = CommonUtils.getDeviceId(Screens.app());
        // The signature covers the time and the device id.
        String sign = CommonUtils.getSignature(WezeitAPI.getRegisterMapMd5(time, deviceId));
        HashMap<String, String> params = WezeitAPI.getLoginRegisterMap(name, password, time, deviceId, sign);
        // Opens the login screen only so the task has an activity to run with.
        Li_MainActivity host = Screens.openLogin();
        // Request code 101 with the name-register URL; only onRegisterSuccess affects the test.
        new AddUsertAsynTask(host, params, 101, WezeitAPI.getUserRegisterUrl2(),
                new AddUsertAsynTask.IRegisterLogin() {
                    @Override
                    public void onLoginRegisterFailed(String msg) {
                    }

                    @Override
                    public void onLoginSuccess() {
                    }

                    @Override
                    public void onRegisterSuccess() {
                        registered = true;
                    }
                }).execute();
        // Blocks until the task's callback reports success.
        ServerRule.await(() -> registered);
    }
}
