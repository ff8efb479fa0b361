/*
 * Robolectric tests of the main screen against the stub server: start past the welcome view, feed
 * paging, item taps, inline video, column paging, offline taps, the slide menu, HomeAdapter row
 * kinds, the splash ad and the unread message count. runUntil drives the main looper with real
 * sleeps so background requests can finish, and every wait goes through it. startAndLoadFirstPage
 * sets the shared controller and activity fields, which list() and adapter() read, so each test
 * calls it (or loadThreePages) before touching the feed. The splash tests clear downloaded ad
 * images, run DownloadAdService by hand and then rebuild MainActivity to see the stored ad.
 */
package com.calvanix.wezeit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ImageView;
import com.calvanix.wezeit.entity.AdConfig;
import com.calvanix.wezeit.entity.AdImageUrl;
import com.calvanix.wezeit.interfac.OnDataRequestListener;
import com.calvanix.wezeit.network.AdDataRequest;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.service.DownloadAdService;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.PreferenceUtils;
import java.io.File;
import org.robolectric.RuntimeEnvironment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.adapter.HomeAdapter;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.li.Li_MainActivity;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import third.com.handmark.pulltorefresh.library.PullToRefreshListView;
import third.com.handmark.pulltorefresh.library.PullToRefreshObserListView;

