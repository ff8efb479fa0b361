/*
 * Robolectric tests bind rows from VoteAdapter, CommentAdapter and CommentAdapterYouUp through
 * getView and getHeaderView into a bare FrameLayout, click child views and check text, visibility
 * and the listener calls each click makes. Every listener appends to the shared events list, so
 * each test checks the order of callbacks by index. Login state is set through SettingManager, and
 * lottery and report records are stored through DBManager before a row is bound, because rows take
 * their voted, liked and reported state from those stores.
 */
package com.calvanix.wezeit.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.CommentInfo;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.entity.SimpleIdRecord;
import com.calvanix.wezeit.entity.UrlSize;
import com.calvanix.wezeit.entity.VoteOption;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.view.CustomVoteLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Votes show their options until voted on, then their result; comments show hot and new groups,
 * replies, likes (one per reader) and reports.
 */
@RunWith(RobolectricTestRunner.class)
public class VoteAndCommentAdaptersTest {

    /**
     * Recreated in setUp for each test and used as the context for the adapters, SettingManager
     * and DBManager.
     */
    private Activity activity;
    /**
     * Passed to getView only so that layouts inflate with a parent; it is never attached to the
     * activity's window.
     */
    private FrameLayout parent;
    /**
     * Listener callbacks in the order they fire; JUnit makes a new instance per test, so it starts
     * empty each time and every callback shifts the index of later ones.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume so views can be inflated
        // from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
    }

    /**
     * Stores a user with uid "17" as the current login; anything that checks login on a click sees
     * it only after this call.
     */
    private void logIn() {
        SettingManager.updateUserData(activity, new RegisteredUserData("17", "reader01", null, 2));
    }

    /**
     * Looks the id up under row, which may be a whole row or a nested layout, and casts it to
     * TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Only the post id is set; once stored through DBManager, that id marks a vote as voted on or
     * a comment as reported.
     */
    private static SimpleIdRecord record(int id) {
        SimpleIdRecord record = new SimpleIdRecord();
        record.setPostId(id);
        return record;
    }

    /**
     * JSON text whose quotes are escaped so it can sit as a string value inside the Pager JSON
     * below; after parsing, a Pager's show field holds one question with answers Yes (count 3) and
     * No (count 1).
     */
    private static final String SHOW = "[{\\\"q_index\\\":\\\"1\\\",\\\"answer\\\":["
            + "{\\\"a_index\\\":\\\"1\\\",\\\"text\\\":\\\"Yes\\\",\\\"count\\\":3},"
            + "{\\\"a_index\\\":\\\"2\\\",\\\"text\\\":\\\"No\\\",\\\"count\\\":1}]}]";

