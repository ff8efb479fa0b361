/*
 * Shows one picture with zoom and a save button. A handler message sent one second after creation
 * copies the preview view's current drawable into the zoomable PhotoView, or reveals the scrolling
 * view when the original is a GIF. The same message closes the loading dialog opened at start. The
 * save button starts DownloadService for the "orignImageUrl" address unless AppUtils reports that
 * address as already downloaded. Without a network it shows a toast instead.
 */
package com.calvanix.wezeit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.dialog.LoadingDialog;
import com.calvanix.wezeit.service.DownloadService;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.util.NetworkUtils;

import third.com.etsy.android.grid.util.DynamicHeightImageView;

import uk.co.senab.photoview.PhotoView;

import java.lang.ref.WeakReference;

public class MepoBigPictureActivity extends Activity implements View.OnClickListener {

    private Handler handler = new BigPictureHandler(this);

    /**
     * The full-size address: its suffix decides GIF handling and it is the address that gets
     * downloaded.
     */
    String originalUrl;

    private String imageUrl;

    // 图集大图
    DynamicHeightImageView previewImage;

    PhotoView photoView;

    ScrollView gifScroll;

    private String photoSize;

    LoadingDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mepo3);
        previewImage = (DynamicHeightImageView) findViewById(R.id.imageview);
        photoView = (PhotoView) findViewById(R.id.photoView);
        gifScroll = (ScrollView) findViewById(R.id.gifScroll);

        previewImage.a(getResources()
                .getDrawable(R.drawable.img_default));
        imageUrl = getIntent().getStringExtra("imageUrl");

        originalUrl = getIntent().getStringExtra("orignImageUrl");

        photoSize = getIntent().getStringExtra("photoSize");

        previewImage.a(imageUrl);


        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.download).setOnClickListener(this);
        // The switch to the final view happens on a fixed one-second delay, not on a load event;
        // whatever drawable the preview holds at that moment is copied.
        handler.sendEmptyMessageDelayed(100, 1000);

        // The dialog opened here is closed only by showLoadedImage, when message 100 arrives.
        if (progressDialog == null) {
            progressDialog = AppUtils.createLoadingDialog(this, true);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    // GIFs stay in the scrolling view; other images move into the zoomable view.
    void showLoadedImage() {
        // The GIF test is a case-insensitive suffix check on the original address; for example,
        // ".../x.GIF" matches. A null originalUrl takes the still-image branch.
        if (originalUrl != null && originalUrl.toLowerCase().endsWith("gif")) {
            gifScroll.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.GONE);
        } else {
            Drawable drawable = previewImage.getDrawable();
            // If nothing has loaded yet the drawable is null and the PhotoView is left unchanged.
            if (drawable != null) {
                photoView.setImageDrawable(drawable);
            }
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            // An exception from dismiss() is only printed, so the screen carries on.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.download:
                // If the file already exists, no download starts; the toast shows the existing
                // path instead.
                if (AppUtils.isDownloaded(originalUrl)) {
                    AppUtils.showToast(
                            this,
                            "图片已存在"
                                    + AppUtils.getDownloadPath(originalUrl),
                            Toast.LENGTH_LONG);
                } else {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        intent = new Intent(this, DownloadService.class);
                        intent.putExtra("path_download_url", originalUrl);
                        startService(intent);
                        // The toast appears right after the service is started, before the file is
                        // actually written.
                        AppUtils.showToast(
                                this,
                                "图片已保存到 "
                                        + AppUtils.getDownloadPath(originalUrl),
                                Toast.LENGTH_LONG);
                    } else {
                        AppUtils.showToastRes(this, R.string.toast_no_network);
                    }

                }

                break;

        }
    }

    // Message 100, sent a second after the load starts: shows the picture loaded so far in its
    // final view and closes the loading dialog.
    static class BigPictureHandler extends Handler {
        private final WeakReference<MepoBigPictureActivity> activityRef;

        BigPictureHandler(MepoBigPictureActivity activity) {
            // A weak reference, so a pending delayed message does not keep a closed screen in
            // memory.
            activityRef = new WeakReference<MepoBigPictureActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MepoBigPictureActivity activity = activityRef.get();
            // A message that arrives after the screen has gone or is finishing is dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (msg.what == 100) {
                activity.showLoadedImage();
            }
        }
    }

}
