/*
 * Adapts the listener that UploadImageTo7CowTask reports to into an UploadCallback whose methods
 * always run on the main thread. Each upload result is reposted through a Handler on the main
 * looper. A failed token fetch is turned into an upload failure with the text "token error".
 */
package com.calvanix.wezeit.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calvanix.wezeit.network.UploadImageTo7CowTask;

/**
 * Uploads a new picture of MepoPublishActivity to the upload service (network.UploadImageTo7CowTask:
 * token, then upload); the callback hears the result on the main thread.
 */
public class ImageUploadTask extends UploadImageTo7CowTask {

    public ImageUploadTask(Context context, String userId, byte[] imageBytes, String widthHeight,
                           UploadCallback callback, String imagePath) {
        super(context, userId, imageBytes, widthHeight, toListener(callback), imagePath);
    }

    /**
     * This method is static because it is called inside the super(...) argument list, where no
     * instance member can be used yet.
     */
    private static IUploadTo7Cow toListener(final UploadCallback callback) {
        // This one Handler is shared by both callbacks, so results are delivered in the order they
        // were posted.
        final Handler main = new Handler(Looper.getMainLooper());
        return new IUploadTo7Cow() {
            @Override
            public void onUploadImageFailed(final String result) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUploadFailed(result);
                    }
                });
            }

            @Override
            public void onUploadImageSuccess(final String key, final String widthHeight) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUploadSuccess(key, widthHeight);
                    }
                });
            }

            @Override
            public void onFetch7CowTokenSuccess() {
            }

            // This reuses the failure path, so the callback gets "token error" on the main thread.
            // A successful token fetch sends nothing to the callback.
            @Override
            public void onFetch7CowTokenFailed() {
                onUploadImageFailed("token error");
            }
        };
    }
}
