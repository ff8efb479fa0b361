/*
 * Builds three image addresses on the stub server, opens the viewer on the first, and checks the
 * position label as the pager moves to the second. Saving that image must show a toast and start
 * DownloadService. The test then runs that service itself and polls until the file exists and is
 * not empty. A second save must then report that the image already exists. A viewer opened without
 * images must start no service when save is clicked.
 */
package com.calvanix.wezeit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.entity.UrlSize;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.service.DownloadService;
import com.calvanix.wezeit.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The image viewer opened from an article: page through, save the current image. */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pagesThroughAndSavesAnImage() {
        // The base is the server address ServerRule set before this test.
        String base = System.getProperty(WezeitAPI.PROPERTY_SERVER);
        ArrayList<UrlSize> images = new ArrayList<UrlSize>();
        for (String id : new String[] {"101", "102", "103"}) {
            images.add(new UrlSize(base + "/img/a" + id + ".png"));
        }
        Intent intent = new Intent(context, ImageDetailSlideActivity.class)
                .putParcelableArrayListExtra("key_intent_obj", images)
                .putExtra("key_intent_cur_index", 0);
        ImageDetailSlideActivity activity = Robolectric.buildActivity(ImageDetailSlideActivity.class, intent)
                .setup().get();
        TextView index = (TextView) activity.findViewById(R.id.index_tv);
        // The label shows the position plus one over the image count: "1/3" for index 0.
        assertEquals("1/3", index.getText().toString());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.fragment_detail_vp);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals("2/3", index.getText().toString());

        String url = images.get(1).getUrl();
        final File saved = new File(AppUtils.getImageSavePathByUrl(url));
        // A file left from an earlier run would make the first save report that the image exists,
        // so it is deleted first; delete simply returns false when there is none.
        saved.delete();
        activity.findViewById(R.id.mepo_bigpicture_download).performClick();
        // The toast naming the target path appears at click time, before anything is downloaded.
        assertEquals("图片已保存到 " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        // The screen only asks for the service to start, and the test reads that request from the
        // shadow. The extra must carry the address of the current image, the second one.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("path_download_url"));

        // run the service the screen started
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        CommentsTest.await(() -> saved.isFile() && saved.length() > 0);

        activity.findViewById(R.id.mepo_bigpicture_download).performClick();
        // Only the start of the message is checked; the rest of the text is not compared.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已存在"));

        // opened without images, save does nothing
        ImageDetailSlideActivity empty = Robolectric.buildActivity(ImageDetailSlideActivity.class).setup().get();
        empty.findViewById(R.id.mepo_bigpicture_download).performClick();
        assertNull(shadowOf(empty).getNextStartedService());
    }
}
