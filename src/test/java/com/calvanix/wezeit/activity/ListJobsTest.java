/*
 * Robolectric tests that drive four list screens against the stub server held in ServerRule, each
 * waiting with ServerRule.await for the asynchronous load before asserting. Shared helpers unwrap
 * the pull-to-refresh list, count only data rows, log in through the login screen, search a view
 * tree for exact text and pop the next started activity. Tests that need a user log in first, read
 * the uid from SettingManager, and seed the server (favourites, a comment) through the app's own
 * request classes before building the screen. Server-side effects are then checked through
 * server.stub().state().
 */
package com.calvanix.wezeit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.entity.Discovery;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.SimpleIdRecord;
import com.calvanix.wezeit.interfac.OnCommentRequestListener2;
import com.calvanix.wezeit.entity.CommentInfo;
import com.calvanix.wezeit.li.Li_MainActivity;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.FavoriteDataRequest;
import com.calvanix.wezeit.network.PostRequestTask;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.view.FlowLayout;
import com.google.gson.Gson;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Search, favourites, my comments and a publisher's work collection on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {

    /**
     * A fresh stub server per test; its state() is read to confirm what the app sent.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * The Robolectric application, shared by SettingManager, DBManager and the request classes
     * below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The id names the PullToRefreshListView wrapper; the real ListView holding the adapter is its
     * refreshable view.
     */
    private static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    private static int rows(ListView lv) {
        // The adapter count includes header and footer views, so they are subtracted: 4 entries
        // with one header and one footer give 2 rows. Before the first load sets an adapter this
        // returns 0, so await conditions can poll it safely.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private void logIn() {
        Li_MainActivity login = Robolectric.buildActivity(Li_MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginname)).setText("demo");
        ((EditText) login.findViewById(R.id.loginpwd)).setText("demo123");
        login.findViewById(R.id.btn_login).performClick();
        // Waits for both the login screen to finish and the stored login, since callers read the
        // uid from SettingManager right after.
        ServerRule.await(() -> login.isFinishing() && SettingManager.hasUserLogin(context));
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string; a partial match
     * does not count.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String started(Activity activity) {
        // Each call consumes one queued intent; null when nothing more was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void searchShowsHotTagsThenResultsThenNoneAndClears() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        FlowLayout tags = (FlowLayout) activity.findViewById(R.id.hot_search_fl);
        // The hot tags arrive asynchronously, so the test waits until all five tag views exist.
        ServerRule.await(() -> tags.getChildCount() == 5);
        assertEquals("城市", ((TextView) tags.getChildAt(0)).getText().toString());

        tags.getChildAt(0).performClick(); // the most used tag: 城市
        ListView lv = list(activity, R.id.listview_search_results);
        ServerRule.await(() -> rows(lv) > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.hot_search_ll).getVisibility());
        // Data rows start after the header views, so the first item is read at the header count.
        assertEquals("101", ((Pager) lv.getAdapter().getItem(lv.getHeaderViewsCount())).getId());

        EditText edit = (EditText) activity.findViewById(R.id.searchView);
        edit.setText("没有这个词");
        // Sends the keyboard's search action, as pressing search on the keyboard would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The no-data toast is the signal that the empty query finished; only then are the row
        // count and empty layout checked.
        ServerRule.await(() -> activity.getString(R.string.has_no_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(lv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_layout).getVisibility());

        activity.findViewById(R.id.search_clear).performClick(); // 清除: the hot tags again
        assertEquals("", edit.getText().toString());
        // The result list is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.listview_search_results).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hot_search_ll).getVisibility());
    }

    @Test
    public void favouritesListOpenAndRemove() {
        logIn();
        final String uid = SettingManager.getRegisterUserData(context).getUid();
        FavoriteDataRequest add = new FavoriteDataRequest(context);
        // Waiting for 101 to reach the server before sending 112 fixes their order, which is why
        // 112 is expected first in the list.
        add.addFavorite2Server("101", uid, "1");
        ServerRule.await(() -> server.stub().state().favoritesOf(uid).size() == 1);
        add.addFavorite2Server("112", uid, "1");
        ServerRule.await(() -> server.stub().state().favoritesOf(uid).size() == 2);
        // The same two ids also go into the local favourites table, typed as TYPE_FAVORITE.
        for (int id : new int[] {101, 112}) {
            SimpleIdRecord r = new SimpleIdRecord();
            r.setId(id);
            r.setPostId(id);
            r.setType(DBManager.TYPE_FAVORITE);
            DBManager.addPaper2FavoriteDb(context, r);
        }

        FavoriteArticleActivity activity = Robolectric.buildActivity(FavoriteArticleActivity.class).setup().get();
        ListView lv = list(activity, R.id.listview_search_results);
        ServerRule.await(() -> rows(lv) == 2);
        int first = lv.getHeaderViewsCount();
        assertEquals("112", ((Pager) lv.getAdapter().getItem(first)).getId());
        assertEquals(View.GONE, activity.findViewById(R.id.no_collect_layout).getVisibility());

        // open the newest one; the article screen takes it off the favourites, and back in the list it is gone
        lv.performItemClick(lv.getAdapter().getView(first, null, lv), first, first);
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("112", ((Pager) news.getParcelableExtra("key_intent_obj")).getId());
        // Only the intent is captured and NewsActivity never runs, so the test removes 112 from
        // the local favourites itself, then returns RESULT_OK with index 0 so the list drops that
        // row.
        DBManager.deletePaperFromFavoriteDb(context, 112);
        shadowOf(activity).receiveResult(news, Activity.RESULT_OK, new Intent().putExtra("key_intent_cur_index", 0));
        // The result is handled synchronously, so no wait is needed before counting.
        assertEquals(1, rows(lv));
        assertEquals("101", ((Pager) lv.getAdapter().getItem(first)).getId());
    }

    @Test
    public void myCommentsListAndOpenTheArticle() {
        logIn();
        final String uid = SettingManager.getRegisterUserData(context).getUid();
        // One-element array so the anonymous listener can set the flag the await below reads.
        final boolean[] done = new boolean[1];
        // Seconds since the epoch; the same time and device id go into both the signature and the
        // request.
        String time = (System.currentTimeMillis() / 1000) + "";
        String deviceId = CommonUtils.getDeviceId(context);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("post_id", "112");
        params.put("uid", uid);
        params.put("content", "我的一条评论");
        params.put("model", "1");
        // The signature is built from uid, time, device id and post id, so any of these differing
        // from the params sent alongside would make the signature not match.
        params.put("sign", CommonUtils.getSignature(WezeitAPI.getDoCommentUrlMd5Map(uid, time, deviceId, "112")));
        params.put("device_id", deviceId);
        params.put("time", time);
        new PostRequestTask(context, WezeitAPI.getDoCommentUrl2(), params, new OnCommentRequestListener2() {
            @Override public void onCommentSuccess(CommentInfo c) { done[0] = true; }
            @Override public void onCommentFailed(String msg) { throw new AssertionError(msg); }
        }, PostRequestTask.TYPE_POST_ACTION_COMMENT).execute();
        // Waits for the success callback before opening the comment list.
        ServerRule.await(() -> done[0]);

        MyCommentActivity activity = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
        ListView lv = list(activity, R.id.mycomment_list);
        ServerRule.await(() -> rows(lv) == 1);
        int first = lv.getHeaderViewsCount();
        View row = lv.getAdapter().getView(first, null, lv);
        assertTrue(hasText(row, "我的一条评论"));

        lv.performItemClick(row, first, first);
        final String[] opened = new String[1];
        // started() consumes the intent, so the class name is stored in the array while polling
        // and checked afterwards.
        ServerRule.await(() -> (opened[0] = started(activity)) != null);
        assertEquals(NewsActivity.class.getName(), opened[0]);
    }

    @Test
    public void workCollectionHeaderArticlesSubscribe() {
        logIn();
        final String uid = SettingManager.getRegisterUserData(context).getUid();
        // The publisher is built from JSON with fellow_all 0, so the first subscribe shows a count
        // of 1; the avatar points at the stub server's address from the system property.
        Discovery publisher = new Gson().fromJson("{\"uid\":\"501\",\"nickname\":\"城市观察\",\"avatar\":\""
                + System.getProperty(WezeitAPI.PROPERTY_SERVER) + "/img/pub501.png\",\"excerpt\":\"每天一篇城市故事\","
                + "\"fellow_all\":\"0\",\"post_all\":\"2\"}", Discovery.class);
        // as on a phone in use: in touch mode the list does not select (and so mark) its header row
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Intent intent = new Intent(context, WorkCollectionActivity.class).putExtra("key_intent_obj", publisher);
        // The publisher reaches the screen as the key_intent_obj extra.
        WorkCollectionActivity activity = Robolectric.buildActivity(WorkCollectionActivity.class, intent).setup().get();
        assertEquals("城市观察", ((TextView) activity.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("每天一篇城市故事", ((TextView) activity.findViewById(R.id.intro_tv)).getText().toString());

        ListView lv = activity.mRefreshLv.getRefreshableView();
        ServerRule.await(() -> rows(lv) == 2);
        assertEquals("101", ((Pager) lv.getAdapter().getItem(lv.getHeaderViewsCount())).getId());

        Button subscribe = (Button) activity.findViewById(R.id.subscribe_btn);
        assertEquals(activity.getString(R.string.add_subscribe), subscribe.getText().toString());
        // The click updates button text, count and local subscription at once; only the server
        // sync is awaited.
        subscribe.performClick();
        assertEquals(activity.getString(R.string.cancel_subscribe), subscribe.getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.focus_count_tv)).getText().toString());
        assertTrue(DBManager.isSubscribed(context, "501"));
        ServerRule.await(() -> server.stub().state().subscriptionsOf(uid).contains("501"));

        // A second click undoes each effect, bringing the count back to 0 and emptying the
        // server's subscriptions.
        subscribe.performClick();
        assertEquals(activity.getString(R.string.add_subscribe), subscribe.getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.focus_count_tv)).getText().toString());
        assertTrue(!DBManager.isSubscribed(context, "501"));
        ServerRule.await(() -> server.stub().state().subscriptionsOf(uid).isEmpty());
    }
}
