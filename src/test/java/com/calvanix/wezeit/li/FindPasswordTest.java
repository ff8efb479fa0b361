/*
 * Registers a phone account, logs out, then resets its password through the find-password screens
 * using the code the stub server sent. Li_FindpwdFragment.request_id, a static cleared beforehand,
 * signals that the code request got its answer. The activity is sent to the background before the
 * code check returns, to show the next screen still appears. Finally the old password is refused
 * and the new one logs into the same uid.
 */
package com.calvanix.wezeit.li;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Find a forgotten password by code, then log in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void newPasswordByCodeThenLogIn() {
        final String phone = "13800138003";
        Screens.registerByPhone(server, phone, Screens.PASSWORD);
        // The uid is kept to prove that the later login reaches the same account.
        String uid = Screens.deviceUser().getUid();
        Screens.logOutOnDevice();

        ActivityController<Li_MainActivity> controller = Screens.loginController();
        final Li_MainActivity activity = controller.get();
        Screens.click(activity, R.id.findpwd);
        Screens.settle(300);
        assertTrue(Screens.current(activity) instanceof Li_FindpwdFragment);

        // Clearing the static first makes the await below wait for this test's own code request.
        Li_FindpwdFragment.request_id = null;
        Screens.type(activity, R.id.findpwd_phonenum, phone);
        Screens.click(activity, R.id.li_findpwd_getcode);
        ServerRule.await(() -> Li_FindpwdFragment.request_id != null);

        Screens.type(activity, R.id.findpwd_code, server.stub().lastCode(phone));
        Screens.click(activity, R.id.btn_findpwd);
        // the app goes to the background before the answer comes
        controller.pause().stop().saveInstanceState(new Bundle());
        ServerRule.await(() -> Screens.current(activity) instanceof Li_Findpwd2Fragment);
        controller.restart().resume();

        Screens.type(activity, R.id.findpwd2_newpwd, "newpass77");
        Screens.click(activity, R.id.btn_findpwd2);
        ServerRule.await(() -> Screens.current(activity) instanceof Li_LoginFragment);

        // A refused login leaves the activity open; an accepted one finishes it.
        assertFalse(Screens.logIn(phone, Screens.PASSWORD).isFinishing());
        assertTrue(Screens.logIn(phone, "newpass77").isFinishing());
        assertEquals(uid, Screens.deviceUser().getUid());
    }
}
