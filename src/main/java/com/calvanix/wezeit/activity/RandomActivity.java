/*
 * Shows a list of random articles that RandomDataLoader fetches for the category "rand", handing
 * it the adapter, the list and two loading panels. A tap or a long press opens the article in
 * NewsActivity through openNews. The Back key and the top bar's back text both finish the screen
 * with the same slide-out animation, and swipe-back comes from SwipeBackActivity.
 */
package com.calvanix.wezeit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.adapter.RandomAdapter;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.network.RandomDataLoader;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class RandomActivity extends SwipeBackActivity {
	/**
	 * Package-private so the static openNews can read it. It is used both as the loader's category
	 * and as the "nowCategory" extra.
	 */
	String category = "rand";

	// Opens the given article in the news view
	static void openNews(RandomActivity activity, Pager pager) {
		Intent intent = new Intent(activity, NewsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isFromLocal", true);
		bundle.putParcelable("pager", pager);
		// The position passed along is always 0, whichever row was chosen.
		bundle.putInt("nowPosition", 0);
		bundle.putString("nowCategory", activity.category);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.random_activity);
		RandomDataLoader rq = new RandomDataLoader(RandomActivity.this);
		ListView listView = (ListView) findViewById(R.id.random_listview);
		// The adapter takes its first data from the loader before loadData runs, and that same
		// adapter is then handed to loadData.
		RandomAdapter adapter = new RandomAdapter(RandomActivity.this, rq.getData());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new RandomItemClickListener(this, adapter));
		listView.setOnItemLongClickListener(new RandomItemLongClickListener(this));

		RelativeLayout progress = (RelativeLayout) findViewById(R.id.random_loading_page_pb);
		RelativeLayout progressPager = (RelativeLayout) findViewById(R.id.random_loading_pager_pb);
		// The loader gets both loading panels and the list view along with the category and
		// adapter, so it can show or hide them while it loads.
		rq.loadData(category, adapter, progress, listView, progressPager);

		findViewById(R.id.divider_top_back_text).setOnClickListener(new RandomBackClickListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the press-down of Back is handled here; every other key event goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			// The exit animation runs right after finish so it applies to the closing transition.
			this.overridePendingTransition(R.anim.slide_left_out, R.anim.slide_right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// The top bar's back text closes the screen with the same slide as the Back key.
	static class RandomBackClickListener implements View.OnClickListener {
		private final RandomActivity activity;

		RandomBackClickListener(RandomActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
			activity.overridePendingTransition(R.anim.slide_left_out, R.anim.slide_right_out);
		}
	}

	// A tapped row opens its article.
	static class RandomItemClickListener implements AdapterView.OnItemClickListener {
		private final RandomActivity activity;
		private final RandomAdapter adapter;

		RandomItemClickListener(RandomActivity activity, RandomAdapter adapter) {
			this.activity = activity;
			this.adapter = adapter;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows are looked up through the adapter here, while the long-press path asks the list
			// view for the item.
			openNews(activity, adapter.getItem(position));
		}
	}

	// A long press opens the pressed article as well, and is consumed so no click follows.
	static class RandomItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final RandomActivity activity;

		RandomItemLongClickListener(RandomActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The cast assumes every item the list reports is a Pager.
			openNews(activity, (Pager) parent.getItemAtPosition(position));
			return true;
		}
	}
}
