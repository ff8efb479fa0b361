/*
 * Tests phone-and-password login on the login screen and in the login dialog. A wrong password
 * must keep the screen open, show the error and leave SettingManager with no logged-in user; the
 * right one finishes the screen and restores the same uid. In the dialog, a progress dialog shows
 * during the request and is dismissed once the error toast appears.
 */
package com.calvanix.wezeit.li;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.activity.LoginDialogActivity;
import com.calvanix.wezeit.manager.SettingManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in with phone and password; a wrong password shows the error and logs nobody in, on the
 * login screen and in the login dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * A fresh stub server for each test.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void logInWithPhoneAndPassword() {
        String phone = "13800138002";
        Screens.registerByPhone(server, phone, Screens.PASSWORD);
        // Kept so the login at 484 can be checked against this same account.
        String uid = Screens.deviceUser().getUid();
        // Clears the login on the device, so only a real login can set it again.
        Screens.logOutOnDevice();

        Li_MainActivity wrong = Screens.logIn(phone, "wrong999");
        // The screen stays open after a failed login.
        assertFalse(wrong.isFinishing());
        assertTrue(Screens.shown(wrong, R.id.login_error));
        assertFalse(Screens.text(wrong, R.id.login_error).isEmpty());
        // The failed attempt must not store a user.
        assertFalse(SettingManager.hasUserLogin(Screens.app()));

        Li_MainActivity right = Screens.logIn(phone, Screens.PASSWORD);
        assertTrue(right.isFinishing());
        assertTrue(SettingManager.hasUserLogin(Screens.app()));
        assertEquals(uid, Screens.deviceUser().getUid());
    }

    @Test
    public void loginDialogShowsAWrongPassword() {
        // The dialog is opened with no account registered on the stub.
        LoginDialogActivity dialog = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();
        Screens.type(dialog, R.id.username_et, "demo");
        Screens.type(dialog, R.id.password_et, "wrong999");
        Screens.click(dialog, R.id.login_btn2);
        // A progress dialog shows while the request runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The request is asynchronous, so this polls until the error toast appears.
        ServerRule.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog is gone once the error arrives, and the dialog activity stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(dialog.isFinishing());
    }
}
