/*
 * Callbacks for login/registration success and tourist registration success or failure.
 */
package com.calvanix.wezeit.interfac;

public interface LoginRegisterInterface {
    void onLoginRegisterSuccess(int which);
    void onTouristRegisterSuccess();
    void onTouristRegisterFailed(int code,String msg);
}
