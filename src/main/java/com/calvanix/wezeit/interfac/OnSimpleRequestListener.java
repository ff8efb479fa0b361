/*
 * A success callback with no data, or a failure callback with a message.
 */
package com.calvanix.wezeit.interfac;

public interface OnSimpleRequestListener {
    void onSimpleRequestSuccess();
    void onSimpleRequestFailed(String msg);
}
