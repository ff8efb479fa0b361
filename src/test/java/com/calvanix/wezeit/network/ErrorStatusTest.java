/*
 * Checks how DiscoverDataRequest passes on a server error status. A subscribe request for a user
 * id the server does not know must reach onSimpleRequestFailed with the msg text of the answer,
 * and never the success callback.
 */
package com.calvanix.wezeit.network;

import static org.junit.Assert.assertEquals;

import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.interfac.OnSimpleRequestListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorStatusTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private String failure;

    @Before
    public void freshQueue() {
        RequestQueues.fresh();
    }

    /** A not-logged-in user's subscription gets the server's error status (code > 3000): its msg. */
    @Test
    public void errorStatusReachesFailureCallbackWithServerMessage() {
        DiscoverDataRequest request = new DiscoverDataRequest();
        request.setOnAddCancelSubscribeRequestListener(new OnSimpleRequestListener() {
            @Override public void onSimpleRequestSuccess() { throw new AssertionError("should fail"); }
            @Override public void onSimpleRequestFailed(String msg) { failure = msg; }
        });
        // The user id matches no account, so the server answers with an error status instead of
        // success.
        request.requestAddCancelSubscribe("no-such-user", "501", true);
        ServerRule.await(() -> failure != null);
        assertEquals("请先登录", failure);
    }
}
