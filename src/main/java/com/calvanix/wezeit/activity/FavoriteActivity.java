/*
 * Loads every saved Pager from the "favorite_db" FinalDb store, groups them by collect time and
 * shows the groups in an expandable list with every group open. onCreate builds the grouping, then
 * either reveals the empty-state text or calls initExpandableList, which attaches the adapter and
 * a child-click listener. A tapped child goes through openFavorite, which opens the news screen
 * with the article in its extras when a network is connected, and the network-error screen
 * otherwise.
 */
package com.calvanix.wezeit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.adapter.FavoriteAdapter;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.util.NetworkUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.tsz.afinal.FinalDb;

public class FavoriteActivity extends BaseActivity {
	/**
	 * Keys are collect-time strings, kept in the order each time first appears in the query
	 * result; each list holds that group's pagers. It is set once in onCreate and handed to the
	 * adapter.
	 */
	private LinkedHashMap<String, ArrayList<Pager>> favoriteGroups;

	// Opens the chosen favorite, or the error page when there is no network
	static void openFavorite(FavoriteActivity activity, Pager pager) {
		Intent intent = new Intent();
		if (NetworkUtils.isNetworkConnected(activity)) {
			intent.setClass(activity, NewsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isFromLocal", true);
			bundle.putString("nowCategory", "favorite");
			bundle.putParcelable("pager", pager);
			intent.putExtras(bundle);
		} else {
			intent.setClass(activity, NetErrorActivity.class);
		}
		activity.startActivity(intent);
		// Called right after startActivity so the slide animation applies to this transition.
		activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	private void initExpandableList() {
		ExpandableListView listView = (ExpandableListView) findViewById(R.id.expandableListView);
		FavoriteAdapter adapter = new FavoriteAdapter(this, favoriteGroups);
		listView.setAdapter(adapter);
		// Group indexes 0 to size-1 follow the map's iteration order, so every group is opened in
		// the order it is shown.
		for (int i = 0; i < favoriteGroups.size(); i++)
			listView.expandGroup(i);

		listView.setOnChildClickListener(new FavoriteChildClickListener(this, adapter));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		initBase();
		FinalDb finalDb = FinalDb.create(this, "favorite_db");
		ArrayList<Pager> pgs = (ArrayList<Pager>) finalDb.findAll(Pager.class);
		// The row count is an upper bound on the number of groups, since each row adds at most one
		// key.
		LinkedHashMap<String, ArrayList<Pager>> collectTimeGroups = new LinkedHashMap<String, ArrayList<Pager>>(
				pgs.size());
		for (int i = 0; i < pgs.size(); i++) {
			String collectTime = pgs.get(i).getCollectTime();
			ArrayList<Pager> pages = collectTimeGroups.get(collectTime);
			if (pages == null)
				pages = new ArrayList<Pager>();
			// Inserting at index 0 reverses rows within a group: rows A, B, C sharing one collect
			// time end up as [C, B, A].
			pages.add(0, pgs.get(i));
			// For a new key this stores the new list. For an existing key it stores the same list
			// again, and LinkedHashMap keeps the key's first position.
			collectTimeGroups.put(collectTime, pages);
		}
		favoriteGroups = collectTimeGroups;
		// No stored rows means no groups, so the empty-state text is shown and the list is never
		// set up.
		if (favoriteGroups.size() == 0)
			this.findViewById(R.id.favorite_none_text).setVisibility(View.VISIBLE);
		else
			initExpandableList();
	}

	// A tapped favorite opens in the news view (or the error page when offline).
	static class FavoriteChildClickListener implements ExpandableListView.OnChildClickListener {
		private final FavoriteActivity activity;
		private final FavoriteAdapter adapter;

		FavoriteChildClickListener(FavoriteActivity activity, FavoriteAdapter adapter) {
			this.activity = activity;
			this.adapter = adapter;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			openFavorite(activity, adapter.getChild(groupPosition, childPosition));
			// Returning true marks the click as handled.
			return true;
		}
	}
}
