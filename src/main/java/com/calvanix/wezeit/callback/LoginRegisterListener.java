package com.calvanix.wezeit.callback;

/**
 * Told by BaseFragmentActivity when the login screen it started returns.
 */
public interface LoginRegisterListener {
    /**
     * @param action the action the login was asked for (extra "key_intent_login_register_target"),
     *               5 when the result does not carry one
     */
    void onLoginRegisterSuccess(int action);
}
