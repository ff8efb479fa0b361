package com.calvanix.wezeit.task;

/**
 * Result of a LoginTask, delivered on the main thread.
 */
public interface LoginCallback {

    /** The account was logged in (type 101) or registered (type 100) and stored on the device. */
    void onLoginSuccess(int type);

    /** The server refused the request, or it could not be made; msg says why. */
    void onLoginFailed(String msg);
}
