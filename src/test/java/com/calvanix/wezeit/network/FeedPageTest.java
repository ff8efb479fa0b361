/*
 * Loads two pages of category 0 from the rule's server with HomeDataRequest and checks paging. The
 * first page has four items, with 102 second and a thumbnail on the first. The second page, asked
 * for with a cursor taken from the first, has four items starting at 105, and none of them
 * repeats.
 */
package com.calvanix.wezeit.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.interfac.OnHomePageDataRequestListener;
import com.calvanix.wezeit.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedPageTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private ArrayList<Pager> loaded;

    @Before
    public void freshQueue() {
        RequestQueues.fresh();
    }

    @Test
    public void firstPageThenNextPage() {
        HomeDataRequest request = new HomeDataRequest(RuntimeEnvironment.getApplication(), "0");
        request.setHomePageDataRequestListener(new OnHomePageDataRequestListener() {
            @Override public void onLoadTopDataSuccess(ArrayList<Pager> pagersList) { }
            @Override public void onHasNoTopData() { }
            @Override public void onLoadDataSuccess(ArrayList<Pager> pagersList) { loaded = pagersList; }
            @Override public void onLoadDataFailded(String msg) { throw new AssertionError(msg); }
            // Storing an empty list lets an empty answer end the await, so the test fails on the
            // size check instead of waiting.
            @Override public void onHasNoData() { loaded = new ArrayList<Pager>(); }
        });

        // Page 1 has no previous list, so null is passed to getLastDataIdAndTime.
        request.getCategoryDate("0", 1, AppUtils.getLastDataIdAndTime(null, 1));
        ServerRule.await(() -> loaded != null);
        ArrayList<Pager> first = loaded;
        assertEquals(4, first.size());
        assertEquals("102", first.get(1).getId());
        assertNotNull(first.get(0).getThumbnail());

        loaded = null;
        // The cursor for page 2 is taken from the first page's list.
        request.getCategoryDate("0", 2, AppUtils.getLastDataIdAndTime(first, 2));
        ServerRule.await(() -> loaded != null);
        assertEquals(4, loaded.size());
        Set<String> ids = new HashSet<String>();
        for (Pager p : first) {
            ids.add(p.getId());
        }
        for (Pager p : loaded) {
            // The id is the assertion message, so a repeated item names itself in the failure.
            assertFalse(p.getId(), ids.contains(p.getId()));
        }
        assertEquals("105", loaded.get(0).getId());
    }
}
