/*
 * Drives the home columns, the article page, the picture pick, edit and publish flow, the image
 * and favourite lists, the tag and slide screens and the home drawer under Robolectric, against
 * the stub server that ServerRule provides. Each test builds an activity, or hosts a fragment in a
 * bare FragmentActivity, and then works its views or listeners directly. It then polls with
 * ServerRule.await until the asynchronous load or server call has taken effect. Server-side
 * effects are checked again by sending a plain HTTP request to the same WezeitAPI URLs the app
 * uses. A logged-in user is faked through preferences, so logIn has to run before the screen that
 * reads them is built.
 */
package com.calvanix.wezeit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.entity.MepoTag;
import com.calvanix.wezeit.entity.MoodCommentInfo;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.fragment.BaseColumnFragment;
import com.calvanix.wezeit.fragment.NewFragment;
import com.calvanix.wezeit.fragment.NormalFragment;
import com.calvanix.wezeit.fragment.ZooFragment;
import com.calvanix.wezeit.net.MoodApi;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.WmmHttpUtil;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import android.graphics.Bitmap;
import android.widget.EditText;

import com.calvanix.wezeit.album.PhotoItem;
import com.calvanix.wezeit.application.WezeitApplication;
import com.calvanix.wezeit.entity.MyImage;
import com.calvanix.wezeit.fragment.MepoFragment;
import com.calvanix.wezeit.net.FavoriteApi;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import third.com.felipecsl.asymmetricgridview.library.widget.d;
import third.com.handmark.pulltorefresh.library.PullToRefreshGridView;

