/*
 * Drives a full-screen article page that hosts a NewsFragment web view and wraps it with a bottom
 * bar for favorite, mood voting, comments and sharing. Launch extras decide whether a complete
 * Pager arrives from a list or only an id from a push, in which case the article is fetched
 * through mPagerEvent before bar actions work. Web view callbacks from the fragment drive the
 * loading overlay, footer visibility, title bar alpha and the mood-count fetch. Local vote and
 * favorite state lives in DBManager and preference caches and is mirrored to the server.
 * mZanCaiRecord stays in memory until onDestroy writes it back.
 */
package com.calvanix.wezeit.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.application.WezeitApplication;
import com.calvanix.wezeit.entity.AdConfig;
import com.calvanix.wezeit.entity.CommentParam;
import com.calvanix.wezeit.entity.MoodCommentInfo;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.entity.SimpleIdRecord;
import com.calvanix.wezeit.entity.ZanCaiRecord;
import com.calvanix.wezeit.fragment.NewsFragment;
import com.calvanix.wezeit.interfac.LoginRegisterInterface;
import com.calvanix.wezeit.interfac.OnNewsCommentInterListener;
import com.calvanix.wezeit.interfac.OnPageDataRequestListener;
import com.calvanix.wezeit.interfac.OnSimpleRequestListener;
import com.calvanix.wezeit.li.Li_MainActivity;
import com.calvanix.wezeit.manager.CacheManager;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.manager.SystemBarTintManager;
import com.calvanix.wezeit.network.FavoriteDataRequest;
import com.calvanix.wezeit.network.GetDataRequest;
import com.calvanix.wezeit.network.MoodCommentDataRequest;
import com.calvanix.wezeit.network.MsgDataRequest;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.tools.FileUtils;
import com.calvanix.wezeit.tools.ShareTools;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.PreferenceUtils;
import com.calvanix.wezeit.utils.ScrollUtils;
import com.calvanix.wezeit.utils.TextCommonUtils;
import com.calvanix.wezeit.utils.WmmNetworkUtil;
import com.calvanix.wezeit.utils.WmmUiUtil;
import com.calvanix.wezeit.view.CustomWebView;
import com.calvanix.wezeit.view.GifMovieView;
import com.calvanix.wezeit.view.RoundCornerProgressBar;
import com.calvanix.wezeit.view.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalNewsActivity extends BaseActivity implements
		View.OnClickListener, LoginRegisterInterface {
	/**
	 * Whether the footer bar may appear once the page loads, taken from AppUtils.showFooter for
	 * the current Pager.
	 */
	private boolean mShowFooter = true;
	/**
	 * True when the page was opened without the local flag, so mData may hold only an id and an H5
	 * url until the full article is fetched.
	 */
	private boolean mIsFromNotification = false;
	/**
	 * Starts as an empty Pager so the push path can set id and url on it, and bar handlers can
	 * test its title before any data exists.
	 */
	private Pager mData = new Pager();
	/**
	 * Numeric article id used for database lookups and refetches, set only when the id string
	 * converts to something other than -1.
	 */
	private int nowPagerID;
	private ImageButton mCommentIb;
	/**
	 * Latest mood counts from the server; click handling updates it in place so tickets and bars
	 * change before the server replies.
	 */
	private MoodCommentInfo mCurMood = new MoodCommentInfo();
	/**
	 * Set just before fetching a recommended article so the shared fetch listener opens that
	 * article in a new page instead of filling this one.
	 */
	private boolean mClickRecommendItem = false;
	private RelativeLayout mShareRl;
	/**
	 * One listener serves every share row, the cancel button and the menu background; the row id
	 * picks the action.
	 */
	private View.OnClickListener mShareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			handleShareItemClick(v.getId());
		}
	};
	private ShareTools.OnShareListener mShareListener = new ShareTools.OnShareListener() {

		@Override
		public void onShareResult(String message) {
			CommonUtils.showToast(ExternalNewsActivity.this, message);
		}
	};
	/**
	 * Fragment tag used to find an existing NewsFragment after recreation instead of adding a
	 * second copy.
	 */
	private static final String KEY_NEWS_FRAGMENT = "KEY_NEWS_FRAGMENT";
	/**
	 * Position index from the launching list, handed back in the result intent on back.
	 */
	private int mIndex;
	private Button mCommentCountBtn;
	private TextView mCommentCountTv;
	private ImageButton mFavoriteBtn;
	private ImageButton mHaMoodIb;
	/**
	 * Routes the four bottom-bar buttons to their handlers by view id.
	 */
	private View.OnClickListener mBottomBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.like_button:
				handleClickLike(v);
				break;
			case R.id.comment_button:
				handleClickComment(v);
				break;
			case R.id.ha_button:
				handleClickHa(v);
				break;
			case R.id.share_button:
				handleClickShare(v);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * True for pages whose title bar keeps a solid black background; web view scrolling then
	 * leaves it alone.
	 */
	private boolean mIsFixedTitleBar = false;
	private boolean mIsFromSubscriptionPage = false;
	private LinearLayout mCircleMenuLayout;

	/**
	 * Order matters: views are bound first, then widgets that need them, then listeners, and last
	 * initData, which reads intent and saved state and relies on the progress bar and views
	 * already being bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.external_activity_fragment_news);
		showFullScreen(false);
		initView();
		initWidget();
		setupListener();
		initData(savedInstanceState);
	}

	private void initView() {
		// The translucent status flag exists from KitKat on; the tint manager then paints the
		// status bar black behind it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);

		tintManager.setStatusBarTintColor(android.graphics.Color.BLACK);

		initBottomBarView();
		initShareView();
		initReturnButton();
		initCommonView();
		// The progress bar must be bound here because onRestoreData, which runs later inside
		// initData, hides it.
		mloadingProgressBar = (ProgressBar) findViewById(R.id.pb);
		mCommentCountBtn = (Button) findViewById(R.id.comment_number_btn);
		mCommentCountTv = (TextView) findViewById(R.id.comment_count_tv);

		mLoadingGmv = (GifMovieView) findViewById(R.id.gmv);
		mLoadingIv = (ImageView) findViewById(R.id.loading_iv);
		mLoadingRl = (RelativeLayout) findViewById(R.id.loading_container);

	}

	private void initShareView() {
		mShareRl = (RelativeLayout) WmmUiUtil.findViewById(this, R.id.share_rl);
		mCircleMenuLayout = (LinearLayout) WmmUiUtil.findViewById(mShareRl,
				R.id.id_menulayout);

	}

	private void initBottomBarView() {
		mFavoriteBtn = (ImageButton) findViewById(R.id.like_button);
		mHaMoodIb = (ImageButton) findViewById(R.id.ha_button);
		mCommentIb = (ImageButton) findViewById(R.id.comment_button);
	}

	/**
	 * ShareSDK is initialised before any share click can reach ShareTools.onSharing.
	 */
	private void initWidget() {
		ShareSDK.initSDK(this);
		initTools();
		initHaMoodDialog();
		initBottomWidget();

	}

	/**
	 * Single request object for fetching a Pager by id; serves both the push path and taps on
	 * recommended articles.
	 */
	private MsgDataRequest mPagerEvent;

	private void initTools() {
		mPagerEvent = new MsgDataRequest(this);
		setupNotifiListener();
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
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

	private void setupNotifiListener() {
		// Any non-empty result uses its first Pager only; the recommend flag is reset on success,
		// failure and empty results so a later push-path fetch is never routed as a
		// recommendation.
		mPagerEvent.setDataRequestListener(new OnPageDataRequestListener() {

			@Override
			public void onLoadDataSuccess(ArrayList<Pager> dataList) {
				DebugUtils.d("news2 onLoadDataSuccess");
				if (dataList != null && dataList.size() > 0) {
					DebugUtils.d("news2 onLoadDataSuccess data ok, mClickRecommendItem: "
							+ mClickRecommendItem);
					Pager data = dataList.get(0);
					if (mClickRecommendItem) {
						handleFetchCommentArticleDone(data);
					} else {
						updateDataWhenPagerGet(data);
					}
				}
				mClickRecommendItem = false;
			}

			@Override
			public void onLoadDataFailded(String msg) {
				mClickRecommendItem = false;
				DebugUtils.d("news2 onLoadDataFailded msg: " + msg);
			}

			@Override
			public void onHasNoData() {
				mClickRecommendItem = false;
				DebugUtils.d("news2 onHasNoData");
			}
		});
	}

	/**
	 * Opens another page of this same activity in local mode, with index 0 and the Pager passed as
	 * a parcelable so no refetch is needed.
	 */
	protected void gotoNewsActivity(Pager data) {
		Intent intent = new Intent(this, ExternalNewsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("key_intent_cur_index", 0);
		bundle.putString("nowCategory", data.getModel());
		bundle.putBoolean("key_intent_is_from_local", true);
		bundle.putParcelable("key_intent_obj", data);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
	}

	/**
	 * The new page is started first; this page then finishes if the application reports more than
	 * one news page, so chains of recommendations do not pile up.
	 */
	private void handleFetchCommentArticleDone(Pager data) {
		gotoNewsActivity(data);
		WezeitApplication app = (WezeitApplication) getApplication();
		int count = app.getNewsActivityCount();
		DebugUtils.d("news2 recomm2 handleFetchCommentArticleDone, activity count: "
				+ count);
		if (count > 1) {
			finish();
		}
	}

	/**
	 * 当有了Pager数据的时候
	 */
	private void updateDataWhenPagerGet(Pager pager) {
		// Ignores a Pager whose id does not convert (result -1), leaving mData replaced but
		// nowPagerID unchanged.
		mData = pager;
		int id = AppUtils.convertStrToInt(mData.getId());
		if (id != -1) {
			nowPagerID = id;
			// Pages opened from a push skip the mood fetch in handleWebviewPageFinished, so it is
			// triggered here once the article is known; local pages instead push the new data into
			// the fragment.
			if (mIsFromNotification) {
				fetchMoodData();
			} else {
				handleWhenGetPagerDataDone(mData);
			}
		}
	}

	private void handleWhenGetPagerDataDone(Pager data) {
		if (mNewsFragment != null) {
			mNewsFragment.updatePagerData(data);
		}
	}

	/**
	 * Logs the result of favorite requests; the button state and toasts are already set locally
	 * before the request is sent.
	 */
	private OnSimpleRequestListener mSimleRequestListener = new OnSimpleRequestListener() {

		@Override
		public void onSimpleRequestSuccess() {
			DebugUtils.d("wezeit2 favorite add success");
		}

		@Override
		public void onSimpleRequestFailed(String msg) {
			DebugUtils.d("wezeit2 favorite add failed");
		}
	};
	private FavoriteDataRequest mFetchFavoriteEvent;

	private void initBottomWidget() {
		mFetchFavoriteEvent = new FavoriteDataRequest(this);
		mFetchFavoriteEvent.setOnSimpleRequestListener(mSimleRequestListener);
	}

	private void setupListener() {
		setupBottomBarListener();
		setupShareLayoutListener();
		findViewById(R.id.comment_number_btn).setOnClickListener(this);
		setLoginRegisterInterface(this);
	}

	/**
	 * At the very top the title bar returns to its shadow drawable; otherwise it fades toward
	 * black as the page scrolls.
	 */
	private void handleWebviewScroll(int y) {
		DebugUtils.d("web2 handleWebviewScroll y: " + y);
		if (y == 0) {
			mTitleBarRl.setBackgroundResource(R.drawable.shape_titlebar_shadow);
		} else {
			final int THRESHOLD = 400;
			int delta = THRESHOLD - y;
			setTitleBarBg(delta);
		}
	}

	/**
	 * Alpha grows linearly over the first 400 px of scroll; for y = 100, delta = 300 and alpha = 1
	 * - 300/400 = 0.25, while y = 400 or more gives delta 0 or below and alpha 1.
	 */
	private void setTitleBarBg(int delta) {
		final int THRESHOLD = 400;
		float alpha = 1 - (float) Math.max(0, delta) / THRESHOLD;
		mTitleBarRl
				.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha,
						getResources().getColor(R.color.black)));

	}

	private void setupShareLayoutListener() {
		mShareRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Background taps close the share panel at most once every 2000 ms, so a quick
				// double tap cannot restart the closing animation.
				if (System.currentTimeMillis() - mLastClickBgTime >= 2000) {
					mLastClickBgTime = System.currentTimeMillis();
					visibleShareLayout(false);
				}
			}
		});

		findViewById(R.id.share_wechat_rl).setOnClickListener(
				mShareClickListener);
		findViewById(R.id.share_wechatmoment_rl).setOnClickListener(
				mShareClickListener);
		findViewById(R.id.share_sinaweibo_rl).setOnClickListener(
				mShareClickListener);
		findViewById(R.id.share_qq_rl).setOnClickListener(mShareClickListener);
		findViewById(R.id.share_qzone_rl).setOnClickListener(
				mShareClickListener);
		findViewById(R.id.share_email_rl).setOnClickListener(
				mShareClickListener);
		findViewById(R.id.share_copy_rl).setOnClickListener(mShareClickListener);
		findViewById(R.id.cancel_share_btn).setOnClickListener(
				mShareClickListener);
		findViewById(R.id.id_menulayout).setOnClickListener(mShareClickListener);
	}

	/**
	 * Taps on the menu body return without closing the panel; every other id, including cancel,
	 * closes it after the share or copy step.
	 */
	private void handleShareItemClick(int resId) {
		switch (resId) {
		case R.id.id_menulayout:
			return;
		case R.id.share_wechat_rl:
			ShareTools.onSharing(true, mData, this, new Wechat(this),
					mShareListener);
			break;
		case R.id.share_wechatmoment_rl:
			ShareTools.onSharing(true, mData, this,
					new WechatMoments(this), mShareListener);
			break;
		case R.id.share_sinaweibo_rl:

			ShareTools.onSharing(true, mData, this,
					new SinaWeibo(this), mShareListener);
			break;
		case R.id.share_qq_rl:
			ShareTools.onSharing(true, mData, this, new QQ(this), mShareListener);
			break;
		case R.id.share_qzone_rl:
			ShareTools.onSharing(true, mData, this,
					new QZone(this), mShareListener);
			break;
		case R.id.share_email_rl:
			ShareTools.onSharing(true, mData, this, new Email(this),
					mShareListener);
			break;
		case R.id.share_copy_rl:
			handleClickCopy();
			break;
		default:
			break;
		}
		visibleShareLayout(false);
	}

	/**
	 * Copies the share text of the current Pager to the clipboard; nothing is copied or shown when
	 * mData is null.
	 */
	private void handleClickCopy() {
		if (mData != null) {
			CommonUtils.copyStr2Clipboard(this, mData.getShare());
			CommonUtils.showToast(this, R.string.copy_success);
		}
	}

	private void setupBottomBarListener() {
		findViewById(R.id.share_button).setOnClickListener(mBottomBarListener);
		findViewById(R.id.comment_button).setOnClickListener(
				mBottomBarListener);
		mHaMoodIb.setOnClickListener(mBottomBarListener);
		mFavoriteBtn.setOnClickListener(mBottomBarListener);
	}

	private boolean isLike = false;
	private boolean isZaned = false;

	/**
	 * For a push page whose article has not loaded yet, the click only fetches it and the user
	 * must tap again; without a user the login screen opens; otherwise the favorite state read
	 * from the database is toggled.
	 */
	private void handleClickLike(View v) {
		if (mIsFromNotification && TextUtils.isEmpty(mData.getTitle())) {
			mPagerEvent.fetchPagerById("" + nowPagerID);
			DebugUtils
					.d("push2 mood2 click mood, from notification, page null, so load data");
		} else {
			if (!SettingManager.hasUser(this)) {
				DebugUtils.d("login2 favorite not login, so show dialog");
				Intent intent = new Intent(this, Li_MainActivity.class);
				startActivity(intent);
			} else {
				isLike = isFavorite();
				if (!isLike) {
					handleAddFavorite();
				} else {
					cancelFavorite();
				}
				MobclickAgent.onEvent(this, "likeClick");
				// The analytics user id falls back to a single space when no avatar id is stored.
				String user_id = getSharedPreferences("user_info", 0).getString(
						"avatar_id", " ");
				JSONObject eventObject = new JSONObject();
				try {
					eventObject.put("post_id", mData.getId());
					eventObject.put("device_id",
							CommonUtils.getDeviceId(this));
					eventObject.put("user_id", user_id);
					eventObject.put("action", "collection");
				} catch (JSONException e) {

					e.printStackTrace();
				}
				ZhugeSDK.getInstance().track(this, "文章互动", eventObject);
			}
		}
	}

	/**
	 * Clears the button first, then removes the id from the favorite database and preference
	 * cache, and calls the server only when a user id is stored.
	 */
	private void cancelFavorite() {
		mFavoriteBtn.setSelected(false);
		// articleId is taken from nowPagerID before the local-mode branch may update the field,
		// and that earlier value is what gets removed; a local Pager with an unconvertible id
		// returns before anything is removed.
		int articleId = nowPagerID;
		if (!mIsFromNotification) {
			int id = AppUtils.convertStrToInt(mData.getId());
			if (id == -1) {
				return;
			}
			nowPagerID = id;
		}

		DBManager.deletePaperFromFavoriteDb(this, articleId);
		CacheManager.deleteFavorite2PrefCache(this, articleId,
				"favorite_article");
		String userId = PreferenceUtils.getUserId(this);
		CommonUtils.showToast(this, R.string.favorite_remove);
		DebugUtils.d("push2 cancel like articleId: " + articleId
				+ " mIsFromNotification: " + mIsFromNotification);
		if (userId != null) {
			mFetchFavoriteEvent.removeFavoriteFromServer(articleId, userId,
					mData.getModel(), System.currentTimeMillis() + "",
					CommonUtils.getDeviceId(this));
		}
	}

	/**
	 * Local database and cache are written before the server call, so the button and toast show
	 * the new state whatever the network result.
	 */
	private void handleAddFavorite() {
		addFavorite2DbCache();
		mFavoriteBtn.setSelected(true);
		handleAddFavorite2Server();
		CommonUtils.showToast(this, R.string.favorite_toast_1);
	}

	/**
	 * Sends the favorite only when a user exists and their stored data carries a uid.
	 */
	private void handleAddFavorite2Server() {
		if (SettingManager.hasUser(this)) {
			RegisteredUserData touristData = SettingManager
					.getRegisterUserData(this);
			if (touristData != null) {
				String userId = touristData.getUid();
				DebugUtils.d("wezeit2 favorite userId: " + userId);
				if (userId != null) {
					mFetchFavoriteEvent.addFavorite2Server(mData.getId(),
							userId, mData.getModel());
					DebugUtils
							.d("wezeit2 favorite tourist register ok, and add 2 server ok");
				}
			}
		}
	}

	private void addFavorite2DbCache() {
		if (mData != null) {
			SimpleIdRecord record = AppUtils.getSimpleRecord(mData.getId());
			DBManager.addPaper2FavoriteDb(this, record);
			isLike = true;
			CacheManager.addFavorite2PrefCache(this, mData,
					"favorite_article");
		}
	}

	/**
	 * If the id string does not parse, the lookup runs with id 0.
	 */
	private boolean isFavorite() {
		int id = 0;
		try {
			id = Integer.valueOf(mData.getId());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		boolean isFavorite = DBManager.isPaperFavoritedById(this, id);
		DebugUtils.d("favorite2 isFavorite");
		return isFavorite;
	}

	/**
	 * Returns false without a signed-in user even if the database holds a like for this id.
	 */
	private boolean isLikeIt() {
		int id = 0;
		try {
			id = Integer.valueOf(mData.getId());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (!SettingManager.hasUser(this)) {
			return false;
		}
		return DBManager.isPaperLikedById(this, id);
	}

	/**
	 * Follows the same gate as the favorite button: fetch missing push data, otherwise require a
	 * user, then record analytics and open the mood dialog.
	 */
	private void handleClickHa(View v) {
		DebugUtils.d("push2 mood2 click mood mIsFromNotification: "
				+ mIsFromNotification);
		if (mIsFromNotification && TextUtils.isEmpty(mData.getTitle())) {
			mPagerEvent.fetchPagerById("" + nowPagerID);
			DebugUtils
					.d("push2 mood2 click mood, from notification, page null, so load data");
		} else {
			DebugUtils.d("push2 click mood share, page data not null, mIsFromNotification: "
					+ mIsFromNotification);
			if (!SettingManager.hasUser(this)) {
				Intent intent = new Intent(this, Li_MainActivity.class);
				startActivity(intent);
			} else {
				MobclickAgent.onEvent(this, "haClick");
				String user_id = getSharedPreferences("user_info", 0).getString(
						"avatar_id", " ");
				JSONObject eventObject = new JSONObject();
				try {
					eventObject.put("post_id", mData.getId());
					eventObject.put("device_id",
							CommonUtils.getDeviceId(this));
					eventObject.put("user_id", user_id);
					eventObject.put("action", "support");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZhugeSDK.getInstance().track(this, "文章互动", eventObject);
				showMoodDialogPop(v);
			}
		}
	}

	/**
	 * Marks the mood button selected while the dialog is up; the dialog's dismiss listener clears
	 * it again.
	 */
	private void showMoodDialogPop(View v) {
		mMoodDialog.show();
		v.setSelected(true);
	}

	/**
	 * Opens the comment list through the same path as the count button, then logs the comment
	 * analytics events.
	 */
	private void handleClickComment(View v) {
		handleClickCommentCountBtn();

		MobclickAgent.onEvent(this, "commentClick");

		String user_id = getSharedPreferences("user_info", 0).getString(
				"avatar_id", " ");
		JSONObject eventObject = new JSONObject();
		try {
			eventObject.put("post_id", mData.getId());
			eventObject.put("device_id", CommonUtils.getDeviceId(this));
			eventObject.put("user_id", user_id);
			eventObject.put("action", "comment");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ZhugeSDK.getInstance().track(this, "文章互动", eventObject);
	}

	private void handleDoComment(String originalcomment) {
		CommentParam params = getCommentParams(originalcomment, "");
		jump2DoCommentPage(params);
	}

	/**
	 * Returns null when no registered user is stored; otherwise fills post id, uid, content,
	 * parent id and model from mData and the user data.
	 */
	public CommentParam getCommentParams(String orignComment, String pid) {
		RegisteredUserData userData = SettingManager
				.getRegisterUserData(ExternalNewsActivity.this);
		CommentParam params = null;
		if (userData == null) {
			;
		} else {
			params = new CommentParam();
			DebugUtils.d("comment2 post2 pid: " + pid);
			params.setPost_id(mData.getId());
			params.setUid(userData.getUid());
			params.setContent(orignComment);
			params.setPid(pid);
			params.setModel(mData.getModel());
		}
		return params;
	}

	private void jump2DoCommentPage(CommentParam params) {
		// Elapsed time is truncated to whole seconds, so a second attempt after 19999 ms gives 19
		// and is refused, while 20000 ms gives 20 and is allowed; the initial value 0 lets the
		// first attempt through.
		if ((System.currentTimeMillis() - mLastCommentTime) / 1000 < 20) {
			CommonUtils.showToast(this, R.string.comment_frequent_notice);
		} else {
			Intent intent = new Intent(ExternalNewsActivity.this,
					DoCommentActivity.class);
			intent.putExtra("key_intent_comment_params", params);
			intent.putExtra("key_intent_pager", mData);
			intent.putExtra("key_intent_action", 104);
			// Request code 101 brings the result back to onActivityResult, where a comment count
			// updates the bar and the comment list opens.
			startActivityForResult(intent, 101);
			mLastCommentTime = System.currentTimeMillis();
			DebugUtils.d("comment3 news jump2DoCommentPage");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugUtils.d("comment3 news page onActivityResult arg0: " + requestCode
				+ " arg1: " + resultCode);
		// A null result from the compose screen resets the throttle so the user can try again at
		// once; a result with data updates the count, defaulting to the current count when the
		// extra is absent, then opens the comment list.
		if (requestCode == 101) {
			if (data == null) {
				mLastCommentTime = 0;
			} else {
				int count = data.getIntExtra(
						"key_intent_comment_count",
						AppUtils.getCommentCount(mData));
				handleUpdateCommentCountWhenBack(count);
				DebugUtils.d("comment3 news page onActivityResult count: "
						+ count);
				jump2CommentPage(mData);
			}
		} else if (requestCode == 100) {
			if (data != null) {
				int count = data.getIntExtra(
						"key_intent_comment_count",
						AppUtils.getCommentCount(mData));
				handleUpdateCommentCountWhenBack(count);
				DebugUtils.d("comment3 news page onActivityResult count: "
						+ count);
			}
		}
	}

	/**
	 * Stores the returned count back into mData as a string so later reads of getComment and the
	 * back result carry it.
	 */
	private void handleUpdateCommentCountWhenBack(int count) {
		if (mData != null) {
			mData.setComment(count + "");
			updateCommentCount(mData);
		}
	}

	private void updateCommentCount(Pager data) {
		if (data != null) {
			updateCommentCount(AppUtils.convertStrToInt(data.getComment()));
		}
	}

	/**
	 * A positive count shows the count text view; zero or less hides both count views, and the
	 * comment icon is the same in both cases.
	 */
	private void updateCommentCount(int count) {
		DebugUtils.d("comment3 updateCommentCount count: " + count);
		mCommentCountBtn.setText(count + " 条评论");
		mCommentCountTv.setText(count + "");
		if (count > 0) {
			if (mCommentCountBtn.getVisibility() != View.VISIBLE) {
			}
			if (mCommentCountTv.getVisibility() != View.VISIBLE) {
				mCommentCountTv.setVisibility(View.VISIBLE);
			}
			mCommentIb.setImageResource(R.drawable.li_comment);
		} else {
			if (mCommentCountBtn.getVisibility() == View.VISIBLE) {
				mCommentCountBtn.setVisibility(View.INVISIBLE);
			}
			if (mCommentCountTv.getVisibility() == View.VISIBLE) {
				mCommentCountTv.setVisibility(View.INVISIBLE);
			}
			mCommentIb.setImageResource(R.drawable.li_comment);
		}
	}

	/**
	 * These four handlers run after login or register succeeds and repeat the action that sent the
	 * user there, but only if a user now exists.
	 */
	private void handleShowCommentPageWhenActivityBack() {
		if (!SettingManager.hasUser(this)) {
			DebugUtils
					.d("login2 handleShowMoodWhenActivityBack not register, so return");
		} else {
			jump2CommentPage(mData);
		}
	}

	private void handleShowMoodWhenActivityBack() {
		if (!SettingManager.hasUser(this)) {
			DebugUtils
					.d("login2 handleShowMoodWhenActivityBack not register, so return");
		} else {
			showMoodDialogPop(mHaMoodIb);
		}
	}

	private void handleCommentArticleWhenActivityBack() {
		if (!SettingManager.hasUser(this)) {
			DebugUtils
					.d("login2 handleCommentArticleWhenActivityBack not register, so return");
		} else {
			handleDoComment("");
		}
	}

	private void handleAddFavoriteWhenActivityBack() {
		if (!SettingManager.hasUser(this)) {
			DebugUtils
					.d("login2 handleAddFavoriteWhenActivityBack not register, so return");
		} else {
			handleAddFavorite();
		}
	}

	/**
	 * Time of the last accepted share click, used to ignore repeat taps within 1000 ms.
	 */
	private long mLastClickTime;

	private void handleClickShare(View v) {
		DebugUtils.d("push2 share2 click share mIsFromNotification: "
				+ mIsFromNotification);
		// Push pages without a loaded article only trigger a fetch; once loaded, clicks open the
		// panel at most once per second and hide the loading bar.
		if (mIsFromNotification && TextUtils.isEmpty(mData.getTitle())) {
			mPagerEvent.fetchPagerById("" + nowPagerID);
			DebugUtils
					.d("push2 share2 click share, but not get data, so fetch data and return");
		} else {
			if (System.currentTimeMillis() - mLastClickTime >= 1000) {
				DebugUtils
						.d("push2 share2 click share, page data not null, mIsFromNotification: "
								+ mIsFromNotification);
				MobclickAgent.onEvent(this, "shareClick");
				mLastClickTime = System.currentTimeMillis();
				visibleShareLayout(true);
				mloadingProgressBar.setVisibility(View.GONE);
			}
		}
	}

	/** 显示或隐藏分享 */
	private void visibleShareLayout(boolean show) {
		// Both branches check the panel's current visibility so a repeated show or hide does not
		// restart the animation.
		int during = 300;
		if (show) {
			if (mShareRl.getVisibility() != View.VISIBLE) {
				visibleViewWithAlphaAnim(mShareRl, true, during);
				visibleViewWithTranslateAnim(mCircleMenuLayout, true,
						during);
			} 
		} else if (mShareRl.getVisibility() == View.VISIBLE) {
			visibleViewWithAlphaAnim(mShareRl, false, during);
			visibleViewWithTranslateAnim(mCircleMenuLayout, false,
					during);
		}
	}

	/**
	 * Slides the menu up 300 px into place when shown and down 300 px when hidden; the menu itself
	 * stays VISIBLE, so it disappears through its parent panel going GONE.
	 */
	private void visibleViewWithTranslateAnim(View view, boolean visble,
			int duration) {
		view.setVisibility(View.VISIBLE);
		Animation anim;

		if (visble) {

			anim = new TranslateAnimation(0, 0, 300, 0);
		} else {

			anim = new TranslateAnimation(0, 0, 0, 300);
		}
		anim.setDuration(duration);
		view.startAnimation(anim);

	}

	private void visibleViewWithAlphaAnim(final View view,
			final boolean visble, int duration) {
		// The view is made visible before a fade-out too, so the animation can be seen; the end
		// listener then sets the final state, GONE when hiding.
		view.setVisibility(View.VISIBLE);
		Animation anim = ViewUtils.getVisibleAnim(visble, duration);
		anim.setDuration(duration);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (visble) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
				}
			}
		});
		view.startAnimation(anim);

	}

	/**
	 * initParams runs before onRestoreData so saved state overrides intent extras; title, fragment
	 * and layout then read the resulting mData, and footer state reads nowPagerID.
	 */
	private void initData(Bundle savedInstanceState) {
		initParams();
		onRestoreData(savedInstanceState);
		initTitleData();
		initFragment(savedInstanceState);
		initFragmentLayoutPos(mData);
		loadFooterBarData();
		addMepoClickCountById(mData);
		handleLoading();
		// Fixed-title pages get a solid black bar here because the scroll listener ignores them
		// and would never set it.
		if (mIsFixedTitleBar) {
			mTitleBarRl.setBackgroundResource(R.color.black);
		}
	}

	/**
	 * External links and model "13" use a fixed title bar, and the content frame's margins are
	 * zeroed so content starts at the top.
	 */
	private void initFragmentLayoutPos(Pager data) {
		mIsFixedTitleBar = AppUtils.isExternalLink(data)
				|| "13".equals(data.getModel());
		if (mIsFixedTitleBar) {
			View contentFl = findViewById(R.id.fragment_content_fl);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentFl.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
		}
	}

	private GifMovieView mLoadingGmv;
	private ImageView mLoadingIv;
	private ProgressBar mloadingProgressBar;

	/**
	 * Chooses the loading image: the built-in GIF when no ad config exists, when its path is empty
	 * or the file is gone (the stale config is then cleared), a GIF view for .gif paths, and a
	 * bitmap for other files; every branch sets mLoadingStartTime.
	 */
	private void handleLoading() {
		AdConfig data = SettingManager.getNewsLoadingImageData(this);
		DebugUtils.d("loading2 handleLoading data null: " + (data == null));
		if (data == null) {
			handleDefaultLoading();
			mLoadingStartTime = System.currentTimeMillis();
		} else {
			String path = data.getImagePath();
			DebugUtils.d("loading2 home page load wezeit ad, imagePath: "
					+ path);
			if (TextUtils.isEmpty(path) || !FileUtils.isFileExistByFullPath(path)) {
				SettingManager.clearNewLoadingImageData(this);
				handleDefaultLoading();
			} else {
				if (path.endsWith(".gif")) {
					DebugUtils.d("loading2 gif");
					handleGifLoading(data);
				} else {
					DebugUtils.d("loading2 not gif");
					handlePngLoading(data);
				}
			}
			mLoadingStartTime = System.currentTimeMillis();
		}
	}

	private void handleDefaultLoading() {
		mLoadingIv.setVisibility(View.GONE);
		mLoadingGmv.setVisibility(View.VISIBLE);
		mLoadingGmv.setMovieResource(R.drawable.news_loading);
	}

	/**
	 * Falls back to the built-in loading GIF when the file cannot be decoded into a bitmap.
	 */
	private void handlePngLoading(AdConfig data) {
		String path = data.getImagePath();
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		DebugUtils.d("loading2 home page handlePngLoading bitmap != null: "
				+ (bitmap != null));
		if (bitmap != null) {
			mLoadingGmv.setVisibility(View.GONE);
			mLoadingIv.setVisibility(View.VISIBLE);
			mLoadingIv.setImageBitmap(bitmap);
		} else {
			handleDefaultLoading();
		}
	}

	private void handleGifLoading(AdConfig data) {
		DebugUtils.d("loading2 handleGifLoading data image: "
				+ data.getImagePath());
		mLoadingIv.setVisibility(View.GONE);
		mLoadingGmv.setVisibility(View.VISIBLE);
		mLoadingGmv.setMovieResource(data.getImagePath());
	}

	private void initTitleData() {
		mTitleTypeTv.setText(mData.getColumns());
	}

	/**
	 * Always reports a view event to Umeng; the server click counter is called only for a non-null
	 * Pager whose model is not "1".
	 */
	private void addMepoClickCountById(Pager data) {
		
		HashMap<String, String> map = AppUtils.getAnalyzeMap(mData,
				CommonUtils.getDeviceId(this));
		MobclickAgent.onEventValue(this, "viewArticleJSSJ", map, 1);
		if(data != null && !"1".equals(data.getModel())) {
		    String url = WezeitAPI.getAddNewsClickUrl(""+mData.getId());
	        new GetDataRequest(this).run(url);
		}
	}

	private long starttime, endtime;
	private String user_id;

	/**
	 * Start of the read-time window reported in onPause.
	 */
	@Override
	protected void onResume() {
		starttime = System.currentTimeMillis();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Read time is whole seconds, e.g. 65400 ms between resume and pause is reported as 65.
		endtime = System.currentTimeMillis();

		super.onPause();
		user_id = getSharedPreferences("user_info", 0).getString("avatar_id",
				" ");
		JSONObject eventObject = new JSONObject();
		try {
			eventObject.put("category", mData.getModel());
			eventObject.put("readtime", (endtime - starttime) / 1000);
			eventObject.put("article_id", mData.getId());
			eventObject.put("device_id", CommonUtils.getDeviceId(this));
			eventObject.put("user_id", user_id);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		ZhugeSDK.getInstance().track(this, "查看文章", eventObject);

	}

	/**
	 * Must run after nowPagerID is set, because the vote record is looked up by that id and kept
	 * in mZanCaiRecord for the rest of the page's life.
	 */
	private void loadFooterBarData() {
		showFavoriteState();
		mZanCaiRecord = DBManager.getZanCaiStatusById(this, nowPagerID);
		initHaState(mZanCaiRecord);
		DebugUtils.d("zan2 loadFooterBarData record toString: "
				+ mZanCaiRecord.toString());
	}

	/**
	 * Loads like and favorite flags from the database; only the favorite flag is shown on the
	 * button.
	 */
	private void showFavoriteState() {
		isZaned = isLikeIt();
		isLike = isFavorite();
		mFavoriteBtn.setSelected(isLike);
	}

	/**
	 * On success the counts replace mCurMood and refresh every ticket and bar; failures are only
	 * logged.
	 */
	private void initMoodDialogWidget() {
		moodCommentEvent = new MoodCommentDataRequest(this);
		moodCommentEvent
				.setMoodCommentListener(new MoodCommentDataRequest.MoodCommentListener() {

					@Override
					public void onLoadDataSuccess(MoodCommentInfo data) {
						DebugUtils.d("mood2 onLoadDataSuccess");
						mCurMood = data;
						updateMoodStatus(data);
					}

					@Override
					public void onLoadDataFailded(String msg) {
						Log.e("", "mood2 request error: " + msg);
					}
				});
	}

	private NewsFragment mNewsFragment;
	private long mLastCommentTime;

	/**
	 * After recreation the fragment manager already holds the fragment under KEY_NEWS_FRAGMENT, so
	 * it is reused and only added when not already added; listeners are set again each time.
	 */
	private void initFragment(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
		DebugUtils
				.d("save2 hello initFragment new NewsFragment, mNewsFragment null: "
						+ (mNewsFragment == null));
		mNewsFragment = (NewsFragment) fm.findFragmentByTag(KEY_NEWS_FRAGMENT);
		if (mNewsFragment == null) {
			mNewsFragment = NewsFragment.newInstance(mData);
		}
		mNewsFragment.setIsFromSubscriptionPage(mIsFromSubscriptionPage);
		mNewsFragment
				.setOnWebviewScrollListener(new CustomWebView.OnWebviewScrollListener() {
					@Override
					public void onScroll(int y) {
						if (!mIsFixedTitleBar) {
							handleWebviewScroll(y);
						}
					}
				});
		mNewsFragment.setOnNewsCommentInterListener(mOnNewsCommentInterListener);
		FragmentTransaction ft = fm.beginTransaction();
		DebugUtils.d("save2 initFragment mNewsFragment.isAdded(): "
				+ (mNewsFragment.isAdded()));
		if (!mNewsFragment.isAdded()) {
			ft.add(R.id.fragment_content_fl, mNewsFragment, KEY_NEWS_FRAGMENT);
		}
		ft.show(mNewsFragment);
		ft.commit();
	}

	/**
	 * A fling from the right edge opens the comment list like the count button.
	 */
	@Override
	public void onFlingFromRight() {
		handleClickCommentCountBtn();
	}

	/**
	 * For model "2" pages a vertical fling shows the comment count again after the delayed message
	 * hid it.
	 */
	@Override
	public void onFlingUpDown() {
		if (mData != null && "2".equals(mData.getModel())) {
			showCommentNum(true);
		}
	}

	/**
	 * Push pages without a loaded article fetch it instead of opening comments; the user must act
	 * again after it arrives.
	 */
	private void handleClickCommentCountBtn() {
		if (mIsFromNotification && TextUtils.isEmpty(mData.getTitle())) {
			mPagerEvent.fetchPagerById("" + nowPagerID);
			DebugUtils
					.d("push2 mood2 click mood, from notification, page null, so load data");
		} else {
			jump2CommentPage(mData);
		}
	}

	/**
	 * Request code 100 lets onActivityResult apply the comment count returned from the list.
	 */
	private void jump2CommentPage(Pager data) {
		Intent intent = new Intent(ExternalNewsActivity.this, CommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("key_intent_obj", data);
		intent.putExtras(bundle);
		startActivityForResult(intent, 100);
		overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
	}

	/**
	 * Saves the Pager and the push flag so a recreated page can rebuild itself without refetching.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		DebugUtils.d("save2 news2 news activity onSaveInstanceState");
		outState.putParcelable("key_save_instance_pager", mData);
		outState.putBoolean("key_save_instance_from_notification",
				mIsFromNotification);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Recomputes footer visibility and nowPagerID from the restored Pager, and hides the loading
	 * bar.
	 */
	public void onRestoreData(Bundle savedInstanceState) {
		DebugUtils.d("save2 news activity onRestoreData savedInstanceState null: "
				+ (savedInstanceState == null));
		if (savedInstanceState != null) {
			mData = savedInstanceState
					.getParcelable("key_save_instance_pager");
			DebugUtils.d("save2 onRestoreData mData null: " + (mData == null));
			if (mData != null) {
				mShowFooter = AppUtils.showFooter(mData);
				nowPagerID = AppUtils.convertStrToInt(mData.getId());
			}
			mIsFromNotification = savedInstanceState
					.getBoolean("key_save_instance_from_notification");
			DebugUtils.d("save2 onRestoreData mIsFromNotification: "
					+ mIsFromNotification);
			mloadingProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化传递过来的参数
	 */
	private void initParams() {
		// Without extras there is no article to show, so the home screen opens and this page
		// finishes.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			boolean isFromLocal = extras.getBoolean(
					"key_intent_is_from_local", false);
			mIsFromSubscriptionPage = extras
					.getBoolean("KEY_INTENT_IS_FROM_SUBSCRIPTION_PAGE",
							false);
			// Any launch without the local flag is treated as coming from a push.
			mIsFromNotification = !isFromLocal;
			DebugUtils.d("news2 msg2 isFromLocal: " + isFromLocal);
			if (isFromLocal) {
				mData = (Pager) extras
						.getParcelable("key_intent_obj");
				mIndex = extras.getInt("key_intent_cur_index", 0);
				// An id that converts to -1 returns early, leaving nowPagerID unset while mData
				// and mShowFooter are already set.
				int temp = AppUtils.convertStrToInt(mData.getId());
				mShowFooter = AppUtils.showFooter(mData);
				if (temp == -1) {
					return;
				}
				nowPagerID = temp;
			} else {
				// On the push path the id is whatever string the key iteration visits last;
				// Bundle.getString yields null for non-string values.
				String value = null;
				Set<String> keySet = extras.keySet();
				if (keySet != null) {
					for (String key : keySet) {
						value = extras.getString(key);
					}
				}
				DebugUtils.d("push2 value: " + value);
				// With no network the page swaps itself for the network error screen instead of
				// loading.
				if (!WmmNetworkUtil.isNetworkAvailable(this)) {
					startActivity(new Intent(this, NetErrorActivity.class));
					finish();
					return;
				} else {
					nowPagerID = TextCommonUtils.convertStr2Integer(value);
					// Only the id and an H5 url are set here; the title stays empty, which is how
					// bar handlers later detect that the full article still needs fetching.
					mData.setId(value);
					mData.setHtml5(getH5UrlById(value));
				}
			}
			DebugUtils.d("jump2 footer2 push2 initParams mShowFooter: "
					+ mShowFooter);
		} else {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	/**
	 * Builds the article url for the id and appends the "0" parameter through WezeitAPI.
	 */
	private String getH5UrlById(String postid) {
		return WezeitAPI.addParams2WezeitUrl(
				WezeitAPI.getArticleUrlById(postid), "0");
	}

	/**
	 * 处理WebView弹窗显示事件
	 */
	private void handleWebViewDialogShow(boolean isShow) {
		// The footer is hidden while a web view dialog is up and shown again when it closes.
		showFooterBar(!isShow);
	}

	private RelativeLayout mLoadingRl;

	/**
	 * 处理WebView加载进度变化，决定是否隐藏loading界面
	 */
	private void handleWebViewProgressChange(int newProgress) {
		// Past 50% progress with a network, the footer appears if allowed, and model "2" pages
		// schedule the count to hide after 3 seconds.
		if (newProgress > 50 && WmmNetworkUtil.isNetworkAvailable(this)) {
			showFooterBar(mShowFooter);
			if (mShowFooter) {
				handleVideoPageCommentCountDismissDelay();
			}
		}
		// From 80% on, the overlay is hidden at once once at least TIME_LOADING (300 ms) has
		// passed since loading began; otherwise a single delayed hide is posted using the elapsed
		// time as its delay, and mHasGoneLoading stops further posts.
		if (newProgress >= 80) {
			int delta = (int) (System.currentTimeMillis() - mLoadingStartTime);
			DebugUtils.d("loading2 time delta: " + delta);
			if (delta >= TIME_LOADING) {
				goneLoadingView();
			} else if (!mHasGoneLoading) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						goneLoadingView();
					}
				}, delta);
				mHasGoneLoading = true;
			}
		}
		mloadingProgressBar.setProgress(newProgress);
		if (newProgress == 100) {
			mloadingProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Pauses the GIF before hiding it, and each step checks current state so repeated calls do
	 * nothing extra.
	 */
	private void goneLoadingView() {
		if (!mLoadingGmv.isPaused()) {
			mLoadingGmv.setPaused(true);
		}
		if (mLoadingGmv.getVisibility() != View.GONE) {
			mLoadingGmv.setVisibility(View.GONE);
		}
		if (mLoadingRl.getVisibility() != View.GONE) {
			mLoadingRl.setVisibility(View.GONE);
		}
	}

	private long mLoadingStartTime;
	private boolean mHasGoneLoading = false;

	private void showFooterBar(boolean show) {
		DebugUtils.d("jump2 showFooterBar show: " + show);
		if (show) {
			if (findViewById(R.id.share_button).getVisibility() != View.VISIBLE) {
				findViewById(R.id.share_button).setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(R.id.share_button).setVisibility(View.VISIBLE);
		}
		showCommentNum(show);
	}

	/**
	 * Showing re-applies the current count through updateCommentCount, which still hides the views
	 * when the count is zero.
	 */
	private void showCommentNum(boolean show) {
		if (show) {
			DebugUtils.d("comment2 num: " + mData.getComment());
			updateCommentCount(mData);
		} else {
			if (mCommentCountBtn.getVisibility() == View.VISIBLE) {
				mCommentCountBtn.setVisibility(View.INVISIBLE);
			}
			if (mCommentCountTv.getVisibility() == View.VISIBLE) {
				mCommentCountTv.setVisibility(View.INVISIBLE);
			}
			mCommentIb.setImageResource(R.drawable.li_comment);			
		}
	}

	/**
	 * Only model "2" pages schedule MSG_DISMISS_COMMENT_COUNT_BTN, which hides the count after
	 * 3000 ms.
	 */
	private void handleVideoPageCommentCountDismissDelay() {
		if (mData != null && "2".equals(mData.getModel())) {
			mHandler.sendEmptyMessageDelayed(MSG_DISMISS_COMMENT_COUNT_BTN,
					DELAY_MSG_DISMISS_COMMENT_COUNT_BTN);
		}
	}

	/**
	 * Local pages with a footer fetch mood counts once the page finishes; push pages do this in
	 * updateDataWhenPagerGet instead.
	 */
	private void handleWebviewPageFinished() {
		DebugUtils.d("ha2 handleWebviewPageFinished");
		if (!mIsFromNotification && mShowFooter) {
			fetchMoodData();
		}
	}

	private MoodCommentDataRequest moodCommentEvent;

	private void fetchMoodData() {
		if (mData != null) {
			moodCommentEvent.getMoodCommentCountAction(mData.getId(),
					mData.getModel());
		}
	}

	private Dialog mMoodDialog;
	private ViewGroup mMoodView;

	/**
	 * Views are inflated before listeners are attached, and the request object is created last.
	 */
	private void initHaMoodDialog() {
		initMoodDialogView();
		setupMoodDialogListener();
		initMoodDialogWidget();
	}

	private void setupMoodDialogListener() {
		setupProgressBarListener();
		setupMoodSymbolListener();
		mMoodDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mHaMoodIb != null) {
					mHaMoodIb.setSelected(false);
				}
			}
		});
	}

	/**
	 * Tapping any mood bar closes the dialog.
	 */
	private View.OnClickListener mProgressBarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissMoodDialog();
		}
	};

	private void setupProgressBarListener() {
		mHaPb.setOnClickListener(mProgressBarClickListener);
		mWowPb.setOnClickListener(mProgressBarClickListener);
		mYesPb.setOnClickListener(mProgressBarClickListener);
		mMengPb.setOnClickListener(mProgressBarClickListener);
		mCaoPb.setOnClickListener(mProgressBarClickListener);
		mZanPb.setOnClickListener(mProgressBarClickListener);
		mCaiPb.setOnClickListener(mProgressBarClickListener);
	}

	private void dismissMoodDialog() {
		if (mMoodDialog != null && mMoodDialog.isShowing()) {
			mMoodDialog.dismiss();
		}
	}

	private void setupMoodSymbolListener() {
		mHaTv.setOnClickListener(mMoodClickListener);
		mWowTv.setOnClickListener(mMoodClickListener);
		mYesTv.setOnClickListener(mMoodClickListener);
		mMengTv.setOnClickListener(mMoodClickListener);
		mCaoTv.setOnClickListener(mMoodClickListener);
		mZanTv.setOnClickListener(mMoodClickListener);
		mCaiTv.setOnClickListener(mMoodClickListener);
	}

	/**
	 * The dialog's content is inflated without a parent and every mood view is looked up inside
	 * it.
	 */
	private void initMoodDialogView() {
		mMoodView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.layout_mood, null);
		initMootProgressView();
		initMoodSymbol();
		initMoodTicketTv();
		initMoodAddoneTv();
		mMoodDialog = new Dialog(this, R.style.DialogNoticeStyle);
		mMoodDialog.setContentView(mMoodView);
	}

	private void initMoodAddoneTv() {
		mZanAddoneTv = (TextView) mMoodView.findViewById(R.id.zan_addone_tv);
		mHaAddoneTv = (TextView) mMoodView.findViewById(R.id.ha_addone_tv);
		mCaoAddoneTv = (TextView) mMoodView.findViewById(R.id.cao_addone_tv);
		mMengAddoneTv = (TextView) mMoodView.findViewById(R.id.meng_addone_tv);
		mWowAddoneTv = (TextView) mMoodView.findViewById(R.id.wow_addone_tv);
		mYesAddoneTv = (TextView) mMoodView.findViewById(R.id.yes_addone_tv);
		mCaiAddoneTv = (TextView) mMoodView.findViewById(R.id.cai_addone_tv);
	}

	private void initMoodTicketTv() {
		mZanTicketTv = (TextView) mMoodView.findViewById(R.id.zan_ticket_tv);
		mHaTicketTv = (TextView) mMoodView.findViewById(R.id.ha_ticket_tv);
		mCaoTicketTv = (TextView) mMoodView.findViewById(R.id.cao_ticket_tv);
		mMengTicketTv = (TextView) mMoodView.findViewById(R.id.meng_ticket_tv);
		mWowTicketTv = (TextView) mMoodView.findViewById(R.id.wow_ticket_tv);
		mYesTicketTv = (TextView) mMoodView.findViewById(R.id.yes_ticket_tv);
		mCaiTicketTv = (TextView) mMoodView.findViewById(R.id.cai_ticket_tv);
	}

	private void initMoodSymbol() {
		mHaTv = (ImageView) mMoodView.findViewById(R.id.ha_count);
		mWowTv = (ImageView) mMoodView.findViewById(R.id.wow_count);
		mYesTv = (ImageView) mMoodView.findViewById(R.id.yes_count);
		mMengTv = (ImageView) mMoodView.findViewById(R.id.meng_count);
		mCaoTv = (ImageView) mMoodView.findViewById(R.id.cao_count);
		mZanTv = (ImageView) mMoodView.findViewById(R.id.zan_count);
		mCaiTv = (ImageView) mMoodView.findViewById(R.id.cai_count);
	}

	private void initMootProgressView() {
		mHaPb = (RoundCornerProgressBar) mMoodView
				.findViewById(R.id.ha_numberbar);
		mWowPb = (RoundCornerProgressBar) mMoodView
				.findViewById(R.id.wow_numberbar);
		mYesPb = (RoundCornerProgressBar) mMoodView
				.findViewById(R.id.yes_numberbar);
		mMengPb = (RoundCornerProgressBar) mMoodView
				.findViewById(R.id.meng_numberbar);
		mCaoPb = (RoundCornerProgressBar) mMoodView
				.findViewById(R.id.cao_numberbar);
		mZanPb = (RoundCornerProgressBar) mMoodView
				.findViewById(R.id.zan_numberbar);
		mCaiPb = (RoundCornerProgressBar) mMoodView
				.findViewById(R.id.cai_numberbar);
	}

	private ZanCaiRecord mZanCaiRecord;

	/**
	 * Each mood icon is selected once its count reached the limit; vote state 1 selects zan, 2
	 * selects cai, any other value leaves both clear.
	 */
	private void initHaState(ZanCaiRecord record) {
		setSpecificMoodState(mHaTv, "ha", record);
		setSpecificMoodState(mCaoTv, "cao", record);
		setSpecificMoodState(mMengTv, "meng", record);
		setSpecificMoodState(mWowTv, "dian", record);
		setSpecificMoodState(mYesTv, "yes", record);

		mZanTv.setSelected(false);
		mCaiTv.setSelected(false);
		int state = DBManager.getZanCaiState(record);
		DebugUtils.d("zan2 initHaState zancai state: " + state);
		if (state == 1) {
			mZanTv.setSelected(true);
		} else if (state == 2) {
			mCaiTv.setSelected(true);
		}
	}

	private void setSpecificMoodState(ImageView moodTv, String type,
			ZanCaiRecord record) {
		boolean isOver = AppUtils.isMoodOverMax(record, type);
		if (isOver) {
			moodTv.setSelected(true);
		} else {
			moodTv.setSelected(false);
		}
	}

	/**
	 * Only the comment count button is routed through this activity-level listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_number_btn:
			handleClickCommentCountBtn();
			break;
		}
	}

	/**
	 * AppUtils.handleEmotionRate is called first so the rate getters read values computed from the
	 * new counts.
	 */
	private void updateMoodStatus(MoodCommentInfo mInfo) {

		AppUtils.handleEmotionRate(mInfo);


		updateTicketAndPb(mHaTicketTv, mHaPb, mInfo.getHa(),
				mInfo.getHaRate());
		updateTicketAndPb(mCaoTicketTv, mCaoPb, mInfo.getCao(),
				mInfo.getCaoRate());
		updateTicketAndPb(mMengTicketTv, mMengPb, mInfo.getMeng(),
				mInfo.getMengRate());
		updateTicketAndPb(mWowTicketTv, mWowPb, mInfo.getDian(),
				mInfo.getWowRate());
		updateTicketAndPb(mYesTicketTv, mYesPb, mInfo.getYes(),
				mInfo.getYesRate());
		updateTicketAndPb(mZanTicketTv, mZanPb, mInfo.getGood(),
				mInfo.getHeartRate());
		updateTicketAndPb(mCaiTicketTv, mCaiPb, mInfo.getBad(),
				mInfo.getBreakHeartRate());
	}

	private void updateTicketAndPb(TextView ticketTv,
			RoundCornerProgressBar pb, String ticketCount, int pbValue) {
		ticketTv.setText(AppUtils.getMoodTicketTextByCount(ticketCount));
		pb.setProgress(pbValue);
	}

	private ImageView mHaTv;
	private ImageView mWowTv;
	private ImageView mYesTv;
	private ImageView mMengTv;
	private ImageView mCaoTv;
	private ImageView mZanTv;
	private ImageView mCaiTv;

	private TextView mZanTicketTv = null;
	private TextView mHaTicketTv = null;
	private TextView mCaoTicketTv = null;
	private TextView mMengTicketTv = null;
	private TextView mWowTicketTv = null;
	private TextView mYesTicketTv = null;
	private TextView mCaiTicketTv = null;

	private RoundCornerProgressBar mZanPb = null;
	private RoundCornerProgressBar mHaPb = null;
	private RoundCornerProgressBar mCaoPb = null;
	private RoundCornerProgressBar mMengPb = null;
	private RoundCornerProgressBar mWowPb = null;
	private RoundCornerProgressBar mYesPb = null;
	private RoundCornerProgressBar mCaiPb = null;

	private TextView mZanAddoneTv = null;
	private TextView mHaAddoneTv = null;
	private TextView mCaoAddoneTv = null;
	private TextView mMengAddoneTv = null;
	private TextView mWowAddoneTv = null;
	private TextView mYesAddoneTv = null;
	private TextView mCaiAddoneTv = null;

	/**
	 * Zan and cai exclude each other: once state is 1 or 2 either click only shows a toast. Other
	 * moods are refused once isMoodOverMax reports the limit. Refused clicks return before the
	 * server call; accepted ones update the UI locally and then send the mood type.
	 */
	private View.OnClickListener mMoodClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mData != null) {
				String mood_type = "";
				int state = 0;
				switch (v.getId()) {
				case R.id.zan_count:
					mood_type = "good";
					state = DBManager.getZanCaiState(mZanCaiRecord);
					if (DBManager.isAlreadyZanOrCai(state)) {
						if (state == 1) {
							CommonUtils.showToast(ExternalNewsActivity.this,
									R.string.already_zan_notice);
						} else if (state == 2) {
							CommonUtils.showToast(ExternalNewsActivity.this,
									R.string.already_cai_notice);
						}
						return;
					} else {
						handleMoodDataWhenClick(mZanTv, mZanAddoneTv,
								mZanTicketTv, mZanPb, mood_type, mZanCaiRecord,
								mCurMood);
					}
					break;
				case R.id.ha_count:
					mood_type = "ha";
					if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
						CommonUtils.showToast(ExternalNewsActivity.this,
								R.string.click_mood_time_over);
						return;
					} else {
						handleMoodDataWhenClick(mHaTv, mHaAddoneTv,
								mHaTicketTv, mHaPb, mood_type, mZanCaiRecord,
								mCurMood);
					}
					break;
				case R.id.cao_count:
					mood_type = "cao";
					if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
						CommonUtils.showToast(ExternalNewsActivity.this,
								R.string.click_mood_time_over);
						return;
					} else {
						handleMoodDataWhenClick(mCaoTv, mCaoAddoneTv,
								mCaoTicketTv, mCaoPb, mood_type, mZanCaiRecord,
								mCurMood);
					}
					break;
				case R.id.meng_count:
					mood_type = "meng";
					if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
						CommonUtils.showToast(ExternalNewsActivity.this,
								R.string.click_mood_time_over);
						return;
					} else {
						handleMoodDataWhenClick(mMengTv, mMengAddoneTv,
								mMengTicketTv, mMengPb, mood_type,
								mZanCaiRecord, mCurMood);
					}
					break;
				case R.id.wow_count:
					mood_type = "dian";
					if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
						CommonUtils.showToast(ExternalNewsActivity.this,
								R.string.click_mood_time_over);
						return;
					} else {
						handleMoodDataWhenClick(mWowTv, mWowAddoneTv,
								mWowTicketTv, mWowPb, mood_type,
								mZanCaiRecord, mCurMood);
					}
					break;
				case R.id.yes_count:
					mood_type = "yes";
					if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
						CommonUtils.showToast(ExternalNewsActivity.this,
								R.string.click_mood_time_over);
						return;
					} else {
						handleMoodDataWhenClick(mYesTv, mYesAddoneTv,
								mYesTicketTv, mYesPb, mood_type,
								mZanCaiRecord, mCurMood);
					}
					break;
				case R.id.cai_count:
					mood_type = "bad";
					state = DBManager.getZanCaiState(mZanCaiRecord);
					if (DBManager.isAlreadyZanOrCai(state)) {
						if (state == 1) {
							CommonUtils.showToast(ExternalNewsActivity.this,
									R.string.already_zan_notice);
						} else if (state == 2) {
							CommonUtils.showToast(ExternalNewsActivity.this,
									R.string.already_cai_notice);
						}
						return;
					} else {
						handleMoodDataWhenClick(mCaiTv, mCaiAddoneTv,
								mCaiTicketTv, mCaiPb, mood_type,
								mZanCaiRecord, mCurMood);
					}
					break;
				default:
					break;
				}
				sendMoodData2Server(mood_type);
			}
		}
	};

	/**
	 * The vote is sent only when registered user data exists; the local record was already
	 * updated.
	 */
	private void sendMoodData2Server(String mood_type) {
		RegisteredUserData data = SettingManager
				.getRegisterUserData(this);
		if (data != null && mData != null) {
			DebugUtils.d("mood2 zan begin");
			moodCommentEvent.updateMoodComment(mData.getId(), mood_type,
					mData.getModel(), data.getUid());
		}
	}

	/**
	 * Updates the in-memory record first so the icon selection reflects the new count, then shows
	 * "+1", bumps the counts in moodInfo, and sets the ticket text and bar from the recomputed
	 * rate.
	 */
	private void handleMoodDataWhenClick(ImageView moodTv, TextView addOneTv,
			TextView tickeTv, RoundCornerProgressBar pb, String type,
			ZanCaiRecord record, MoodCommentInfo moodInfo) {
		AppUtils.updateZanCaiRecordByOne(type, record);
		setSpecificMoodState(moodTv, type, record);
		handleAddOneAnim(addOneTv);
		AppUtils.updateMoodCountWhenClick(moodInfo, type);
		pb.incrementProgressBy(1);
		String ticket = AppUtils.getTicketByType(moodInfo, type);
		int rate = AppUtils.getTicketRateByType(moodInfo, type);
		DebugUtils.d("zan2 handleMoodDataWhenClick ticket: " + ticket
				+ " rate: " + rate);
		updateTicketAndPb(tickeTv, pb, ticket, rate);
	}

	/**
	 * The "+1" text is cleared one second later by the handler, which receives the text view as
	 * the message object.
	 */
	private void handleAddOneAnim(TextView moodTv) {
		moodTv.setText("+1");
		final int TIME_ONE_SECONDS = 1000;
		Message msg = mHandler.obtainMessage(MSG_DISMISS_ADDONE_VIEW, moodTv);
		mHandler.sendMessageDelayed(msg, TIME_ONE_SECONDS);
	}

	private final int MSG_DISMISS_ADDONE_VIEW = 10;
	private final int MSG_DISMISS_COMMENT_COUNT_BTN = 100;
	private final int DELAY_MSG_DISMISS_COMMENT_COUNT_BTN = 3 * 1000;
	private static final int THRESHOLD = 400;
	private static final long TIME_LOADING = 300;
	/**
	 * Runs on the thread that built the activity, so delayed messages update views safely;
	 * MSG_DISMISS_ADDONE_VIEW clears a "+1" label and MSG_DISMISS_COMMENT_COUNT_BTN hides the
	 * comment count.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DISMISS_ADDONE_VIEW:
				if (msg.obj instanceof TextView) {
					((TextView) msg.obj).setText("");
				}
				break;
			case MSG_DISMISS_COMMENT_COUNT_BTN:
				showCommentNum(false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Mood and zan/cai clicks are kept only in mZanCaiRecord until here, where the record is
	 * written to the database.
	 */
	@Override
	protected void onDestroy() {
		DebugUtils.d("save2 activity onDestroy");
		DBManager.addZanCai2Db(this, mZanCaiRecord);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are always consumed: an open share panel closes first, otherwise the page
		// leaves through handleClickBack; other keys go to the base class.
		boolean consumed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mShareRl.getVisibility() == View.VISIBLE) {
				visibleShareLayout(false);
			} else {
				handleClickBack();
			}
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

	@Override
	public void scrollToFinishActivity() {
		super.scrollToFinishActivity();
		handleClickBack();
	}

	@Override
	protected void handleDataWhenClickBack() {
		super.handleDataWhenClickBack();
		handleClickBack();
	}

	/**
	 * A push page with no home screen in the task opens the home screen; otherwise result code 200
	 * returns the comment count, list index and, if the user voted here, the vote result. The page
	 * then always finishes with a slide-out.
	 */
	private void handleClickBack() {
		DebugUtils.d("activity2 vote2 isHomePageExist: "
				+ (isHomePageExist()));
		if (mIsFromNotification && !isHomePageExist()) {		
			startActivity(new Intent(this, MainActivity.class));
		} else {
			Intent data = new Intent();
			data.putExtra("key_intent_comment_count",
					AppUtils.convertStrToInt(mData.getComment()));
			data.putExtra("key_intent_cur_index", mIndex);
			if (mNewsFragment != null && mNewsFragment.isVotedHere()) {
				data.putExtra("KEY_INTENT_ACTION_IN_NEWS", 16);
				data.putExtra("KEY_INTENT_VOTE_RESULT_ARR",
						mNewsFragment.getVoteResultArr());
			}
			setResult(200, data);
		}
		finish();
		overridePendingTransition(R.anim.donoting, R.anim.slide_out_right);
	}

	/**
	 * Asks the application for a recorded state of MainActivity; a non-null answer means the home
	 * screen exists.
	 */
	private boolean isHomePageExist() {
		WezeitApplication app = (WezeitApplication) getApplication();
		return (app != null && app.findActivityState(MainActivity.class
				.getName()) != null);
	}

	private long mLastClickBgTime;

	@Override
	public void onTouristRegisterSuccess() {

	}

	@Override
	public void onTouristRegisterFailed(int code, String msg) {

	}

	/**
	 * Maps the login action code to the action to repeat: 4 composes a comment, 2 adds a favorite,
	 * 1 opens the mood dialog, 17 opens the comment list; other codes do nothing.
	 */
	@Override
	public void onLoginRegisterSuccess(int action) {
		switch (action) {
		case 4:
			handleCommentArticleWhenActivityBack();
			break;
		case 2:
			handleAddFavoriteWhenActivityBack();
			break;
		case 1:
			handleShowMoodWhenActivityBack();
			break;
		case 17:
			handleShowCommentPageWhenActivityBack();
			break;

		}
	}

	/**
	 * Bridges NewsFragment events to this activity; a recommended-article tap sets
	 * mClickRecommendItem before fetching so the result opens a new page.
	 */
	public OnNewsCommentInterListener mOnNewsCommentInterListener = new OnNewsCommentInterListener() {

		@Override
		public void onWebviewPageFinished() {
			handleWebviewPageFinished();
		}

		@Override
		public void onWebViewProgressChanged(int progress) {
			handleWebViewProgressChange(progress);
		}

		@Override
		public void onClickRecommentArticle(String id) {
			mClickRecommendItem = true;
			mPagerEvent.fetchPagerById(id);
		}

		@Override
		public void onWebViewDialogShow(boolean isShow) {
			handleWebViewDialogShow(isShow);
		}

		@Override
		public void onClickShowMoreComment() {
			handleClickCommentCountBtn();
		}
	};

}