/**
 * The start opens MainActivity, the home feed fills from the stub server, refresh and
 * next page, taps open their screens, the slide menu, and each item kind of HomeAdapter.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {

    /**
     * A fresh stub server per test.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Kept so tests can pause and resume the activity, or destroy it and build a new one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Runs the main looper, its clock moving with real time, until the condition holds. */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        // A 20 s real-time deadline; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked first, so one already true returns without running the looper.
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 20 s");
            }
            // Advances the looper's clock by 100 ms, then sleeps 20 ms of real time so work on
            // other threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Needs the activity field set by startAndLoadFirstPage.
     */
    private ObservableListView list() {
        return ((PullToRefreshObserListView) activity.findViewById(R.id.activity_googlecards_listview))
                .getRefreshableView();
    }

    private HomeAdapter adapter() {
        // The ListView's adapter is a HeaderViewListAdapter; the wrapped HomeAdapter counts only
        // feed items, without header views.
        return (HomeAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    private void startAndLoadFirstPage() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The adapter null check comes first so adapter() is not called before the list has an
        // adapter.
        runUntil(() -> list().getAdapter() != null && adapter().getCount() > 0
                && activity.findViewById(R.id.welcome_container).getVisibility() == View.GONE);
    }

    /** The home feed with its three pages of seed articles, the next two by scrolling to the end. */
    private void loadThreePages() throws Exception {
        startAndLoadFirstPage();
        PullToRefreshObserListView ptr = (PullToRefreshObserListView) activity.findViewById(R.id.activity_googlecards_listview);
        // Each scroll waits for the previous load to finish; pages hold 4 items, so counts go 4,
        // 8, 12.
        runUntil(() -> !ptr.isRefreshing());
        ptr.smoothScrollFromBottom();
        runUntil(() -> adapter().getCount() == 8 && !ptr.isRefreshing());
        ptr.smoothScrollFromBottom();
        runUntil(() -> adapter().getCount() == 12);
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startShowsHomeFeedAfterWelcome() throws Exception {
        startAndLoadFirstPage();
        assertEquals(View.GONE, activity.findViewById(R.id.welcome_container).getVisibility());
        // The first page holds four articles, starting at 101.
        assertEquals(4, adapter().getCount());
        assertEquals("101", adapter().getItem(0).getId());
        ListView lv = list();
        // The row is taken from the header-wrapped adapter, so its index is offset by the header
        // count.
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        assertTrue(hasText(row, "老城区的早晨"));
    }

    @Test
    public void pullToRefreshThenNextPage() throws Exception {
        startAndLoadFirstPage();
        PullToRefreshObserListView ptr = (PullToRefreshObserListView) activity.findViewById(R.id.activity_googlecards_listview);
        runUntil(() -> !ptr.isRefreshing());

        // setRefreshing takes effect at once; after the refresh the count is still 4, so it
        // replaced the page instead of adding to it.
        ptr.setRefreshing();
        assertTrue(ptr.isRefreshing());
        runUntil(() -> !ptr.isRefreshing());
        assertEquals(4, adapter().getCount());

        // Scrolling from the bottom loads page two; index 4 is its first item, 105.
        ptr.smoothScrollFromBottom();
        runUntil(() -> adapter().getCount() == 8);
        assertEquals("105", adapter().getItem(4).getId());
    }

    @Test
    public void tappingItemsOpensTheirScreens() throws Exception {
        startAndLoadFirstPage();
        String[] ids = {"101", "102", "103"};
        // Paired by index with ids: the article, the video and the audio item each open their own
        // screen.
        Class<?>[] screens = {NewsActivity.class, VideoActivity.class, AudioActivity.class};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], adapter().getItem(i).getId());
            Thread.sleep(2100); // the fragment ignores a second tap within 2 s
            ListView lv = list();
            int pos = lv.getHeaderViewsCount() + i;
            lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
            // Each iteration pops the one intent its tap started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertNotNull("no screen for " + ids[i], started);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void tappingVideoCoverPlaysItInTheFeed() throws Exception {
        startAndLoadFirstPage();
        ListView lv = list();
        int pos = lv.getHeaderViewsCount() + 1; // 102, the video
        View row = lv.getAdapter().getView(pos, null, lv);
        row.findViewById(R.id.video_image_iv).performClick();
        lv.getAdapter().getView(pos, row, lv); // the rebind the tap asks for
        VideoView video = (VideoView) row.findViewById(R.id.video1);
        assertEquals(View.VISIBLE, video.getVisibility());
        // Robolectric does not play video, so the test checks the path set and then fires the
        // prepared listener by hand.
        assertTrue(shadowOf(video).getVideoPath().endsWith("/media/a102.mp4"));
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        // After onPrepared the view is in the started state, showing the tap led to playback.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void hotColumnLoadsNextPage() throws Exception {
        startAndLoadFirstPage();
        // Drains intents queued during start so the next one popped is the column screen.
        while (next(activity) != null) { }
        activity.findViewById(R.id.li_icon_hot).performClick();
        // The column screen is built from the intent the hot icon started.
        ColumnActivity column = Robolectric.buildActivity(ColumnActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) column.findViewById(R.id.activity_googlecards_listview);
        // Waits for a first page of 4 and the end of the refresh, then scrolls for the second page
        // of 8.
        runUntil(() -> ColumnJobsTest.items(ptr.getRefreshableView()).size() == 4 && !ptr.isRefreshing());
        ptr.smoothScrollFromBottom();
        runUntil(() -> ColumnJobsTest.items(ptr.getRefreshableView()).size() == 8);
    }

    @Test
    public void offlineTapShowsNetErrorAndRetryOpensTheArticle() throws Exception {
        startAndLoadFirstPage();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) activity
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored for the second tap.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ListView lv = list();
        int pos = lv.getHeaderViewsCount();
        // Waits out the fragment's 2 s guard against repeated taps before each click.
        Thread.sleep(2100);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        assertEquals(NetErrorActivity.class.getName(), next(activity));

        shadowOf(cm).setActiveNetworkInfo(online);
        Thread.sleep(2100);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        assertEquals(NewsActivity.class.getName(), next(activity));
    }

    @Test
    public void slideMenuShowsColumnsAndUserHeader() throws Exception {
        startAndLoadFirstPage();
        // The menu lists 7 columns; row 1 is 热门, which opens ColumnActivity with id "6".
        ListView columns = (ListView) activity.findViewById(R.id.li_column);
        runUntil(() -> columns.getAdapter() != null);
        assertEquals(7, columns.getAdapter().getCount());
        assertTrue(hasText(columns.getAdapter().getView(1, null, columns), "热门"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.to_login).getVisibility());
        // Logged out: the login entry shows and the user header is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.user_info_rl).getVisibility());

        columns.performItemClick(columns.getAdapter().getView(1, null, columns), 1, 1);
        Intent column = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColumnActivity.class.getName(), column.getComponent().getClassName());
        assertEquals("6", column.getStringExtra("id"));

        activity.findViewById(R.id.setting_btn).performClick();
        Intent setting = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());

        // Logs in through a separate login screen while the main activity stays built.
        Li_MainActivity login = Robolectric.buildActivity(Li_MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginname)).setText("demo");
        ((EditText) login.findViewById(R.id.loginpwd)).setText("demo123");
        login.findViewById(R.id.btn_login).performClick();
        runUntil(login::isFinishing);

        // Only after pause and resume does the menu show the user header and name.
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_info_rl).getVisibility());
        assertEquals("演示用户", ((TextView) activity.findViewById(R.id.menu_login_username)).getText().toString());
    }

    @Test
    public void homeAdapterShowsEachItemKind() throws Exception {
        // Needs all three pages so every seed item kind is present.
        loadThreePages();

        // tpl code of each seed article -> a view only that kind's layout has
        HomeAdapter adapter = adapter();
        ListView lv = list();
        int checked = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            Pager p = adapter.getItem(i);
            View row = adapter.getView(i, null, lv);
            int id;
            // Each tpl code maps to a view only that kind's layout has; 11 and 12 share
            // single_ivn, and any other code is treated as a plain article.
            switch (p.getTpl()) {
                case "10": id = R.id.li_video_title_tv; break;
                case "18": id = R.id.li_audio_title_tv; break;
                case "9": id = R.id.li_quiz_container; break;
                case "8": id = R.id.li_item_vote_title; break;
                case "11": id = R.id.single_ivn; break;
                case "12": id = R.id.single_ivn; break;
                case "1": id = R.id.up_title; break;
                case "3": id = R.id.first_img_iv; break;
                case "4": id = R.id.invite_content_tv; break;
                case "5": id = R.id.li_content_rl; break;
                default: id = R.id.article_item_title_tv; break;
            }
            // Kind views are looked up under multi_layout_ll, except plain articles, whose views
            // are in article_layout_rl, which must be visible.
            View kindView = row.findViewById(R.id.multi_layout_ll);
            if (id == R.id.article_item_title_tv) {
                kindView = row.findViewById(R.id.article_layout_rl);
                assertEquals(View.VISIBLE, kindView.getVisibility());
            }
            assertNotNull("tpl " + p.getTpl(), kindView.findViewById(id));
            // Rows of tpl 11 and 12 are not checked for the title text.
            if (!"11".equals(p.getTpl()) && !"12".equals(p.getTpl())) {
                assertTrue("title of " + p.getId(), hasText(row, p.getTitle()));
            }
            checked++;
        }
        // Confirms all 12 items were checked, not just the ones before an early exit.
        assertEquals(12, checked);
    }

    @Test
    public void feedRowsShowColumnTitlesAndTimesAndTheAdOpensItsLink() throws Exception {
        loadThreePages();
        ListView lv = list();
        assertTrue(hasText(adapter().getView(1, null, lv), "视频")); // 102, in the home and video columns
        // The seed time is in seconds; multiplying by 1000L keeps it a long, as 1709999900 * 1000
        // would overflow int. It is formatted in the JVM's default zone, so the expected text
        // follows the test machine's zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1709999900 * 1000L));
        assertTrue(hasText(adapter().getView(10, null, lv), time)); // 111, the invite card

        assertEquals("106", adapter().getItem(5).getId()); // the ad
        Thread.sleep(2100); // the fragment ignores a tap within 2 s of its first refresh
        int pos = lv.getHeaderViewsCount() + 5;
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), started.getComponent().getClassName());
        Pager ad = started.getParcelableExtra("key_intent_obj");
        // The ad opens NewsActivity pointed at its own web page.
        assertTrue(AppUtils.getWebviewDefaultUrl(ad, false).endsWith("/wap/106.html"));
    }

    // ------------------------------------------------------------------ splash ad, menu entries, unread count

    private static String next(android.app.Activity from) {
        // Pops one started intent; null once none remain, which lets callers drain the queue in a
        // loop.
        Intent i = shadowOf(from).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private static void logIn() throws Exception {
        Li_MainActivity login = Robolectric.buildActivity(Li_MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginname)).setText("demo");
        ((EditText) login.findViewById(R.id.loginpwd)).setText("demo123");
        login.findViewById(R.id.btn_login).performClick();
        // Waits only for the login screen to finish, not for the stored login.
        runUntil(login::isFinishing);
    }

    /** Removes ad images an earlier test downloaded (the app would take them without a download). */
    private static void clearAdImages() {
        // Ad images live in the cooperation folder; listFiles returns null when it does not exist,
        // and the loop then does nothing.
        File[] old = new File(com.calvanix.wezeit.utils.Constants.SDPATH_WEZEIT, "cooperation").listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    /** Lets the start fetch the ad config, runs the DownloadAdService it starts, and returns the stored config. */
    private static AdConfig downloadSplashAd() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] service = new Intent[1];
        runUntil(() -> {
            // Each call pops one started service; ones that are not DownloadAdService, or whose
            // config has isNewsLoading 1, are skipped and polling continues.
            Intent i = shadowOf(app).getNextStartedService();
            if (i != null && DownloadAdService.class.getName().equals(i.getComponent().getClassName())
                    && ((AdConfig) i.getParcelableExtra("key_intent_obj")).getIsNewsLoading() != 1) {
                service[0] = i;
            }
            return service[0] != null;
        });
        // Robolectric only records started services, so the service is built and its command run
        // here.
        Robolectric.buildService(DownloadAdService.class, service[0]).create().startCommand(0, 1);
        // The download is done once the stored welcome config has an image path.
        runUntil(() -> PreferenceUtils.getWezeitWelcomeAdConfig(app).getImagePath() != null);
        return PreferenceUtils.getWezeitWelcomeAdConfig(app);
    }

    @Test
    public void splashAdIsFetchedAndDownloaded() throws Exception {
        clearAdImages();
        startAndLoadFirstPage();
        AdConfig ad = downloadSplashAd();
        assertEquals("1", ad.getId());
        assertEquals(2, ad.getMode());
        assertTrue(com.calvanix.wezeit.utils.AppUtils.isCurTimeValid(ad.getStart_time(), ad.getEnd_time()));
        assertTrue(ad.getAdv_img().endsWith("/img/ad-splash.png"));
        assertTrue(new File(ad.getImagePath()).length() > 0);

        // a failed loading-image request reports to its listener and keeps the stored welcome ad
        System.setProperty(WezeitAPI.PROPERTY_SERVER, "http://127.0.0.1:1"); // nothing listens
        final Application app = RuntimeEnvironment.getApplication();
        final String[] failed = new String[1];
        new AdDataRequest(app).requestNewsLoadingImage("1",
                new OnDataRequestListener<AdImageUrl>() {
                    @Override public void onDataRequsetSuccess(AdImageUrl data) { }
                    @Override public void onDataRequsetFailed(String msg) { failed[0] = msg; }
                    @Override public void onHasNoData() { }
                });
        // Stops on the failure callback or on the stored config being cleared; the asserts below
        // then tell which happened.
        runUntil(() -> failed[0] != null || PreferenceUtils.getWezeitWelcomeAdConfig(app).getId() == null);
        assertEquals(ad.getImagePath(), PreferenceUtils.getWezeitWelcomeAdConfig(app).getImagePath());
        assertNotNull(failed[0]);
    }

    @Test
    public void storedSplashAdShowsOnNextStartAndCanBeSkipped() throws Exception {
        clearAdImages();
        startAndLoadFirstPage();
        downloadSplashAd();
        // The first activity is destroyed so a fresh start reads the stored ad config.
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        View ad = activity.findViewById(R.id.ad_rl);
        // The stored ad appears asynchronously after start.
        runUntil(() -> ad.getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) activity.findViewById(R.id.ad_multview)).getDrawable());
        View skip = activity.findViewById(R.id.welcome_skip_btn);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // Skipping hides the ad at once; the feed then loads as on a normal start.
        skip.performClick();
        assertEquals(View.GONE, ad.getVisibility());
        runUntil(() -> list().getAdapter() != null && adapter().getCount() > 0
                && activity.findViewById(R.id.welcome_container).getVisibility() == View.GONE);
    }

    @Test
    public void storedSplashAdWithoutPlayTimeShowsAndAnExpiredOneDoesNot() throws Exception {
        clearAdImages();
        startAndLoadFirstPage();
        AdConfig stored = downloadSplashAd();
        Application app = RuntimeEnvironment.getApplication();
        // An empty play time is saved and the ad must still show on the next start.
        stored.setPlay_time("");
        PreferenceUtils.saveWezeitAdConfig(app, stored);
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        runUntil(() -> activity.findViewById(R.id.ad_rl).getVisibility() == View.VISIBLE);

        // An end time 60 s in the past, in seconds, makes the stored ad expired;
        // startAndLoadFirstPage builds a new controller and the ad stays hidden.
        stored.setEnd_time(String.valueOf(System.currentTimeMillis() / 1000 - 60));
        PreferenceUtils.saveWezeitAdConfig(app, stored);
        controller.pause().stop().destroy();
        startAndLoadFirstPage();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_rl).getVisibility());
    }

    @Test
    public void slideMenuEntriesOpenTheirScreens() throws Exception {
        startAndLoadFirstPage();
        // Clears intents queued during start so each click below is matched to its own screen.
        while (next(activity) != null) { }
        activity.findViewById(R.id.to_login).performClick();
        assertEquals(LoginDialogActivity.class.getName(), next(activity));
        activity.findViewById(R.id.menu_favorite_article_rl).performClick();
        // Logged out, the favourites entry opens the login screen instead of the list.
        assertEquals(Li_MainActivity.class.getName(), next(activity));
        activity.findViewById(R.id.titlebar_search).performClick();
        assertEquals(SearchActivity.class.getName(), next(activity));
        activity.findViewById(R.id.setting_btn).performClick();
        assertEquals(SettingActivity.class.getName(), next(activity));

        logIn();
        // Pause and resume make the menu reflect the login before the logged-in entries are
        // tapped.
        controller.pause().resume();
        while (next(activity) != null) { }
        activity.findViewById(R.id.user_info_rl).performClick();
        assertEquals(PersonalInfoActivity.class.getName(), next(activity));
        activity.findViewById(R.id.menu_favorite_article_rl).performClick();
        assertEquals(FavoriteArticleActivity.class.getName(), next(activity));
        activity.findViewById(R.id.menu_my_comment_rl).performClick();
        assertEquals(MyCommentActivity.class.getName(), next(activity));
    }

    @Test
    public void unreadMessageCountShowsInMenu() throws Exception {
        logIn(); // the seed user has one unread welcome message
        assertTrue(SettingManager.hasUser(RuntimeEnvironment.getApplication()));
        startAndLoadFirstPage();
        TextView count = (TextView) activity.findViewById(R.id.msg_warn_num);
        // The count appears only after the messages load, so the test waits for it to become
        // visible.
        runUntil(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("1", count.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.msg_warn_iv).getVisibility());
    }
}
