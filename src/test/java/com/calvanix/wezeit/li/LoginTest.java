package com.calvanix.wezeit.li;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.manager.SettingManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in with phone and password; a wrong password shows the error and logs nobody in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void logInWithPhoneAndPassword() {
        String phone = "13800138002";
        Screens.registerByPhone(server, phone, Screens.PASSWORD);
        String uid = Screens.deviceUser().getUid();
        Screens.logOutOnDevice();

        Li_MainActivity wrong = Screens.logIn(phone, "wrong999");
        assertFalse(wrong.isFinishing());
        assertTrue(Screens.shown(wrong, R.id.login_error));
        assertFalse(Screens.text(wrong, R.id.login_error).isEmpty());
        assertFalse(SettingManager.hasUserLogin(Screens.app()));

        Li_MainActivity right = Screens.logIn(phone, Screens.PASSWORD);
        assertTrue(right.isFinishing());
        assertTrue(SettingManager.hasUserLogin(Screens.app()));
        assertEquals(uid, Screens.deviceUser().getUid());
    }
}
