/*
 * Uploads an eight-byte image with UploadImageTo7CowTask, then checks through the rule's server
 * state that the bytes stored under the returned key equal those sent. The key must start with
 * wp-content/uploads/ and end with .jpg. Neither the token fetch nor the upload may report
 * failure.
 */
package com.calvanix.wezeit.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvanix.wezeit.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadImageTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private String key;
    private String failure;

    @Test
    public void imageIsUploadedAndKeptByTheServer() {
        byte[] image = {1, 2, 3, 4, 5, 6, 7, 8};
        new UploadImageTo7CowTask(RuntimeEnvironment.getApplication(), "901", image, "8x1",
                new UploadImageTo7CowTask.IUploadTo7Cow() {
                    @Override public void onUploadImageFailed(String result) { failure = result; }
                    @Override public void onUploadImageSuccess(String k, String widthHeight) { key = k; }
                    @Override public void onFetch7CowTokenSuccess() { }
                    @Override public void onFetch7CowTokenFailed() { failure = "no token"; }
                }, "/tmp/x.jpg").execute();
        // Waits for either outcome, so a failure ends the wait at once and shows up in the next
        // assertion instead of a timeout.
        ServerRule.await(() -> key != null || failure != null);
        assertEquals(null, failure);
        assertTrue(key, key.startsWith("wp-content/uploads/") && key.endsWith(".jpg"));
        assertArrayEquals(image, server.stub().state().upload(key));
    }
}
