/*
 * Runs the app's main screen. It shows a welcome overlay first: an ad image or GIF while the
 * stored ad config is active, otherwise a logo. Behind it sit a single home fragment in a
 * ViewPager, a left drawer with the user's profile, a pull-down panel of column icons and a column
 * list loaded from the server. onCreate wires these in a fixed order: the ad config is read first
 * because checkLoadAd dereferences it in several later steps, the sidebar handler must exist
 * before the views start the menu task that posts to it, and the pager adapter must exist before
 * the fragment list is filled. Two Handlers work on the UI thread: handler receives the column
 * list, while mHandler runs the timed welcome, user-info, message-count and exit steps. Actions
 * that need a login either open their page or show a login dialog, whose action code comes back
 * through onLoginRegisterSuccess.
 */
package com.calvanix.wezeit.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.adapter.SimpleFragmentAdapter;
import com.calvanix.wezeit.application.WezeitApplication;
import com.calvanix.wezeit.camera.BaseCameraActivity;
import com.calvanix.wezeit.cooperation.AdManager;
import com.calvanix.wezeit.entity.AdConfig;
import com.calvanix.wezeit.entity.AppConfig;
import com.calvanix.wezeit.entity.ChangePersonalInfoResult;
import com.calvanix.wezeit.entity.LiSlidemenu;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.fragment.HomeFragment;
import com.calvanix.wezeit.interfac.LoginRegisterInterface;
import com.calvanix.wezeit.interfac.OnDataRequestListener;
import com.calvanix.wezeit.interfac.OnMainPageFragmentListener;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.manager.SystemBarTintManager;
import com.calvanix.wezeit.network.GetDataRequest;
import com.calvanix.wezeit.network.LiSlideMenu;
import com.calvanix.wezeit.network.MsgDataRequest;
import com.calvanix.wezeit.network.PersonalDataRequest;
import com.calvanix.wezeit.network.UploadImageTo7CowTask;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.network.BitmapLruCache;
import com.calvanix.wezeit.tools.BitmapUtils;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.tools.FileUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmNetworkUtil;
import com.calvanix.wezeit.utils.WmmToastUtil;
import com.calvanix.wezeit.utils.WmmUiUtil;
import com.calvanix.wezeit.view.GifMovieView;
import com.calvanix.wezeit.view.GlideTransform;
import com.calvanix.wezeit.view.MultiViewGroup;
import com.calvanix.wezeit.view.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.wbtech.ums.UmsAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.frakbot.imageviewex.ImageViewNext;

import org.android.agoo.client.BaseRegistrar;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides handling view clicks, it receives login results through LoginRegisterInterface and
 * cropped photos through OnSelectPhotoInterface. The login dialogs, loading dialog and photo
 * picker used here, such as showLoginNoticeDialog, showLoadingDialog and
 * startChoosePhotoByInlineMode, are inherited.
 */
