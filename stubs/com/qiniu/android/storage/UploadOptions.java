/*
 * Stand-in for Qiniu's Android SDK (com.qiniu.android.storage.UploadOptions): mime type, progress
 * and cancellation of one upload; the stub server takes no extra parameters and no crc check.
 */
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {

    final String mimeType;
    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.mimeType = mimeType == null ? "application/octet-stream" : mimeType;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
