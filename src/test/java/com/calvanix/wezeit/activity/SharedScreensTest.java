/*
 * Opens the app's shared screens with their real layouts under Robolectric and checks what each
 * one does. Screens take their input from intent extras and are observed through their shadows:
 * started intents, result codes and intents, the web view's last URL, and the application's record
 * of activity states. The photo tests cover the picker's camera tile on an empty media store, the
 * album page returning its pictures, the camera-or-gallery dialog, and the crop screen writing a
 * square image file. Each test builds its own activity, so none depends on another.
 */
package com.calvanix.wezeit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.application.WezeitApplication;
import com.calvanix.wezeit.camera.CropImageActivity;
import com.calvanix.wezeit.camera.ImageBucket;
import com.calvanix.wezeit.camera.ImageItem;
import com.calvanix.wezeit.camera.SelectAlbumActivity;
import com.calvanix.wezeit.camera.SelectCameraGalleryDialog;
import com.calvanix.wezeit.camera.SelectPhotoActivity;
import com.calvanix.wezeit.view.LineEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The shared screens open with their real layouts; the net-error screen goes back to retry, the
 * privacy pages and the about page open, the photo picker and the crop screen do their job.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedScreensTest {

    @Test
    public void netErrorScreenGoesBackToRetry() {
        // The title container is checked first to show the real layout was inflated.
        NetErrorActivity activity = Robolectric.buildActivity(NetErrorActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.title_container));
        // The back icon finishes the screen, which returns the user to the previous screen to
        // retry.
        activity.findViewById(R.id.ic_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyPageOpensItsAddress() {
        String url = "http://www.app-site.example/single/mobile/copyright.html";
        // The intent_url extra sets both the page title and the address the web view loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServicePrivacyActivity.class)
                .putExtra("intent_url", url);
        ServicePrivacyActivity activity = Robolectric.buildActivity(ServicePrivacyActivity.class, intent)
                .setup().get();
        assertEquals(activity.getString(R.string.copyright),
                ((TextView) activity.findViewById(R.id.title_type_tv)).getText().toString());
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        // The shadow records the URL the web view was asked to load, so this check needs no
        // network.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aboutPageOpens() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertNotNull(activity.findViewById(android.R.id.content));
        // At least one child under the content frame shows that a layout was set.
        assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
    }

    @Test
    public void loginDialogOpensAndLinksThePrivacyPage() {
        LoginDialogActivity activity = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();
        // The username field must be the app's LineEditText, which shows that the real layout was
        // inflated.
        assertTrue(activity.findViewById(R.id.username_et) instanceof LineEditText);
        // Tapping this text starts the privacy page, and the intent must carry a URL for it to
        // load.
        activity.findViewById(R.id.no_resp_tv).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServicePrivacyActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull(started.getStringExtra("intent_url"));
    }

    @Test
    public void baseActivitiesReportToTheApplication() {
        // The base classes are built directly. The application records each activity's lifecycle
        // state, and since setup() ends at resume, both must read ONRESUME.
        Activity activity = Robolectric.buildActivity(BaseNormalActivity.class).setup().get();
        WezeitApplication app = (WezeitApplication) RuntimeEnvironment.getApplication();
        assertEquals(WezeitApplication.STATE_ACTIVITY_ONRESUME, app.findActivityState(activity).getState());
        Activity fragmentActivity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        assertEquals(WezeitApplication.STATE_ACTIVITY_ONRESUME, app.findActivityState(fragmentActivity).getState());
    }

    @Test
    public void photoPickerOffersTheCameraAndReturnsIt() {
        // Inline mode lists the camera tile; dialog mode offers the camera in its dialog instead.
        Intent inline = new Intent(RuntimeEnvironment.getApplication(), SelectPhotoActivity.class)
                .putExtra(SelectPhotoActivity.KEY_IS_DIALOG_MODE, false);
        // Dialog mode is turned off explicitly, so the grid's camera tile is the entry under test.
        SelectPhotoActivity activity = Robolectric.buildActivity(SelectPhotoActivity.class, inline).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.recyclerview);
        // The media store of the host is empty: once scanned, only the camera tile is listed.
        ServerRule.await(() -> grid.getAdapter().getCount() > 0);
        // The host media store is empty, so exactly one entry, the camera tile, means no picture
        // was listed.
        assertEquals(1, grid.getAdapter().getCount());
        // Clicking the camera tile finishes the picker with RESULT_OK and an empty image path.
        grid.getAdapter().getView(0, null, grid).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("", shadow.getResultIntent().getStringExtra("intent_key_image_path"));
    }

    @Test
    public void albumPageReturnsTheChosenAlbum() {
        // Builds one album holding one picture and passes it as a parcelable list extra; the album
        // page lists albums from this extra.
        ImageItem picture = new ImageItem();
        picture.setPath("/sdcard/DCIM/a.jpg");
        ImageBucket album = new ImageBucket();
        album.name = "DCIM";
        album.count = 1;
        album.dataList = new ArrayList<ImageItem>();
        album.dataList.add(picture);
        ArrayList<ImageBucket> albums = new ArrayList<ImageBucket>();
        albums.add(album);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectAlbumActivity.class)
                .putParcelableArrayListExtra("key_intent_album_list", albums);
        SelectAlbumActivity activity = Robolectric.buildActivity(SelectAlbumActivity.class, intent).setup().get();

        GridView grid = (GridView) activity.findViewById(R.id.recyclerview);
        assertEquals(1, grid.getAdapter().getCount());
        android.view.View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("DCIM", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        // A row click returns that album's picture list under key_intent_image_list, with paths
        // intact.
        row.performClick();
        ArrayList<ImageItem> returned = shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra("key_intent_image_list");
        assertEquals("/sdcard/DCIM/a.jpg", returned.get(0).getPath());
    }

    @Test
    public void cameraGalleryDialogReportsTheChoice() {
        NetErrorActivity host = Robolectric.buildActivity(NetErrorActivity.class).setup().get();
        SelectCameraGalleryDialog dialog = new SelectCameraGalleryDialog(host);
        // The result is captured in an array, since the lambda cannot assign to a local variable.
        final boolean[] chosen = new boolean[1];
        dialog.setOnSelectCameraGalleryListener(isCamera -> chosen[0] = isCamera);
        dialog.show();
        // The camera option reports true and also dismisses the dialog.
        dialog.findViewById(R.id.camera_type_tv).performClick();
        assertTrue(chosen[0]);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void cropScreenSavesASquareCrop() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.png");
        // A 300 by 200 source is not square, so an equal-sided result proves the crop changed the
        // shape.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(source);
        // PNG is lossless, so the saved source matches the bitmap.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("intent_key_image_path", source.getAbsolutePath());
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // Confirming without moving the crop area uses the screen's default selection.
        activity.findViewById(R.id.crop_confirm_btn).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String cropped = shadow.getResultIntent().getStringExtra("intent_key_croped_image_path");
        assertTrue(new File(cropped).exists());
        Bitmap result = BitmapFactory.decodeFile(cropped);
        // The saved file decodes to equal width and height, so the crop is square.
        assertEquals(result.getWidth(), result.getHeight());
    }
}