/** The other version's home columns, article page and Mepo screens, each doing its job on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionCycleTest {

    /**
     * The stub server the screens and the direct HTTP checks talk to; base() reads its address
     * back from a system property.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The application context, whose shared preferences, cache directory and local stores are the
     * same ones the screens under test read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * This is the prefix of every expected page URL; if the property is unset, the concatenations
     * below produce URLs starting with "null".
     */
    private String base() {
        return System.getProperty(WezeitAPI.PROPERTY_SERVER);
    }

    /**
     * Writes the preference keys the screens check for a session, with user id 901, which is the
     * id the favourite and Mepo URLs below ask the server about. commit writes synchronously, so
     * an activity built on the next line already sees the login.
     */
    private void logIn() {
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putBoolean("haslogin", true).putString("avatar_id", "901")
                .putString("avatar_name", "演示用户").commit();
    }

    /**
     * Adds the fragment to a new host's content view; commitNow runs the transaction at once, so
     * getView is non-null when this returns. The same instance comes back with its type kept, so
     * callers can use its accessors.
     */
    private static <F extends Fragment> F show(F fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void columnPagesLoadTheirListsWhenRefreshed() {
        final NewFragment home = show(new NewFragment("0"));
        home.scheduleRefresh(0);
        // The list arrives asynchronously, so the test polls until the adapter has at least one
        // item.
        ServerRule.await(() -> home.getAdapter().getCount() > 0);
        // the first article fills the header cell, the others the grid
        Pager first = (Pager) home.getAdapter().getItem(0);
        // An id above zero shows that the item was parsed from server data rather than left at the
        // int default.
        assertTrue(first.getArticle_id() > 0);
        assertEquals(View.GONE, home.getView().findViewById(R.id.loading_layout).getVisibility());

        // the zoo column has no articles on this server: its page shows the empty layer
        final ZooFragment zoo = show(new ZooFragment());
        zoo.scheduleRefresh(0);
        ServerRule.await(() -> zoo.getView().findViewById(R.id.emptyView_layout).getVisibility() == View.VISIBLE);
        // The count is checked after the empty layer has appeared, so zero here means a finished
        // load and not a load still running.
        assertEquals(0, zoo.getAdapter().getCount());
    }

    @Test
    public void normalColumnGrowsByAPageAtItsEndAndEndsAPullDown() {
        final NormalFragment column = show(new NormalFragment("0"));
        column.scheduleRefresh(0);
        // On this server the column's first page holds four articles, so a count of 4 marks the
        // first load as done and 8 below marks one more page appended.
        ServerRule.await(() -> column.getAdapter().getCount() == 4);
        // the grid comes to rest with its last cell in view: the next page is added
        final PullToRefreshGridView pull = (PullToRefreshGridView) column.getView().findViewById(R.id.pullRefreshGrid);
        GridView grid = pull.getRefreshableView();
        // The OnScrollListener arguments are firstVisibleItem 0, visibleItemCount 4 and
        // totalItemCount 4; 0 + 4 reaches the total, so the last cell counts as visible.
        pull.onScroll(grid, 0, 4, 4);
        // The end position is reported before the idle state, so the idle callback sees the grid
        // at its end and requests page 2.
        pull.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ServerRule.await(() -> column.getAdapter().getCount() == 8);
        // a pull-down reloads the first page and ends
        pull.setRefreshing();
        ServerRule.await(() -> !pull.isRefreshing());
        // After a pull-down, 8 items drop back to 4, so a refresh replaces the list rather than
        // appending the first page again.
        assertEquals(4, column.getAdapter().getCount());
    }

    /**
     * The article is parsed from JSON so its fields are filled the way server data fills them,
     * with articleURL pointing at the stub server's page for 101. The one-item list and position 0
     * are the extras the activity is built from.
     */
    private ArticleActivity openArticle101() {
        Pager pager = new Gson().fromJson("{\"id\":\"101\",\"article_id\":101,\"title\":\"t\",\"articleURL\":\""
                + base() + "/wap/101.html\"}", Pager.class);
        ArrayList<Pager> list = new ArrayList<Pager>();
        list.add(pager);
        Intent intent = new Intent(context, ArticleActivity.class).putExtra("isFromLocal", true)
                .putExtra("nowPosition", 0).putParcelableArrayListExtra("intent_article_list", list);
        return Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
    }

    @Test
    public void articlePageLoadsTakesAMoodAndAFavourite() {
        logIn();
        ArticleActivity page = openArticle101();
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.web_view);
        // The shadow records the last URL handed to the WebView, so the load can be asserted
        // without rendering anything.
        assertEquals(base() + "/wap/101.html", shadowOf(web).getLastLoadedUrl());
        // Robolectric never finishes a page load on its own, so the client's onPageFinished is
        // called by hand to run what the activity does after a load.
        shadowOf(web).getWebViewClient().onPageFinished(web, base() + "/wap/101.html");
        assertEquals(View.VISIBLE, page.findViewById(R.id.topLL).getVisibility());

        // a "ha" vote: counted on the page and sent to the server
        final TextView ha = (TextView) page.moodDialog.findViewById(R.id.tv_mood_a);
        ha.performClick();
        // The count on the page rises at once, before any server answer.
        assertEquals(1, page.moodInfo.getMood_a_count());
        // A one-element array, because the anonymous listener can only capture an effectively
        // final local.
        final MoodCommentInfo[] loaded = new MoodCommentInfo[1];
        // Each attempt clears the slot and asks through a new MoodApi, so an answer left over from
        // an earlier attempt cannot pass. The inner await waits for that single answer, and the
        // outer one repeats until the server reports the vote, which may still be in flight.
        ServerRule.await(() -> {
            loaded[0] = null;
            MoodApi api = new MoodApi(context);
            api.setListener(new MoodApi.MoodListener() {
                @Override
                public void onMoodLoaded(MoodCommentInfo info) {
                    loaded[0] = info;
                }

                @Override
                public void onMoodFailed(String msg) {
                }
            });
            api.loadMood(101);
            ServerRule.await(() -> loaded[0] != null);
            return loaded[0].getMood_a_count() == 1;
        });

        // favourite: stored locally and on the server
        page.findViewById(R.id.collectTopRight).performClick();
        assertTrue(page.findViewById(R.id.collectTopRight).isSelected());
        // The favourite is kept in the local store at once; getLocalFavorites(context).get(0) is
        // article 101 because it is the only entry.
        assertEquals(101, AppUtils.getLocalFavorites(context).get(0).getArticle_id());
        // A new FavoriteActivity reads the same local store, so child 0 of group 0 has to be the
        // article just favourited.
        ExpandableListView favourites = (ExpandableListView) Robolectric.buildActivity(FavoriteActivity.class)
                .setup().get().findViewById(R.id.expandableListView);
        assertEquals(101, ((Pager) favourites.getExpandableListAdapter().getChild(0, 0)).getArticle_id());
        // Asks the server for page 1 of user 901's favourites; a null answer from a failed request
        // just keeps the poll going.
        ServerRule.await(() -> {
            String json = WmmHttpUtil.doHttpPost(WezeitAPI.getFetchFavoriteUrl("901", 1, null),
                    new HashMap<String, String>());
            return json != null && json.contains("\"article_id\":101");
        });
    }

    @Test
    public void homeColumnTabsLoadAndEachTabShowsItsList() {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tabs are built only after the column list has been loaded asynchronously, so the
        // test waits for the first fragment.
        ServerRule.await(() -> home.fragments.size() > 0);
        // one tab per column of the server, the picture column on a picture page
        assertEquals(home.columns.size(), home.fragments.size());
        // The strip's first child holds one view per tab, so its child count has to match the
        // column count.
        assertEquals(home.columns.size(), ((ViewGroup) home.tabStrip.getChildAt(0)).getChildCount());
        final BaseColumnFragment first = (BaseColumnFragment) home.fragments.get(0);
        ServerRule.await(() -> {
            // Each poll moves the paused main looper 500 ms forward, so delayed posts from the
            // fragment run; without this, posted work would wait forever.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return first.getAdapter() != null && first.getAdapter().getCount() > 0;
        });
        int pictures = -1;
        for (int i = 0; i < home.columns.size(); i++) {
            // The test treats area type 3 as the picture column; the loop keeps the last match.
            if (home.columns.get(i).getAreaType() == 3) {
                pictures = i;
            }
        }
        // Greater than 0 requires that such a column exists and that it is not the first tab.
        assertTrue(pictures > 0);
        // If that tab's fragment is not a MepoFragment, this cast throws and the test fails.
        final MepoFragment mepo = (MepoFragment) home.fragments.get(pictures);
        // Selecting the tab lets the pager bring the fragment up, so it starts its image load.
        home.viewPager.setCurrentItem(pictures);
        ServerRule.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return mepo.getView() != null && mepo.getImageAdapter().getCount() > 0;
        });
    }

    /**
     * Writes a real 64x48 PNG into the cache directory so the pick flow has a file to decode; for
     * lossless PNG, the quality argument 100 has no effect. A second call overwrites the same
     * pick.png.
     */
    private File writePicture() throws Exception {
        File file = new File(context.getCacheDir(), "pick.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void mepoPickEditWithTagsAndPublish() throws Exception {
        logIn();
        File picture = writePicture();
        // pick: the album's photo list, first cell after the camera cell
        ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
        PhotoItem item = new PhotoItem();
        item.photoPath = picture.getAbsolutePath();
        photos.add(item);
        Intent pickIntent = new Intent(context, MepoSelectActivity.class)
                .putExtra("intent_flag_is_from_album", true).putExtra("imagelist", photos);
        MepoSelectActivity select = Robolectric.buildActivity(MepoSelectActivity.class, pickIntent).setup().get();
        GridView grid = (GridView) select.findViewById(R.id.gridview);
        // Two cells: the camera cell and the single photo passed in, so position 1 is the written
        // picture.
        assertEquals(2, grid.getAdapter().getCount());
        // No item view is needed; the grid's click listener gets position 1 and id 1.
        grid.performItemClick(null, 1, 1);
        // getNextStartedActivity removes the recorded intent, so it is read once and reused as is,
        // with its extras, to build the edit screen.
        Intent editIntent = shadowOf(select).getNextStartedActivity();
        assertEquals(MepoEditActivity.class.getName(), editIntent.getComponent().getClassName());

        // edit: tags typed and kept by Enter, then publish
        MepoEditActivity edit = Robolectric.buildActivity(MepoEditActivity.class, editIntent).setup().get();
        edit.tagInput.append("城市 旅行");
        // Enter turns the space-separated text into two tags, while the typed text stays in the
        // input box.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("城市 旅行", edit.tagInput.getText().toString().trim());
        assertEquals(2, edit.tagList.size());
        edit.findViewById(R.id.publish).performClick();
        Intent publishIntent = shadowOf(edit).getNextStartedActivity();
        assertEquals(MepoPublishActivity.class.getName(), publishIntent.getComponent().getClassName());
        // The application object keeps the chosen picture between the screens, so its path has to
        // be the one picked.
        WezeitApplication app = (WezeitApplication) context;
        assertEquals(picture.getAbsolutePath(), app.getImageStatus().getImagePath());

        // publish: the picture is uploaded, then the post is submitted and the home screen opens
        final MepoPublishActivity publish = Robolectric.buildActivity(MepoPublishActivity.class, publishIntent).setup().get();
        // key is set once the upload has been answered; waiting for it comes before the size check
        // and before publishing.
        ServerRule.await(() -> publish.key != null);
        // a picture below the size limit is uploaded whole, at its own 64x48
        assertEquals("{64,48}", publish.widthHeight);
        ((EditText) publish.findViewById(R.id.mood_publish_image_edit)).setText("新图片");
        publish.findViewById(R.id.action_bar_right_publish).performClick();
        // The publish runs asynchronously; mepoUploadOk turning true is the signal that the post
        // went through before the home screen is checked.
        ServerRule.await(() -> publish.mepoUploadOk);
        Intent home = shadowOf(publish).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The new post is checked from the server side twice: in user 901's own Mepo list and
        // under the tag typed in the edit step.
        String mine = WmmHttpUtil.doHttpGet(WezeitAPI.getFetchMyMepoUrl("901", 1, "mepo"), new HashMap<String, String>());
        assertTrue(mine, mine.contains("新图片"));
        String tagged = WmmHttpUtil.doHttpGet(WezeitAPI.getMepoDataByTagUrl("城市", 1), new HashMap<String, String>());
        assertTrue(tagged, tagged.contains("新图片"));
    }

    /**
     * Adds a favourite for user 901 through FavoriteApi and blocks until the success callback
     * runs. A failure leaves done false, so await keeps polling.
     */
    private void favourite(int postId) {
        final boolean[] done = new boolean[1];
        new FavoriteApi(context).addFavorite(postId, "901", new com.calvanix.wezeit.net.FavoriteCallback() {
            @Override
            public void onFavoriteSuccess() {
                done[0] = true;
            }

            @Override
            public void onFavoriteFailed(String msg) {
            }
        });
        ServerRule.await(() -> done[0]);
    }

    @Test
    public void myImagesListAndDeleteOne() {
        logIn();
        favourite(110);
        final MyImageActivity page = Robolectric.buildActivity(MyImageActivity.class).setup().get();
        // The image list loads asynchronously after the favourite of 110 made above.
        ServerRule.await(() -> page.imageAdapter.getCount() > 0);
        assertEquals(110, page.imageAdapter.getItem(0).getId());
        TextView edit = (TextView) page.findViewById(R.id.tv_edit);
        // one tap shows 取消 and the delete marks; back leaves edit mode, not the screen
        edit.performClick();
        // The first tap puts the page into edit mode, and the button text switches to the cancle
        // string.
        assertEquals(page.getString(R.string.cancle), edit.getText().toString());
        // With a null convertView the adapter inflates a new row, so this shows the current mode
        // rather than a recycled view.
        assertEquals(View.VISIBLE, page.imageAdapter.getView(0, null, null)
                .findViewById(R.id.image_grid_delete).getVisibility());
        // In edit mode, back only leaves the mode: the button returns to the edit string and the
        // activity does not finish.
        page.onBackPressed();
        assertEquals(page.getString(R.string.edit), edit.getText().toString());
        assertTrue(!page.isFinishing());
        edit.performClick();
        page.imageAdapter.getView(0, null, null).findViewById(R.id.image_grid_delete).performClick();
        // The confirm call is made on the listener directly instead of through a dialog button;
        // the item leaves the adapter at once, and the server-side removal is polled below.
        page.dialogCancelListener.onConfirm();
        assertEquals(0, page.imageAdapter.getCount());
        ServerRule.await(() -> !WmmHttpUtil.doHttpGet(WezeitAPI.getFetchMyMepoUrl("901", 1, "mepo"),
                new HashMap<String, String>()).contains("\"article_id\":110"));
    }

    @Test
    public void sameTagListsOnlyPicturesOfTheTagAndTheDetailShowsTheirTags() {
        Intent intent = new Intent(context, SameTagActivity.class).putExtra("intent_tag_name", "城市");
        final SameTagActivity page = Robolectric.buildActivity(SameTagActivity.class, intent).setup().get();
        ServerRule.await(() -> page.imageAdapter.getCount() > 0);
        // of the seed articles tagged 城市 only 110 and 113 are pictures
        assertEquals(2, page.imageAdapter.getCount());
        assertEquals(110, page.imageAdapter.getItem(0).getId());
        assertEquals(113, page.imageAdapter.getItem(1).getId());
        assertEquals("城市", ((TextView) page.findViewById(R.id.tv_tagname)).getText().toString());

        // A non-zero count is set on the list item first, so the badge starts visible; the await
        // below then shows that the detail's fresh count of no comments hid it.
        page.imageAdapter.getItem(0).setCommentCount("5");
        page.openSlide(0);
        final MepoSlideActivity slide = Robolectric.buildActivity(MepoSlideActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // the list's stale count shows the comment badge; the picture's detail (no comments) hides it
        ServerRule.await(() -> slide.findViewById(R.id.iv_comment_badge).getVisibility() == View.INVISIBLE);
        d<?> tags = (d<?>) ((ListView) slide.findViewById(R.id.detail_tag_grid)).getAdapter();
        assertEquals(2, tags.d().size());
        assertEquals("设计", ((MepoTag) tags.d().get(1)).getContent());
        // Seconds are multiplied by 1000L so the product is a long and cannot overflow int. The
        // expected text uses the same pattern in the default time zone as the screen, so it
        // matches on any machine.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1710000000 * 1000L)),
                ((TextView) slide.findViewById(R.id.detail_header_date)).getText().toString());
    }

    @Test
    public void myFavouritesListAndRemoveOne() {
        logIn();
        favourite(101);
        final MyFavoriteActivity page = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
        ServerRule.await(() -> page.favoriteAdapter.getCount() > 0);
        assertEquals(101, page.favoriteAdapter.getItem(0).getArticle_id());
        page.favoriteAdapter.getView(0, null, null).findViewById(R.id.favorite_item_delete).performClick();
        ServerRule.await(() -> page.favoriteAdapter.getCount() == 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_favorite_empty_view).getVisibility());
        // The server check runs once, after the local list is already empty.
        assertTrue(!WmmHttpUtil.doHttpGet(WezeitAPI.getFetchFavoriteUrl("901", 1, null),
                new HashMap<String, String>()).contains("\"article_id\":101"));
    }
    @Test
    public void homeDrawerShowsTheUserAndOpensItsEntries() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView name = (TextView) home.findViewById(R.id.home_menu_username_text);
        // a guest: the drawer asks to log in, and "my" entries ask for a login first
        home.drawerLayout.openDrawer(3);
        // The listener is called by hand so its refresh of the user line runs; opening the drawer
        // alone does not trigger it in the test.
        new HomeActivity.HomeDrawerListener(home).onDrawerOpened(home.drawerLayout);
        assertEquals(context.getString(R.string.home_mainpage_menu_click_to_login), name.getText().toString());
        home.findViewById(R.id.home_menu_my_favorite).performClick();
        // As a guest, the favourites entry starts nothing and leaves no intent recorded, so the
        // result is null.
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // log in with the seed user through the login screen
        name.performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        final LoginActivity page = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) page.findViewById(R.id.userNameEdit)).setText("demo");
        ((EditText) page.findViewById(R.id.passwordEdit)).setText("demo123");
        page.findViewById(R.id.btn_login).performClick();
        ServerRule.await(() -> page.isFinishing());
        // Hands RESULT_OK back to the home screen as if the login activity had returned, which is
        // what refreshes the drawer's name.
        shadowOf(home).receiveResult(login, android.app.Activity.RESULT_OK, null);
        assertEquals(com.calvanix.wezeit.util.UserUtils.getRegisteredUser(context).getName(), name.getText().toString());
        assertTrue(name.getText().length() > 0);
        // The name has to be non-empty and different from the login prompt, so a blank registered
        // name would not pass.
        assertTrue(!name.getText().toString().equals(context.getString(R.string.home_mainpage_menu_click_to_login)));

        // entries: favourites, my images, search
        home.findViewById(R.id.home_menu_my_favorite).performClick();
        assertEquals(MyFavoriteActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.home_menu_my_image).performClick();
        assertEquals(MyImageActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        ((EditText) home.findViewById(R.id.search_edittext)).setText("城市");
        home.findViewById(R.id.search_bar_button).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The typed keyword goes to SearchActivity as the keyWord extra.
        assertEquals("城市", search.getStringExtra("keyWord"));

        // switches: kept in the settings
        android.content.SharedPreferences settings = context.getSharedPreferences("UserSetting", Context.MODE_PRIVATE);
        ((android.widget.CompoundButton) home.findViewById(R.id.home_menu_push_switch)).setChecked(false);
        // The default true in getBoolean means this passes only if the switch actually wrote
        // false.
        assertTrue(!settings.getBoolean("pushMsgOpen", true));
        ((android.widget.CompoundButton) home.findViewById(R.id.home_menu_noti_msg_switch)).setChecked(false);
        assertTrue(!settings.getBoolean("notiMsgOpen", true));
    }

    @Test
    public void articleCommentPopupAsksALoginAndAReplyReachesTheServer() {
        final ArticleActivity article = openArticle101();
        android.webkit.WebView web = (android.webkit.WebView) article.findViewById(R.id.web_view);
        // no comments yet: the page's fresh data hides the badge
        article.badgeView.setVisibility(View.VISIBLE);
        shadowOf(web).getWebViewClient().onPageFinished(web, base() + "/wap/101.html");
        ServerRule.await(() -> article.badgeView.getVisibility() == View.INVISIBLE);
        // a guest taps favourite: the comment popup asks to log in, its button opens the login page
        article.findViewById(R.id.collectTopRight).performClick();
        assertTrue(article.commentPopup.isShowing());
        // Confirming the popup with 2 closes it and starts LoginActivity, as asserted next.
        new ArticleActivity.CommentPopupListener(article).onConfirm(2);
        assertTrue(!article.commentPopup.isShowing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(article).getNextStartedActivity().getComponent().getClassName());

        // The login is written after the article was built, but before the reply screen that reads
        // it.
        logIn();
        Intent intent = new Intent(context, ReplyActivity.class).putExtra("nowpageId", 101);
        final ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
        ((EditText) reply.findViewById(R.id.activity_reply_post_content_et)).setText("ovjobs回复");
        reply.findViewById(R.id.activity_reply_button).performClick();
        // The reply screen finishes once the server has accepted the comment; the comment list is
        // fetched only after that.
        ServerRule.await(() -> reply.isFinishing());
        String comments = WmmHttpUtil.doHttpGet(WezeitAPI.getCommentById2(101, 1, "new"), new HashMap<String, String>());
        assertTrue(comments, comments.contains("ovjobs回复"));
        // the page finishes again: the new comment shows the badge
        shadowOf(web).getWebViewClient().onPageFinished(web, base() + "/wap/101.html");
        ServerRule.await(() -> article.badgeView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void mepoSlidePagesThroughThePicturesAndKeepsAFavourite() {
        logIn();
        Intent tagIntent = new Intent(context, SameTagActivity.class).putExtra("intent_tag_name", "城市");
        final SameTagActivity tag = Robolectric.buildActivity(SameTagActivity.class, tagIntent).setup().get();
        ServerRule.await(() -> tag.imageAdapter.getCount() > 1);
        tag.openSlide(0);
        Intent intent = shadowOf(tag).getNextStartedActivity();
        ActivityController<MepoSlideActivity> controller =
                Robolectric.buildActivity(MepoSlideActivity.class, intent).setup();
        final MepoSlideActivity slide = controller.get();
        int count = slide.imageList.size();
        assertTrue(count > 1);
        // Starting at index 0 and reloading puts paging at the first picture, whatever position
        // openSlide(0) passed in.
        slide.currentIndex = 0;
        slide.loadCurrentItem();
        slide.findViewById(R.id.ib_prev_infos).performClick();
        // Previous on the first picture does not move and shows the first-item toast.
        assertEquals(context.getString(R.string.mepo_first_item), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        for (int i = 1; i < count; i++) {
            slide.findViewById(R.id.ib_next_infos).performClick();
            // Each next click moves the index by exactly one, and currentImage follows the list
            // entry at that index.
            assertEquals(i, slide.currentIndex);
            assertEquals(slide.imageList.get(i).getId(), slide.currentImage.getId());
        }
        slide.findViewById(R.id.ib_next_infos).performClick();
        // One more click past the last picture shows the last-item toast instead of moving.
        assertEquals(context.getString(R.string.mepo_last_item), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        final int id = slide.currentImage.getId();
        slide.findViewById(R.id.ib_favorite).performClick();
        assertTrue(slide.findViewById(R.id.ib_favorite).isSelected());
        assertEquals(context.getString(R.string.favorite_added), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The favourite is confirmed on the server through user 901's Mepo list, polled until the
        // id appears.
        ServerRule.await(() -> WmmHttpUtil.doHttpGet(WezeitAPI.getFetchMyMepoUrl("901", 1, "mepo"),
                new HashMap<String, String>()).contains("\"article_id\":" + id));

        // turned: the recreated page still shows the picture's author
        String author = slide.currentImage.getAuthor();
        assertEquals(author, ((TextView) currentDetail(slide).findViewById(R.id.detail_header_author)).getText().toString());
        // recreate destroys and rebuilds the activity as on a configuration change; idling the
        // looper lets the new pager create its page fragment before its view is read.
        MepoSlideActivity turned = controller.recreate().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(author, ((TextView) currentDetail(turned).findViewById(R.id.detail_header_author)).getText().toString());
    }

    /**
     * Asks the pager's adapter for the item at the current position and returns that fragment's
     * view, where the detail header is shown.
     */
    private static View currentDetail(MepoSlideActivity slide) {
        ViewPager pager = slide.viewPager;
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }
}
