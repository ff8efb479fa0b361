/*
 * Stops the rule's server before each request so that connections are refused, then checks the
 * failure text each request path gives. DiscoverDataRequest reports the VOLLEY_ERROR string to
 * onDataRequsetFailed, while AddMepoTask reports its own message to onAddMepoFailed. Neither
 * success nor no-data callback may run.
 */
package com.calvanix.wezeit.network;

import static org.junit.Assert.assertEquals;

import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.entity.Discovery;
import com.calvanix.wezeit.interfac.OnDataRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoNetworkTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private String failure;

    @Before
    public void freshQueue() {
        RequestQueues.fresh();
    }

    @Test
    public void unreachableServerGivesVolleyError() {
        server.stub().stop();   // the address now refuses connections
        DiscoverDataRequest request = new DiscoverDataRequest();
        request.setOnDiscoveryDataRequestListener(new OnDataRequestListener<ArrayList<Discovery>>() {
            @Override public void onDataRequsetSuccess(ArrayList<Discovery> data) { throw new AssertionError("no server"); }
            @Override public void onDataRequsetFailed(String msg) { failure = msg; }
            @Override public void onHasNoData() { throw new AssertionError("no server"); }
        });
        // With the server down, the answer has to come through onDataRequsetFailed, whatever the
        // arguments.
        request.requestDiscovery("901", 1, 0, "0");
        ServerRule.await(() -> failure != null);
        assertEquals("VOLLEY_ERROR", failure);
    }

    @Test
    public void unreachableServerFailsAddMepo() {
        server.stub().stop();   // doHttpPost answers null
        // An empty parameter map is enough because no server answers, and the failure text differs
        // from the one DiscoverDataRequest gives above.
        new AddMepoTask(RuntimeEnvironment.getApplication(), WezeitAPI.getAddMepoUrl(), new AddMepoTask.IAddMepo() {
            @Override public void onAddMepoSuccess() { throw new AssertionError("no server"); }
            @Override public void onAddMepoFailed(String error) { failure = error; }
        }, new HashMap<String, String>(), 12).execute();
        ServerRule.await(() -> failure != null);
        assertEquals("解析数据错误", failure);
    }
}
