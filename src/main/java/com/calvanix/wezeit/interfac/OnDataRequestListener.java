/*
 * Generic request callbacks: typed data on success, a message on failure, or no data.
 */
package com.calvanix.wezeit.interfac;

public interface OnDataRequestListener<T> {
    void onDataRequsetSuccess(T data);
    void onDataRequsetFailed(String msg);
    void onHasNoData();
}
