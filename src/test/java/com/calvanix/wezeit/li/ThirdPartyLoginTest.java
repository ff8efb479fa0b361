/*
 * Checks that a third-party login the sign-in platform refuses leaves the app where it was. The
 * login screen opens, the third-party button is clicked, and once the posted error has been
 * handled the screen shows the auth_error toast. It also checks that the activity is not
 * finishing, the login fragment is still current, and no user is logged in.
 */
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
import org.robolectric.shadows.ShadowToast;

/** Third-party login through the sign-in stand-in, which answers "not available". */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void wechatLoginNotAvailableKeepsLoginScreen() {
        Li_MainActivity activity = Screens.openLogin();
        Screens.click(activity, R.id.li_wechat_login);
        // The platform posts its onError to the main looper, so the looper has to run before the
        // toast exists.
        Screens.settle(500);

        assertEquals(activity.getString(R.string.auth_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(Screens.current(activity) instanceof Li_LoginFragment);
        assertFalse(SettingManager.hasUserLogin(Screens.app()));
    }
}
