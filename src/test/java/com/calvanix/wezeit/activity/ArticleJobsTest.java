/*
 * Each test runs against a new stub server from ServerRule and starts logged out. It fetches
 * articles by id through the app's own request, opens the matching screen with open(), and then
 * clicks its views. Results are checked in toasts, in started intents, or in the counts the stub
 * server recorded. Server-side effects are polled with await, which advances the main looper 50 ms
 * of simulated time per round so that delayed work comes due. Where a test checks that nothing
 * changes, waitFor lets a fixed time pass instead. SCREENS makes the rating, favourite, sharing
 * and comment tests repeat over all three article screens.
 */
package com.calvanix.wezeit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.VoteOption;
import com.calvanix.wezeit.fragment.NewsFragment;
import com.calvanix.wezeit.li.Li_MainActivity;
import com.calvanix.wezeit.manager.MyWebViewManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.utils.AppUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Reading an article (plain, external and you-up kinds), rating it with a
 * mood and with zan/cai, favourites, sharing, its comments, and WezeitWebActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

    /**
     * A stub server is started before each test and stopped after it, and the server property is
     * set and cleared with it.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void loggedOut() {
        // Every test starts with no stored user; the tests that need one call logIn themselves.
        SettingManager.clearUserDataWhenLogout(context);
    }

    @Test
    public void readsArticleInWebView() throws Exception {
        Pager p = ServerRule.fetch("101");
        NewsActivity activity = open(NewsActivity.class, p);
        String url = loadedUrl(activity);
        // Only the start of the URL is compared, so anything the screen appends to the article's
        // html5 address is accepted.
        assertTrue(url, url.startsWith(p.getHtml5()));
        // The page is read back from the stub server at the loaded address and must contain the
        // expected text.
        assertTrue(ServerRule.get(url).contains("老城区的早晨"));
    }

    @Test
    public void readsExternalAndYouUpKinds() throws Exception {
        // Ids 109 and 107 are the articles that SCREENS pairs with these two screens.
        Pager link = ServerRule.fetch("109");
        ExternalNewsActivity external = open(ExternalNewsActivity.class, link);
        String url = loadedUrl(external);
        assertTrue(url, ServerRule.get(url).contains(link.getTitle()));

        Pager card = ServerRule.fetch("107");
        YouUp_NewsActivity youUp = open(YouUp_NewsActivity.class, card);
        url = loadedUrl(youUp);
        assertTrue(url, ServerRule.get(url).contains(card.getTitle()));
    }

    /** The three article screens, an article of the kind each shows, and its comment screen. */
    private static final Object[][] SCREENS = {
        {NewsActivity.class, "101", CommentActivity.class},
        {ExternalNewsActivity.class, "109", CommentActivity.class},
        {YouUp_NewsActivity.class, "107", CommentActivityYouUp.class},
    };

    /**
     * kind[0] holds an Activity class; the unchecked cast only satisfies open's type parameter.
     */
    @SuppressWarnings("unchecked")
    private Activity openKind(Object[] kind) {
        return open((Class<Activity>) kind[0], ServerRule.fetch((String) kind[1]));
    }

    @Test
    public void ratesWithMoodAndZanOnceThenRefusesCai() throws Exception {
        logIn();
        for (Object[] kind : SCREENS) {
            // The id is final so the await lambdas below can capture it.
            final String id = (String) kind[1];
            Activity activity = openKind(kind);
            activity.findViewById(R.id.ha_button).performClick();
            Dialog mood = ShadowDialog.getLatestDialog();
            assertTrue(id, mood.isShowing());

            mood.findViewById(R.id.ha_count).performClick();
            // The stub counts the ha button under "ha", zan under "good" and cai under "bad", as
            // the checks below read them.
            await(() -> server.stub().state().moodOf(id, "ha") == 1);

            mood.findViewById(R.id.zan_count).performClick();
            await(() -> server.stub().state().moodOf(id, "good") == 1);
            assertEquals("+1", ((TextView) mood.findViewById(R.id.zan_addone_tv)).getText().toString());

            // Once zan is given, both cai and a second zan must be refused with the same toast.
            mood.findViewById(R.id.cai_count).performClick();
            assertEquals(context.getString(R.string.already_zan_notice), ShadowToast.getTextOfLatestToast());
            mood.findViewById(R.id.zan_count).performClick();
            assertEquals(context.getString(R.string.already_zan_notice), ShadowToast.getTextOfLatestToast());
            // There is no condition to poll for here, since the point is that nothing more
            // arrives. The 500 ms give any request from the refused clicks time to reach the stub
            // before the counts are checked.
            waitFor(500);
            assertEquals(id, 1, server.stub().state().moodOf(id, "good"));
            assertEquals(id, 0, server.stub().state().moodOf(id, "bad"));

            // opened again, the loaded page shows the server's counts
            Activity again = openKind(kind);
            // onPageFinished is called on the screen's WebViewClient by the test itself, as a real
            // WebView would call it after loading, so the screen's after-load work runs.
            pageFinished(again);
            again.findViewById(R.id.ha_button).performClick();
            final TextView zanTicket = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.zan_ticket_tv);
            // The label is read after a fixed 1.5 s, which gives its count time to arrive.
            waitFor(1500);
            assertEquals(id, "1 票", zanTicket.getText().toString());
        }
    }

    @Test
    public void votesForTheOptionThePageTaps() throws Exception {
        logIn();
        Pager p = ServerRule.fetch("105");
        // the page's vote has two sides: keep the article's first two options
        p.setShow(p.getShow().replaceFirst(",\\{[^}]*\"a_index\":\"3\"[^}]*\\}", ""));
        NewsActivity activity = open(NewsActivity.class, p);
        NewsFragment news = (NewsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content_fl);
        // Taps the first option, index 0, as the page's script would report the tap.
        news.clickVote(0);
        final List<VoteOption> answers = new ArrayList<VoteOption>();
        // Each poll fetches article 105 again and parses its options anew, and clears the list
        // first so values do not pile up across polls. The condition waits until exactly one vote
        // is counted in total; the assertion after it checks that the vote went to the first
        // option.
        await(() -> {
            answers.clear();
            answers.addAll(AppUtils.convertStr2VoteData(ServerRule.fetch("105").getShow(), "105").getAnswer());
            return answers.get(0).getCount() + answers.get(1).getCount() == 1;
        });
        assertEquals("votes for 山里", 1, answers.get(0).getCount());
    }

    @Test
    public void addsAndRemovesFavourite() throws Exception {
        logIn();
        // The uid can be read only after logIn has stored the user.
        final String uid = SettingManager.getRegisterUserData(context).getUid();
        for (Object[] kind : SCREENS) {
            final String id = (String) kind[1];
            Activity activity = openKind(kind);
            View like = activity.findViewById(R.id.like_button);
            like.performClick();
            assertEquals(context.getString(R.string.favorite_toast_1), ShadowToast.getTextOfLatestToast());
            // The button's selected state flips with each click, and the second click below turns
            // it off again.
            assertTrue(id, like.isSelected());
            await(() -> server.stub().state().favoritesOf(uid).contains(id));

            like.performClick();
            assertEquals(context.getString(R.string.favorite_remove), ShadowToast.getTextOfLatestToast());
            assertFalse(id, like.isSelected());
            // Each kind's favourite is removed before the next kind adds its own, so the user's
            // list must be empty here.
            await(() -> server.stub().state().favoritesOf(uid).isEmpty());
        }
    }

    @Test
    public void sharesThroughTheStandIn() throws Exception {
        // Sharing is tested without logIn.
        for (Object[] kind : SCREENS) {
            final String id = (String) kind[1];
            Activity activity = openKind(kind);
            activity.findViewById(R.id.share_button).performClick();
            assertEquals(id, View.VISIBLE, activity.findViewById(R.id.share_rl).getVisibility());
            activity.findViewById(R.id.share_wechat_rl).performClick();
            assertEquals("分享功能暂不可用", ShadowToast.getTextOfLatestToast());
            // After the expected toast, the stub must record exactly one share of the article
            // under key "1".
            await(() -> server.stub().state().sharesOf(id, "1") == 1);
        }
    }

    @Test
    public void opensItsComments() throws Exception {
        for (Object[] kind : SCREENS) {
            Activity activity = openKind(kind);
            activity.findViewById(R.id.comment_button).performClick();
            // getNextStartedActivity removes the intent it returns and gives null if nothing was
            // started, which the assertNotNull below catches.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertNotNull((String) kind[1], started);
            assertEquals(((Class<?>) kind[2]).getName(), started.getComponent().getClassName());
            // The comment screen must receive the same article, under the same key the article
            // screen was opened with.
            Pager sent = started.getParcelableExtra("key_intent_obj");
            assertEquals(kind[1], sent.getId());
        }
    }

    @Test
    public void youUpCommentPageFromTheArticleTakesAZan() throws Exception {
        YouUp_NewsActivity article = open(YouUp_NewsActivity.class, ServerRule.fetch("107"));
        article.findViewById(R.id.comment_button).performClick();
        Intent started = shadowOf(article).getNextStartedActivity();
        CommentActivityYouUp comments = Robolectric.buildActivity(CommentActivityYouUp.class, started).setup().get();
        TextView zans = (TextView) comments.findViewById(R.id.tv_uup_zan);
        // The zan count changes right after the click, with no wait for the server: "0" before the
        // click and "1" after.
        assertEquals("0", zans.getText().toString());
        comments.findViewById(R.id.uup_zan).performClick();
        assertEquals("1", zans.getText().toString());
    }

    @Test
    public void opensWebPageInWezeitWebActivity() throws Exception {
        // setOnJumpRule must start WezeitWebActivity for this page address with its wezeit_jump=3
        // parameter, as the next assertion checks.
        String page = "http://127.0.0.1:" + server.stub().port() + "/wap/102.html?wezeit_jump=3";
        // A bare Activity is the starting context, so the intent it starts can be read from its
        // shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new MyWebViewManager().setOnJumpRule(from, page, new Object());
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(WezeitWebActivity.class.getName(), started.getComponent().getClassName());

        WezeitWebActivity web = Robolectric.buildActivity(WezeitWebActivity.class, started).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertNotNull(url);
        // The page must show the title of article 102, read through the app's own request.
        assertTrue(url, ServerRule.get(url).contains(ServerRule.fetch("102").getTitle()));
        web.findViewById(R.id.ic_back).performClick();
        assertTrue(web.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** The article as the app's own request reads it from the server. */
    private <T extends Activity> T open(Class<T> screen, Pager p) {
        // The lifecycle stops at resume, unlike setup(), which would also make the activity
        // visible. One idle of the main looper then runs the work the screen posted while
        // starting.
        Intent intent = new Intent(context, screen);
        intent.putExtra("key_intent_is_from_local", true);
        intent.putExtra("key_intent_obj", p);
        T activity = Robolectric.buildActivity(screen, intent).create().start().postCreate(null).resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Fails the test when the screen has no R.id.webview or when nothing was loaded into it.
     */
    private static String loadedUrl(Activity activity) {
        WebView web = (WebView) activity.findViewById(R.id.webview);
        assertNotNull(web);
        ShadowWebView shadow = shadowOf(web);
        String url = shadow.getLastLoadedUrl();
        assertNotNull("nothing loaded", url);
        return url;
    }

    /** Tells the screen's web view that its page has loaded, as the WebView does. */
    private static void pageFinished(Activity activity) {
        WebView web = (WebView) activity.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Fills in the stub server's account, clicks login, and waits until SettingManager reports a
     * stored user.
     */
    private void logIn() {
        Li_MainActivity login = Robolectric.buildActivity(Li_MainActivity.class,
                new Intent(context, Li_MainActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.loginname)).setText("demo");
        ((EditText) login.findViewById(R.id.loginpwd)).setText("demo123");
        login.findViewById(R.id.btn_login).performClick();
        await(() -> SettingManager.hasUser(context));
    }

    private static void await(final Callable<Boolean> cond) {
        ServerRule.await(() -> {
            // Besides ServerRule's own idle, each poll advances the looper by 50 ms of simulated
            // time, so that work delayed with postDelayed comes due while the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return cond.call();
        });
    }

    /**
     * Advances the looper by 50 ms of simulated time every 20 ms of real time. On interrupt it
     * restores the flag and returns early.
     */
    private static void waitFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
