package com.calvanix.wezeit.net;

import android.content.Context;

import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.util.UserUtils;

/**
 * The logged-in user's name and avatar for HomeActivity's drawer, as stored at login; the
 * listener hears them when a user is logged in.
 */
public class UserInfoLoader {

    private final Context context;
    private final UserInfoListener listener;

    public UserInfoLoader(Context context, UserInfoListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void load() {
        RegisteredUserData user = UserUtils.getRegisteredUser(context);
        if (UserUtils.isLoggedIn(context) && user != null && listener != null) {
            listener.onUserInfo(user.getName(), user.getHeadUrl());
        }
    }
}
