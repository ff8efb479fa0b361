/*
 * Robolectric tests open ColumnActivity with a column-type extra, check that the fragment stored
 * under that type as its tag is the expected class, and then drive the main looper with runUntil
 * until a list found by filledList shows the expected text or a server article. Tests that need a
 * user first log in through Li_MainActivity. The message and subscription tests then read the stub
 * server's state back through ServerRule. MediaJobsTest imports and reuses the static helpers
 * items, filledList, row and runUntil.
 */
package com.calvanix.wezeit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.fragment.AudioFragment;
import com.calvanix.wezeit.fragment.DiscoveryFragment;
import com.calvanix.wezeit.fragment.HomeFragment;
import com.calvanix.wezeit.fragment.Li_HomeFragmentHot;
import com.calvanix.wezeit.fragment.Li_HomeFragmentYouUp;
import com.calvanix.wezeit.fragment.MsgFragment;
import com.calvanix.wezeit.fragment.MySubscribedArticleFragment;
import com.calvanix.wezeit.fragment.MySubscriptionFragment;
import com.calvanix.wezeit.fragment.QuizFragment;
import com.calvanix.wezeit.fragment.VideoFragment;
import com.calvanix.wezeit.fragment.VoteFragment;
import com.calvanix.wezeit.li.Li_MainActivity;
import com.calvanix.wezeit.manager.CacheManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.DiscoverDataRequest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * ColumnActivity picks its fragment from the "intent_key_column_type" extra; each kind
 * fills its list from the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ColumnJobsTest {

    /**
     * Stub server for every test; the tests also read its recorded messages and subscriptions
     * through server.stub().state().
     */
    @Rule
    public ServerRule server = new ServerRule();

    /** Runs the main looper, its clock moving with real time, until the condition holds. */
    static void runUntil(Callable<Boolean> condition) {
        // The deadline uses wall-clock time, so a condition that never holds fails after 15 s of
        // real time, not 15 s of looper time.
        long end = System.currentTimeMillis() + 15000;
        try {
            // The condition is checked before any idling, so a condition that already holds
            // returns at once. Boolean.TRUE.equals treats a null result as false.
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which is an Error and not an Exception, so
                    // the catch below lets it through unwrapped.
                    fail("condition not met within 15 s");
                }
                // Each pass moves the paused main looper's clock 100 ms forward, which runs posted
                // and delayed messages such as response callbacks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // A short real sleep lets background request threads progress between looper
                // passes.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition, and interruption of the sleep, become test
            // failures.
            throw new AssertionError(e);
        }
    }

    private static Intent column(String type) {
        return new Intent(RuntimeEnvironment.getApplication(), ColumnActivity.class)
                .putExtra("intent_key_column_type", type);
    }

    private static Fragment fragment(ColumnActivity activity, String type) {
        // Returns null when no fragment carries that tag; openAndLoad turns that into an assertion
        // message.
        return activity.getSupportFragmentManager().findFragmentByTag(type);
    }

    /** Positions of the adapter's own items (headers and footers have no item). */
    static List<Integer> items(AbsListView lv) {
        // The result holds adapter positions, not item indexes. Example: one header with null data
        // and three items gives [1, 2, 3]. getView and performItemClick need those positions.
        List<Integer> positions = new ArrayList<Integer>();
        ListAdapter a = lv.getAdapter();
        // A list with no adapter yet yields an empty list, which filledList treats as not filled.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Header and footer positions return null from getItem and are skipped, and so is any
            // real item that is null.
            if (a.getItem(i) != null) {
                positions.add(i);
            }
        }
        return positions;
    }

    /** The first list or grid under the view that shows items, or null. */
    static AbsListView filledList(View view) {
        // The search is depth-first in child order. An empty list is passed over, and because
        // AbsListView is a ViewGroup its own children are searched next.
        if (view instanceof AbsListView && !items((AbsListView) view).isEmpty()) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                AbsListView found = filledList(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean hasText(View view, String text) {
        // A substring match on any TextView in the subtree is enough.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int rows(AbsListView lv) {
        return items(lv).size();
    }

    static View row(AbsListView lv, int i) {
        // The i-th item is mapped to its adapter position, and the adapter is asked for a row with
        // no view to reuse. The row is bound directly, so the list does not need to be laid out.
        return lv.getAdapter().getView(items(lv).get(i), null, lv);
    }

    /**
     * Kept as fields so the message test can recreate the activity and the tests can read its
     * title bar after loading.
     */
    private ActivityController<ColumnActivity> controller;
    private ColumnActivity activity;

    private AbsListView openAndLoad(String type, Class<?> kind, String text) {
        return openAndLoad(column(type), type, kind, text);
    }

    /** Opens the column and waits until one of its rows shows the text (null: any row). */
    private AbsListView openAndLoad(Intent intent, String type, Class<?> kind, String text) {
        // setup() runs the activity through create, start and resume, so the fragment exists when
        // it is looked up by tag.
        controller = Robolectric.buildActivity(ColumnActivity.class, intent).setup();
        activity = controller.get();
        Fragment f = fragment(activity, type);
        assertNotNull("no fragment for " + type, f);
        assertTrue(kind.getSimpleName(), kind.isInstance(f));
        // Polls until the fragment has a view holding a list with items. The list is searched
        // again on each pass because the fragment may replace its views.
        runUntil(() -> {
            AbsListView lv = f.getView() == null ? null : filledList(f.getView());
            if (lv == null) {
                return false;
            }
            // With null text this loop is skipped, and only the id check below decides.
            for (int i = 0; text != null && i < rows(lv); i++) {
                if (shows(lv, i, text)) {
                    return true;
                }
            }
            // null: any article from the server (the app's placeholder list has no ids)
            return text == null && lv.getAdapter().getItem(items(lv).get(0)) instanceof Pager
                    && ((Pager) lv.getAdapter().getItem(items(lv).get(0))).getId() != null;
        });
        // Searched once more so the caller gets the list as it is now, with the condition already
        // met.
        return filledList(f.getView());
    }

    /** Whether the i-th item is the article with that title, or its row shows the text. */
    private static boolean shows(AbsListView lv, int i, String text) {
        // A Pager matches on its exact title. Any other item matches only if its rendered row
        // contains the text.
        Object item = lv.getAdapter().getItem(items(lv).get(i));
        if (item instanceof Pager && text.equals(((Pager) item).getTitle())) {
            return true;
        }
        return hasText(row(lv, i), text);
    }

    private static String logIn() {
        // Logs in through the real login screen, waits until the screen finishes, and returns the
        // user id the app stored.
        Li_MainActivity login = Robolectric.buildActivity(Li_MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginname)).setText("demo");
        ((EditText) login.findViewById(R.id.loginpwd)).setText("demo123");
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishing is taken as the sign that the login reply was handled and the
        // user data saved.
        runUntil(login::isFinishing);
        return SettingManager.getRegisterUserData(RuntimeEnvironment.getApplication()).getUid();
    }

    @Test
    public void plainListColumn() {
        // With null text the wait ends at the first server article that has an id. That article
        // must be 101 and its row must show the title.
        AbsListView lv = openAndLoad("26", HomeFragment.class, null);
        assertEquals("101", ((Pager) lv.getAdapter().getItem(items(lv).get(0))).getId());
        assertTrue(shows(lv, 0, "老城区的早晨"));
    }

    @Test
    public void hotColumnSortsByViews() {
        // The list is awaited until it shows this title anywhere; the row check below then
        // requires it in the first row.
        AbsListView lv = openAndLoad("6", Li_HomeFragmentHot.class, "一分钟看完一座桥");
        // the hot column lists the most viewed first: 102 (340 views)
        assertTrue(hasText(row(lv, 0), "一分钟看完一座桥"));
        // The column's title bar shows the hot column's string resource.
        assertEquals(activity.getString(R.string.more_hot_column),
                ((TextView) activity.findViewById(R.id.title_type_tv)).getText().toString());
    }

    @Test
    public void slideMenuColumnShowsItsOwnArticles() {
        // as MainActivity's slide menu opens a column: its id and title on the hot list's type
        Intent intent = column("6").putExtra("id", "9").putExtra("title", "测试");
        // Same type "6" as the hot column, but with id and title extras that narrow it to one
        // article and rename the bar.
        AbsListView lv = openAndLoad(intent, "6", Li_HomeFragmentHot.class, "你是哪种旅行者");
        // Only the single article of that column is listed.
        assertEquals(1, rows(lv));
        assertEquals("测试", ((TextView) activity.findViewById(R.id.title_type_tv)).getText().toString());
    }

    @Test
    public void youUpColumn() {
        // the you-up column asks for the hot list (category 6), most viewed first
        AbsListView lv = openAndLoad("56", Li_HomeFragmentYouUp.class, null);
        // The first item must be article 102, the most viewed.
        assertEquals("102", ((Pager) lv.getAdapter().getItem(items(lv).get(0))).getId());
    }

    @Test
    public void quizColumn() {
        AbsListView lv = openAndLoad("7", QuizFragment.class, "你是哪种旅行者");
        // The quiz column lists exactly one entry.
        assertEquals(1, rows(lv));
    }

    @Test
    public void voteColumnCastsVoteAndShowsResult() {
        // Logs in before opening the vote column, so the vote is sent with a stored user.
        logIn();
        AbsListView lv = openAndLoad("13", VoteFragment.class, "周末你更想去哪");
        View row = row(lv, 0);
        ViewGroup options = (ViewGroup) row.findViewById(R.id.vote_ll);
        // The vote row builds one child view per option; three are expected.
        assertEquals(3, options.getChildCount());
        options.getChildAt(1).performClick();
        // The result view turns visible at once on the click, before any server reply.
        assertEquals(View.VISIBLE, row.findViewById(R.id.vote_result_crv).getVisibility());
        // The success toast appears only after the server answers, so it is awaited rather than
        // asserted.
        runUntil(() -> "投票成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void discoveryColumn() {
        AbsListView lv = openAndLoad("201", DiscoveryFragment.class, "城市观察");
        // At least three rows, because the header positions 0 to 2 are tapped below.
        assertTrue(rows(lv) >= 3);
        // a tap on the header row (positions 0-2) opens nothing
        for (int pos = 0; pos < 3; pos++) {
            // A null view and the position as id are enough for performItemClick to reach the
            // item-click listener.
            lv.performItemClick(null, pos, pos);
        }
        // No activity was started by any of the three taps.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void messagesListMarkReadDelete() {
        String uid = logIn();
        AbsListView lv = openAndLoad("message", MsgFragment.class, "欢迎来到微在");
        assertEquals(1, rows(lv));
        // The stub stores each of the user's messages as a string ending in its read flag, here
        // unread.
        assertEquals(1, server.stub().state().messagesOf(uid).size());
        assertTrue(server.stub().state().messagesOf(uid).get(0).endsWith(":false"));

        // the restored fragment refreshes and caches under its own category, "0"
        controller.recreate();
        // Waits until the recreated activity has written the message list to the cache under
        // category "0".
        runUntil(() -> !CacheManager.getLastMessageCacheData(controller.get(), "0").isEmpty());
        // A second recreate checks that the list is shown again, found under the "message" tag in
        // the new activity.
        controller.recreate();
        activity = controller.get();
        lv = filledList(fragment(activity, "message").getView());
        assertEquals(1, rows(lv));

        // Taps the first real item at its adapter position, past any header.
        int pos = items(lv).get(0);
        lv.performItemClick(row(lv, 0), pos, lv.getAdapter().getItemId(pos));
        // The tap alone must make the server flag the message as read.
        runUntil(() -> server.stub().state().messagesOf(uid).get(0).endsWith(":true"));

        // Deleting removes the row locally at once; the server's list empties only after the
        // request completes.
        row(lv, 0).findViewById(R.id.delete_ll).performClick();
        assertEquals(0, rows(lv));
        runUntil(() -> server.stub().state().messagesOf(uid).isEmpty());
    }

    @Test
    public void subscriptionsColumns() {
        String uid = logIn();
        // Subscribes the user to "502" through the app's request class directly, then waits for
        // the stub to record it.
        new DiscoverDataRequest().requestAddCancelSubscribe(uid, "502", true);
        runUntil(() -> server.stub().state().subscriptionsOf(uid).contains("502"));
        AbsListView lv = openAndLoad("202", MySubscriptionFragment.class, "声音实验室");
        assertEquals(1, rows(lv));
        // Opening a second column replaces the controller and activity fields; the first list is
        // no longer used.
        AbsListView articles = openAndLoad("203", MySubscribedArticleFragment.class, "雨声与钢琴");
        assertEquals(1, rows(articles));
    }

    @Test
    public void audioColumn() {
        // The audio column lists exactly one entry.
        AbsListView lv = openAndLoad("18", AudioFragment.class, "雨声与钢琴");
        assertEquals(1, rows(lv));
    }

    @Test
    public void videoColumn() {
        // The video column lists exactly one entry.
        AbsListView lv = openAndLoad("2", VideoFragment.class, "一分钟看完一座桥");
        assertEquals(1, rows(lv));
    }
}
