package com.calvanix.wezeit.net;

/**
 * Told the logged-in user's name and avatar address (UserInfoLoader).
 */
public interface UserInfoListener {

    void onUserInfo(String name, String avatarUrl);
}
