package com.calvanix.wezeit.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calvanix.wezeit.entity.ColumnInfo;
import com.calvanix.wezeit.network.BaseDataRequest;
import com.calvanix.wezeit.network.WezeitAPI;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The column tabs of HomeActivity (column/list): each column's title, content key (its category)
 * and area type (which page shows it). The last list loaded is kept in the "ColumnList" preferences,
 * so the tabs can be built before the server answers.
 */
public class ColumnManager extends BaseDataRequest {

    /**
     * Changing the file or key name loses the columns stored under the old one.
     */
    private static final String PREF = "ColumnList";
    private static final String KEY_COLUMNS = "pref_columns_json";

    private final Context context;
    /** Told when a load asked for with requestColumns or fetchColumns ends. */
    public ColumnListener listener;
    /**
     * Never empty after construction: it is replaced only by a non-empty list.
     */
    private final ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();

    public ColumnManager(Context context) {
        this.context = context;
        // Missing or unreadable stored json parses to an empty list, so the default column is used
        // instead.
        columns.addAll(parse(context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(KEY_COLUMNS, null)));
        if (columns.isEmpty()) {
            columns.add(new ColumnInfo("最新", "0", 0));
        }
    }

    /** The columns: the last loaded, else the stored ones, else the latest-articles column alone. */
    public ArrayList<ColumnInfo> getColumns() {
        // Returns a copy, so callers cannot change the manager's list.
        return new ArrayList<ColumnInfo>(columns);
    }

    /** Loads the columns for this app version; the listener is told the result. */
    public void fetchColumns(String version, ColumnListener listener) {
        // listener is a public field replaced here. A reply to an earlier request is told to the
        // newest listener.
        this.listener = listener;
        requestColumns(version);
    }

    /** Loads the columns again; the current listener is told the result. */
    public void requestColumns(final String version) {
        request(new JsonObjectRequest(Request.Method.GET, WezeitAPI.getSlideMenuListLi(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // A reply with no datas array, or with an empty or unreadable one, counts
                        // as a failure and keeps the current columns.
                        JSONArray datas = json.optJSONArray("datas");
                        ArrayList<ColumnInfo> loaded = datas == null ? new ArrayList<ColumnInfo>()
                                : parse(datas.toString());
                        if (loaded.isEmpty()) {
                            if (listener != null) {
                                listener.onColumnsFailed("no columns");
                            }
                            return;
                        }
                        columns.clear();
                        columns.addAll(loaded);
                        SharedPreferences.Editor editor = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
                        // The raw datas array is stored rather than the parsed columns, so the
                        // constructor parses it the same way. commit writes before returning, on
                        // the main thread where Volley delivers responses.
                        editor.putString(KEY_COLUMNS, datas.toString()).commit();
                        if (listener != null) {
                            listener.onColumnsLoaded(version);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            // String.valueOf gives "null" for a null error instead of throwing.
                            listener.onColumnsFailed(String.valueOf(error));
                        }
                    }
                }));
    }

    /** Columns of a column/list array: id is the content key, title the name, area_type the page. */
    private static ArrayList<ColumnInfo> parse(String json) {
        ArrayList<ColumnInfo> list = new ArrayList<ColumnInfo>();
        if (json == null) {
            return list;
        }
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                // A missing title or id becomes an empty string, and a missing area_type becomes
                // 4.
                list.add(new ColumnInfo(o.optString("title"), o.optString("id"), o.optInt("area_type", 4)));
            }
        } catch (Exception e) {
            // One bad entry discards the whole array, so a partly parsed list is never used.
            list.clear();
        }
        return list;
    }
}
