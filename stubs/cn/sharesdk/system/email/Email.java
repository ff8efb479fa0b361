/*
 * Stand-in for ShareSDK's e-mail platform (cn.sharesdk.system.email.Email), which no registry serves.
 * Sign-in and sharing through it report "not available" (see Platform).
 */
package cn.sharesdk.system.email;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Email extends Platform {

    public static final String NAME = "Email";

    public Email(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
