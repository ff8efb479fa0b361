/*
 * Checks SettingManager's stored user and switches. A user saved with login state 2 counts as
 * logged in until clearUserDataWhenLogout removes it, while a user saved with state 1 is present
 * but not logged in. Five reportRecordAddOne calls put the report count over, and the push-message
 * switch reads back what was last set.
 */
package com.calvanix.wezeit.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvanix.wezeit.entity.RegisteredUserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedUserIsLoggedInUntilLogout() {
        // The fourth argument is the login state that getUserLoginState reads back. Here it is 2,
        // which hasUserLogin accepts, while the tourist test uses 1.
        RegisteredUserData user = new RegisteredUserData("17", "reader01", null, 2);
        user.setNickName("reader");
        SettingManager.updateUserData(context, user);

        assertTrue(SettingManager.hasUserLogin(context));
        assertEquals("reader", SettingManager.getRegisterUserData(context).getNickName());
        assertEquals(2, SettingManager.getUserLoginState(context));

        SettingManager.clearUserDataWhenLogout(context);
        // After logout both checks are false, so the saved user is gone and not only its login
        // state.
        assertFalse(SettingManager.hasUser(context));
        assertFalse(SettingManager.hasUserLogin(context));
    }

    @Test
    public void touristHasUserButNoLogin() {
        RegisteredUserData tourist = new RegisteredUserData("3", "guest", null, 1);
        SettingManager.updateUserData(context, tourist);

        assertTrue(SettingManager.hasUser(context));
        assertFalse(SettingManager.hasUserLogin(context));
    }

    @Test
    public void reportsOverTheLimitInOneWindowAreRefused() {
        assertFalse(SettingManager.isReportCountOvered(context));
        // Five calls in a row, with no time passing between them, put the count over, and before
        // them it is not over.
        for (int i = 0; i < 5; i++) {
            SettingManager.reportRecordAddOne(context);
        }
        assertTrue(SettingManager.isReportCountOvered(context));
    }

    @Test
    public void switchesAreKept() {
        SettingManager.setAllowPushMsgOrNot(context, false);
        assertFalse(SettingManager.isAllowPushMsg(context));
        SettingManager.setAllowPushMsgOrNot(context, true);
        assertTrue(SettingManager.isAllowPushMsg(context));
    }
}
