package com.calvanix.wezeit.net;

import android.content.Context;

/**
 * Kept by HomeActivity with its drawer's user listener; the drawer itself shows the logged-in
 * user (HomeActivity.refreshUserInfo), so nothing asks this loader to load.
 */
public class UserInfoLoader {

    public UserInfoLoader(Context context, UserInfoListener listener) {
    }
}
