/*
 * Checks WezeitAPI's URL building and signing. The server address comes from the PROPERTY_SERVER
 * system property, which is cleared after each test. A signed parameter map holds time, device_id
 * and a sign equal to CommonUtils.getSignature over the other entries. A signed URL ends with a
 * sign parameter that matches the one computed for the URL without it.
 */
package com.calvanix.wezeit.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.calvanix.wezeit.tools.CommonUtils;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WezeitAPITest {

    @After
    public void clearServer() {
        // System properties outlive a test in the same JVM, so the address set here has to be
        // removed or it would change the URLs of later tests.
        System.clearProperty(WezeitAPI.PROPERTY_SERVER);
    }

    @Test
    public void urlsUseTheServerSetting() {
        System.setProperty(WezeitAPI.PROPERTY_SERVER, "http://127.0.0.1:9999/");
        String url = WezeitAPI.getCategoryDataUrl("news", 2, "10", null);

        assertTrue(url, url.startsWith("http://127.0.0.1:9999/api/article/list?"));
        HashMap<String, String> params = CommonUtils.getMapFromUrlWithMd5(url);
        assertEquals("news", params.get("category"));
        assertEquals("2", params.get("page"));
        assertEquals("10", params.get("last_id"));
        // A null last time leaves last_time out of the query altogether.
        assertTrue(!params.containsKey("last_time"));
    }

    @Test
    public void signedMapCarriesSignatureOverItsParams() {
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("content", "hello");
        HashMap<String, String> signed = WezeitAPI.convertUrlMap2SignedMap(WezeitAPI.getDoCommentUrl2(), extra);

        String sign = signed.remove(WezeitAPI.KEY_SIGN);
        assertTrue(signed.containsKey("time"));
        assertTrue(signed.containsKey("device_id"));
        assertEquals(CommonUtils.getSignature(signed), sign);

        // Changing one value must change the signature, which shows that the sign covers content
        // too.
        signed.put("content", "changed");
        assertNotEquals(CommonUtils.getSignature(signed), sign);
    }

    @Test
    public void signedUrlEndsWithItsSignature() {
        String url = WezeitAPI.convertUrl2Md5Url(WezeitAPI.getAppVersionUrl("1.0"));
        String sign = Uri.parse(url).getQueryParameter(WezeitAPI.KEY_SIGN);
        String unsigned = url.substring(0, url.lastIndexOf("&sign="));

        assertTrue(Uri.parse(url).getQueryParameter("time") != null);
        assertEquals(CommonUtils.getMapFromUrlWithMd5(unsigned).get(WezeitAPI.KEY_SIGN), sign);
    }
}
