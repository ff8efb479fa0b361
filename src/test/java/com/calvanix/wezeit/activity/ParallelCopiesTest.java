/*
 * Drives several activities and one fragment under Robolectric, checking their layouts, clicks and
 * results, with a stub server rule supplying the pages they load. The crop test writes a 300×200
 * PNG to the cache directory, passes its path as an extra, clicks confirm and then decodes the
 * header file the activity wrote. runUntil and feed serve the slide-menu test, which must wait for
 * data that arrives after setup. The other tests either check right after setup or idle the main
 * looper once before looking up fragments.
 */
package com.calvanix.wezeit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.li.Li_CenterFragment;
import com.calvanix.wezeit.ui.Uup_Dialog;
import com.calvanix.wezeit.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.adapter.Li_HomeAdapter;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.fragment.Li_CommentFragmentYouUp;
import com.calvanix.wezeit.fragment.NewsFragment;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import third.com.edmodo.cropper.CropImageView;

/**
 * The parallel copies open with their real layouts; activity.CropImageActivity (the copy of
 * camera.CropImageActivity) saves a square crop as the header picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ParallelCopiesTest {

    /**
     * A fresh stub server for each test; its port builds the article URLs in the news and browser
     * tests.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /** Runs the main looper, its clock moving with real time, until the condition holds. */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        // The deadline comes from wall-clock time, so a condition that never holds fails the test
        // after 20 s instead of looping forever.
        long end = System.currentTimeMillis() + 20000;
        // Comparing with Boolean.TRUE treats a null answer from the condition as false instead of
        // throwing on unboxing.
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 20 s");
            }
            // Each pass moves the looper clock 100 ms and runs the messages that fall due, then
            // sleeps 20 ms so answers from other threads can be posted; looper time thus runs
            // ahead of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void cropCopySavesTheHeaderPicture() throws Exception {
        // The source picture lives in the app's cache directory, and its absolute path is the only
        // input the crop activity gets.
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A 300×200 source is not square, so a square result shows the crop really trimmed one
        // side.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(source);
        // PNG is lossless, so the quality argument of 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("intent_photo_path", source.getAbsolutePath());
        // setup() takes the activity through create, start and resume, so its views exist before
        // the lookups below.
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        assertTrue(activity.findViewById(R.id.CropImageView) instanceof CropImageView);
        // The result checks follow with no looper idle, so they depend on the confirm click saving
        // and finishing at once.
        activity.findViewById(R.id.crop_confirm_btn).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra("key_intent_confirm_header", false));
        assertTrue(activity.isFinishing());
        // decodeFile gives null for a missing or unreadable file, so the null check comes before
        // the width and height are compared.
        Bitmap header = BitmapFactory.decodeFile(Constants.HEADER_ICON_FILE);
        assertNotNull(header);
        assertEquals(header.getWidth(), header.getHeight());
    }

    @Test
    public void uupDialogOpens() {
        Uup_Dialog activity = Robolectric.buildActivity(Uup_Dialog.class).setup().get();
        assertNotNull(activity.findViewById(R.id.uup_hot));
        assertNotNull(activity.findViewById(R.id.uup_cancel));
    }

    @Test
    public void showTestOpens() {
        Li_ShowTest activity = Robolectric.buildActivity(Li_ShowTest.class).setup().get();
        assertTrue(activity.findViewById(R.id.hot_title) instanceof TextView);
    }

    @Test
    public void centerFragmentShowsItsLayout() {
        // The host is a plain FragmentActivity, but the fragment goes through the framework
        // getFragmentManager; commitNow attaches it at once so getView is set.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Li_CenterFragment fragment = new Li_CenterFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // This relies on the fragment's root being a ViewGroup whose first child is the TextView.
        TextView text = (TextView) ((android.view.ViewGroup) fragment.getView()).getChildAt(0);
        assertEquals(host.getString(R.string.user_center), text.getText().toString());
    }

    /** The home feed's adapter in the slide-menu copy's page, or null before it is set. */
    private static Li_HomeAdapter feed(Activity activity) {
        // Null here means the page holding the feed list is not yet in the view hierarchy.
        View list = activity.findViewById(R.id.activity_googlecards_listview);
        if (list == null) {
            return null;
        }
        ListView lv = ((third.com.handmark.pulltorefresh.library.PullToRefreshListView) list).getRefreshableView();
        // A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter;
        // without them the raw adapter, possibly still null, is returned.
        if (!(lv.getAdapter() instanceof HeaderViewListAdapter)) {
            return (Li_HomeAdapter) lv.getAdapter();
        }
        return (Li_HomeAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void slideMenuCopyShowsFeedAndColumns() throws Exception {
        LiSlidemenuItemActivity activity = Robolectric.buildActivity(LiSlidemenuItemActivity.class).setup().get();
        final ListView columns = (ListView) activity.findViewById(R.id.li_column);
        // All four must hold together: the welcome cover gone, the column list filled and the feed
        // holding at least one row.
        runUntil(() -> activity.findViewById(R.id.welcome_container).getVisibility() == View.GONE
                && columns.getAdapter() != null && feed(activity) != null && feed(activity).getCount() > 0);
        assertEquals(7, columns.getAdapter().getCount());
        Pager first = feed(activity).getItem(0);
        assertNotNull(first.getTitle());
        assertTrue(first.getTitle().length() > 0);
        // the copy's own slide menu (leftmenu_layout) is in the drawer
        assertNotNull(activity.findViewById(R.id.left_menu_container));
        // no-image (tpl 5) and video (tpl 10) rows without a "good" count bind without a crash
        for (String tpl : new String[] {"5", "10"}) {
            // Each pass appends a row with only id, template and title set, then builds the view
            // for that last index; the column list serves only as a parent ViewGroup.
            Pager noGood = new Pager();
            noGood.setId("990");
            noGood.setTpl(tpl);
            noGood.setTitle("没有点赞数");
            feed(activity).getItemDataList().add(noGood);
            assertNotNull(feed(activity).getView(feed(activity).getCount() - 1, null, columns));
        }
    }

    @Test
    public void newsCopyShowsTheArticle() throws Exception {
        Pager article = new Pager();
        article.setId("101");
        article.setTitle("老城区的早晨");
        article.setColumns("城市");
        // The article's page is served by the stub server on its own port.
        article.setHtml5("http://127.0.0.1:" + server.stub().port() + "/wap/101.html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiNewsActivity.class)
                .putExtra("key_intent_is_from_local", true)
                .putExtra("key_intent_obj", article);
        LiNewsActivity activity = Robolectric.buildActivity(LiNewsActivity.class, intent).setup().get();
        NewsFragment fragment = (NewsFragment) activity.getSupportFragmentManager().findFragmentByTag("KEY_NEWS_FRAGMENT");
        assertNotNull(fragment);
        WebView webView = (WebView) fragment.getView().findViewById(R.id.webview);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertNotNull(loaded);
        // startsWith lets the fragment append to the URL; the URL is passed as the failure
        // message.
        assertTrue(loaded, loaded.startsWith(article.getHtml5()));
        assertEquals("城市", ((TextView) activity.findViewById(R.id.title_type_tv)).getText().toString());
    }

    @Test
    public void commentCopyShowsTheCards() {
        Li_CommentActivityYouUp activity = Robolectric.buildActivity(Li_CommentActivityYouUp.class).setup().get();
        // Idling first lets pending fragment transactions run, so the fragment is found by its
        // container id.
        shadowOf(Looper.getMainLooper()).idle();
        Li_CommentFragmentYouUp fragment = (Li_CommentFragmentYouUp) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content_fl);
        assertNotNull(fragment);
        ListView cards = (ListView) fragment.getView().findViewById(R.id.li_uup_detail_container);
        // the copy adds the top-comment card (uup_top_comment) as the list's header; it loads no rows
        assertEquals(1, cards.getHeaderViewsCount());
        assertNotNull(fragment.getView().findViewById(R.id.li_uup_comment_et));
        assertEquals("详情", ((TextView) activity.findViewById(R.id.title_type_tv)).getText().toString());
        // The next-step button reveals the share panel.
        activity.findViewById(R.id.next_step).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_rl).getVisibility());
        activity.findViewById(R.id.ic_back).performClick();
        assertTrue(activity.isFinishing());

        // the back key sends the caller's comment count back
        Pager article = new Pager();
        article.setId("107");
        article.setComment("3");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Li_CommentActivityYouUp.class)
                .putExtra("key_intent_obj", article);
        Li_CommentActivityYouUp copy = Robolectric.buildActivity(Li_CommentActivityYouUp.class, intent).setup().get();
        // onKeyDown returning true means the activity handled the back key itself.
        assertTrue(copy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The result code is the literal 200, and the comment count "3", set as a string, comes
        // back as the int 3.
        assertEquals(200, shadowOf(copy).getResultCode());
        assertEquals(3, shadowOf(copy).getResultIntent().getIntExtra("key_intent_comment_count", 0));
    }

    @Test
    public void browserCopyOpensTheGivenUrl() {
        String url = "http://127.0.0.1:" + server.stub().port() + "/wap/101.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WezeitBrowerActivity.class)
                .putExtra("intent_url", url);
        WezeitBrowerActivity activity = Robolectric.buildActivity(WezeitBrowerActivity.class, intent).setup().get();
        // The WebView loads the URL from the "intent_url" extra unchanged, and the title bar shows
        // the same string.
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(url, ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        // share_iv opens the share panel, and fork_iv then closes the browser.
        activity.findViewById(R.id.share_iv).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_rl).getVisibility());
        activity.findViewById(R.id.fork_iv).performClick();
        assertTrue(activity.isFinishing());
    }
}
