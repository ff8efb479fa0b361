package com.calvanix.wezeit.li;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.manager.SettingManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Register with a phone number: ask for the code, enter it, set the password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void registerWithPhoneStoresUserAndLogsIn() {
        final String phone = "13800138001";
        ActivityController<Li_MainActivity> controller = Screens.loginController();
        final Li_MainActivity activity = controller.get();
        Screens.click(activity, R.id.li_login_titilebar_right);
        Screens.settle(300);
        assertTrue(Screens.current(activity) instanceof Li_RegisterFragment);

        Screens.type(activity, R.id.li_register_phnum, phone);
        Screens.click(activity, R.id.li_register_getcode);
        ServerRule.await(() -> "验证码获取成功".equals(Screens.text(activity, R.id.li_wrongwarn)));

        // as soon as the 120 s wait ends the code is asked for again; the countdown starts over at one a second
        Screens.settle(120000);
        assertTrue(Screens.shown(activity, R.id.li_register_getcode));
        Screens.click(activity, R.id.li_register_getcode);
        ServerRule.await(() -> Screens.shown(activity, R.id.li_wrongwarn));
        assertEquals("119秒", Screens.text(activity, R.id.li_register_timer));
        Screens.settle(1000);
        assertEquals("118秒", Screens.text(activity, R.id.li_register_timer));

        Screens.type(activity, R.id.li_register_code, server.stub().lastCode(phone));
        Screens.click(activity, R.id.li_btn_register);
        // the app goes to the background before the answer comes
        controller.pause().stop().saveInstanceState(new Bundle());
        ServerRule.await(() -> Screens.current(activity) instanceof Li_Register2Fragment);
        controller.restart().resume();

        Screens.type(activity, R.id.li_register_pwd1, Screens.PASSWORD);
        Screens.type(activity, R.id.li_register_pwd2, Screens.PASSWORD);
        Screens.click(activity, R.id.li_register_btn2);
        ServerRule.await(activity::isFinishing);

        RegisteredUserData user = Screens.deviceUser();
        assertTrue(SettingManager.hasUserLogin(user));
        assertEquals(1, user.getBindMobile());
        assertEquals(phone, user.getMobile());

        // the server keeps the account: a fresh login with the same number and password works
        Screens.logOutOnDevice();
        assertTrue(Screens.logIn(phone, Screens.PASSWORD).isFinishing());
        assertEquals(user.getUid(), Screens.deviceUser().getUid());
    }
}
