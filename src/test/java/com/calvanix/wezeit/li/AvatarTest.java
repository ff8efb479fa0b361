/*
 * End-to-end test against the stub server from ServerRule: it registers a phone account, opens the
 * profile, takes the picker intent it starts, answers it with a PNG written to the cache, builds
 * the cropper from the next intent and hands the cropper's result back. The profile starts the
 * cropper only after receiving the pick result, so the two results must be delivered in that
 * order. The upload runs in the background, so the test polls until the stored avatar changes,
 * then checks that the stub holds the file under the key taken from the avatar URL.
 */
package com.calvanix.wezeit.li;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.activity.BaseCameraSwipeBackActivity;
import com.calvanix.wezeit.activity.PersonalInfoActivity;
import com.calvanix.wezeit.camera.CropImageActivity;
import com.calvanix.wezeit.camera.SelectPhotoActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Pick an avatar from the gallery, crop it and upload it: the server stores the picture and the
 * user's avatar points at it. (The gallery page's answer is given as it gives it: the picked path.)
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

    /**
     * A fresh stub server for each test; Screens helpers and stub().state() work against it.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void pickCropUpload() throws Exception {
        // After this call the device holds the new user, whose avatar is read next.
        Screens.registerByPhone(server, "13800138008", Screens.PASSWORD);
        // The value before upload; the wait below needs a non-empty value that differs from it.
        final String before = Screens.deviceUser().getAvatar();

        PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(profile);
        Screens.click(profile, R.id.header_rl);
        // The header click starts the picker for a result; it is taken from the shadow instead of
        // being run.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(SelectPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());

        // A real 200x200 red PNG so the cropper has an image file to load.
        File picture = new File(profile.getCacheDir(), "gallery.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path goes under the key the profile reads back from the picker.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(BaseCameraSwipeBackActivity.INTENT_KEY_IMAGE_PATH, picture.getAbsolutePath()));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The cropper gets the image path from the intent the profile started.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        Screens.click(cropper, R.id.crop_confirm_btn);
        assertTrue(cropper.isFinishing());
        ShadowActivity shadowCropper = shadowOf(cropper);
        // Returning the cropper's result code and intent to the profile is what starts the upload.
        shadow.receiveResult(crop.intent, shadowCropper.getResultCode(), shadowCropper.getResultIntent());

        ServerRule.await(() -> {
            String avatar = Screens.deviceUser().getAvatar();
            return avatar != null && !avatar.isEmpty() && !avatar.equals(before);
        });
        String avatar = Screens.deviceUser().getAvatar();
        // The key is everything after "/uploads/" in the avatar URL.
        String key = avatar.substring(avatar.indexOf("/uploads/") + "/uploads/".length());
        assertNotNull(server.stub().state().upload(key));
    }
}
