/*
 * Runs a favorite through the server in four steps that must keep this order: add post 103 for
 * user 901, list the user's favorite articles and find only 103, remove it with a time and device
 * id, then list again and get the no-data callback. One FavoriteDataRequest carries both
 * listeners, so result serves the add and then the remove, and it is reset between them.
 */
package com.calvanix.wezeit.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.interfac.OnSimpleRequestListener;
import com.calvanix.wezeit.tools.CommonUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteServerTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private String result;
    private List<Pager> favorites;
    /**
     * Set only by onHasNoData. This is how the final empty listing is recognised, since favorites
     * still holds the first listing.
     */
    private boolean none;

    @Before
    public void freshQueue() {
        RequestQueues.fresh();
    }

    @Test
    public void favouriteAddedThenRemoved() {
        FavoriteDataRequest request = new FavoriteDataRequest(context, new FavoriteDataRequest.IFetchFavorite() {
            @Override public void onFetchFavoriteSuccess(List<Pager> dataList) { favorites = dataList; }
            @Override public void onFetchFavoriteFailed(String errorMsg) { throw new AssertionError(errorMsg); }
            @Override public void onHasNoData() { none = true; }
        });
        request.setOnSimpleRequestListener(new OnSimpleRequestListener() {
            @Override public void onSimpleRequestSuccess() { result = "ok"; }
            @Override public void onSimpleRequestFailed(String msg) { result = msg; }
        });

        request.addFavorite2Server("103", "901", "18");
        ServerRule.await(() -> result != null);
        assertEquals("ok", result);
        request.fetchFavoriteFromServer(1, "901", "favorite_article");
        ServerRule.await(() -> favorites != null);
        assertEquals(1, favorites.size());
        assertEquals("103", favorites.get(0).getId());

        // Cleared so that the await below waits for the remove's answer and not the add's.
        result = null;
        String time = (System.currentTimeMillis() / 1000) + "";
        // Unlike the add, the remove takes the post id as an int, and it also needs a time in
        // seconds and the device id.
        request.removeFavoriteFromServer(103, "901", "18", time, CommonUtils.getDeviceId(context));
        ServerRule.await(() -> result != null);
        assertEquals("ok", result);
        request.fetchFavoriteFromServer(1, "901", "favorite_article");
        ServerRule.await(() -> none);
        assertTrue(none);
    }
}
