package com.calvanix.wezeit.tools;

import android.app.Activity;

import cn.sharesdk.framework.Platform;

/**
 * Third-party login of the HomeActivity screens; the work is done by LoginTools (platform
 * authorisation, then the user/third_login request), whose AuthInterface hears the result.
 */
public class LoginHelper extends LoginTools {

    public LoginHelper(Activity activity) {
        super(activity);
    }

    /**
     * Results of login() arrive through this listener.
     */
    public void setListener(AuthInterface listener) {
        setAuthInterface(listener);
    }

    /** Authorises with the platform and logs its user in. */
    public void login(Platform platform) {
        // Returns at once. The outcome comes later through the AuthInterface, not as a return
        // value.
        authorize(platform);
    }
}