public class LiSlidemenuItemActivity extends
		BaseCameraLoginNoticeFragmentActivity implements View.OnClickListener,
		LoginRegisterInterface, BaseCameraActivity.OnSelectPhotoInterface {
	/**
	 * Message codes for mHandler; each is posted with sendEmptyMessageDelayed or
	 * sendMessageDelayed and dispatched in mHandler.handleMessage to one method. The sidebar
	 * column list uses the separate handler with code 9.
	 */
	private static final int MSG_WELCOME_FINISH = 1001;
	private static final int MSG_WAIT2LOAD_SERVER_MENU_TIME_UP = 1002;
	private static final int MSG_KILL_SELF_WHEN_EXIT = 1003; // 退出时，继续退出-->kill所自己进程
	private static final int MSG_SHOW_USER_INFO = 1004;
	private static final int MSG_GONE_VIDEO_VIEW = 1005;
	private static final int MSG_SHOW_LOGO_ANIM = 1006;
	private static final int MSG_SHOW_VIDEO_LOGO_ANIM = 1007;
	private static final int MSG_TRANSPARENT_VIDEOVIEW = 1008;
	private static final int MSG_UPDATE_MSG_COUNT = 1009;

	/**
	 * Delays in milliseconds for the matching messages; the kill message fires 500 ms after
	 * posting, and DELAY_WELCOMEGIF_DISMISS_DELAY is the 7500 fallback that getWelcomeDismissTime
	 * returns.
	 */
	private static final int DELAY_MSG_KILL_SELF_WHEN_EXIT = 500;
	private static final int DELAY_MSG_SHOW_VIDEO_LOGO_ANIM = 2500;
	private static final int DELAY_MSG_TRANSPARENT_VIDEOVIEW = 500;
	private static final int DELAY_MSG_GONE_VIDEO_VIEW = 5 * 1000;
	private static final int DELAY_MSG_SHOW_LOGO_ANIM = 3 * 1000;
	private static final int DELAY_WELCOMEGIF_DISMISS_DELAY = 7500;

	/**
	 * Preference keys; pushConfig reads PUSH_MSG_SWITCH from the USER_CENTER file and treats a key
	 * that was never written as true, so push is enabled by default.
	 */
	public static final String NOTI_MSG_SWITCH = "notiMsgOpen";
	public static final String PUSH_MSG_SWITCH = "pushMsgOpen";
	public static final String USER_CENTER = "UserSetting";

	/**
	 * Receives the sidebar column list (what == 9) from the LiSlideMenu task started in initViews;
	 * initHandler creates it, and onCreate runs initHandler before initViews so the task gets a
	 * non-null handler.
	 */
	private Handler handler;
	private ListView li_column;
	private LinearLayout mlipulled;
	private ImageView lihoticon, li_newlogo;
	private ImageView lihotvideo;
	private ImageView lihotquiz;
	private ImageView lihotvote;
	private ListView licolumn;
	private ImageButton lipull;
	private ArrayList<Pager> liDataList = new ArrayList<Pager>();
	private DrawerLayout mDrawerLayout;
	private ImageButton mFavoriteArticleIb;
	private ImageButton mMyCommentIb;
	private SimpleFragmentAdapter mFragmentAdapter;
	private ArrayList<Fragment> mFragmentList;
	/**
	 * Page types; initFragmentList adds only the home fragment to the pager, and mCurType is saved
	 * across recreation under key_save_home_cur_type.
	 */
	private static final int TYPE_HOME = 0;
	private static final int TYPE_MEPO = 1;
	private static final int TYPE_MSG = 2;
	private int mCurType = TYPE_HOME;
	private ViewPager mViewPager;
	private HomeFragment mHomeFragment;
	private ImageView mMeterialMenu;
	private VideoView mWelcomeVideoView;
	private ImageView mWelcomeLogoIv;
	private ImageView mWelcomeFunnyIv;
	private ImageView mWelcomeVideoLogoIv;
	private View mDiscoveryCirle;
	private FrameLayout mLeftDrawerContainer;
	private TextView mUserNameText;
	private TextView mMsgCountTv;
	private TextView mSignatureTv;
	private TextView mTitleTv;
	private TextView mLoginNoticeTv;
	private LinearLayout mRelative2MeLl;
	private ImageView mUserHeader;
	private ImageView mUnreadCommentIv;
	private RelativeLayout mMyRelativeRl;
	private RelativeLayout mTitlebarRl;
	private RelativeLayout mMenuTitleRl;
	private ImageButton mMsgCountIb;
	private TextView mLeftMenuStatusView;
	private RelativeLayout mWelcomeContainer;
	private RelativeLayout mWelcomeCarouselRl;
	private GifMovieView mGifView;
	/**
	 * Copied from the ad config's mode by each checkLoadAd call; 2 is the ad mode, and the
	 * fallback paths set 100 after giving up on the ad image. dismissWelcomeContainer fades the
	 * overlay only for mode 2 or a visible carousel.
	 */
	private int mLoadAdMode = 100;
	private AdConfig mAdConfig;
	private MultiViewGroup mWelcomeMvg = null;
	/**
	 * One dot per welcome image, built by loadWelcomePointerData; the dot at mCurPointerIndex is
	 * disabled to mark the current page, and setCurrentRound moves that mark.
	 */
	public ImageView[] mPointerViewArr = null;
	public int mCurPointerIndex = 0;
	private int mWelcomeImgSize;
	private RelativeLayout mSettingRl;
	private AdManager mAdManger;
	private ImageLoader mImageLoader;
	private ImageView mUserBgIv;
	private ImageViewNext mUserBgLoadingIv;
	private MsgDataRequest mMsgRequestEvent;
	private String mAdUrl;
	private RegisteredUserData mUser = new RegisteredUserData();
	/**
	 * Time of the first Back press; onKeyDown lets the activity go only when a second press comes
	 * within 2000 ms of it.
	 */
	private long exitTime;
	boolean visible = true;
	/**
	 * Lowercase model fragment; compatiSdkVersion treats any model containing it as having no
	 * navigation bar, whatever the system check reports.
	 */
	private final String MEIZU = "meizu";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.leftThroughColumn = 1;
		// Must run before the layout is set: it loads mAdConfig, which every later checkLoadAd
		// call dereferences, and hides the system bars unless an ad will be shown.
		initFullScreenState();
		setContentView(R.layout.activity_main3);
		// Before initViews, which starts the column task with this handler.
		initHandler();
		initViews();
		// After initViews, because it sets the adapter on the mViewPager found there, and before
		// loadData, whose initFragmentList fills the mFragmentList created here.
		initWidget();
		setupListener();
		loadData(savedInstanceState);
		initCobubSta();
		DBManager.activeDbDataAsync(this);
		markZhugeUserInfo();// 记忆用户的数据
	}

	public void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) { // 以下事件被处理在主线程
				switch (msg.what) {
				// msg.obj is cast to the LiSlidemenu list; each item becomes an id/title map, but
				// the SimpleAdapter binds only title into slideMenuText, and the list is then
				// sized to its full content height by fixListViewHeight.
				case 9: {
					// 侧滑栏数据加载完成, 更新ListView
					DebugUtils.e("SlideMenu: ok");
					List<LiSlidemenu> data = (List<LiSlidemenu>) msg.obj;// 获取回调参数
					List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
					for (LiSlidemenu item : data) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", item.getId());
						map.put("title", item.getTitle());
						items.add(map);
					}
					// Looks the view up again if the field is still null when the message arrives.
					if (li_column == null) {
						li_column = (ListView) findViewById(R.id.li_column);
					}
					li_column.setAdapter(new SimpleAdapter(
							LiSlidemenuItemActivity.this, items,
							R.layout.li_column_item, new String[] { "title" },
							new int[] { R.id.slideMenuText }));
					fixListViewHeight(li_column);

					DebugUtils.e("SlideMenu: siexze" + data.size());
					break;
				}
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 把ListView的高度设置为所有条目高度与分割线高度之和
	 * 
	 * @param listView
	 */
	public void fixListViewHeight(ListView listView) {
		// Each row is inflated without a recycled view and measured unconstrained with measure(0,
		// 0), so it reports its natural height; the dividers between rows are then added. Example:
		// three rows of 40 px with a 2 px divider give 120 + 2 × 2 = 124 px. Nothing changes while
		// no adapter is set.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) {
				View listViewItem = listAdapter.getView(i, null, listView);
				listViewItem.measure(0, 0);
				totalHeight += listViewItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

	private void initFullScreenState() {
		intAdConfig();
		// Full screen is used only when no ad is shown; handleWelcomeDismiss reverses it later if
		// checkLoadAd is still false.
		boolean checkLoadAd = checkLoadAd();
		DebugUtils.d("download2 jump2 checkLoadAd: " + checkLoadAd);
		if (!checkLoadAd) {
			showFullScreen(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DebugUtils.d("login2 onresume");
		// The drawer header and message count are refreshed on every return; loadMsgCount limits
		// the network part to once a minute.
		showLoginStateView();
		loadMsgCount();
		// Cleared only after loadMsgCount, so a message-button tap made before leaving for the
		// message page makes this resume refetch regardless of the 60 s limit.
		mIsLastClickMsgBtn = false;

		// Forces a home refresh when the app went to the background via the Home key more than 15
		// minutes ago.
		checkForceRefreshHomeData();
	}

	public void markZhugeUserInfo() {// 记忆用户的数据
		// 标记用户数据
		SharedPreferences sp = getSharedPreferences("user_info",
				MODE_PRIVATE);
		// Copies the cached profile from the user_info preferences into a JSON object, each field
		// defaulting to an empty string, and identifies the user to the Zhuge analytics SDK under
		// the stored avatar_name. If put throws, the exception is only printed and identify is
		// skipped.
		JSONObject personObject = new JSONObject();
		try {
			// 将标记信息放到JSON中
			personObject.put("avatar", sp.getString("avatar_url", ""));
			personObject.put("username", sp.getString("avatar_name", ""));
			personObject.put("gender", sp.getString("sex", ""));
			personObject.put("uid", sp.getString("avatar_id", ""));
			personObject.put("last_login_time", sp.getString("last_login_time", ""));
			personObject.put("invite_card", sp.getString("INVITE_CARD", ""));
			personObject.put("signature", sp.getString("signature", ""));
			personObject
					.put("user_auth_sign", sp.getString("user_auth_sign", ""));
			ZhugeSDK.getInstance().identify(getApplicationContext(),
					sp.getString("avatar_name", ""), personObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initWidget() {
		// Device id, app version and channel are set on WezeitAPI before fetchAppConfigData is
		// started below.
		WezeitAPI.setDeviceId(CommonUtils.getDeviceId(this));
		WezeitAPI.setAppVersion(CommonUtils.getAppVersion(this));
		WezeitAPI.setChannel(CommonUtils.getChannelName(this));
		mFragmentList = new ArrayList<Fragment>();
		mFragmentAdapter = new SimpleFragmentAdapter(
				getSupportFragmentManager(), mFragmentList);
		mViewPager.setAdapter(mFragmentAdapter);
		// Keeps up to two pages on each side of the current one alive in the pager.
		mViewPager.setOffscreenPageLimit(2);
		mMsgRequestEvent = new MsgDataRequest(this);
		// Both listeners are attached before the config request starts, so its reply goes to
		// mAppConfigListener.
		mMsgRequestEvent.setOnLoadMsgCountListener(mLoadMsgCountListener);
		mMsgRequestEvent.setOnAppConfigListener(mAppConfigListener);
		mMsgRequestEvent.fetchAppConfigData();
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
		mRandom = new Random();
		initThirdPartWidget();
	}

	private void loadMsgCount() {
		RegisteredUserData data = SettingManager.getRegisterUserData(this);
		DebugUtils.d("msg2 loadMsgCount mIsLastClickMsgBtn: " + mIsLastClickMsgBtn);
		// With no stored user or an empty uid, the count text is hidden and nothing is fetched.
		// Otherwise the unread count and the discovery follow flag are fetched at most once per 60
		// s, unless the last action was a message-button tap. Example: a resume 30 s after the
		// last fetch skips the request; one 61 s after it refetches and resets
		// mLastFetchMsgCountTime.
		if (data == null || TextUtils.isEmpty(data.getUid())) {
			mMsgCountTv.setVisibility(View.INVISIBLE);
			DebugUtils.d("msg2 loadMsgCount not register");
		} else if (System.currentTimeMillis() - mLastFetchMsgCountTime > 60 * 1000
				|| mIsLastClickMsgBtn) {
			mMsgRequestEvent.fetchUnreadMsgCount(data.getUid(), null);
			requestDiscoveryNewFollow();
			mLastFetchMsgCountTime = System.currentTimeMillis();
		}

		// For a user who is not logged in, a follow value of 0 is stored and the discovery dot is
		// hidden, whichever branch ran above.
		if (!SettingManager.hasUserLogin(data)) {
			SettingManager.saveNewFellowValue(this, 0);
			handleRequestNewFellowSuccess(0);
		}
	}

	private void requestDiscoveryNewFollow() {
		// Asks the server whether followed columns have news since the stored subscription refresh
		// time. The returned value is persisted and drives the discovery dot; failures and empty
		// replies leave the dot as it was.
		RegisteredUserData data = SettingManager.getRegisterUserData(this);
		if (!SettingManager.hasUserLogin(data)) {
			return;
		}
		GetDataRequest requestEvent = new GetDataRequest();
		long refreshTime = AppUtils.getMySubscribeArticleRefreshTime(this);
		requestEvent.requestDiscoveryNewFellow(data.getUid(), refreshTime,
				new OnDataRequestListener<Integer>() {
					@Override
					public void onHasNoData() {
					}

					@Override
					public void onDataRequsetSuccess(Integer data) {
						DebugUtils.d("disovery2 requestDiscoveryNewFollow onDataRequsetSuccess data: "
										+ data);
						SettingManager.saveNewFellowValue(LiSlidemenuItemActivity.this, data);
						handleRequestNewFellowSuccess(data);
					}

					@Override
					public void onDataRequsetFailed(String msg) {
						DebugUtils.d("disovery2 requestDiscoveryNewFollow onDataRequsetFailed msg: "
										+ msg);
					}
				});
	}

	private void initThirdPartWidget() {
		// Starts the share SDK, the update check, the analytics config and push registration, once
		// per onCreate.
		ShareSDK.initSDK(this);
		checkVersion();
		umengconfig();
		pushConfig();
	}

	private void handleClickAd() {
		// Returns without a config, without network, or while an ad jump is under way. The flag is
		// set just before the jump so later taps return at this guard. Wezeit URLs open the in-app
		// article page, and other URLs go through the jump-type check in handleExtenalLink.
		DebugUtils.d("jump2 download2 handleClickAd");
		if (mAdConfig == null || !WmmNetworkUtil.isNetworkAvailable(this)
				|| mIsHandlingAdJump) {
			return;
		}

		String adUrl = mAdConfig.getJump_url();
		mAdUrl = adUrl;
		DebugUtils.d("jump2 download2 adUrl: " + adUrl);
		if (!TextUtils.isEmpty(adUrl)) {
			mIsHandlingAdJump = true;
			if (AppUtils.isWezeitUrl(adUrl)) { // wezeit url
				handleInnerLink(adUrl);
			} else { // web url
				handleExtenalLink(adUrl);
			}
		}
	}

	private void handleExtenalLink(String url) {
		// Branches on the jump type read from the URL: 1 and any unlisted value open the in-app
		// browser, 2 and 3 open the simple article page like an inner link, and -1 does nothing.
		// Example: a URL with jump type 2 goes to jump2SimpleAdPage.
		String jumpType = AppUtils.getJumpTypeInUrl(url);
		DebugUtils.d("jump2 handleInnerLink jumpType: " + jumpType);
		if ("1".equals(jumpType)) {
			WmmNetworkUtil.openInWezeitBrowser(this, url);
		} else if ("2".equals(jumpType) || "3".equals(jumpType)) { // 简单网页
			handleInnerLink(url);
		} else if ("-1".equals(jumpType)) { // other external link
		} else {
			WmmNetworkUtil.openInWezeitBrowser(this, url);
		}
	}

	/**
	 * State shared by the click and message paths: mLastFetchMsgCountTime limits loadMsgCount,
	 * mLastClickTitleBarTime times the title-bar double tap, mLastClickHomeTime times the home
	 * refresh, and mIsLastClickMsgBtn lets one message tap bypass the minute limit.
	 */
	private boolean mIsHandlingAdJump = false;
	private long mLastFetchMsgCountTime;
	private Random mRandom;
	private long mLastClickTitleBarTime;
	private long mLastClickHomeTime;
	private boolean mIsLastClickMsgBtn = false;

	private void handleInnerLink(String url) {
		jump2SimpleAdPage(url);
	}

	private void jump2SimpleAdPage(String url) {
		// Wraps the URL in a Pager with wezeit_jump 3 and hands it to NewsActivity as a local
		// object with previous/next turned off, sliding in from the right.
		Pager data = new Pager();
		data.setHtml5(url);
		data.setWezeit_jump("3");
		Intent intent = new Intent();
		intent.setClass(this, NewsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("key_intent_is_from_local", true);
		bundle.putBoolean("key_intent_is_show_pre_next", false);
		bundle.putParcelable("key_intent_obj", data);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
		DebugUtils.d("jump2 jump2SimpleAdPage done");
	}

	/**
	 * 自动更新
	 */
	private void checkVersion() {
		// Starts the update check. For dialog statuses 6 or 7, the listener shows a long toast and
		// finishes this activity, but only when SettingManager marks the update as forced.
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				switch (status) {
				case 6:
				case 7:
					boolean shouldForeUpdate = SettingManager
							.isForceUpdate(LiSlidemenuItemActivity.this);
					if (shouldForeUpdate) {
						CommonUtils.showToast(LiSlidemenuItemActivity.this,
								R.string.update_check, Toast.LENGTH_LONG);
						finish();
					}
					break;
				}
			}
		});
	}

	/**
	 * 友盟配置
	 */
	private void umengconfig() {
		// Refreshes the analytics SDK's online parameters and keeps it out of debug mode.
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.setDebugMode(false);
	}

	private void pushConfig() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		SharedPreferences settingConfig = getSharedPreferences(
				USER_CENTER, MODE_PRIVATE);
		boolean notiSwich = settingConfig.getBoolean(
				PUSH_MSG_SWITCH, true);

		// onAppStart is called whatever the switch says; only enabling push and reading the
		// registration id depend on it.
		PushAgent.getInstance(this).onAppStart();
		if (notiSwich) {
			mPushAgent.enable();
			String device_token = BaseRegistrar.getRegistrationId(this);
			Log.d("", "push2 device_token:" + device_token);
		}
	}

	private void setupListener() {
		// Routes the title bar, the user background and the four pull-down icons to onClick; the
		// menu icon gets its own listener in setupLeftMenuListener. Registering this activity as
		// the login and photo callback is what makes onLoginRegisterSuccess and onCropImageDone
		// reachable.
		findViewById(R.id.titlebar_search).setOnClickListener(this);
		findViewById(R.id.activity_googlecards_titlebar).setOnClickListener(this);
		findViewById(R.id.titlebar_msg_btn).setOnClickListener(this);
		findViewById(R.id.titlebar_discovery_btn).setOnClickListener(this);
		findViewById(R.id.user_bg_iv).setOnClickListener(this);
		findViewById(R.id.li_icon_hot).setOnClickListener(this);
		findViewById(R.id.li_icon_quiz).setOnClickListener(this);
		findViewById(R.id.li_icon_video).setOnClickListener(this);
		findViewById(R.id.li_icon_vote).setOnClickListener(this);
		setupLeftMenuListener();
		setLoginRegisterInterface(this);
		setOnSelectPhotoListener(this);
	}

	/**
	 * Callbacks from HomeFragment: a login-state change refreshes the drawer header 500 ms later
	 * through MSG_SHOW_USER_INFO, and notices appear as an in-app message anchored at ic_msg.
	 */
	private OnMainPageFragmentListener mUpdatePageStateListener = new OnMainPageFragmentListener() {
		@Override
		public void onUpdateLoginState() {
			DebugUtils.d("login2 main onUpdateLoginState");
			sendShowUserInfoDelay(500);
		}

		@Override
		public void onShowNotice(String msg) {
			WmmToastUtil.showAppMsg(LiSlidemenuItemActivity.this,
					R.id.ic_msg, msg);
		}
	};

	private void handleRequestNewFellowSuccess(int fellow) {
		// Only the value 2 shows the discovery dot; any other value hides it, including the 0
		// stored for a logged-out user.
		final int value = (Integer) fellow;
		if (value == 2) {
			mDiscoveryCirle.setVisibility(View.VISIBLE);
		} else {
			mDiscoveryCirle.setVisibility(View.INVISIBLE);
		}
	}

	private void setupLeftMenuListener() {
		// These views belong to the drawer layout inflated in initLeftMenu, so this must run after
		// it; the activity's findViewById reaches them through the drawer container.
		findViewById(R.id.setting_rl).setOnClickListener(this);
		findViewById(R.id.setting_iv).setOnClickListener(this);
		findViewById(R.id.setting_btn).setOnClickListener(this);
		findViewById(R.id.menu_favorite_article_rl).setOnClickListener(this);
		findViewById(R.id.menu_my_comment_rl).setOnClickListener(this);
		findViewById(R.id.user_info_rl).setOnClickListener(this);
		findViewById(R.id.signature_tv).setOnClickListener(this);
		findViewById(R.id.left_menu_container).setOnClickListener(this);
		findViewById(R.id.menu_login_header).setOnClickListener(this);
		mMeterialMenu = (ImageView) findViewById(R.id.titlebar_menu);
		mMeterialMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDrawer();
			}
		});
	}

	private void openDrawer() {
		// Opening in code works even while the drawer is locked closed during the welcome phase,
		// because the lock only blocks the user's swipe.
		if (mDrawerLayout != null) {
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the settings page result is handled; returning from it re-syncs the message ring,
		// since isShowUnreadMsg may have changed there.
		if (requestCode == REQUEST_CODE_TO_SETTING) {
			handleMsgFragmentWhenSettingActivityBack();
		}
	}

	private void handleMsgFragmentWhenSettingActivityBack() {
		// With a user, the ring icon follows the count text already shown: an empty count, 0 or
		// unread display turned off gives the plain ring, and any other count gives the ring with
		// a dot. Without a user, the ring is reset only if the count text was visible.
		if (SettingManager.hasUser(this)) {
			String count = mMsgCountTv.getText().toString();
			if (TextUtils.isEmpty(count) || "0".equals(count)
					|| !SettingManager.isShowUnreadMsg(this)) {// no msg
				mMsgCountTv.setVisibility(View.INVISIBLE);
				mMsgCountIb.setImageResource(R.drawable.message_ring);
			} else { // has msg
				mMsgCountTv.setVisibility(View.INVISIBLE);
				mMsgCountIb.setImageResource(R.drawable.message_ring_oval);
			}
		} else {
			if (mMsgCountTv.getVisibility() == View.VISIBLE) {
				mMsgCountTv.setVisibility(View.INVISIBLE);
				mMsgCountIb.setImageResource(R.drawable.message_ring);
			}
		}
	}

	/**
	 * Reached after a login with action 19; opens ColumnActivity with the same column type 202
	 * that jump2MySuscriptionPage uses, unless the user is still missing.
	 */
	private void handleMySubscriptionWhenActivityBack(){
		if (!SettingManager.hasUser(this)) {
			DebugUtils.d("login2 handleAddFavoriteWhenActivityBack not register, so return");
			return;
		}
		jump2ColumnPage("202");
	}
	
	/**
	 * Reached after a login with action 14; opens the message column unless the user is still
	 * missing.
	 */
	private void handleClickMsgCenterWhenActivityBack() {
		if (!SettingManager.hasUser(this)) {
			DebugUtils.d("login2 handleClickMsgCenterWhenActivityBack not register, so return");
			return;
		}
		showMsgFragment();
	}
	/**
	 * Posting MSG_SHOW_USER_INFO instead of calling showLoginStateView directly delays the header
	 * refresh by the given milliseconds on mHandler.
	 */
	private void sendShowUserInfoDelay(int delay) {
		DebugUtils.d("login2 main sendShowUserInfoDelay");
		mHandler.sendEmptyMessageDelayed(MSG_SHOW_USER_INFO, delay);
	}
	/**
	 * Reached after a login with action 8; opens the favorites page unless the user is still
	 * missing.
	 */
	private void handleFavoriteArticleWhenActivityBack() {
		if (!SettingManager.hasUser(this)) {
			DebugUtils.d("login2 handleShowMoodWhenActivityBack not register, so return");
			return;
		}
		jump2FavoritePage();
	}
	

	/**
	 * Login state 2 or 3 shows the full profile and 1 shows the tourist variant without signature;
	 * any other value resets the header to the default avatar, the default background and the
	 * login label.
	 */
	private void showLoginStateView() {
		DebugUtils.d("login2 main showLoginStateView");
		int type = SettingManager.getUserLoginState(this);
		DebugUtils.d("header2 login2 showLoginStateView type: " + type);
		if (type == 2 || type == 3) { // logged in
			showLoginTouristStateView(false);
		} else if (type == 1) { // tourist state
			showLoginTouristStateView(true);
		} else { // not login
			loadAvater(mUserHeader, "");
			showDefaultUserBg();
			mUserNameText.setText(R.string.login);
			mSignatureTv.setVisibility(View.INVISIBLE);
		}
	}

	private void showLoginTouristStateView(boolean isTourist) {
		// Fills the header from the stored user. An empty signature, or one equal to the escaped
		// literal compared here, is replaced by the notice_no_signature text. The avatar and the
		// invite_card background load asynchronously. The related-to-me row is shown for both
		// variants, while the selected state of the favorite and comment buttons is set only for a
		// full login.
		RegisteredUserData data = SettingManager.getRegisterUserData(this);
		mUserNameText.setText(data.getUsername());
		if (TextUtils.isEmpty(data.getSignature())
				|| "\u6dfb\u52a0\u7b7e\u540d".equals(data.getSignature())) {
			mSignatureTv.setText(R.string.notice_no_signature);
		} else {
			mSignatureTv.setText(data.getSignature());
		}
		String url = data.getAvatar();
		DebugUtils.d("header2 data null: " + (data == null));
		DebugUtils.d("header2 url: " + url);
		DebugUtils.d("header2 mImageLoader null: " + (mImageLoader == null));
		loadAvater(mUserHeader, url);
		loadUserBg(mUserBgLoadingIv, mUserBgIv, data.getInvite_card());

		if (isTourist) {
			mSignatureTv.setVisibility(View.INVISIBLE);
		} else {
			mSignatureTv.setVisibility(View.VISIBLE);
		}
		mRelative2MeLl.setVisibility(View.VISIBLE);
		showMyInfoByLoginState(isTourist ? false : true);
	}

	private void loadAvater(ImageView avaterIv, String avater) {
		DebugUtils.d("avater2 loadAvater avater: " + avater);
		// A URL that fails the check loads the bundled default avatar through the same
		// GlideTransform, and a valid URL that fails to load falls back to the same default
		// through error().
		if(CommonUtils.isImageUrlValid(avater)) {
			Glide.with(this).load(avater).error(R.drawable.user_default)
			.transform(new GlideTransform(this)).crossFade().into(avaterIv);
		} else {
			Glide.with(this).load(R.drawable.user_default).transform(new GlideTransform(this)).crossFade().into(avaterIv);
		}
	}

	private void loadUserBg(final ImageViewNext loadingIv,
			final ImageView targetIv, final String url) {
		// Skips the reload when the ImageViewNext already holds this non-empty URL. For a valid
		// URL, the image loads into the hidden loader view; when it completes, it is blurred into
		// mUserBgIv 200 ms later, and on error only the loading dialog is closed. Anything else
		// restores the default background and clears the loader URL.
		DebugUtils.d("personal2 loadUserBg url: " + url + " loadingIv.getUrl(): " + loadingIv.getUrl());
		if (!TextUtils.isEmpty(url) && url.equals(loadingIv.getUrl())) {
			DebugUtils.d("personal2 loadUserBg url equal, so return");
		} else if (CommonUtils.isImageUrlValid(url)) {
			loadingIv.setUrl(url);
			loadingIv
					.setLoadCallbacks(new ImageViewNext.ImageLoadCompletionListener() {
						@Override
						public void onLoadStarted(ImageViewNext imageView,
								ImageViewNext.CacheLevel reason) {

						}

						@Override
						public void onLoadError(ImageViewNext imageView,
								ImageViewNext.CacheLevel reason) {
							showLoadingDialog(false);
						}

						@Override
						public void onLoadCompleted(ImageViewNext imageView,
								ImageViewNext.CacheLevel reason) {
							handleLoadImageDone(200);
						}
					});
		} else {
			showDefaultUserBg();
		}
	}

	private void showDefaultUserBg() {
		mUserBgIv.setImageResource(R.drawable.menu_title_bg);
		mUserBgLoadingIv.setUrl("");
	}

	private void handleLoadImageDone(int delay) {
		// Reads the loader's drawable after the delay, blurs it with radius 25 through
		// CommonUtils.fastblur and shows the result as the header background. The loading dialog
		// is closed whether or not a drawable was found, which ends the background-upload flow
		// started in onCropImageDone.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = mUserBgLoadingIv.getDrawable();
				DebugUtils
						.d("personal2 furl2 showFlurImage drawable null: "
								+ (drawable == null));

				if (drawable != null) {
					if (BitmapUtils.drawableToBitmap(drawable) == null) {
					}
					// 模糊处理后作为背景
					Bitmap bitpaToBluredMap = CommonUtils.fastblur(
							LiSlidemenuItemActivity.this,
							BitmapUtils.drawableToBitmap(drawable), 25);
					if (bitpaToBluredMap != null) {
						mUserBgIv.setImageBitmap(bitpaToBluredMap);
					}
				}
				showLoadingDialog(false);
			}
		}, delay);
	}

	private void showMyInfoByLoginState(boolean isLogined) {
		// showLoginTouristStateView passes false for tourists and true for a full login.
		if (isLogined) {
			mFavoriteArticleIb.setSelected(true);
			mMyCommentIb.setSelected(true);
		} else {
			mFavoriteArticleIb.setSelected(false);
			mMyCommentIb.setSelected(false);
		}
	}

	private void loadData(Bundle savedInstanceState) {
		// The welcome content and its 3500 ms dismiss timer are set up before the restored page
		// type is read; initFragmentList then uses mCurType to pick the pager page. The Home-key
		// receiver registered here is unregistered in onDestroy.
		loadWelcomeData();
		if (savedInstanceState != null) {
			onRestoreData(savedInstanceState);
		} else {
			mCurType = TYPE_HOME;
		}
		initFragmentList();
		DebugUtils.test(this);
		registerHomeKeyReceiver();
	}

	private void onRestoreData(Bundle savedInstanceState) {
		DebugUtils.d("save2 home2 onRestoreData savedInstanceState null: "
				+ (savedInstanceState == null));
		// Falls back to TYPE_HOME when the bundle lacks the key.
		mCurType = savedInstanceState.getInt("key_save_home_cur_type",
				TYPE_HOME);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		DebugUtils.d("save2 home2 savedInstanceState");
		outState.putInt("key_save_home_cur_type", mCurType);
		super.onSaveInstanceState(outState);
	}

	private void initCobubSta() {
		// Configures the UMS statistics agent with its base address and report policy 1, and uses
		// the device id as the user identifier.
		UmsAgent.setBaseURL("http://stats.example/index.php?");
		UmsAgent.setDefaultReportPolicy(this, 1);
		UmsAgent.bindUserIdentifier(this, CommonUtils.getDeviceId(this));
	}

	private void initViews() {
		// Views are looked up first. The sidebar column task starts right after li_column is found
		// and posts its result to handler as message 9. The pull-down panel starts hidden.
		// initLeftMenu runs before compatiSdkVersion because the latter changes margins of views
		// that initLeftMenu inflates.
		mTitleTv = (TextView) WmmUiUtil.findViewById(this, R.id.titlebar_logo);
		mMsgCountTv = (TextView) WmmUiUtil.findViewById(this, R.id.msg_count_tv);
		mMsgCountIb = (ImageButton) WmmUiUtil.findViewById(this, R.id.titlebar_msg_btn);
		mTitlebarRl = (RelativeLayout) WmmUiUtil.findViewById(this, R.id.activity_googlecards_titlebar);
		mDiscoveryCirle = WmmUiUtil.findViewById(this, R.id.discovery_circle);
		mViewPager = (ViewPager) findViewById(R.id.content);
		// 以下是侧滑栏ListView
		li_column = (ListView) findViewById(R.id.li_column);// 获取ListView控件
		new LiSlideMenu(this, WezeitAPI.getSlideMenuListLi(), handler).execute();

		lipull = (ImageButton) WmmUiUtil.findViewById(this, R.id.titlebar_discovery_btn);
		mlipulled = (LinearLayout) WmmUiUtil.findViewById(this, R.id.li_pulldowned);
		lihoticon = (ImageView) WmmUiUtil.findViewById(this, R.id.li_icon_hot);
		lihotvideo = (ImageView) WmmUiUtil.findViewById(this, R.id.li_icon_video);
		lihotquiz = (ImageView) WmmUiUtil.findViewById(this, R.id.li_icon_quiz);
		lihotvote = (ImageView) WmmUiUtil.findViewById(this, R.id.li_icon_vote);
		licolumn = (ListView) WmmUiUtil.findViewById(this, R.id.li_column);

		mlipulled.setVisibility(View.GONE);
		initWelcomeView();
		initLeftMenu();
		compatiSdkVersion();
	}

	/**
	 * 动态改变 状态栏高度
	 */
	private void initStatusBar() {
		// 透明状态栏
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// 激活状态栏通知-设置一个颜色，显示状态栏
		tintManager.setStatusBarTintEnabled(true);
		// 设置颜色
		tintManager.setStatusBarTintResource(R.color.main_color_titlebar_black);
		// 加载广告时, 创建一个假的状态栏
		boolean checkLoadAd = checkLoadAd();
		DebugUtils.d("video2 initStatusBar checkLoadAd: " + checkLoadAd);
		if (checkLoadAd) {
			View statusbarBgLayout = findViewById(R.id.statusbar_bg_layout);
			if (statusbarBgLayout != null) {
				// 状态栏高度, 同时用于左侧边栏--statusbar_bg_layout_left
				int pixelInsetTop = tintManager.getConfig().getPixelInsetTop(false);
				// 判读 当前Android 系统版本是否 支持 透明的状态栏
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					initFakeStatusBarValue(statusbarBgLayout, pixelInsetTop);
					initFakeStatusBarValue(mLeftMenuStatusView, pixelInsetTop);
				} else {
					statusbarBgLayout.setVisibility(View.GONE);
					mLeftMenuStatusView.setVisibility(View.GONE);
				}
			}
		}
	}

	private void initFakeStatusBarValue(View statusbarBgLayout,
			int pixelInsetTop) {
		// The height is the status bar inset in pixels; the view gets the light orange colour and
		// becomes visible.
		ViewGroup.LayoutParams params = statusbarBgLayout.getLayoutParams();
		params.height = pixelInsetTop;
		statusbarBgLayout.setLayoutParams(params);
		statusbarBgLayout.setBackgroundResource(R.color.main_color_light_orange);
		statusbarBgLayout.setVisibility(View.VISIBLE);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		// Sets or clears only FLAG_TRANSLUCENT_STATUS and leaves the other window flags unchanged.
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void initLeftMenu() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Locked closed so the drawer cannot be swiped open over the welcome overlay;
		// dismissWelcomeContainer unlocks it.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mLeftDrawerContainer = (FrameLayout) findViewById(R.id.left_drawer);
		// Inflated without a parent and then added to the container, so its views are found
		// through left_menu here and through the activity's findViewById in setupLeftMenuListener.
		LinearLayout left_menu = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.leftmenu_layout, null);
		mLeftDrawerContainer.addView(left_menu);

		mLeftMenuStatusView = (TextView) left_menu
				.findViewById(R.id.statusbar_bg_layout_left);

		mFavoriteArticleIb = (ImageButton) left_menu
				.findViewById(R.id.menu_favorite_article_ib);
		mMyCommentIb = (ImageButton) left_menu
				.findViewById(R.id.menu_my_comment_ib);
		mSignatureTv = (TextView) left_menu.findViewById(R.id.signature_tv);
		mRelative2MeLl = (LinearLayout) left_menu
				.findViewById(R.id.relative_to_me_ll);
		mLoginNoticeTv = (TextView) left_menu.findViewById(R.id.login_notice_tv);
		mUserNameText = (TextView) left_menu
				.findViewById(R.id.menu_login_username);
		mUserHeader = (ImageView) left_menu.findViewById(R.id.menu_login_header);
		mMyRelativeRl = (RelativeLayout) left_menu
				.findViewById(R.id.menu_login_detailcontainer);
		mMenuTitleRl = (RelativeLayout) left_menu
				.findViewById(R.id.menu_login_headercontainer);
		mSettingRl = (RelativeLayout) left_menu.findViewById(R.id.setting_rl);
		mUserBgIv = (ImageView) left_menu.findViewById(R.id.user_bg_iv);
		mUserBgLoadingIv = (ImageViewNext) left_menu
				.findViewById(R.id.user_bg_loading_iv);
	}

	private void initWelcomeView() {
		mWelcomeCarouselRl = (RelativeLayout) findViewById(R.id.welcome_caroursel_rl);
		mWelcomeContainer = (RelativeLayout) findViewById(R.id.welcome_container);
		mGifView = (GifMovieView) findViewById(R.id.gif1);
		mWelcomeMvg = (MultiViewGroup) findViewById(R.id.carousel_mvg);
		// Flags the carousel as the welcome one; the listener set next ties its page changes, taps
		// and scroll-over to the welcome logic.
		mWelcomeMvg.setIsWelcomePage(true);
		setWelcomeViewListener();
		initWelcomeVideoView();
	}

	private void initWelcomeVideoView() {
		mWelcomeLogoIv = (ImageView) WmmUiUtil.findViewById(this, R.id.welcome_logo_iv);
		mWelcomeFunnyIv = (ImageView) WmmUiUtil.findViewById(this, R.id.welcome_funny_iv);
		li_newlogo = (ImageView) WmmUiUtil.findViewById(this, R.id.li_newlogo);
		mWelcomeVideoLogoIv = (ImageView) WmmUiUtil.findViewById(this, R.id.welcome_video_logo_iv);
		mWelcomeVideoView = (VideoView) WmmUiUtil.findViewById(this, R.id.welcome_videoview);
		mWelcomeVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});
	}

	private void sendTransparentVideoviewMsg() {
		// A zero delay still defers the change until the current main-thread work has returned.
		mHandler.sendEmptyMessageDelayed(MSG_TRANSPARENT_VIDEOVIEW, 0);
	}

	private void playWelcomeVideo() {
		mWelcomeVideoView.setVisibility(View.VISIBLE);
		// Builds an android.resource URI for the bundled raw video so VideoView reads it from the
		// app package.
		Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "/"
				+ R.raw.homeanim1_h264_mp4);
		mWelcomeVideoView.setVideoURI(uri);
	}

	private void setWelcomeViewListener() {
		mWelcomeMvg.setOnViewChangeListener(new MultiViewGroup.OnMvgListener() {
			@Override
			public void onViewChange(int desView) {
				// Ignores indexes outside the loaded images and repeats of the current page;
				// otherwise it moves the pointer mark.
				if (desView >= 0 && desView < mWelcomeImgSize) {
					if (desView != mCurPointerIndex) {
						setCurrentRound(desView);
					}
				}
			}

			@Override
			public void onClickStartExp() {
				DebugUtils.d("welcome2 main onClick start exp");
				handleWelcomeDismiss();
			}

			@Override
			public void onClickImage() {
				// A tap on the ad image follows its jump URL through handleClickAd.
				handleClickAd();
			}

			@Override
			public void onScrollOver() {
				// Scrolling past the last page closes only the overlay, without the offline notice
				// and status bar setup that handleWelcomeDismiss adds.
				dismissWelcomeContainer();
			}

			@Override
			public void onTouching(boolean isTouching) {
			}
		});
	}

	public void setCurrentRound(int desView) {
		// Disables the new dot, then re-enables the old one. Example: moving from page 0 to 2
		// leaves dot 2 disabled and dot 0 enabled. Both indexes must lie inside mPointerViewArr.
		mPointerViewArr[desView].setEnabled(false);
		mPointerViewArr[mCurPointerIndex].setEnabled(true);
		mCurPointerIndex = desView;
	}

	private Handler mHandler = new Handler() {
		// Created by a field initializer, so it exists before onCreate runs and delayed steps can
		// be posted from the start; each message code maps to one handler method.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WELCOME_FINISH:
				handleWelcomeDismiss(); // 处理欢迎页直接消失
				break;
			case MSG_KILL_SELF_WHEN_EXIT:
				handleKillWhenExit();
				break;
			case MSG_SHOW_USER_INFO:
				showLoginStateView();
				break;
			case MSG_GONE_VIDEO_VIEW:
				handleGoneVideoView();
				break;
			case MSG_SHOW_LOGO_ANIM:
				handleWelcomeLogoAnim();
				break;
			case MSG_SHOW_VIDEO_LOGO_ANIM:
				handleVideoLogoview(); // 过度视频播放完毕之后的logo
				break;
			case MSG_TRANSPARENT_VIDEOVIEW:
				handleTransparentVideoview();
				break;
			case MSG_UPDATE_MSG_COUNT:
				handleUpdateMsgCount((String) msg.obj); // 处理更新消息数的回调
				break;
			default:
				break;
			}
		}

	};

	private void showFullScreen(boolean isFullScreen) {
		DebugUtils.d("video2 showFullScreen isFullScreen: " + isFullScreen);
		if (isFullScreen) {
			hideNavigationBar();
		} else {
			showNavigationBar();
		}
	}

	private void showNavigationBar() {
		// Keeps the layout flags that let content extend under the bars but drops the hide flags,
		// so the bars return without the layout moving.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	public void hideNavigationBar() {
		// Hides both system bars while keeping a stable full-screen layout. KitKat and later add
		// one more flag written as a raw constant; older versions use LOW_PROFILE instead.
		int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiFlags |= 0x00001000;
		} else {
			uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE; // for older api
		}
		getWindow().getDecorView().setSystemUiVisibility(uiFlags);
	}

	private void handleWelcomeDismiss() {
		// Called by the 3500 ms timer and by the start button; the visibility check makes a repeat
		// call do nothing. It hides the video and the video logo, closes the overlay, warns when
		// offline, restores the system bars when no ad is active and then sets up the status bar.
		boolean isVisible = mWelcomeContainer != null
				&& mWelcomeContainer.getVisibility() != View.GONE;
		DebugUtils.d("download2 handleWelcomeDismiss isVisible: " + isVisible);
		if (isVisible) {
			if (mWelcomeVideoView.getVisibility() != View.GONE) {
				mWelcomeVideoView.setVisibility(View.GONE);
			}
			dismissWelcomeContainer();
			if (!WmmNetworkUtil.isNetworkAvailable(this)) {
				WmmToastUtil.showAppMsg(this, R.id.ic_msg, this.getResources().getString(R.string.network_state_1));
			}
			mWelcomeVideoLogoIv.setVisibility(View.GONE);
			boolean checkLoadAd = checkLoadAd();
			if (!checkLoadAd) { // check load welcome egg ad
				showFullScreen(false); // not hideNavigationBar, close
										// FullScreen
			}
			initStatusBar(); // renew statusbar state
		}
	}

	private void dismissWelcomeContainer() {
		DebugUtils.d("download2 dismissWelcomeContainer");
		// Fades out over 500 ms in ad mode or when the carousel is showing, and hides at once
		// otherwise. In every case the drawer is unlocked, even if the overlay was already gone.
		if (mWelcomeContainer.getVisibility() != View.GONE) {
			DebugUtils.d("download2 dismissWelcomeContainer mLoadAdMode: "
					+ mLoadAdMode);
			if (mLoadAdMode == 2
					|| mWelcomeCarouselRl.getVisibility() == View.VISIBLE) {
				dismissWelcomeWithAnim(mWelcomeContainer, 500);
			} else {
				mWelcomeContainer.setVisibility(View.GONE);
			}
		}
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	private void dismissWelcomeWithAnim(final View view, int time) {
		// The view becomes GONE only when the fade ends, so for those 500 ms the visibility checks
		// above still see the overlay.
		Animation anim = ViewUtils.getVisibleAnim(false, time);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
		view.startAnimation(anim);
	}

	@Override
	public void onClick(View arg0) {
		// Routes by view id. The four pull-down icons each open ColumnActivity with a fixed column
		// type string (6, 2, 7, 13). Several ids share a case so the row, icon and button of one
		// menu entry behave the same.
		switch (arg0.getId()) {
		case R.id.activity_googlecards_titlebar:
			clickTitleBar();
			break;
		case R.id.li_icon_hot:
			Intent intent = new Intent(this, ColumnActivity.class);
			// 通过Intent对象携带值
			intent.putExtra("intent_key_column_type", "6");
			// 启动Activity
			startActivity(intent);
			break;
		case R.id.li_icon_video:
			Intent videoIntent = new Intent(this, ColumnActivity.class);
			// 通过Intent对象携带值
			videoIntent.putExtra("intent_key_column_type", "2");
			// 启动Activity
			startActivity(videoIntent);
			break;
		case R.id.li_icon_quiz:
			Intent intent1 = new Intent(this, ColumnActivity.class);
			// 通过Intent对象携带值
			intent1.putExtra("intent_key_column_type", "7");
			// 启动Activity
			startActivity(intent1);
			break;
		case R.id.li_icon_vote:
			Intent intent2 = new Intent(this, ColumnActivity.class);
			// 通过Intent对象携带值
			intent2.putExtra("intent_key_column_type", "13");
			// 启动Activity
			startActivity(intent2);
			break;
		case R.id.signature_tv:
		case R.id.menu_login_header:
		case R.id.user_info_rl:
			clickUserInfoRl();
			break;
		case R.id.menu_favorite_article_rl:
		case R.id.menu_favorite_article_btn:
			clickFavoriteBtn();
			break;
		case R.id.menu_my_comment_rl:
		case R.id.menu_my_comment_btn:
			clickMyCommentBtn();
			break;
		case R.id.setting_rl:
		case R.id.setting_iv:
		case R.id.setting_btn:
			clickSettingBtn();
			break;
		case R.id.titlebar_msg_btn:
			clickMsgFragment();
			break;
		case R.id.titlebar_discovery_btn:
			showcategory();
			break;
		case R.id.titlebar_search:
			clickSearchBtn();
			break;
		case R.id.user_bg_iv:
			handleClickUserBg();
			break;
		}
	}

	private void showcategory() {
		// Toggles the pull-down panel. Showing slides it in from 600 px above over 1200 ms and
		// turns the arrow up. Hiding starts the reverse slide, sets GONE at once and turns the
		// arrow down again.
		TranslateAnimation ta = null;
		if (mlipulled.getVisibility() == View.GONE) {
			mlipulled.setVisibility(View.VISIBLE);
			ta = new TranslateAnimation(0, 0, -600f, 0f);// 从上方滑入
			ta.setDuration(1200);// 设置移动时间
			mlipulled.startAnimation(ta);
			lipull.setImageResource(R.drawable.icon_iso_up);
		} else {
			ta = new TranslateAnimation(0, 0, 0f, -600f);// 向上方滑出
			ta.setDuration(1200);// 设置移动时间
			mlipulled.startAnimation(ta);
			mlipulled.setVisibility(View.GONE);
			lipull.setImageResource(R.drawable.icon_ios_down);
		}

	}

	private void handleClickUserBg() {
		// mUser is refreshed before the photo picker opens, because the later upload reads the uid
		// from it; without a user a login dialog with action 7 appears instead.
		mUser  = SettingManager.getRegisterUserData(this);
		if(SettingManager.hasUser(mUser)) {
			startChoosePhotoByInlineMode();
		} else {
			showLoginActivityDialog(7);
		}
	}

	/**
	 * Without a login, shows the login notice with action 19, which onLoginRegisterSuccess turns
	 * into this same column jump after login.
	 */
	private void jump2MySuscriptionPage() {
		boolean hasLogin = SettingManager.hasUser(this);
		if (hasLogin) {
			jump2ColumnPage("202");
		} else {
			showLoginNoticeDialog(19);
		}
	}

	/**
	 * Hides the discovery dot before opening column 201.
	 */
	private void jump2DiscoveryPage() {
		mDiscoveryCirle.setVisibility(View.INVISIBLE);
		jump2ColumnPage("201");
	}

	private void clickTitleBar() {
		DebugUtils.d("click2 home2 title bar click");
		// The first tap only shows a hint and opens a 2 s window, and a second tap inside it
		// scrolls the home list to the top. Example: taps at 0 s and 1.5 s scroll, while taps at 0
		// s and 3 s give two hints.
		if (System.currentTimeMillis() - mLastClickTitleBarTime > 2 * 1000) {
			CommonUtils.showToast(this, R.string.back_to_top_when_click_again);
			mLastClickTitleBarTime = System.currentTimeMillis();
		} else {
			handleBackToTop();
		}
	}

	private void handleBackToTop() {
		// Column id 0 is the one HomeFragment was created with in initFragmentList.
		mHomeFragment.titlebarClick("0");
	}

	private void clickMsgFragment() {
		// For a user, this opens the message column, refetches the count past the minute limit and
		// resets any video playing in the home fragment. mIsLastClickMsgBtn stays true so the next
		// onResume also refetches. Without a user, the login dialog uses action 14, which
		// onLoginRegisterSuccess turns into the message page. The tap is counted for analytics
		// either way.
		boolean hasLogin = SettingManager.hasUser(this);
		if (hasLogin) {
			mIsLastClickMsgBtn = true;
			showMsgFragment();
			loadMsgCount();
			mIsLastClickMsgBtn = true;
			if(mHomeFragment !=null)mHomeFragment.resetVideo();
		} else {
			showLoginNoticeDialog(14);
		}
		MobclickAgent.onEvent(LiSlidemenuItemActivity.this, "message");
	}

	private void sendUpdateMsgCountMsgDelay(long delay, String uid) {
		DebugUtils.d("msg2 sendUpdateMsgCountMsgDelay uid: " + uid);
		// The uid travels as msg.obj to handleUpdateMsgCount on mHandler.
		Message msg = mHandler.obtainMessage(MSG_UPDATE_MSG_COUNT, uid);
		mHandler.sendMessageDelayed(msg, delay);
	}

	private void clickFavoriteBtn() {
		// Action 8 on the login dialog makes a successful login continue to the favorites page.
		boolean hasLogin = SettingManager.hasUser(this);
		if (hasLogin) {
			jump2FavoritePage();
		} else {
			showLoginNoticeDialog(8);
		}
	}

	private void clickMyCommentBtn() {
		// Network is checked before login; after a login with action 11, onLoginRegisterSuccess
		// goes straight to the comment page.
		if (!WmmNetworkUtil.isNetworkAvailable(this)) {
			CommonUtils.showToast(this, R.string.no_network_notice);
			return;
		}

		boolean hasLogin = SettingManager.hasUser(this);
		if (hasLogin) {
			jump2MyCommentPage();
		} else {
			showLoginNoticeDialog(11);
		}
	}

	private void jump2FavoritePage() {
		Intent intent = new Intent();
		// When offline, NetErrorActivity opens in place of the target page; jump2MyCommentPage
		// follows the same pattern.
		if (WmmNetworkUtil.isNetworkAvailable(this)) {
			intent.setClass(this, FavoriteArticleActivity.class);
		} else {
			intent.setClass(this, NetErrorActivity.class);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
	}

	private void jump2MyCommentPage() {
		Intent intent = new Intent();
		if (WmmNetworkUtil.isNetworkAvailable(this)) {
			intent.setClass(this, MyCommentActivity.class);
		} else {
			intent.setClass(this, NetErrorActivity.class);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
	}

	private void clickUserInfoRl() {
		// Uses hasUserLogin rather than hasUser; otherwise a login dialog with action 21 appears.
		if (!SettingManager.hasUserLogin(this)) {
			showLoginActivityDialog(21);
		} else {
			jump2PersonalInfoActivity();
		}
	}

	private void jump2PersonalInfoActivity() {
		Intent i = new Intent(this, PersonalInfoActivity.class);
		startActivity(i);
	}

	private void clickSettingBtn() {
		jump2SettingPage();
	}

	private void clickSearchBtn() {
		DebugUtils.d("anim2 clickSearchBtn");
		if (WmmNetworkUtil.isNetworkAvailable(this)) {
			jump2SearchPage();
			MobclickAgent.onEvent(LiSlidemenuItemActivity.this, "searchClick");
		} else {
			CommonUtils.showToast(this, R.string.no_network_notice);
		}

	}

	/**
	 * Matched in onActivityResult; only this request code triggers the message-ring re-sync.
	 */
	private static final int REQUEST_CODE_TO_SETTING = 103;

	private void jump2SettingPage() {
		Intent i = new Intent(this, SettingActivity.class);
		startActivityForResult(i, REQUEST_CODE_TO_SETTING);
	}

	private void jump2SearchPage() {
		Intent i = new Intent(this, SearchActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
	}

	private void initFragmentList() {
		// The home fragment for column 0 is the only pager page. Its page listener is attached
		// before firstRefresh is scheduled, and after notifyDataSetChanged the pager moves to
		// mCurType without animation.
		mHomeFragment = new HomeFragment("0");
		mHomeFragment.setMainPageFragmentListener(mUpdatePageStateListener);
		mHomeFragment.firstRefresh(2000);
		mFragmentList.add(mHomeFragment);
		mFragmentAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(mCurType, false);
		DebugUtils.d("save2 home2 mCurType: " + mCurType);
	}

	private void showMsgFragment() {
		// Records TYPE_MSG, which onSaveInstanceState keeps, and opens the message column in
		// ColumnActivity.
		mCurType = TYPE_MSG;
		jump2ColumnPage("message");
	}

	private void jump2ColumnPage(String type) {
		Intent intent = new Intent(this, ColumnActivity.class);
		intent.putExtra("intent_key_column_type", type);
		startActivity(intent);
	}

	private void loadWelcomeData() {
		// Decides between ad and logo content, then schedules the fixed dismiss timer.
		handleLoadAdData();
		sendWelcomeDismissMsg();
	}

	private void intAdConfig() {
		// Reads the stored welcome ad config through AdManager; the manager is kept for the ad and
		// loading-image requests made from the config callback.
		mAdManger = new AdManager(this);
		mAdConfig = mAdManger.getWezeitWelcomeAdConfig();
	}

	private void sendWelcomeDismissMsg() {
		// The overlay is dismissed after a fixed 3500 ms, independent of getWelcomeDismissTime.
		mHandler.sendEmptyMessageDelayed(MSG_WELCOME_FINISH, 3500);
	}

	private int getWelcomeDismissTime() {
		// Starts from 7500 and uses the ad's play_time only while the ad's time window is valid
		// and the field is non-empty. A value that fails to parse keeps 7500, and a parsed value
		// below 5 is replaced by 7500. Example: play_time 3 gives 7500, and play_time 6 gives 6.
		int time = DELAY_WELCOMEGIF_DISMISS_DELAY;
		if (mAdConfig != null) {
			boolean isTimeValid = AppUtils.isCurTimeValid(
					mAdConfig.getStart_time(), mAdConfig.getEnd_time());
			String playTime = mAdConfig.getPlay_time();
			if (isTimeValid && !TextUtils.isEmpty(playTime)) {
				DebugUtils.d("download2 getWelcomeDismissTime mAdConfig.getPlay_time(): "
								+ mAdConfig.getPlay_time());
				try {
					time = Integer.valueOf(mAdConfig.getPlay_time());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (time < 5) {
					time = DELAY_WELCOMEGIF_DISMISS_DELAY;
				}
			}
		}
		DebugUtils.d("download2 getWelcomeDismissTime time: " + time);
		return time;
	}

	private void handleLoadAdData() {
		boolean checkLoadAd = checkLoadAd();
		if (checkLoadAd) {
			handleWezeitAdMode();
		} else {
			handleDefaultMode();
		}
	}

	private boolean checkLoadAd() {
		// Each call also reloads mLoadAdMode from the config, replacing any fallback 100 set
		// earlier. The result is true only for mode 2 inside the config's start and end time, and
		// intAdConfig must already have loaded mAdConfig.
		mLoadAdMode = mAdConfig.getMode();
		boolean isTimeValid = AppUtils.isCurTimeValid(
				mAdConfig.getStart_time(), mAdConfig.getEnd_time());
		DebugUtils.d("download2 handleLoadAdData mLoadAdMode: " + mLoadAdMode + " isTimeValid: " + isTimeValid);
		return mLoadAdMode == 2 && isTimeValid;
	}

	private void handleWezeitAdMode() {
		// A path ending in .gif plays in the GIF view, and any other path is decoded as a still
		// image. A null path clears the stored config and falls back to the logo with mode 100.
		final String imagePath = mAdConfig.getImagePath();
		DebugUtils.d("download2 handleWezeitAdMode imagePath: " + imagePath);
		if (imagePath != null) {
			if (imagePath.endsWith(".gif")) {
				// load gif pic
				handleLoadWezeitAdGIFMode();
			} else { // load jpg pic
				handleLoadWezeitAdJPGMode();
			}
		} else {
			SettingManager.clearAdConfig(this);
			handleDefaultMode();
			mLoadAdMode = 100;
		}
	}

	private void handleDefaultMode() {
		DebugUtils.d("download2 home page handleLoadAdDefaultMode");
		// The default welcome content is just the new logo image made visible.
		handleVideoWelcomeMode();
	}
	
	private void handleVideoWelcomeMode() {
		li_newlogo.setVisibility(View.VISIBLE);
	}
	
	private int[] mResIdArr = null;
	private void handleWelcomeIntroMode() {
		// Shows three bundled intro images in the carousel over a transparent background, with one
		// pointer dot per image when there is more than one.
		mWelcomeContainer.setBackgroundColor((android.graphics.Color.TRANSPARENT));
		mWelcomeCarouselRl.setVisibility(View.VISIBLE);
		mResIdArr = new int[] { R.drawable.welcome_intro_3, R.drawable.welcome_intro_2, R.drawable.welcome_intro_1 };
		mWelcomeMvg.addMvgViewImg(mResIdArr, false);
		mWelcomeImgSize = mResIdArr.length;
		if (mWelcomeImgSize > 1) {
			loadWelcomePointerData(mWelcomeImgSize);
		}
	}

	private void sendShowLogoAnimMsg() {
		mHandler.sendEmptyMessageDelayed(MSG_SHOW_LOGO_ANIM,
				DELAY_MSG_SHOW_LOGO_ANIM);
	}

	private void sendShowVideoLogoAnimMsg() {
		mHandler.sendEmptyMessageDelayed(MSG_SHOW_VIDEO_LOGO_ANIM, 0);
	}

	private void handleLoadWezeitAdJPGMode() {
		// Decodes the cached ad file. On success, the image becomes the only carousel page, the
		// skip button appears and the ad's total_url request fires. A file that exists but fails
		// to decode is deleted and the config cleared, so the stored config no longer points at
		// it. A missing file only falls back to the logo.
		final String adImagePath = mAdConfig.getImagePath();
		DebugUtils
				.d("download2 handleLoadWezeitAdJPGMode adImagePath: " + adImagePath + "");
		if (FileUtils.isFileExistByFullPath(adImagePath)) {
			final Bitmap bitmap = BitmapFactory.decodeFile(adImagePath);
			DebugUtils.d("download2 home page handleLoadAdJPGMode bitmap != null: "
							+ (bitmap != null));
			if (bitmap != null) {
				final Bitmap[] bitmapArr = { bitmap };
				mWelcomeCarouselRl.setVisibility(View.VISIBLE);
				findViewById(R.id.welcome_skip_btn).setVisibility(View.VISIBLE);
				mWelcomeMvg.addMvgViewImg(bitmapArr);
				new GetDataRequest(this).run(mAdConfig.getTotal_url());
			} else { // failed to load bitmap
				FileUtils.delFileByFullPath(adImagePath);
				SettingManager.clearAdConfig(this);
				handleDefaultMode();
				mLoadAdMode = 100;
			}
		} else {
			handleDefaultMode();
			mLoadAdMode = 100;
		}
	}

	// 加载pointer的圆圈数据
	private void loadWelcomePointerData(int size) {
		// Inflates size dots into the bottom bar, each tagged with its index for
		// mWelcomePointerViewListener; all start enabled, then the dot at mCurPointerIndex is
		// disabled as the current one.
		mPointerViewArr = new ImageView[size];
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.id_mvg_bottom_point_ll);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < size; i++) {
			View view = inflater.inflate(R.layout.mvg_item_pointer,
					linearLayout, false);
			mPointerViewArr[i] = (ImageView) view;
			mPointerViewArr[i].setEnabled(true);
			mPointerViewArr[i].setOnClickListener(mWelcomePointerViewListener);
			mPointerViewArr[i].setTag(i);
			linearLayout.addView(view);
		}
		mPointerViewArr[mCurPointerIndex].setEnabled(false);
	}

	private View.OnClickListener mWelcomePointerViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the index set in loadWelcomePointerData; the carousel snaps to that page
			// and then reports back through onViewChange.
			int desView = (Integer) v.getTag();
			mWelcomeMvg.snapToScreen(desView);
		}
	};

	private void handleLoadWezeitAdGIFMode() {
		// Hides the still-image carousel and plays the cached GIF file; the total_url request
		// fires as it does for a still ad.
		final String adImagePath = mAdConfig
				.getImagePath();
		DebugUtils
				.d("download2 handleLoadWezeitAdGIFMode adImagePath: " + adImagePath);
		mWelcomeCarouselRl.setVisibility(View.GONE);
		mGifView.setVisibility(View.VISIBLE);
		mGifView.setMovieResource(adImagePath);
		new GetDataRequest(this).run(mAdConfig.getTotal_url());
	}

	private void handleUpdateMsgCount(String uid) {
		// Runs on mHandler with the uid posted by sendUpdateMsgCountMsgDelay; the reply reaches
		// mLoadMsgCountListener.
		DebugUtils.d("msg2 handleUpdateMsgCount uid: " + uid);
		mMsgRequestEvent.fetchUnreadMsgCount(uid, null);
	}

	private void handleTransparentVideoview() { // 隐藏logo图片
		mWelcomeLogoIv.setVisibility(View.GONE);
		mWelcomeFunnyIv.setVisibility(View.GONE);
		// 把视频背景色设置为 透明
		mWelcomeVideoView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
	}

	private void handleVideoLogoview() { // 显示 过度动画完 之后的 logo
		mWelcomeVideoLogoIv.setVisibility(View.VISIBLE);
	}

	private void handleWelcomeLogoAnim() {
	}

	private void handleGoneVideoView() { // 处理gone 视频
		DebugUtils.d("video2 handleGoneVideoView");
		if (mWelcomeVideoView.getVisibility() != View.GONE) {
			mWelcomeVideoView.setVisibility(View.GONE);
		}
	}

	private void sendGoneVideoViewMsg() {
		DebugUtils.d("video2 sendGoneVideoViewMsg");
		mHandler.sendEmptyMessageDelayed(MSG_GONE_VIDEO_VIEW, DELAY_MSG_GONE_VIDEO_VIEW);
	}

	/**
	 * Ends the whole process, not only this activity; sendKillSelfMsg posts this step 500 ms
	 * ahead.
	 */
	private void handleKillWhenExit() {
		DebugUtils.d("sta2 handleKillWhenExit");
		android.os.Process.killProcess(android.os.Process.myPid()); // 获取PID
	}

	/**
	 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS and treats reason homekey as a Home press; the
	 * recentapps reason gets no action. It only records the flag and time, which
	 * checkForceRefreshHomeData reads on the next resume.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// 表示按了home键,程序到了后台
					DebugUtils.d("sta2 home key pressed");
					mIsClickHomeKey = true;
					mLastClickHomeTime = System.currentTimeMillis();
				}
			}
		}
	};
	private boolean mIsClickHomeKey = false;

	private MsgDataRequest.OnLoadMsgCountListener mLoadMsgCountListener = new MsgDataRequest.OnLoadMsgCountListener() {
		@Override
		public void onLoadMsgCount(String count) {
			// Any count other than 0 after trimming, with unread display on, stores the number in
			// the text view, which stays invisible, and switches to the ring icon with a dot;
			// otherwise the plain ring is shown.
			if (!"0".equals(count.trim()) && SettingManager.isShowUnreadMsg(LiSlidemenuItemActivity.this)) {
				mMsgCountTv.setText(count);
				mMsgCountTv.setVisibility(View.INVISIBLE);
				mMsgCountIb.setImageResource(R.drawable.message_ring_oval);
			} else {
				mMsgCountTv.setVisibility(View.INVISIBLE);
				mMsgCountIb.setImageResource(R.drawable.message_ring);
			}
		}
	};

	private void clearApplicationActivityList() {
		((WezeitApplication) getApplication()).clearActivityStateList();
	}

	/**
	 * Acts only after a Home press, and the flag is reset either way, so one press leads to at
	 * most one check. Example: a resume 20 minutes after Home exceeds 15 and force-refreshes the
	 * home fragment; a resume after 10 minutes does not.
	 */
	private void checkForceRefreshHomeData() {
		DebugUtils.d("home3 checkForceRefreshHomeData mIsClickHomeKey: " + mIsClickHomeKey);
		if (mIsClickHomeKey) {
			final long delta = 15 * 60 * 1000; // 15 minutes
			DebugUtils
					.d("home3 checkForceRefreshHomeData force refresh: "
							+ (System.currentTimeMillis() - mLastClickHomeTime > delta)
							+ " delta: " + (System.currentTimeMillis() - mLastClickHomeTime));
			if (System.currentTimeMillis() - mLastClickHomeTime > delta) {
				mHomeFragment.forceRefresh();
			}
			mIsClickHomeKey = false;
		}
	}

	/**
	 * Registered once in loadData and paired with unRegisterHomeKeyReceiver in onDestroy.
	 */
	private void registerHomeKeyReceiver() {
		DebugUtils.d("sta2 registerHomeKeyReceiver");
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	private void unRegisterHomeKeyReceiver() {
		DebugUtils.d("sta2 unRegisterHomeKeyReceiver");
		unregisterReceiver(mHomeKeyEventReceiver);
	}

	@Override
	protected void onDestroy() {
		// Clears the application's activity list, removes the Home-key receiver and flushes
		// buffered analytics before the superclass teardown.
		DebugUtils.d("save2 onLowMemory home activity destroy---------------");
		clearApplicationActivityList();
		unRegisterHomeKeyReceiver();
		ZhugeSDK.getInstance().flush(this);// onDestroy强制上传缓冲中的日志信息
		super.onDestroy();
	}

	private void sendKillSelfMsg() {
		mHandler.sendEmptyMessageDelayed(MSG_KILL_SELF_WHEN_EXIT,
				DELAY_MSG_KILL_SELF_WHEN_EXIT);
	}

	private MsgDataRequest.OnAppConfigListener mAppConfigListener = new MsgDataRequest.OnAppConfigListener() {
		@Override
		public void onAppConfigRequestSuccess(AppConfig data) {
			// Compares the server's advertise id with the stored ad config: 0 clears the stored
			// ad, a different id requests a new one, and an equal id keeps it. The loading image
			// follows the same pattern: an empty id or 0 clears it, and an id that differs from
			// the stored one, or no stored data at all, requests it.
			if (data != null) {
				String adId = data.getAdvertise_id();
				String lastAdId = mAdConfig.getId();
				DebugUtils.d("download2 config2 data toString: " + data.toString());
				DebugUtils.d("download2 config2 adId: " + adId + " lastAdId: " + lastAdId);
				if ("0".equals(adId)) {
					SettingManager.clearAdConfig(LiSlidemenuItemActivity.this);
				} else if (!TextUtils.equals(adId, lastAdId)) {
					loadCooperationAd();
				}

				String loadingId = data.getLoading_id();
				DebugUtils.d("loading2 loadingId: " + loadingId);
				if (TextUtils.isEmpty(loadingId) || "0".equals(loadingId)) {
					SettingManager.clearNewLoadingImageData(LiSlidemenuItemActivity.this);
				} else {
					AdConfig loadingData = SettingManager
							.getNewsLoadingImageData(LiSlidemenuItemActivity.this);
					if (loadingData == null
							|| !loadingId.equals(loadingData.getId())) {
						handleLoadNewsLoading(loadingId);
					}
				}
			}
		}

		@Override
		public void onAppConfigRequestFaild(String msg) {
		}
	};

	private void loadCooperationAd() {
		mAdManger.requestAdData();
	}

	private void handleLoadNewsLoading(String loadingId) {
		DebugUtils.d("loading2 handleLoadNewsLoading loadingId: " + loadingId);
		mAdManger.requestNewsLoadingImage(loadingId);
	}

	private void handleJumpByAnim(final View animView) {
		// Slides the view up 300 px into place with an overshoot over 400 ms, making it visible
		// when the animation starts and starting the welcome video when it ends.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 300, 0);
		anim.setInterpolator(new OvershootInterpolator(2f));
		anim.setDuration(400);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 播放欢迎视频
				playWelcomeVideo();
			}
		});
		animView.startAnimation(anim);
	}

	/**
	 * 检测是否为指定型号的索尼手机
	 * 
	 * @param deviceMode
	 */
	private boolean isDeviceSony(String deviceMode) {
		// Lowercases the model and returns true on the first of the two listed fragments it
		// contains; a null model gives false.
		boolean hasNavag = false;
		if (deviceMode != null) {
			String[] sonyArr = { "sony_d5833", "sony_c6903" };
			for (String temp : sonyArr) {
				if (deviceMode.toLowerCase().contains(temp)) {
					hasNavag = true;
					return hasNavag;
				}
			}
		}
		return hasNavag;
	}

	private void compatiSdkVersion() {
		// Applies only when no ad is active, since the layout was set to draw under the system
		// bars. It pushes the settings row up by the navigation bar height and moves the title bar
		// and drawer header down by the status bar height. The model checks override the system
		// check: a model containing meizu counts as having no navigation bar, and the two listed
		// models count as having one. Example: a 96 px navigation bar gives the settings row a
		// bottom margin of 8 dp in pixels plus 96.
		boolean checkLoadAd = checkLoadAd();
		DebugUtils.d("jump2 compatiSdkVersion checkLoadAd: " + checkLoadAd);
		if(!checkLoadAd) {
			/**
			 * 判断 是否有底部的 虚拟按钮 ，
			 */
			boolean hasNavag = CommonUtils.checkDeviceHasNavigationBar(this);
			String deviceMode = CommonUtils.getDeviceModel();
			if (deviceMode != null && deviceMode.toLowerCase().contains(MEIZU)) {
				hasNavag = false;
			} else if (isDeviceSony(deviceMode)) {
				hasNavag = true;
			}
			int navagBarHeight = 0;
			DebugUtils.d("jump2 hasNavag: " + hasNavag + " deviceMode: "
					+ deviceMode + " navagBarHeight: " + navagBarHeight);
			if (hasNavag) {
				LinearLayout.LayoutParams menuParams = (LinearLayout.LayoutParams) mMyRelativeRl.getLayoutParams();
				menuParams.setMargins(0, 0, 0, navagBarHeight);
				mMyRelativeRl.setLayoutParams(menuParams);
		
				// setting
				navagBarHeight = CommonUtils.getNavigationBarHeight(this);
				RelativeLayout.LayoutParams setttingParams = (RelativeLayout.LayoutParams) mSettingRl.getLayoutParams();
				setttingParams.setMargins(0, 0, 0, WmmUiUtil.dip2px(this, 8) + navagBarHeight);
				mSettingRl.setLayoutParams(setttingParams);
			}
		
			// titlebar
			int statusbarHeight = CommonUtils.getStatusbarHeight(this);
			RelativeLayout.LayoutParams titlebarParams = (RelativeLayout.LayoutParams) mTitlebarRl.getLayoutParams();
			titlebarParams.setMargins(0, statusbarHeight, 0, 0);
			mTitlebarRl.setLayoutParams(titlebarParams);
		
			// menu
			LinearLayout.LayoutParams menuTitleParams = (LinearLayout.LayoutParams) mMenuTitleRl.getLayoutParams();
			menuTitleParams.setMargins(0, statusbarHeight, 0, 0);
			mMenuTitleRl.setLayoutParams(menuTitleParams);
			DebugUtils.d("status2 hasNavag: " + hasNavag);
			DebugUtils.d("status2 statusbarHeight: " + statusbarHeight);
			DebugUtils.d("status2 navagBarHeight: " + navagBarHeight);
		}
	}

	@Override
	public void onTouristRegisterSuccess() {
	}

	@Override
	public void onTouristRegisterFailed(int code, String msg) {
	}

	@Override
	public void onLoginRegisterSuccess(int action) {
		switch (action) {
		case 8:
			handleFavoriteArticleWhenActivityBack();
			break;
		case 14:
			handleClickMsgCenterWhenActivityBack();
			break;
		case 19:
			handleMySubscriptionWhenActivityBack();
			break;
		case 11:
			jump2MyCommentPage();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press only shows a hint and records the time; a second press within 2000
		// ms is passed to the superclass's onKeyDown. Back is reported as handled in both cases,
		// and other keys go straight to the superclass.
		boolean handle = false;
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            if((System.currentTimeMillis()-exitTime) > 2000){
                WmmToastUtil.showAppMsg(this, R.id.ic_msg, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
            	DebugUtils.d("wezeit2 photo2 onkey down, click back press");
                super.onKeyDown(keyCode, event);
            }
            handle = true;
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
	}

	@Override
	public void onCropImageCancel() {
	}

	@Override
	public void onCropImageDone(String imagePath) {
		// Decodes the cropped file with automatic resizing; a null bitmap ends the flow before the
		// loading dialog appears. Otherwise the dialog stays up until the upload, the server
		// update and the blur finish, or until one of them fails.
		Bitmap bitmap = BitmapUtils.getBitmapAutoResize(imagePath, this);
		if(bitmap != null) {
			showLoadingDialog(true);
			uploadDataTo7Cow(imagePath, bitmap);
		}
	}

	private void uploadDataTo7Cow(final String imagePath, final Bitmap bitmap) {
		DebugUtils.d("personal2 uploadDataTo7Cow start");
		// Uploads under the uid of mUser, which handleClickUserBg set. The returned key is sent to
		// the server as the new invite_card, and a token or upload failure closes the loading
		// dialog.
		UploadImageTo7CowTask uploadTask = new UploadImageTo7CowTask(this, mUser.getUid(), bitmap, imagePath, new UploadImageTo7CowTask.IUploadTo7Cow() {
			@Override
			public void onUploadImageSuccess(String key, String imageWidthHeigh) {
				DebugUtils.d("personal2 onUploadImageSuccess key: " + key);
				uploadMsg2WezeitServer(key);
			}

			@Override
			public void onUploadImageFailed(String msg) {
				DebugUtils.d("personal2 onUploadImageFailed msg: " + msg);
				showLoadingDialog(false);
			}

			@Override
			public void onFetch7CowTokenSuccess() {
			}

			@Override
			public void onFetch7CowTokenFailed() {
				showLoadingDialog(false);
			}
		});
		uploadTask.execute();
	}

	private void uploadMsg2WezeitServer(String key) {
		// On success, the returned invite_card is saved locally and the header background is
		// reloaded, and the blur step then closes the dialog; a null result or a failed request
		// closes the dialog here.
		HashMap<String, String> params = WezeitAPI.getChangeUserDataParams(mUser.getUid(), "invite_card", key);
		new PersonalDataRequest(new OnDataRequestListener<ChangePersonalInfoResult>() {
			@Override
			public void onHasNoData() {
			}

			@Override
			public void onDataRequsetSuccess(ChangePersonalInfoResult data) {
				DebugUtils.d("personal2 uploadMsg2WezeitServer onDataRequsetSuccess data null: " + (data == null));
				if(data != null) {
					DebugUtils.d("personal2 uploadMsg2WezeitServer onDataRequsetSuccess data.getInvite_card(): " + data.getInvite_card());
					SettingManager.updateUserBg(LiSlidemenuItemActivity.this, data.getInvite_card());
					loadUserBg(mUserBgLoadingIv, mUserBgIv, data.getInvite_card());
				} else {
					showLoadingDialog(false);
				}
			}

			@Override
			public void onDataRequsetFailed(String msg) {
				DebugUtils.d("personal2 onDataRequsetFailed onDataRequsetSuccess msg: " + msg);
				showLoadingDialog(false);
			}
		}).requestChangeInviteCardData(params);
	}

}
