/*
 * Comment tests against the ServerRule stub server. postComments and like seed data through the
 * app's own PostRequestTask as user 901. fetch and cards read data back through the app's request
 * classes, and open builds CommentActivity for article 101. Each test starts logged out, and logIn
 * drives the login screen when a user is needed. rowView forces a fixed 480 by 4000 layout so that
 * row views exist to click, and await idles the main looper 50 ms before each check.
 */
package com.calvanix.wezeit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.entity.CommentInfo;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.interfac.OnCommentRequestListener2;
import com.calvanix.wezeit.li.Li_MainActivity;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.CommentDataRequest;
import com.calvanix.wezeit.network.PostRequestTask;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.network.YouUpCommentDataRequest;
import com.calvanix.wezeit.tools.CommonUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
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

import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

/** The comment screen (CommentActivity + CommentFragment), the YouUp card composer and card page on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Application context shared by the request objects, settings and database checks.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled in the order the server confirms each post, so posted.get(i) is the comment with
     * content "评论" + i.
     */
    private final ArrayList<CommentInfo> posted = new ArrayList<CommentInfo>();

    @Before
    public void loggedOut() {
        // Clears any stored user so each test starts as a guest, whatever an earlier test left
        // behind.
        SettingManager.clearUserDataWhenLogout(context);
    }

    @Test
    public void readsHotAndNewCommentsPageByPage() {
        postComments(12);
        // Liking comment 3 makes it the only hot comment.
        like(posted.get(3).getId());
        CommentActivity activity = open();
        final ListView list = (ListView) activity.findViewById(R.id.detail_container);
        // the first page holds the liked hot comment and 10 new ones; scrolling to the end loads the rest
        await(() -> rows(list) >= 11);
        assertEquals(posted.get(3).getContent(), itemAt(list, 0).getContent());
        // New comments are listed newest first, so the second row is the last posted, "评论11".
        assertEquals("评论11", itemAt(list, 1).getContent());
        scrollToEnd(list);
        // After the next page arrives, all 12 new comments plus the hot one make 13 rows.
        await(() -> rows(list) == 13);
        // The oldest comment, "评论0", is last at index 12.
        assertEquals("评论0", itemAt(list, 12).getContent());
    }

    @Test
    public void likesOnceThenRefusesSecondLike() {
        postComments(1);
        logIn();
        CommentActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.detail_container);
        await(() -> rows(list) == 1);
        View zan = rowView(list, 0).findViewById(R.id.li_comment_zan);
        zan.performClick();
        // The toast is shown synchronously on the tap, before the server has counted the like.
        assertEquals("你太赞了！", ShadowToast.getTextOfLatestToast());
        final ArrayList<CommentInfo> hot = new ArrayList<CommentInfo>();
        // Re-reads the hot page until the liked comment appears in it, clearing the list on each
        // try.
        await(() -> {
            hot.clear();
            hot.addAll(fetch("hot"));
            return hot.size() == 1;
        });
        // The server's like count for the comment is now 1.
        assertEquals("1", hot.get(0).getGood());
        zan.setEnabled(true);
        zan.performClick();
        // A second like on the same comment is refused with a different toast.
        assertEquals("一人一票，遵纪守法！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportsACommentWithAReason() {
        postComments(1);
        logIn();
        CommentActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.detail_container);
        await(() -> rows(list) == 1);
        rowView(list, 0).findViewById(R.id.report_delete_tv).performClick();
        // The report tap opens a dialog of reasons; the latest shown dialog is the one tested.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.attack_btn).performClick();
        assertEquals(context.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
        // A successful report is also recorded in the local database by comment id.
        assertTrue(DBManager.isReported(context, posted.get(0).getId()));
        rowView(list, 0).findViewById(R.id.report_delete_tv).performClick();
        // Reporting the same comment again is refused from that local record.
        assertEquals(context.getString(R.string.notice_already_report), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postsCommentAndReplyRefusesEmptyAndSendsGuestToLogin() {
        // A guest's tap on the comment button starts the login screen instead of composing.
        CommentActivity guest = open();
        guest.findViewById(R.id.comment_btn).performClick();
        assertEquals(Li_MainActivity.class.getName(),
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        logIn();
        CommentActivity activity = open();
        final ListView list = (ListView) activity.findViewById(R.id.detail_container);
        EditText input = (EditText) activity.findViewById(R.id.comment_et);
        activity.findViewById(R.id.send_tv).performClick();
        // Sending with an empty input is refused by a toast, without any request.
        assertEquals("您输入的为空!", ShadowToast.getTextOfLatestToast());

        input.setText("第一条评论");
        activity.findViewById(R.id.send_tv).performClick();
        // The toast is awaited first, then the row, because the list reloads after the post
        // succeeds.
        await(() -> "评论成功！".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> rows(list) == 1);
        final CommentInfo first = itemAt(list, 0);
        // The comment carries the logged-in user's nickname.
        assertEquals("演示用户", first.getNickname());

        // tapping a comment makes the next send a reply to it
        rowView(list, 0).findViewById(R.id.comment_rl).performClick();
        // Clears the earlier identical success toast so the next await waits for the reply's own
        // toast.
        ShadowToast.reset();
        // The & and = must survive the form-encoded request body; the text is compared unchanged
        // below.
        input.setText("回复&一下=好");
        activity.findViewById(R.id.send_tv).performClick();
        await(() -> "评论成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the new comments straight from the server: the reply is second, after the first
        // comment.
        ArrayList<CommentInfo> news = fetch("new");
        assertEquals(2, news.size());
        assertEquals("回复&一下=好", news.get(1).getContent());
        // A reply records the tapped comment's id as both its parent id and its under id.
        assertEquals(first.getId(), news.get(1).getPid());
        assertEquals(first.getId(), news.get(1).getUnder_id());

        // the YouUp card composer refuses an empty card too
        Intent card = new Intent(context, UupDoCommentActivity.class).putExtra("uup_send_data", pager());
        // Built without the full setup, which is enough to reach the send button's empty-input
        // check.
        UupDoCommentActivity uup = Robolectric.buildActivity(UupDoCommentActivity.class, card).create().start()
                .resume().get();
        uup.findViewById(R.id.titlebar_right_tv).performClick();
        assertEquals("您输入的评论为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardPageListsCommentsUnderTheCardAndCountsItsLikes() {
        logIn();
        // Article 107 with model "17" is used for the card; cards() reads this id back.
        Pager article = pager();
        article.setId("107");
        article.setModel("17");
        Intent compose = new Intent(context, UupDoCommentActivity.class).putExtra("uup_send_data", article);
        UupDoCommentActivity uup = Robolectric.buildActivity(UupDoCommentActivity.class, compose).setup().get();
        ((EditText) uup.findViewById(R.id.uup_comment_et)).setText("我住的城市很安静&早上=有鸟叫");
        uup.findViewById(R.id.titlebar_right_tv).performClick();
        // Waits until the posted card appears on article 107's list, then checks its text survived
        // with & and =.
        await(() -> cards().size() == 1);
        assertEquals("我住的城市很安静&早上=有鸟叫", cards().get(0).getContent());

        // The card page needs the card id as an int, parsed from the server's string id, plus
        // starting counts of zero.
        Intent intent = new Intent(context, CommentActivityYouUp.class).putExtra("key_intent_obj", article)
                .putExtra("uup_send_data", article).putExtra("uup_send_card_id", Integer.parseInt(cards().get(0).getId()))
                .putExtra("uup_send_goodnum", "0").putExtra("uup_send_badnum", "0")
                .putExtra("uup_send_commentnum", "0").putExtra("uup_send_nowred", "");
        CommentActivityYouUp page = Robolectric.buildActivity(CommentActivityYouUp.class, intent).setup().get();
        // The pull-to-refresh widget wraps the real ListView, which holds the rows.
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.detail_container)).getRefreshableView();
        // Tapping the card's comment button targets the next send at the card.
        page.findViewById(R.id.uup_comment).performClick();
        ((EditText) page.findViewById(R.id.comment_et)).setText("卡片下的评论");
        page.findViewById(R.id.send_tv).performClick();
        await(() -> rows(list) == 1);
        assertEquals("卡片下的评论", itemAt(list, 0).getContent());

        // like, take it back, then dislike and switch to like: the card's count follows each tap
        page.findViewById(R.id.uup_zan).performClick();
        // Each vote is awaited on the server before the next tap.
        await(() -> "1".equals(cards().get(0).getGood()));
        page.findViewById(R.id.uup_zan).performClick();
        // A second like tap takes the like back, so the count returns to 0.
        await(() -> "0".equals(cards().get(0).getGood()));
        page.findViewById(R.id.uup_cai).performClick();
        page.findViewById(R.id.uup_zan).performClick();
        // After a dislike, a like tap switches the vote, and the like count is 1 again.
        await(() -> "1".equals(cards().get(0).getGood()));
    }

    // ------------------------------------------------------------------ helpers

    private static Pager pager() {
        // A minimal article 101 with model "1" and a comment count of "0", enough for the comment
        // screens.
        Pager p = new Pager();
        p.setId("101");
        p.setModel("1");
        p.setComment("0");
        return p;
    }

    private CommentActivity open() {
        Intent intent = new Intent(context, CommentActivity.class).putExtra("key_intent_obj", pager());
        // setup() runs the activity through create, start and resume, so its first comment request
        // is already sent.
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    private void logIn() {
        final Li_MainActivity login = Robolectric.buildActivity(Li_MainActivity.class,
                new Intent(context, Li_MainActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.loginname)).setText("demo");
        ((EditText) login.findViewById(R.id.loginpwd)).setText("demo123");
        login.findViewById(R.id.btn_login).performClick();
        // Waits until the user data is stored, which is what the comment screens check for a
        // logged-in user.
        await(() -> SettingManager.hasUser(context));
    }

    /** Posts n top-level comments "评论0".."评论n-1" by the seed user on article 101. */
    private void postComments(int n) {
        for (int i = 0; i < n; i++) {
            // Posts one comment at a time and waits for each confirmation, so the server's order
            // and posted's order match the loop.
            final int before = posted.size();
            // The request time is sent in whole seconds, and the same value goes into the
            // signature.
            String time = (System.currentTimeMillis() / 1000) + "";
            String deviceId = CommonUtils.getDeviceId(context);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("post_id", "101");
            params.put("uid", "901");
            params.put("content", "评论" + i);
            params.put("model", "1");
            // The signature is computed from the same user, time, device id and article as the
            // sent fields.
            params.put("sign", CommonUtils.getSignature(WezeitAPI.getDoCommentUrlMd5Map("901", time, deviceId, "101")));
            params.put("device_id", deviceId);
            params.put("time", time);
            new PostRequestTask(context, WezeitAPI.getDoCommentUrl2(), params, new OnCommentRequestListener2() {
                @Override public void onCommentSuccess(CommentInfo c) { posted.add(c); }
                // A failed post throws, so the test fails instead of waiting for a confirmation
                // that never comes.
                @Override public void onCommentFailed(String msg) { throw new AssertionError(msg); }
            }, PostRequestTask.TYPE_POST_ACTION_COMMENT).execute();
            await(() -> posted.size() > before);
        }
    }

    private void like(String commentId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("post_id", "101");
        params.put("comment_id", commentId);
        params.put("flag", "up");
        params.put("type", "1");
        params.put("uid", "901");
        // Likes as the seed user 901, not as any logged-in user.
        new PostRequestTask(context, WezeitAPI.getZanUrl2(), params, PostRequestTask.TYPE_POST_ACTION_ZAN).execute();
        // Waits until the hot page holds exactly one comment, which assumes no other comment is
        // hot yet.
        await(() -> fetch("hot").size() == 1);
    }

    /** One page of article 101's comments as the app's request reads them. */
    private ArrayList<CommentInfo> fetch(String flag) {
        final ArrayList<CommentInfo> result = new ArrayList<CommentInfo>();
        // A one-element array lets the callbacks, which can only capture final variables, mark the
        // request done.
        final boolean[] done = new boolean[1];
        CommentDataRequest request = new CommentDataRequest(context);
        request.setOnCommentRequestListener(new CommentDataRequest.OnCommentRequestListener() {
            @Override public void onLoadNewDataSuccesss(ArrayList<CommentInfo> list) { result.addAll(list); done[0] = true; }
            @Override public void onLoadHotDataSuccesss(ArrayList<CommentInfo> list) { result.addAll(list); done[0] = true; }
            // An error also ends the wait, so fetch returns an empty list rather than waiting on.
            @Override public void onLoadDataError() { done[0] = true; }
            @Override public void onNewCommentEnd(boolean isEnd) { }
            @Override public void onHotCommentEnd(boolean isEnd) { }
        });
        // Page 1 of article 101's comments, hot or new by flag.
        request.fetchCommentData(101, flag, 1);
        await(() -> done[0]);
        return result;
    }

    /** The cards of article 107 as the YouUp request reads them. */
    private ArrayList<CommentInfo> cards() {
        final ArrayList<CommentInfo> result = new ArrayList<CommentInfo>();
        final boolean[] done = new boolean[1];
        YouUpCommentDataRequest request = new YouUpCommentDataRequest(context);
        request.setOnCommentRequestListener(new YouUpCommentDataRequest.YouUpOnCommentRequestListener() {
            @Override public void onLoadDataSuccesss(ArrayList<CommentInfo> list) { result.addAll(list); done[0] = true; }
            @Override public void onLoadDataError() { done[0] = true; }
            @Override public void onNewCommentEnd(boolean isEnd) { }
        });
        // Page 1 of all cards on article 107.
        request.fetchCommentData(107, "all", 1);
        await(() -> done[0]);
        return result;
    }

    private static int rows(ListView list) {
        // The count without header and footer views. Example: 1 header, 13 comments and 1 footer
        // give 15 - 1 - 1 = 13.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static CommentInfo itemAt(ListView list, int i) {
        // Item i sits after the header views in the adapter.
        return (CommentInfo) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    private static void scrollToEnd(ListView list) {
        // Lays the list out first, so it has children before the selection moves.
        rowView(list, 0);
        // Selects the last adapter position, then binds the last item's row at that scroll
        // position.
        list.setSelection(list.getCount() - 1);
        rowView(list, rows(list) - 1);
    }

    /** The bound row of item i (laid out like on a phone screen). */
    private static View rowView(ListView list, int i) {
        // The first pass gives the list a size, so the selection can be applied.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Scrolls so the item's adapter position becomes the first visible one.
        list.setSelection(list.getHeaderViewsCount() + i);
        // A second pass lays the children out at the new selection.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Child indexes count from the first visible position. Example: 1 header, i 0, first
        // visible 1 gives child 1 + 0 - 1 = 0.
        View row = list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
        assertNotNull(row);
        return row;
    }

    /** Runs the main looper (letting its clock move, so frames and delayed messages run) until cond holds. */
    static void await(final Callable<Boolean> cond) {
        ServerRule.await(() -> {
            // Each check first moves the main looper's clock 50 ms, so callbacks already posted
            // are handled before the condition is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return cond.call();
        });
    }
}
