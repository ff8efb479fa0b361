/*
 * Callbacks to refresh the login state and to show a notice string.
 */
package com.calvanix.wezeit.interfac;

public interface OnMainPageFragmentListener {
    void onUpdateLoginState();
    void onShowNotice(String notice);
}
