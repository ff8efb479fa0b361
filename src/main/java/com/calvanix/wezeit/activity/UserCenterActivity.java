/*
 * Shows the user's profile (name, avatar, login platform), the cache size, a notification switch,
 * and entries for favorites, feedback and clearing the cache. Profile values come from the
 * "user_info" preferences when "haslogin" is set, and from the intent extras otherwise. The avatar
 * is loaded through a Volley ImageLoader backed by a BitmapLruCache; the request queue is stopped
 * in onDestroy. Clicks are handled by view id in onClick, and every long press only plays the wave
 * animation. logout is a static helper that clears the stored login values and removes the Sina
 * Weibo and QZone accounts from ShareSDK.
 */
package com.calvanix.wezeit.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.animation.AnimatorTools;
import com.calvanix.wezeit.dialog.DialogCallback;
import com.calvanix.wezeit.tools.DataCleanManager;
import com.calvanix.wezeit.network.BitmapLruCache;
import com.calvanix.wezeit.util.DialogUtils;
import com.calvanix.wezeit.util.NetworkUtils;
import com.calvanix.wezeit.util.ResourceUtils;
import com.calvanix.wezeit.view.CircleImageView;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
	private String userName;
	private String userHeader;
	private String loginPlat;
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	private CircleImageView avatarView;
	private TextView nameView;
	private TextView loginInfoView;
	private TextView cacheSizeView;
	/**
	 * Package-private, and reassigned by logout as well as onCreate.
	 */
	SharedPreferences prefs;
	private FeedbackAgent feedbackAgent;

	// Clears the stored login data and removes the authorized platform accounts
	static void logout(UserCenterActivity activity) {
		activity.prefs = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Each value is committed in its own edit. Once "haslogin" is false, the next onCreate
		// takes the intent-extras branch.
		activity.prefs.edit().putString("avatar_url", "").commit();
		activity.prefs.edit().putString("avatar_name", "").commit();
		activity.prefs.edit().putString("plat_name", "").commit();
		activity.prefs.edit().putBoolean("haslogin", false).commit();
		// getPlatform can return null, so each account is removed only when its platform was
		// found.
		Platform weibo = ShareSDK.getPlatform(activity, SinaWeibo.NAME);
		if (weibo != null)
			weibo.removeAccount();
		Platform qzone = ShareSDK.getPlatform(activity, QZone.NAME);
		if (qzone != null)
			qzone.removeAccount();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		// ShareSDK is initialised before anything here looks up its platforms.
		ShareSDK.initSDK(this);
		initBase();

		// 先从SharePregerence里读取数据
		prefs = this.getSharedPreferences("user_info", MODE_PRIVATE);
		if (prefs.getBoolean("haslogin", false)) {
			// 表示已登录
			userName = prefs.getString("avatar_name", "");
			userHeader = prefs.getString("avatar_url", "");
			loginPlat = prefs.getString("plat_name", "");
			// Known platform constants are replaced by display names; any other stored value is
			// shown unchanged.
			if (loginPlat.equals(SinaWeibo.NAME))
				loginPlat = "新浪微博";
			else if (loginPlat.equals(QZone.NAME))
				loginPlat = "QQ";
		} else {
			// 表示未登录
			userName = this.getIntent().getStringExtra("userName");
			userHeader = this.getIntent().getStringExtra("userHeader");
			loginPlat = this.getIntent().getStringExtra("loginPlat");
		}
		this.findViewById(R.id.user_center_clear_cache).setOnClickListener(this);
		this.findViewById(R.id.user_center_feedback).setOnClickListener(this);
		this.findViewById(R.id.user_center_favorite).setOnClickListener(this);
		this.findViewById(R.id.user_center_clear_cache_confirm).setOnClickListener(this);

		cacheSizeView = (TextView) findViewById(R.id.user_center_clear_cache_size);
		// The size string from DataCleanManager is shown as given.
		cacheSizeView.setText(DataCleanManager.getCacheSize(this));

		this.findViewById(R.id.user_center_clear_cache).setOnLongClickListener(this);
		this.findViewById(R.id.user_center_favorite).setOnLongClickListener(this);
		this.findViewById(R.id.user_center_feedback).setOnLongClickListener(this);
		this.findViewById(R.id.user_center_clear_cache_confirm).setOnLongClickListener(this);

		CheckBox notiCheckBox = (CheckBox) findViewById(R.id.user_center_notification);
		notiCheckBox.setOnCheckedChangeListener(new NotificationCheckListener(this));
		SharedPreferences settings = this.getSharedPreferences("UserSetting", Context.MODE_PRIVATE);
		// The listener is attached before setChecked. If the stored value changes the box's state,
		// the listener fires, saves the same value back and applies it to push again. The default
		// is on.
		notiCheckBox.setChecked(settings.getBoolean("notiMsgOpen", true));

		// Each screen gets its own queue, which onDestroy stops.
		requestQueue = Volley.newRequestQueue(this);
		// Decoded avatars are kept in memory only for this screen, up to the cache's 1048576-byte
		// limit.
		imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
		avatarView = (CircleImageView) findViewById(R.id.user_center_portrait);
		nameView = (TextView) findViewById(R.id.user_center_name);
		loginInfoView = (TextView) findViewById(R.id.user_center_login_info);
		nameView.setText(userName);
		loginInfoView.setText("您已使用" + loginPlat + "登录");
		avatarView.loadImage(userHeader, imageLoader);
		feedbackAgent = new FeedbackAgent(this);
		feedbackAgent.sync();
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue before super.onDestroy prevents further image responses from being
		// delivered to this screen's views.
		requestQueue.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The plain clear-cache row clears at once, while the confirm row asks first through a
		// dialog. Ids not listed here are ignored.
		switch (v.getId()) {
		case R.id.user_center_favorite:
			Intent favoriteIntent = new Intent(UserCenterActivity.this, FavoriteActivity.class);
			startActivity(favoriteIntent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.user_center_feedback:
			// The feedback screen opens only when a network is connected; otherwise a toast is
			// shown.
			if (NetworkUtils.isNetworkConnected(this))
				feedbackAgent.startFeedbackActivity();
			else
				CommonUtils.showToast(UserCenterActivity.this, getResources().getString(R.string.no_connect_network));
			break;
		case R.id.user_center_clear_cache_confirm:
			DialogUtils.createDialog(UserCenterActivity.this, R.layout.dialog_clear_cache,
					ResourceUtils.getString(this, R.string.dialog_clear_cache_title),
					ResourceUtils.getString(this, R.string.dialog_clear_cache_msg),
					ResourceUtils.getString(this, R.string.dialog_clear_cache_text_confirm),
					ResourceUtils.getString(this, R.string.dialog_clear_cache_text_cancel), new ClearCacheDialogListener(UserCenterActivity.this)).show();
			break;
		case R.id.user_center_clear_cache:
			DataCleanManager.clearCache(this);
			AnimatorTools.WaveAnimation(this, v);
			// The label is set to "0B" directly instead of measuring the cache again.
			cacheSizeView.setText("0B");
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		AnimatorTools.WaveAnimation(UserCenterActivity.this, v);
		// Returning false leaves the long press unconsumed, so releasing the view still delivers
		// the normal click to onClick.
		return false;
	}

	// The notification switch: saved as "notiMsgOpen" in the UserSetting preferences (read when
	// the app starts) and applied to push at once.
	static class NotificationCheckListener implements CompoundButton.OnCheckedChangeListener {
		private final UserCenterActivity activity;

		NotificationCheckListener(UserCenterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// commit writes synchronously, so the setting is saved before push is switched.
			activity.getSharedPreferences("UserSetting", Context.MODE_PRIVATE).edit()
					.putBoolean("notiMsgOpen", isChecked).commit();
			PushAgent pushAgent = PushAgent.getInstance(activity);
			if (isChecked)
				pushAgent.enable();
			else
				pushAgent.disable();
		}
	}

	// The clear-cache dialog: confirming empties the cache folders and shows the size as "0B".
	static class ClearCacheDialogListener implements DialogCallback {
		private final UserCenterActivity activity;

		ClearCacheDialogListener(UserCenterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onConfirm() {
			// Does the same as the direct clear-cache row, minus the wave animation.
			DataCleanManager.clearCache(activity);
			activity.cacheSizeView.setText("0B");
		}

		@Override
		public void onCancel() {
		}
	}
}
