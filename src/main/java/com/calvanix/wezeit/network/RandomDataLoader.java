package com.calvanix.wezeit.network;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.NetDataList;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.tools.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Loads a random selection of articles (article/random) into the list that getData hands out,
 * for the random reading screen.
 */
public class RandomDataLoader extends BaseDataRequest {

    /** How many articles one random selection holds. */
    private static final int RANDOM_COUNT = 10;

    private final Context context;
    private final ArrayList<Pager> data = new ArrayList<Pager>();

    public RandomDataLoader(Context context) {
        this.context = context;
    }

    /** The list the loaded articles are put in; bind it to the adapter before loading. */
    public ArrayList<Pager> getData() {
        return data;
    }

    /**
     * Replaces the list with a new random selection. Both progress layouts show while it loads
     * and hide when it ends; the list is hidden until it has articles. Category "rand" is the
     * only kind of selection there is.
     */
    public void loadData(String category, final BaseAdapter adapter, final View progress, final ListView listView,
                         final View progressPager) {
        progress.setVisibility(View.VISIBLE);
        progressPager.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.GET, WezeitAPI.getRandomArticlesUrl(RANDOM_COUNT),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.setVisibility(View.GONE);
                        progressPager.setVisibility(View.GONE);
                        ArrayList<Pager> pagers = parse(response);
                        if (pagers == null) {
                            CommonUtils.showToast(context, R.string.network_state_1);
                            return;
                        }
                        data.clear();
                        data.addAll(pagers);
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.setVisibility(View.GONE);
                        progressPager.setVisibility(View.GONE);
                        CommonUtils.showToast(context, R.string.network_state_1);
                    }
                });
        request(request);
    }

    private static ArrayList<Pager> parse(String response) {
        try {
            Type type = new TypeToken<NetDataList<Pager>>() { }.getType();
            NetDataList<Pager> list = new Gson().fromJson(response, type);
            if (list != null && "ok".equals(list.getStatus()) && list.getDatas() != null) {
                return list.getDatas();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
