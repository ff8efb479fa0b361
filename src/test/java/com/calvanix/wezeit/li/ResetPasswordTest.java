/*
 * Registers a phone account, opens the reset-password activity from the profile with the intent it
 * starts, and submits the old and new passwords. After the success text shows, the device is
 * logged out: the old password must fail and the new one must log in.
 */
package com.calvanix.wezeit.li;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.activity.PersonalInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Reset the password from the profile: the old one stops working, the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    /**
     * A fresh stub server for each test.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void changePasswordFromProfile() {
        String phone = "13800138005";
        Screens.registerByPhone(server, phone, Screens.PASSWORD);

        PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        // The profile row starts the reset activity; the intent is taken from the shadow and built
        // by hand below.
        Screens.click(profile, R.id.li_goresetpwd);
        Intent started = shadowOf(profile).getNextStartedActivity();
        assertEquals(Li_ResetPwdActivity.class.getName(), started.getComponent().getClassName());

        // Built from the started intent so it gets any extras the profile put in.
        final Li_ResetPwdActivity reset = Robolectric.buildActivity(Li_ResetPwdActivity.class, started).setup().get();
        Screens.type(reset, R.id.li_oldpwd, Screens.PASSWORD);
        Screens.type(reset, R.id.li_newpwd, "changed55");
        Screens.click(reset, R.id.btn_resetpwd);
        // The change is asynchronous; the test waits for the success text before logging out.
        ServerRule.await(() -> "哈哈哈，修改密码成功了！！！".equals(Screens.text(reset, R.id.li_resetpwd_warn)));

        Screens.logOutOnDevice();
        // A login activity that does not finish means the old password was refused.
        assertFalse(Screens.logIn(phone, Screens.PASSWORD).isFinishing());
        assertTrue(Screens.logIn(phone, "changed55").isFinishing());
    }
}
