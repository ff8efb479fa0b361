package com.calvanix.wezeit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.entity.MoodCommentInfo;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.fragment.BaseColumnFragment;
import com.calvanix.wezeit.fragment.NewFragment;
import com.calvanix.wezeit.fragment.ZooFragment;
import com.calvanix.wezeit.net.MoodApi;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.WmmHttpUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The other version's home columns, article page and Mepo screens, each doing its job on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionCycleTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private String base() {
        return System.getProperty(WezeitAPI.PROPERTY_SERVER);
    }

    private void logIn() {
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putBoolean("haslogin", true).putString("avatar_id", "901")
                .putString("avatar_name", "演示用户").commit();
    }

    private static <F extends Fragment> F show(F fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void columnPagesLoadTheirListsWhenRefreshed() {
        final NewFragment home = show(new NewFragment("0"));
        home.scheduleRefresh(0);
        ServerRule.await(() -> home.getAdapter().getCount() > 0);
        // the first article fills the header cell, the others the grid
        Pager first = (Pager) home.getAdapter().getItem(0);
        assertTrue(first.getArticle_id() > 0);
        assertEquals(View.GONE, home.getView().findViewById(R.id.loading_layout).getVisibility());

        // the zoo column has no articles on this server: its page shows the empty layer
        final ZooFragment zoo = show(new ZooFragment());
        zoo.scheduleRefresh(0);
        ServerRule.await(() -> zoo.getView().findViewById(R.id.emptyView_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, zoo.getAdapter().getCount());
    }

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
        assertEquals(base() + "/wap/101.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, base() + "/wap/101.html");
        assertEquals(View.VISIBLE, page.findViewById(R.id.topLL).getVisibility());

        // a "ha" vote: counted on the page and sent to the server
        final TextView ha = (TextView) page.moodDialog.findViewById(R.id.tv_mood_a);
        ha.performClick();
        assertEquals(1, page.moodInfo.getMood_a_count());
        final MoodCommentInfo[] loaded = new MoodCommentInfo[1];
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
        assertEquals(101, AppUtils.getLocalFavorites(context).get(0).getArticle_id());
        ServerRule.await(() -> {
            String json = WmmHttpUtil.doHttpPost(WezeitAPI.getFetchFavoriteUrl("901", 1, null),
                    new HashMap<String, String>());
            return json != null && json.contains("\"article_id\":101");
        });
    }
}
