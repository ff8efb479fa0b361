package com.calvanix.wezeit.li;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.manager.SettingManager;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/**
 * Small helpers for driving the account screens under Robolectric: typing, clicking, letting
 * delayed messages run, and the register/login flows other tests start from.
 */
final class Screens {

    static final String PASSWORD = "secret99";

    private Screens() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** Runs the main looper for the given time, so messages posted with a delay are handled. */
    static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets real time pass (for requests whose answer shows nothing) while the main looper runs. */
    static void waitFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    static Fragment current(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.mycontainer);
    }

    static Li_MainActivity openLogin() {
        return loginController().get();
    }

    /** The login screen, set up, with its controller (to send it to the background and back). */
    static ActivityController<Li_MainActivity> loginController() {
        return Robolectric.buildActivity(Li_MainActivity.class, new Intent(app(), Li_MainActivity.class))
                .setup();
    }

    static RegisteredUserData deviceUser() {
        return SettingManager.getRegisterUserData(app());
    }

    /** Forgets the device's user (as a log-out does), so the next screen starts logged out. */
    static void logOutOnDevice() {
        SettingManager.clearUserDataWhenLogout(app());
    }

    /**
     * Registers a phone number through the register screens (code from the stub server) and
     * returns the finished login activity; the device is then logged in.
     */
    static Li_MainActivity registerByPhone(final ServerRule server, final String phone, String password) {
        final Li_MainActivity activity = openLogin();
        click(activity, R.id.li_login_titilebar_right);
        settle(300);
        assertTrue(current(activity) instanceof Li_RegisterFragment);

        type(activity, R.id.li_register_phnum, phone);
        click(activity, R.id.li_register_getcode);
        ServerRule.await(() -> "验证码获取成功".equals(text(activity, R.id.li_wrongwarn)));

        type(activity, R.id.li_register_code, server.stub().lastCode(phone));
        click(activity, R.id.li_btn_register);
        ServerRule.await(() -> current(activity) instanceof Li_Register2Fragment);

        type(activity, R.id.li_register_pwd1, password);
        type(activity, R.id.li_register_pwd2, password);
        click(activity, R.id.li_register_btn2);
        ServerRule.await(activity::isFinishing);
        return activity;
    }

    /** Logs in on the login screen; returns the activity once the answer has been handled. */
    static Li_MainActivity logIn(String name, String password) {
        final Li_MainActivity activity = openLogin();
        type(activity, R.id.loginname, name);
        type(activity, R.id.loginpwd, password);
        click(activity, R.id.btn_login);
        ServerRule.await(() -> activity.isFinishing() || shown(activity, R.id.login_error)
                || current(activity) instanceof Li_BindNumFragment);
        return activity;
    }
}
