package com.calvanix.wezeit;

import static org.junit.Assert.fail;

import android.os.Looper;

import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.interfac.OnPageDataRequestListener;
import com.calvanix.wezeit.network.MsgDataRequest;
import com.calvanix.wezeit.network.WezeitAPI;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.StubServer;

/**
 * Runs the content-server stand-in (stubs/server) on a free local port for a test and points the
 * app's server setting at it.
 */
public class ServerRule extends ExternalResource {

    private static final long TIMEOUT_MS = 10000;

    private StubServer stub;

    @Override
    protected void before() {
        // Port 0 lets the stub take a free port; the one it got is read back through port().
        stub = StubServer.start(0);
        // Set before each test body, so requests the test makes go to this stub.
        System.setProperty(WezeitAPI.PROPERTY_SERVER, "http://127.0.0.1:" + stub.port());
    }

    @Override
    protected void after() {
        if (stub != null) {
            stub.stop();
            stub = null;
        }
        // Cleared so a later test cannot reach a server this rule has stopped.
        System.clearProperty(WezeitAPI.PROPERTY_SERVER);
    }

    public StubServer stub() {
        return stub;
    }

    /**
     * Idles the main looper (where Volley delivers its answers) until the condition holds; fails
     * the test after 10 s.
     */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // Volley posts its answers to the main looper; idling it first delivers any that have
            // arrived before the condition is checked.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                // An exception thrown by the condition fails the test at once instead of being
                // retried.
                throw new AssertionError(e);
            }
            // Checked after the condition, so a condition that holds right at the deadline still
            // passes.
            if (System.currentTimeMillis() > end) {
                fail("condition not met within " + TIMEOUT_MS + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before failing.
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }

    /** The article as the app's own request fetches it, the object its article screens are opened with. */
    public static Pager fetch(String id) {
        // The listener runs inside await's idle(), so a failure callback's AssertionError fails
        // the test from there.
        final ArrayList<Pager> result = new ArrayList<Pager>();
        MsgDataRequest request = new MsgDataRequest(RuntimeEnvironment.getApplication());
        request.setDataRequestListener(new OnPageDataRequestListener() {
            @Override public void onLoadDataSuccess(ArrayList<Pager> list) { result.addAll(list); }
            @Override public void onLoadDataFailded(String errMsg) { throw new AssertionError(errMsg); }
            @Override public void onHasNoData() { throw new AssertionError("no article " + id); }
        });
        request.fetchPagerById(id);
        await(() -> !result.isEmpty());
        // Only the first article of the answer is used.
        return result.get(0);
    }

    /** The text at the URL (a page of the stub server). */
    public static String get(String url) throws Exception {
        // The "\A" delimiter makes the whole body one token; an empty body has no token and gives
        // "".
        try (InputStream in = new URL(url).openStream();
                Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