    @Test
    public void voteShowsOptionsThenResultAndReportsClicks() {
        logIn();
        // A lottery record for post 12 marks vote 12 as already voted, so its row is checked at
        // 120 without any click.
        DBManager.addLotteryRecord2Db(activity, record(12));
        // columns is shown as the author line and view as the heat count; both votes share the
        // same show text.
        ArrayList<Pager> votes = new Gson().fromJson("["
                + "{\"id\":\"11\",\"title\":\"Cats or dogs?\",\"columns\":\"Votes\",\"view\":\"30\",\"thumbnail\":\"\",\"show\":\"" + SHOW + "\"},"
                + "{\"id\":\"12\",\"title\":\"Tea or coffee?\",\"columns\":\"Votes\",\"view\":\"8\",\"thumbnail\":\"\",\"show\":\"" + SHOW + "\"}]",
                new TypeToken<ArrayList<Pager>>() {}.getType());
        // The adapter reads from this same list: the count change at 115 and the Pager appended at
        // 125 are both seen through votes.
        VoteAdapter adapter = new VoteAdapter(activity, votes);
        adapter.setOnHomeItemClickListener(new VoteAdapter.OnHomeItemClickListener() {
            @Override
            public void onClickImageDetail(ArrayList<UrlSize> dataList, int position) {
            }

            @Override
            public void onClickVote(VoteOption voteOption) {
                events.add("vote " + voteOption.getText());
            }

            @Override
            public void onItemClick(int position) {
                events.add("item " + position);
            }
        });

        // Vote 11 has no record, so its options are shown and its result view is hidden.
        View open = adapter.getView(0, null, parent);
        assertEquals("Cats or dogs?", text(open, R.id.li_item_vote_title));
        assertEquals("Votes", text(open, R.id.li_item_vote_author));
        // The heat text is a fixed prefix, a space and the view count, here 30.
        assertEquals("热度 30", text(open, R.id.li_item_vote_hotdegree));
        CustomVoteLayout options = (CustomVoteLayout) open.findViewById(R.id.vote_ll);
        // One child per answer in JSON order, so child 0 is Yes.
        assertEquals(2, options.getChildCount());
        assertEquals("Yes", ((TextView) options.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, open.findViewById(R.id.vote_result_crv).getVisibility());

        // An option click calls onClickVote with that option, reveals the result view and rewrites
        // the Pager's show text with Yes raised from 3 to 4.
        options.getChildAt(0).performClick();
        assertEquals("vote Yes", events.get(0));
        assertEquals(View.VISIBLE, open.findViewById(R.id.vote_result_crv).getVisibility());
        assertTrue(votes.get(0).getShow().contains("\"count\":4"));

        // A click on the row itself, outside the options, reports the adapter position.
        open.performClick();
        assertEquals("item 0", events.get(1));

        View voted = adapter.getView(1, null, parent);
        assertEquals(View.VISIBLE, voted.findViewById(R.id.vote_result_crv).getVisibility());

        // a vote with a single answer still draws its result bar once voted on
        String yesOnly = SHOW.substring(0, SHOW.indexOf(",{")) + "]}]";
        // yesOnly keeps SHOW up to the first ",{", which is the question with only the Yes answer,
        // and "]}]" closes the answer array, the question and the outer array; this Pager has no
        // columns or view.
        votes.add(new Gson().fromJson("{\"id\":\"13\",\"title\":\"Go?\",\"thumbnail\":\"\",\"show\":\"" + yesOnly + "\"}", Pager.class));
        // Position 2 is the Pager just appended to votes.
        View one = adapter.getView(2, null, parent);
        ((CustomVoteLayout) one.findViewById(R.id.vote_ll)).getChildAt(0).performClick();
        assertEquals("vote Yes", events.get(2));
        // Draws the single-bar result view into a 200x40 bitmap; the check is that drawing
        // completes without throwing.
        one.findViewById(R.id.vote_result_crv).draw(new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)));
    }

    private static ArrayList<CommentInfo> comments(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<CommentInfo>>() {}.getType());
    }

    /**
     * pid and under_id tie a reply to its parent (comment 6 sits under 5); every comment gets
     * to_author_name Ann and update_time "05-0" plus its id, so id "1" gives "05-01".
     */
    private static String comment(String id, String pid, String underId, String name, String content, String good) {
        return "{\"id\":\"" + id + "\",\"pid\":\"" + pid + "\",\"under_id\":\"" + underId + "\",\"nickname\":\"" + name
                + "\",\"content\":\"" + content + "\",\"to_author_name\":\"Ann\",\"update_time\":\"05-0" + id
                + "\",\"good\":\"" + good + "\",\"avatar\":\"\"}";
    }

    @Test
    public void commentAdapterShowsGroupsRepliesLikesAndReports() {
        // A report record for id 2 makes comment 2's row show the already-reported label checked
        // at 190.
        DBManager.addReportRecord2Db(activity, record(2));
        // Four hot comments, so the collapsed hot group leaves one out.
        ArrayList<CommentInfo> hot = comments("[" + comment("1", "0", "0", "Ann", "Top comment", "5") + ","
                + comment("2", "0", "0", "Bo", "Second", "3") + "," + comment("3", "0", "0", "Cy", "Third", "2") + ","
                + comment("4", "0", "0", "Di", "Fourth", "1") + "]");
        // The new group holds comment 5 and its reply 6.
        ArrayList<CommentInfo> fresh = comments("[" + comment("5", "0", "0", "Ed", "Newest", "0") + ","
                + comment("6", "5", "5", "Flo", "A reply", "0") + "]");
        // The new list comes before the hot list; both are kept by the adapter, so like counts and
        // appended comments are seen through hot and fresh.
        CommentAdapter adapter = new CommentAdapter(activity, fresh, hot, new StickyListHeadersListView(activity));
        // The count in the new-group header comes from this value, not from the size of either
        // list.
        adapter.setCommentCount(12);
        adapter.setOnCommentListener(new CommentAdapter.OnCommentListener() {
            public void reply(int toCid, String toAuthorName, String content) {
            }

            public void getMoreData(Button getmoreButton) {
            }

            public void onReportComment(CommentInfo c) {
                events.add("report " + c.getId());
            }

            public void onSendMsgToFra(CommentInfo c, int indexitem) {
                events.add("open " + c.getId() + " at " + indexitem);
            }

            public void onNotRegister(CommentInfo c) {
                events.add("login for " + c.getId());
            }

            public void onClickZan(CommentInfo c) {
                events.add("like " + c.getId());
            }
        });

        // three hot comments while the group is collapsed, then all new ones
        assertEquals(5, adapter.getCount());
        // Position 0 lies in the hot group, whose header hides its count view.
        View hotHeader = adapter.getHeaderView(0, null, parent);
        assertEquals("最热评论", text(hotHeader, R.id.comment_title));
        assertEquals(View.GONE, hotHeader.findViewById(R.id.comment_title_num).getVisibility());
        // Position 3 is the first new comment, since only three hot ones are shown.
        View newHeader = adapter.getHeaderView(3, null, parent);
        assertEquals("最新评论", text(newHeader, R.id.comment_title));
        // The header count is commentCount followed by a suffix: 12 gives "12条".
        assertEquals("12条", text(newHeader, R.id.comment_title_num));

        View top = adapter.getView(0, null, parent);
        assertEquals("Ann", text(top, R.id.comment_user_name));
        assertEquals("Top comment", text(top, R.id.comment_user_content));
        // The like count is drawn with a leading space: good "5" gives " 5".
        assertEquals(" 5", text(top, R.id.comment_zan));
        // Comment 1 has no report record, so it gets the plain report label; row 1 (comment 2)
        // gets the already-reported one.
        assertEquals(activity.getString(R.string.report), text(top, R.id.report_delete_tv));
        assertEquals(activity.getString(R.string.already_report),
                text(adapter.getView(1, null, parent), R.id.report_delete_tv));

        // Position 4 is comment 6, a reply: the top-level area is hidden and the reply is drawn
        // into multi_layout_ll, with "@" put before to_author_name.
        View reply = adapter.getView(4, null, parent);
        assertEquals(View.GONE, reply.findViewById(R.id.comment_rl).getVisibility());
        LinearLayout multi = (LinearLayout) reply.findViewById(R.id.multi_layout_ll);
        assertEquals(View.VISIBLE, multi.getVisibility());
        assertEquals("@Ann", text(multi, R.id.replywho));
        assertEquals("A reply", text(multi, R.id.comment_user_content));
        // a reply row numbers new comments past the whole hot list (4), not the three shown
        multi.findViewById(R.id.comment_zi_rl).performClick();
        // This is the first callback in this test, so it sits at index 0.
        assertEquals("open 6 at 1", events.get(0));

        // a guest is sent to log in; a reader likes once, a second like is refused
        top.findViewById(R.id.comment_zan).performClick();
        // No one is logged in yet, so the like goes to onNotRegister and the count stays at 5.
        assertEquals("login for 1", events.get(1));
        logIn();
        // Logged in now, the same view fires onClickZan, raises hot.get(0)'s good from "5" to "6"
        // and shows a toast.
        top.findViewById(R.id.comment_zan).performClick();
        assertEquals("like 1", events.get(2));
        assertEquals("6", hot.get(0).getGood());
        assertEquals("你太赞了！", ShadowToast.getTextOfLatestToast());
        // A second like on the same comment by the same reader is refused with another toast, the
        // count stays "6" and the like view is disabled.
        top.findViewById(R.id.comment_zan).performClick();
        assertEquals("一人一票，遵纪守法！", ShadowToast.getTextOfLatestToast());
        assertEquals("6", hot.get(0).getGood());
        assertFalse(top.findViewById(R.id.comment_zan).isEnabled());

        // The report view on an unreported comment calls onReportComment with that comment.
        top.findViewById(R.id.report_delete_tv).performClick();
        assertEquals("report 1", events.get(3));

        // an empty like count counts from 0; a reply bound into a row that showed under_id "" is drawn
        fresh.add(comments("[" + comment("7", "0", "", "Gus", "No count", "") + "]").get(0));
        // The appended comment is counted at once because the adapter reads fresh itself: 3 hot
        // plus 3 new.
        assertEquals(6, adapter.getCount());
        // Comment 7 has an empty good, so a like counts from 0 and stores "1".
        View row = adapter.getView(5, null, parent);
        row.findViewById(R.id.comment_zan).performClick();
        assertEquals("1", fresh.get(2).getGood());
        // Rebinding position 5 into the same view shows the new count.
        assertEquals(" 1", text(adapter.getView(5, row, parent), R.id.comment_zan));
        // The view last bound to comment 7 is reused for reply 6; the reply layout is rebuilt and
        // ends with exactly one child holding the reply.
        LinearLayout reused = (LinearLayout) adapter.getView(4, row, parent).findViewById(R.id.multi_layout_ll);
        assertEquals(1, reused.getChildCount());
        assertEquals("A reply", text(reused, R.id.comment_user_content));
    }

    @Test
    public void youUpCommentAdapterShowsRepliesLikesAndReplyClicks() {
        // Logged in from the start, so a like goes straight to onClickZan.
        logIn();
        // Comment 8 is marked as reported.
        DBManager.addReportRecord2Db(activity, record(8));
        ArrayList<CommentInfo> data = comments("[" + comment("7", "0", "0", "Ann", "First", "2") + ","
                + comment("8", "7", "7", "Bo", "Answer", "0") + "]");
        // One flat list with no groups or headers, so the count is the list size.
        CommentAdapterYouUp adapter = new CommentAdapterYouUp(activity, data, new PullToRefreshListView(activity));
        adapter.setOnCommentListener(new CommentAdapterYouUp.OnCommentListener() {
            public void onClickZan(CommentInfo c) {
                events.add("like " + c.getId());
            }

            public void reply(int postion, String toCommentId, String toAuthorName) {
            }

            public void onNotRegister(CommentInfo c) {
                events.add("login for " + c.getId());
            }

            public void onReportComment(CommentInfo c) {
            }

            public void reply(int p) {
                events.add("reply " + p);
            }

            public void getMoreData(Button moreBt) {
            }
        });

        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, parent);
        // A top-level comment leaves the reply-to text empty.
        assertEquals("", text(first, R.id.replywho));
        assertEquals("First", text(first, R.id.comment_user_content));
        // The li_comment_zan view is hidden on this row even though its good is "2".
        assertEquals(View.GONE, first.findViewById(R.id.li_comment_zan).getVisibility());
        assertEquals(activity.getString(R.string.report), text(first, R.id.report_delete_tv));

        View answer = adapter.getView(1, null, parent);
        // In this adapter the reply-to text is "@", the name and two spaces.
        assertEquals("@Ann  ", text(answer, R.id.replywho));
        assertEquals(activity.getString(R.string.already_report), text(answer, R.id.report_delete_tv));

        // The like raises data.get(0)'s good from "2" to "3".
        first.findViewById(R.id.comment_zan).performClick();
        assertEquals("like 7", events.get(0));
        assertEquals("3", data.get(0).getGood());

        // A click on a reply row's comment area calls reply(int) with the row position, 1.
        answer.findViewById(R.id.comment_rl).performClick();
        assertEquals("reply 1", events.get(1));
    }
}
