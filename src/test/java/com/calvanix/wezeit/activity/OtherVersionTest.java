/*
 * Checks single screens and adapters: reply posting, the album grid, the big-picture viewer and
 * its download, login, the user center, the favourites store, the random list, quiz and video
 * rows, column pager titles and the hot column. Each test builds its activity or adapter with
 * Robolectric. The data comes from ServerRule's stub server or from local stores (preferences,
 * FinalDb) that the test fills first. ServerRule.await polls for asynchronous results, and idling
 * the main looper runs delayed posts. A logged-in user is faked by writing the user_info
 * preferences before the screen is built.
 */
package com.calvanix.wezeit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.adapter.PagerSlidingAdapter;
import com.calvanix.wezeit.adapter.QuizAdapter;
import com.calvanix.wezeit.adapter.VideoAdapter;
import com.calvanix.wezeit.album.AlbumManager;
import com.calvanix.wezeit.entity.ColumnInfo;
import com.calvanix.wezeit.fragment.BaseFragment;
import com.calvanix.wezeit.fragment.HotFragment;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.service.DownloadService;
import com.calvanix.wezeit.util.ConfigUtils;
import com.calvanix.wezeit.util.UserUtils;
import com.calvanix.wezeit.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import com.google.gson.Gson;

import net.tsz.afinal.FinalDb;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Screens of the other version (HomeActivity's app) outside its Mepo cycle, each doing its job. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionTest {

    /**
     * The stub server that the network-backed screens in this class talk to.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The server address as the app's URLs see it; the big-picture test builds its image URL from
     * it.
     */
    private String base() {
        return System.getProperty(WezeitAPI.PROPERTY_SERVER);
    }

    @Test
    public void replyIsPostedAsTheLoggedInUser() {
        // commit writes synchronously, so the reply screen built next already sees user 901 as
        // logged in.
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putBoolean("haslogin", true).putString("avatar_id", "901")
                .putString("avatar_name", "演示用户").commit();
        Intent intent = new Intent(context, ReplyActivity.class).putExtra("nowpageId", 101);
        final ReplyActivity activity = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.activity_reply_post_content_et)).setText("早点铺真香");
        // After five characters the counter reads 135, so it shows what remains, not what was
        // typed.
        assertEquals("135字", ((TextView) activity.findViewById(R.id.activity_reply_word_count_tv)).getText().toString());

        activity.findViewById(R.id.activity_reply_button).performClick();
        ServerRule.await(() -> activity.isFinishing());
        // The screen sets RESULT_OK before finishing, and the success toast comes from the same
        // path.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumListsTheDeviceFoldersAndGoesBack() {
        MepoAlbumActivity activity = Robolectric.buildActivity(MepoAlbumActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        AlbumManager manager = AlbumManager.getInstance();
        // The grid has one cell per image that the shared AlbumManager instance holds.
        assertEquals(manager.getImageList().size(), grid.getAdapter().getCount());

        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bigPictureShowsTheImageAndSavesIt() {
        String url = base() + "/img/a101.png";
        Intent intent = new Intent(context, MepoBigPictureActivity.class)
                .putExtra("imageUrl", url).putExtra("orignImageUrl", url).putExtra("photoSize", "1:1");
        final MepoBigPictureActivity activity = Robolectric.buildActivity(MepoBigPictureActivity.class, intent)
                .setup().get();
        final ImageView preview = (ImageView) activity.findViewById(R.id.imageview);
        // The preview is filled first by the asynchronous image load, so the test waits until it
        // holds a bitmap.
        ServerRule.await(() -> preview.getDrawable() instanceof BitmapDrawable);
        // One second of looper time lets delayed posts run, which fill the full-size view and
        // dismiss the progress dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ImageView photoView = (ImageView) activity.findViewById(R.id.photoView);
        assertTrue(photoView.getDrawable() instanceof BitmapDrawable);
        assertFalse(activity.progressDialog.isShowing());

        final File saved = new File(AppUtils.getDownloadPath(url));
        // Any earlier download is removed first, so the run starts without that file.
        saved.delete();
        activity.findViewById(R.id.download).performClick();
        assertEquals("图片已保存到 " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        // Saving is handed to DownloadService, with the image URL in the path_download_url extra.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("path_download_url"));
    }

    @Test
    public void loginWithTheSeedUser() {
        Pager previous = new Pager();
        previous.setId("101");
        previous.setTitle("上一位用户的收藏");
        // A favourite stored before login; the empty favourites screen at the end shows that login
        // cleared it.
        ConfigUtils.addFavorite(context, previous);
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.userNameEdit)).setText("demo");
        ((EditText) activity.findViewById(R.id.passwordEdit)).setText("demo123");
        activity.findViewById(R.id.btn_login).performClick();
        ServerRule.await(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(UserUtils.isLoggedIn(context));
        // The seed user demo logs in as user 901.
        assertEquals("901", UserUtils.getUserId(context));
        // the previous user's stored favourites are dropped on login
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.favorite_none_text).getVisibility());
    }

    @Test
    public void userCenterShowsTheUserSwitchesNotificationsAndClearsTheCache() throws IOException {
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putBoolean("haslogin", true).putString("avatar_id", "901")
                .putString("avatar_name", "演示用户").putString("plat_name", "SinaWeibo").commit();
        File cached = new File(context.getCacheDir(), "user-center-cache.bin");
        FileOutputStream out = new FileOutputStream(cached);
        // Puts 2048 bytes into the cache, so clearing has a file to delete and the shown size has
        // to fall to "0B".
        out.write(new byte[2048]);
        out.close();

        UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        assertEquals("演示用户", ((TextView) activity.findViewById(R.id.user_center_name)).getText().toString());
        assertEquals("您已使用新浪微博登录", ((TextView) activity.findViewById(R.id.user_center_login_info)).getText().toString());

        ((CheckBox) activity.findViewById(R.id.user_center_notification)).setChecked(false);
        assertFalse(context.getSharedPreferences("UserSetting", Context.MODE_PRIVATE).getBoolean("notiMsgOpen", true));

        activity.findViewById(R.id.user_center_clear_cache_confirm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clearing happens only after the dialog is confirmed; its button is found on the latest
        // dialog shown.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertFalse(cached.exists());
        assertEquals("0B", ((TextView) activity.findViewById(R.id.user_center_clear_cache_size)).getText().toString());

        activity.findViewById(R.id.user_center_favorite).performClick();
        assertEquals(FavoriteActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favoritesAreListedAndOpen() {
        // Fills the favorite_db store that FavoriteActivity lists; 101 is saved before 102.
        FinalDb db = FinalDb.create(context, "favorite_db");
        for (String id : new String[] {"101", "102"}) {
            Pager pager = new Pager();
            pager.setId(id);
            pager.setTitle("收藏" + id);
            db.save(pager);
        }
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView);
        // Both favourites fall into a single group.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        // the newest stored favourite comes first
        Pager first = (Pager) list.getExpandableListAdapter().getChild(0, 0);
        assertEquals("收藏102", first.getTitle());

        // In the expanded list, flat position 0 is the group row, so position 1 is child (0,0),
        // the 102 favourite.
        list.performItemClick(null, 1, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("收藏102", ((Pager) opened.getParcelableExtra("pager")).getTitle());
    }

    @Test
    public void randomShowsArticlesAndOpensOne() {
        RandomActivity activity = Robolectric.buildActivity(RandomActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.random_listview);
        ServerRule.await(() -> list.getAdapter().getCount() > 0);
        // The loading bar is no longer shown once the list has items.
        assertFalse(activity.findViewById(R.id.random_loading_page_pb).isShown());
        Pager first = (Pager) list.getAdapter().getItem(0);

        // Position 0 is the first item here, which is why the opened Pager's id must match the
        // first item's id.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(first.getId(), ((Pager) opened.getParcelableExtra("pager")).getId());

        activity.findViewById(R.id.divider_top_back_text).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Parses the two articles from JSON so the adapters see fields filled by name, including the
     * view string that the rows show as reads.
     */
    private static ArrayList<Pager> twoArticles() {
        Gson gson = new Gson();
        ArrayList<Pager> pagers = new ArrayList<Pager>();
        pagers.add(gson.fromJson("{\"id\":\"101\",\"title\":\"竞猜一\",\"columns\":\"竞猜\",\"view\":\"12\"}", Pager.class));
        pagers.add(gson.fromJson("{\"id\":\"102\",\"title\":\"视频二\",\"columns\":\"视频\",\"view\":\"34\"}", Pager.class));
        return pagers;
    }

    @Test
    public void quizAndVideoRowsShowTitleColumnAndReads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Pager> pagers = twoArticles();

        // The adapters get an unattached PullToRefreshListView, which is enough for building rows
        // here.
        QuizAdapter quiz = new QuizAdapter(activity, pagers, new PullToRefreshListView(activity));
        assertEquals(2, quiz.getCount());
        View row = quiz.getView(0, null, null);
        assertEquals("竞猜一", ((TextView) row.findViewById(R.id.image_nomal_title)).getText().toString());
        assertEquals("竞猜", ((TextView) row.findViewById(R.id.image_top_column_name)).getText().toString());
        assertEquals("12", ((TextView) row.findViewById(R.id.image_numofsupport)).getText().toString());

        VideoAdapter video = new VideoAdapter(activity, pagers, new PullToRefreshListView(activity));
        assertEquals(2, video.getCount());
        row = video.getView(1, null, null);
        assertEquals("视频二", ((TextView) row.findViewById(R.id.li_video_title_tv)).getText().toString());
        assertEquals("视频", ((TextView) row.findViewById(R.id.li_video_author_tv)).getText().toString());
        assertEquals("34", ((TextView) row.findViewById(R.id.li_video_hotdegree)).getText().toString());

        // The show JSON gives the row a video URL, which the play symbol needs before tapping it.
        pagers.get(1).setShow("[{\"url\":\"http://example.com/v.mp4\"}]");
        row.findViewById(R.id.play_symbol_iv).performClick();
        // Binding the same row again after the click makes the adapter set up its VideoView.
        video.getView(1, row, null);
        VideoView player = (VideoView) row.findViewById(R.id.video1);
        // Robolectric prepares no media, so the stored prepared listener is called by hand, and it
        // starts playback.
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        // Binding the playing row again has to leave the video in START, so rebinding does not
        // stop it.
        video.getView(1, row, null);
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
    }

    @Test
    public void columnPagerTitlesComeFromTheColumns() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Gson gson = new Gson();
        ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        columns.add(gson.fromJson("{\"name\":\"最新\"}", ColumnInfo.class));
        columns.add(gson.fromJson("{\"name\":\"最热\"}", ColumnInfo.class));
        ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
        fragments.add(new BaseFragment());
        fragments.add(new BaseFragment());
        PagerSlidingAdapter adapter = new PagerSlidingAdapter(activity.getSupportFragmentManager(), fragments, columns);
        assertEquals(2, adapter.getCount());
        assertEquals("最热", adapter.getPageTitle(1).toString());
        // The adapter returns the given fragment instance itself, not a copy or a new one.
        assertTrue(adapter.getItem(1) == fragments.get(1));
    }

    @Test
    public void hotColumnLoadsItsList() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The column is hosted with "0" passed to its constructor and committed at once, so its
        // view exists.
        HotFragment fragment = new HotFragment("0");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final ListView list = ((PullToRefreshListView) fragment.getView()
                .findViewById(R.id.activity_googlecards_listview)).getRefreshableView();
        // the page-1 answer is shown up to 3 s after the request (HotFragment's delayed 1004)
        ServerRule.await(() -> {
            // Each poll moves the looper 200 ms forward, so the delayed answer runs inside the
            // wait instead of never firing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
    }
}
