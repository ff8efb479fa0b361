/*
 * Stand-in for Qiniu's Android SDK (com.qiniu.android.storage.UpCancellationSignal): asked
 * before an upload whether it was cancelled.
 */
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
