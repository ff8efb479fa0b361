/*
 * Checks that each article list adapter binds a Pager's fields into its row views and routes row
 * clicks to its listener with the row's position. Each test builds its rows from the same
 * two-article JSON, parsed by Gson. Rows are created with getView under a FrameLayout in a bare
 * activity. Shared click listeners append positions to one list, which is re-created for each test
 * method, so the first entry always belongs to the click made in that test.
 */
package com.calvanix.wezeit.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.interfac.OnAdapterItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The article list adapters (hot, search, ranking, favourites, subscribed articles) bind the
 * articles' fields into their rows and hand row clicks to their listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleListAdaptersTest {

    /**
     * Recreated in setUp for each test; it gives the inflated rows a themed context.
     */
    private Activity activity;
    private FrameLayout parent;
    /**
     * Positions in click order; JUnit builds a new instance for each test, so the list starts
     * empty each time.
     */
    private final List<Integer> clicks = new ArrayList<Integer>();
    private final OnAdapterItemClickListener clickListener = new OnAdapterItemClickListener() {
        @Override
        public void onItemClick(int position) {
            clicks.add(position);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Passed as getView's parent so that row layout params resolve; the rows are never
        // attached to it.
        parent = new FrameLayout(activity);
    }

    /**
     * A TypeToken keeps the element type Pager, which erasure would otherwise lose, so Gson builds
     * Pager objects rather than maps.
     */
    static ArrayList<Pager> pagers(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<Pager>>() {}.getType());
    }

    /**
     * The second article omits face, update_time and rankTime, so Gson leaves those fields at
     * their defaults; the rank-time test relies on this.
     */
    private static final String ARTICLES = "[{\"id\":\"1\",\"title\":\"First story\",\"author\":\"Ann\",\"columns\":\"Tech\","
            + "\"view\":\"120\",\"face\":\"good\",\"thumbnail\":\"\",\"update_time\":\"2016-05-01\",\"rankTime\":\"this week\"},"
            + "{\"id\":\"2\",\"title\":\"Second story\",\"author\":\"Bo\",\"columns\":\"Life\",\"view\":\"7\",\"thumbnail\":\"\"}]";

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void hotAdapterShowsColumnTitleHeatAndReportsClicks() {
        // The adapter's count equals the list size: two articles give two rows.
        HotAdapter adapter = new HotAdapter(activity, pagers(ARTICLES));
        adapter.setOnHomeItemClickListener(clickListener);
        assertEquals(2, adapter.getCount());

        View row = adapter.getView(1, null, parent);
        assertEquals("Life", text(row, R.id.hot_column));
        assertEquals("Second story", text(row, R.id.hot_title));
        // The heat line joins a fixed label and the view count with exact spacing. This spacing
        // differs between adapters: three spaces here, two in the search adapter.
        assertEquals("热度   7", text(row, R.id.hot_hotdegree));

        // The reported position is the row's own position, 1 here, not the first row's.
        row.findViewById(R.id.hot_rl).performClick();
        assertEquals(1, (int) clicks.get(0));
    }

    @Test
    public void searchAdapterShowsMatchesAndReportsClicks() {
        // The third argument is a query string; the checks below cover only the bound fields.
        SearAdapter adapter = new SearAdapter(activity, pagers(ARTICLES), "story");
        adapter.setOnHomeItemClickListener(clickListener);

        View row = adapter.getView(0, null, parent);
        assertEquals("First story", text(row, R.id.article_item_title_tv));
        assertEquals("Ann", text(row, R.id.article_item_author_tv));
        assertEquals("热度  120", text(row, R.id.article_item_read_count_tv));

        row.findViewById(R.id.content_rl).performClick();
        assertEquals(0, (int) clicks.get(0));
    }

    @Test
    public void workCollectionAdapterShowsRankTimeOnlyWhenSet() {
        WorkCollectionAdapter adapter = new WorkCollectionAdapter(activity, pagers(ARTICLES));
        adapter.setOnHomeItemClickListener(clickListener);

        View first = adapter.getView(0, null, parent);
        assertEquals("First story", text(first, R.id.article_item_title_tv));
        // A set rankTime shows the time view with that text, while the second article, which has
        // none, hides it as GONE.
        assertEquals(View.VISIBLE, first.findViewById(R.id.hot_time_tv).getVisibility());
        assertEquals("this week", text(first, R.id.hot_time_tv));

        View second = adapter.getView(1, null, parent);
        assertEquals(View.GONE, second.findViewById(R.id.hot_time_tv).getVisibility());

        second.findViewById(R.id.content_rl).performClick();
        assertEquals(1, (int) clicks.get(0));
    }

    @Test
    public void favoriteAdapterShowsFavouritesAndReportsClicks() {
        // The third argument is null and a fresh list view is passed; binding and clicks still
        // work under these arguments.
        MyFavoriteAdapter adapter = new MyFavoriteAdapter(activity, pagers(ARTICLES), null,
                new PullToRefreshListView(activity));
        adapter.setOnHomeItemClickListener(clickListener);

        View row = adapter.getView(0, null, parent);
        assertEquals("First story", text(row, R.id.article_item_title_tv));
        assertEquals("Ann", text(row, R.id.article_item_author_tv));
        assertEquals("热度   120", text(row, R.id.read_count_tv));

        row.findViewById(R.id.content_rl).performClick();
        assertEquals(0, (int) clicks.get(0));
    }

    @Test
    public void subscribedArticleAdapterSeparatesArticleAndTitlebarClicks() {
        MySubscribedArticleAdapter adapter = new MySubscribedArticleAdapter(activity, pagers(ARTICLES));
        final List<String> events = new ArrayList<String>();
        adapter.setOnSubscribedArticleListener(new MySubscribedArticleAdapter.OnSubscribedArticleListener() {
            @Override
            public void onClickArticle(int position) {
                events.add("article " + position);
            }

            @Override
            public void onClickTitlebar(int position) {
                events.add("titlebar " + position);
            }
        });

        View row = adapter.getView(0, null, parent);
        // In this adapter the author view shows the article's column, and the read count appears
        // without a label.
        assertEquals("Tech", text(row, R.id.author_tv));
        assertEquals("2016-05-01", text(row, R.id.time_tv));
        assertEquals("First story", text(row, R.id.article_item_title_tv));
        assertEquals("120", text(row, R.id.read_count_tv));

        // The body and the title bar are separate targets, each reported to its own callback with
        // the same position.
        row.findViewById(R.id.content_rl).performClick();
        row.findViewById(R.id.titlebar_rl).performClick();
        assertEquals("article 0", events.get(0));
        // The title-bar event is checked with contains, since only the article event's place,
        // first, is fixed by click order.
        assertTrue(events.contains("titlebar 0"));
    }
}
