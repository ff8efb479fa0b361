package com.calvanix.wezeit.li;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.manager.SettingManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register with a phone number: ask for the code, enter it, set the password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void registerWithPhoneStoresUserAndLogsIn() {
        String phone = "13800138001";
        Screens.registerByPhone(server, phone, Screens.PASSWORD);

        RegisteredUserData user = Screens.deviceUser();
        // The check takes the user object here rather than the context.
        assertTrue(SettingManager.hasUserLogin(user));
        // Registering by phone marks the mobile as bound with 1.
        assertEquals(1, user.getBindMobile());
        assertEquals(phone, user.getMobile());

        // the server keeps the account: a fresh login with the same number and password works
        Screens.logOutOnDevice();
        assertTrue(Screens.logIn(phone, Screens.PASSWORD).isFinishing());
        // The same uid shows the login reached the account that was just created.
        assertEquals(user.getUid(), Screens.deviceUser().getUid());
    }
}
