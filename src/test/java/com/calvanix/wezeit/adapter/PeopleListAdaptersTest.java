/*
 * Checks that the people and activity adapters choose row layouts by item kind and route clicks.
 * The discovery grid and subscriptions are fed by one people list. Messages come in system,
 * comment and like kinds, and my comments in article-comment and reply kinds. Each test parses its
 * JSON with Gson into the entity list, builds rows with getView under a FrameLayout, reads views
 * by id, and records listener calls in a local list. The message test also checks that binding a
 * row writes the read flag back into its data item.
 */
package com.calvanix.wezeit.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.Discovery;
import com.calvanix.wezeit.entity.Message;
import com.calvanix.wezeit.entity.MyComment;
import com.calvanix.wezeit.interfac.OnAdapterClickDeleteListener;
import com.calvanix.wezeit.interfac.OnAdapterItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The adapters of people and their activity (discovery grid, subscriptions, messages, my
 * comments) show each kind of item they know and hand clicks to their listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleListAdaptersTest {

    private Activity activity;
    private FrameLayout parent;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
    }

    /**
     * The caller supplies the full generic Type from a TypeToken, and the result is returned as
     * whatever list type the call site expects.
     */
    private static <T> ArrayList<T> list(String json, Type type) {
        return new Gson().fromJson(json, type);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Three people: a type 0 entry with a uid, and type 1 and type 2 entries that carry only a
     * nickname.
     */
    private static final String PEOPLE = "[{\"uid\":\"3\",\"nickname\":\"Tech column\",\"avatar\":\"\",\"type\":0},"
            + "{\"nickname\":\"Add\",\"type\":1},{\"nickname\":\"Add (new)\",\"type\":2}]";

    @Test
    public void discoveryAdapterMarksOnlyTheNewAddTile() {
        ArrayList<Discovery> data = list(PEOPLE, new TypeToken<ArrayList<Discovery>>() {}.getType());
        DiscoveryAdapter adapter = new DiscoveryAdapter(activity, data);
        assertEquals(3, adapter.getCount());

        View normal = adapter.getView(0, null, parent);
        assertEquals("Tech column", text(normal, R.id.name_tv));
        // Only the type 2 tile shows the red circle. Types 0 and 1 leave it INVISIBLE, which keeps
        // its space in the layout, rather than GONE.
        assertEquals(View.INVISIBLE, normal.findViewById(R.id.red_circle_iv).getVisibility());
        assertEquals(View.INVISIBLE, adapter.getView(1, null, parent).findViewById(R.id.red_circle_iv).getVisibility());
        assertEquals(View.VISIBLE, adapter.getView(2, null, parent).findViewById(R.id.red_circle_iv).getVisibility());
    }

    @Test
    public void subscriptionAdapterShowsNames() {
        ArrayList<Discovery> data = list(PEOPLE, new TypeToken<ArrayList<Discovery>>() {}.getType());
        MySubscriptionAdapter adapter = new MySubscriptionAdapter(activity, data);
        assertEquals(3, adapter.getCount());
        assertEquals("Tech column", text(adapter.getView(0, null, parent), R.id.name_tv));
    }

    @Test
    public void messageAdapterShowsSystemCommentAndLikeMessages() {
        // Messages of types 7, 1 and 4, all unread; the comment and like messages also carry a
        // sender and a title.
        ArrayList<Message> data = list("["
                + "{\"id\":\"1\",\"type\":\"7\",\"content\":\"Welcome to wezeit\",\"create_time\":\"05-01\",\"is_read\":\"0\"},"
                + "{\"id\":\"2\",\"type\":\"1\",\"from_username\":\"Bob\",\"title\":\"评论了你的文章\",\"content\":\"Nice\","
                + "\"create_time\":\"05-02\",\"is_read\":\"0\",\"thumbnail\":\"\"},"
                + "{\"id\":\"3\",\"type\":\"4\",\"from_username\":\"Cat\",\"title\":\"赞了你的评论\",\"content\":\"\","
                + "\"create_time\":\"05-03\",\"is_read\":\"0\",\"thumbnail\":\"\"}]",
                new TypeToken<ArrayList<Message>>() {}.getType());
        MessageAdapter adapter = new MessageAdapter(activity, data, new PullToRefreshListView(activity));
        final List<String> events = new ArrayList<String>();
        adapter.setOnHomeItemClickListener(new OnAdapterClickDeleteListener() {
            @Override
            public void onDeleteClick(int position) {
                events.add("delete " + position);
            }

            @Override
            public void onItemClick(int position) {
                events.add("item " + position);
            }
        });

        View system = adapter.getView(0, null, parent);
        // A type 7 message hides the normal row and puts its content into the first child of the
        // multi layout.
        assertEquals(View.GONE, system.findViewById(R.id.normal_msg_rl).getVisibility());
        LinearLayout multi = (LinearLayout) system.findViewById(R.id.multi_layout_ll);
        assertEquals(View.VISIBLE, multi.getVisibility());
        assertEquals("Welcome to wezeit", text(multi.getChildAt(0), R.id.comment_item_content_tv));

        View comment = adapter.getView(1, null, parent);
        // The action line joins the sender name and the title with a single space.
        assertEquals("Bob 评论了你的文章", text(comment, R.id.action_content_tv));
        assertEquals("Nice", text(comment, R.id.comment_item_content_tv));
        // This message is unread, and its red circle shows.
        assertEquals(View.VISIBLE, comment.findViewById(R.id.red_circle_iv).getVisibility());

        View like = adapter.getView(2, null, parent);
        // An empty content string hides the content view.
        assertEquals(View.GONE, like.findViewById(R.id.comment_item_content_tv).getVisibility());
        // Binding the row sets the item's is_read to "1" in the caller's list, so getView changes
        // the data it shows.
        assertEquals("1", data.get(2).getIs_read());

        // The delete area reports through onDeleteClick with the row's position, 2, not through
        // onItemClick.
        like.findViewById(R.id.delete_ll).performClick();
        assertEquals("delete 2", events.get(0));
    }

    @Test
    public void myCommentAdapterNamesTheActionAndTarget() {
        // Two comments that differ in pid (0 versus 4) and model (1 versus 3); the action line's
        // wording changes with them, and the named author comes from to_author_name.
        ArrayList<MyComment> data = list("["
                + "{\"post_id\":\"9\",\"pid\":\"0\",\"model\":\"1\",\"content\":\"Great read\",\"to_author_name\":\"Ann\","
                + "\"thumbnail\":\"\",\"update_time\":\"05-04\"},"
                + "{\"post_id\":\"10\",\"pid\":\"4\",\"model\":\"3\",\"content\":\" \",\"to_author_name\":\"Bo\","
                + "\"thumbnail\":\"\",\"update_time\":\"05-05\"}]",
                new TypeToken<ArrayList<MyComment>>() {}.getType());
        MycommentAdapter adapter = new MycommentAdapter(activity, data, new PullToRefreshListView(activity));
        final List<Integer> clicks = new ArrayList<Integer>();
        adapter.setOnHomeItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clicks.add(position);
            }
        });

        View article = adapter.getView(0, null, parent);
        assertEquals("评价了 Ann 的文章", text(article, R.id.action_content_tv));
        assertEquals("Great read", text(article, R.id.comment_item_content_tv));
        assertEquals("05-04", text(article, R.id.comment_item_time_tv));

        View reply = adapter.getView(1, null, parent);
        assertEquals("回复了 Bo 的评论", text(reply, R.id.action_content_tv));
        // Content made only of a space hides the content view, as empty content does.
        assertEquals(View.GONE, reply.findViewById(R.id.comment_item_content_tv).getVisibility());

        // Clicking the row body reports the row's own position, 1.
        reply.findViewById(R.id.content_rl).performClick();
        assertEquals(1, (int) clicks.get(0));
    }
}
