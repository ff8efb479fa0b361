/*
 * Shows one article inside a NewsFragment, with a bottom bar for favorites, mood votes, comments
 * and sharing, a loading overlay, and a title bar that fades in as the page scrolls. The article
 * comes either as a Parcelable Pager from another screen or, when opened from a push, as a bare
 * id; in that case the full Pager is fetched through mPagerEvent when the user first taps an
 * action. mData, nowPagerID and mIsFromNotification are the state the handlers share, and onCreate
 * must build views, then widgets, then listeners, then data. Fragment callbacks drive the footer,
 * the loading overlay and the mood fetch. Mood votes update local counts at once and are then sent
 * to the server; the per-article vote record is written to the database in onDestroy.
 */
package com.calvanix.wezeit.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class LiNewsActivity extends BaseActivity implements View.OnClickListener,LoginRegisterInterface {

	/**
	 * Minimum time in milliseconds that the loading overlay stays up, counted from
	 * mLoadingStartTime; see handleWebViewProgressChange.
	 */
	private static final long TIME_LOADING = 300;

	private static final String KEY_NEWS_FRAGMENT = "KEY_NEWS_FRAGMENT";

	/**
	 * Scroll offset at which the title bar reaches full opacity in setTitleBarBg; any larger
	 * offset keeps it fully opaque.
	 */
	private static final int THRESHOLD = 486;

	/**
	 * Whether the footer (share and comment count) may show once the page is half loaded; taken
	 * from AppUtils.showFooter for local or restored articles and left true for push-opened ones.
	 */
	private boolean mShowFooter = true;

	/**
	 * True whenever the intent lacks key_intent_is_from_local set to true; in that mode mData
	 * starts with only an id and an H5 url, so actions first check the title and fetch the Pager
	 * if it is empty.
	 */
	private boolean mIsFromNotification = false;

	private Pager mData = new Pager();

	/**
	 * Latest mood counts from the server; mood clicks increment it in place so the dialog can show
	 * new counts before the server answers.
	 */
	private MoodCommentInfo mCurMood = new MoodCommentInfo();

	/**
	 * Routes the next mPagerEvent result: true sends the fetched Pager to a new activity for the
	 * recommended article, false merges it into this screen. It is reset after every result,
	 * failure or empty reply.
	 */
	private boolean mClickRecommendItem = false;

	private NewsFragment mNewsFragment;

	private RelativeLayout mShareRl;
	private LinearLayout mCircleMenuLayout;
	
	private Button mCommentCountBtn;
	private TextView mCommentCountTv;

	private ImageButton mFavoriteBtn;
	private ImageButton mHaMoodIb;
	private ImageButton mCommentIb;
	private ProgressBar mloadingProgressBar;

	private FavoriteDataRequest mFetchFavoriteEvent;

	/**
	 * Timestamp used to ignore taps on the share background that come within 2000 ms of the
	 * previous accepted one.
	 */
	private long mLastClickBgTime;

	/**
	 * Timestamp of the last launch of the comment-writing screen; zero (the start value, or a
	 * reset after a cancelled comment) always allows the next launch.
	 */
	private long mLastCommentTime;

	private MsgDataRequest mPagerEvent;

	/**
	 * Shared by every share target and the cancel button; the clicked view id picks the target in
	 * handleShareItemClick.
	 */
	private View.OnClickListener mShareClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			handleShareItemClick(v.getId());
		}

	};

	private ShareTools.OnShareListener mShareListener = new ShareTools.OnShareListener() {

		@Override
		public void onShareResult(String result) {

			CommonUtils.showToast(LiNewsActivity.this, result);
		}

	};

	/**
	 * One listener for the four bottom-bar buttons, dispatching on view id to the favorite,
	 * comment, mood and share handlers.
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
			}
		}
		
	};

	private Dialog mMoodDialog;
	private ViewGroup mMoodView;
	private ImageView mHaTv;
	private ImageView mWowTv;
	private ImageView mYesTv;
	private ImageView mMengTv;
	private ImageView mCaoTv;
	private ImageView mZanTv;
	private ImageView mCaiTv;
	private RoundCornerProgressBar mZanPb;
	private RoundCornerProgressBar mHaPb;
	private RoundCornerProgressBar mCaoPb;
	private RoundCornerProgressBar mMengPb;
	private RoundCornerProgressBar mWowPb;
	private RoundCornerProgressBar mYesPb;
	private RoundCornerProgressBar mCaiPb;
	private TextView mZanTicketTv;
	private TextView mHaTicketTv;
	private TextView mCaoTicketTv;
	private TextView mMengTicketTv;
	private TextView mWowTicketTv;
	private TextView mYesTicketTv;
	private TextView mCaiTicketTv;
	private TextView mZanAddoneTv;
	private TextView mHaAddoneTv;
	private TextView mCaoAddoneTv;
	private TextView mMengAddoneTv;
	private TextView mWowAddoneTv;
	private TextView mYesAddoneTv;
	private TextView mCaiAddoneTv;

	/**
	 * Cached favorite state of the current article, refreshed from the database before each
	 * toggle.
	 */
	private boolean isLike = false;

	private MoodCommentDataRequest moodCommentEvent;

	/**
	 * Per-article record of this device's mood and up/down votes, loaded in loadFooterBarData,
	 * changed in memory by mood clicks and saved in onDestroy.
	 */
	private ZanCaiRecord mZanCaiRecord;

	/**
	 * Set in initFragmentLayoutPos for external links and model "13"; a fixed bar keeps its solid
	 * color and ignores webview scrolling.
	 */
	private boolean mIsFixedTitleBar = false;

	private boolean mIsFromSubscriptionPage = false;

	private GifMovieView mLoadingGmv;

	private ImageView mLoadingIv;

	/**
	 * Moment the loading overlay started, used with TIME_LOADING to decide when to hide it.
	 */
	private long mLoadingStartTime;

	private RelativeLayout mLoadingRl;

	/**
	 * Callbacks from NewsFragment; each one forwards to a handler in this activity, so the
	 * fragment never touches the activity's views itself.
	 */
	public OnNewsCommentInterListener mOnNewsCommentInterListener = new OnNewsCommentInterListener() {

		@Override
		public void onWebviewPageFinished() {

			handleWebviewPageFinished();
		}

		@Override
		public void onWebViewProgressChanged(int newProgress) {

			handleWebViewProgressChange(newProgress);
		}

		@Override
		public void onClickRecommentArticle(String id) {

			// The flag has to be set before the fetch so setupNotifiListener treats the result as
			// a recommendation and opens a new screen instead of replacing mData.
			mClickRecommendItem = true;
			mPagerEvent.fetchPagerById(id);

		}

		@Override
		public void onWebViewDialogShow(boolean show) {

			handleWebViewDialogShow(show);
		}

		@Override
		public void onClickShowMoreComment() {

			handleClickCommentCountBtn();
		}
		
	};

	/**
	 * Set once the delayed hide of the loading overlay has been posted, so later progress reports
	 * below the time limit post nothing more.
	 */
	private boolean mHasGoneLoading = false;
	/**
	 * endtime and starttime bracket one foreground span; onPause reports their difference in
	 * seconds as the reading time.
	 */
	private long endtime;
	private long starttime;
	private String user_id;
	/**
	 * Numeric article id; stays 0 when the id text can't be parsed, because updates only happen
	 * when AppUtils.convertStrToInt gives something other than -1.
	 */
	private int nowPagerID;
	/**
	 * Position of this article in the caller's list, passed back unchanged in the result built by
	 * handleClickBack.
	 */
	private int mIndex;

	/**
	 * The order matters: initWidget builds the mood dialog that initData's loadFooterBarData marks
	 * up, setupListener needs the share and bottom-bar views from initView, and initData's
	 * onRestoreData hides mloadingProgressBar, so it must run after the views are found.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_news);
		initView();
		initWidget();
		setupListener();
		initData(savedInstanceState);
	}

	private void initView() {

		initBottomBarView();
		initShareView();
		initReturnButton();
		initCommonView();
		mloadingProgressBar = (ProgressBar) findViewById(R.id.pb);
		mCommentCountBtn = (Button) findViewById(R.id.comment_number_btn);
		mCommentCountTv = (TextView) findViewById(R.id.comment_count_tv);
		mLoadingGmv = (GifMovieView) findViewById(R.id.gmv);
		mLoadingIv = (ImageView) findViewById(R.id.loading_iv);
		mLoadingRl = (RelativeLayout) findViewById(R.id.loading_container);
	}

	private void initShareView() {

		mShareRl = (RelativeLayout) WmmUiUtil.findViewById(this, R.id.share_rl);
		mCircleMenuLayout = (LinearLayout) WmmUiUtil.findViewById(mShareRl, R.id.id_menulayout);
		
	}

	private void initBottomBarView() {

		mFavoriteBtn = (ImageButton) findViewById(R.id.like_button);
		mHaMoodIb = (ImageButton) findViewById(R.id.ha_button);
		mCommentIb = (ImageButton) findViewById(R.id.comment_button);
	}

	private void initWidget() {

		ShareSDK.initSDK(this);
		initTools();
		initHaMoodDialog();
		initBottomWidget();
	}

	private void initTools() {

		mPagerEvent = new MsgDataRequest(this);
		setupNotifiListener();
	}

	private void setupNotifiListener() {

		// Results of fetchPagerById arrive here; only the first Pager of a non-empty list is used,
		// and an empty or null list changes nothing except clearing the recommendation flag.
		mPagerEvent.setDataRequestListener(new OnPageDataRequestListener() {

			@Override
			public void onLoadDataSuccess(ArrayList<Pager> pagerList) {

				DebugUtils.d("news2 onLoadDataSuccess");
				if (pagerList != null && pagerList.size() > 0) {
					DebugUtils.d("news2 onLoadDataSuccess data ok, mClickRecommendItem: " + mClickRecommendItem);
					Pager data = pagerList.get(0);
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
	 * Opens a fresh instance of this activity for the given article, marking it as local so its
	 * initParams reads the Parcelable Pager instead of a push id.
	 */
	protected void gotoNewsActivity(Pager data) {

		Intent intent = new Intent(this, LiNewsActivity.class);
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
	 * Opens the recommended article, then finishes this screen when the application counts more
	 * than one news activity, so a chain of recommendations replaces screens instead of stacking
	 * every one.
	 */
	private void handleFetchCommentArticleDone(Pager data) {

		gotoNewsActivity(data);
		WezeitApplication app = (WezeitApplication) getApplication();
		int count = app.getNewsActivityCount();
		DebugUtils.d("news2 recomm2 handleFetchCommentArticleDone, activity count: " + count);
		if (count > 1) {
			finish();
		}
	}

	/**
	 * Replaces mData with the fetched Pager, but only an id that parses as an int updates
	 * nowPagerID. Push-opened screens then load mood counts, because handleWebviewPageFinished
	 * skips that fetch in notification mode; other screens hand the Pager to the fragment.
	 */
	private void updateDataWhenPagerGet(Pager p) {

		mData = p;
		int id = AppUtils.convertStrToInt(mData.getId());
		if (id != -1) {
			nowPagerID = id;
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
	 * At y == 0 the title bar gets its shadow drawable instead of a color; any other offset fades
	 * the color in through setTitleBarBg.
	 */
	private void handleWebviewScroll(int y) {

		DebugUtils.d("web2 handleWebviewScroll y: " + y);
		if (y == 0) {
			mTitleBarRl.setBackgroundResource(R.drawable.shape_titlebar_shadow);
		} else {
			int delta = THRESHOLD - y;
			setTitleBarBg(delta);
		}
	}

	/**
	 * Alpha grows linearly with scroll: y = 243 gives delta 243 and alpha 1 - 243/486 = 0.5; y =
	 * 600 gives delta -114, clamped to 0, so alpha is 1.
	 */
	private void setTitleBarBg(int delta) {

		float alpha = 1 - (float) Math.max(0, delta) / THRESHOLD;
		mTitleBarRl.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, getResources().getColor(R.color.main_color_light_orange)));
	}

	private void setupShareLayoutListener() {

		// Taps on the dimmed background close the share panel, but no more than once every 2000
		// ms.
		mShareRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (System.currentTimeMillis() - mLastClickBgTime >= 2000) {
					mLastClickBgTime = System.currentTimeMillis();
					visibleShareLayout(false);
				}
			}
		});
		findViewById(R.id.share_wechat_rl).setOnClickListener(mShareClickListener);
		findViewById(R.id.share_wechatmoment_rl).setOnClickListener(mShareClickListener);
		findViewById(R.id.share_sinaweibo_rl).setOnClickListener(mShareClickListener);
		findViewById(R.id.share_qq_rl).setOnClickListener(mShareClickListener);
		findViewById(R.id.share_qzone_rl).setOnClickListener(mShareClickListener);
		findViewById(R.id.share_email_rl).setOnClickListener(mShareClickListener);
		findViewById(R.id.share_copy_rl).setOnClickListener(mShareClickListener);
		findViewById(R.id.cancel_share_btn).setOnClickListener(mShareClickListener);
		findViewById(R.id.id_menulayout).setOnClickListener(mShareClickListener);
	}

	/**
	 * Tapping the menu area itself returns early so the panel stays open; every other id,
	 * including cancel and any share target, closes the panel after the action starts.
	 */
	private void handleShareItemClick(int resId) {

		switch (resId) {
			case R.id.id_menulayout:
				return;
			case R.id.share_wechat_rl:
				ShareTools.onSharing(true, mData, this, new Wechat(this), mShareListener);
				break;
			case R.id.share_wechatmoment_rl:
				ShareTools.onSharing(true, mData, this, new WechatMoments(this), mShareListener);
				break;
			case R.id.share_sinaweibo_rl:
				ShareTools.onSharing(true, mData, this, new SinaWeibo(this), mShareListener);
				break;
			case R.id.share_qq_rl:
				ShareTools.onSharing(true, mData, this, new QQ(this), mShareListener);
				break;
			case R.id.share_qzone_rl:
				ShareTools.onSharing(true, mData, this, new QZone(this), mShareListener);
				break;
			case R.id.share_email_rl:
				ShareTools.onSharing(true, mData, this, new Email(this), mShareListener);
				break;
			case R.id.share_copy_rl:
				handleClickCopy();
				break;
		}

		visibleShareLayout(false);
	}

	/**
	 * Copies the Pager's share text to the clipboard; nothing happens while mData is null.
	 */
	private void handleClickCopy() {

		if (mData != null) {
			CommonUtils.copyStr2Clipboard(this, mData.getShare());
			CommonUtils.showToast(this, R.string.copy_success);
		}
	}

	private void setupBottomBarListener() {

		findViewById(R.id.share_button).setOnClickListener(mBottomBarListener);
		findViewById(R.id.comment_button).setOnClickListener(mBottomBarListener);
		mHaMoodIb.setOnClickListener(mBottomBarListener);
		mFavoriteBtn.setOnClickListener(mBottomBarListener);
	}

	/**
	 * Push-opened screens with no title yet only trigger the Pager fetch, so the user taps again
	 * once the data is in. Without a user the login screen opens; otherwise favorite is toggled
	 * from the database state and the tap is reported to both analytics trackers.
	 */
	private void handleClickLike(View v) {

		if (mIsFromNotification && TextUtils.isEmpty(mData.getTitle())) {
			mPagerEvent.fetchPagerById(nowPagerID + "");
			DebugUtils.d("push2 mood2 click mood, from notification, page null, so load data");
		} else {
			if (!SettingManager.hasUser(this)) {
				Intent intent = new Intent(this, Li_MainActivity.class);
				startActivity(intent);
			} else {
				isLike = isFavorite();
				if (isLike == false) {
					handleAddFavorite();
				} else {
					cancelFavorite();
				}

				MobclickAgent.onEvent(LiNewsActivity.this, "likeClick");

				// A single space is the fallback user id when no avatar_id is stored.
				String user_id = getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("avatar_id", " ");
				JSONObject eventObject = new JSONObject();
				try {
					eventObject.put("post_id", mData.getId());
					eventObject.put("device_id", CommonUtils.getDeviceId(this));
					eventObject.put("user_id", user_id);
					eventObject.put("action", "collection");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZhugeSDK.getInstance().track(LiNewsActivity.this, "\u6587\u7ae0\u4e92\u52a8", eventObject);
			}
		}
	}

	/**
	 * The deselected button and the toast come first; the removal then hits the database, the
	 * preference cache and, when a user id exists, the server. articleId is taken from nowPagerID
	 * before it is re-derived from mData, and an unparseable mData id returns before any removal.
	 */
	private void cancelFavorite() {

		mFavoriteBtn.setSelected(false);
		int articleId = nowPagerID;
		if (!mIsFromNotification) {
			int id = AppUtils.convertStrToInt(mData.getId());
			if (id == -1) {
				return;
			}
			nowPagerID = id;
		}

		DBManager.deletePaperFromFavoriteDb(this, articleId);
		CacheManager.deleteFavorite2PrefCache(this, articleId, "favorite_article");
		String userId = PreferenceUtils.getUserId(this);
		CommonUtils.showToast(this, R.string.favorite_remove);
		DebugUtils.d("push2 cancel like articleId: " + articleId + " mIsFromNotification: " + mIsFromNotification);
		if (userId != null) {
			mFetchFavoriteEvent.removeFavoriteFromServer(articleId, userId, mData.getModel(), System.currentTimeMillis() + "", CommonUtils
				.getDeviceId(this));
		}
		
	}

	/**
	 * Local state is written before the server call, so the button and toast reflect the change
	 * even if the request later fails; the result only reaches the log listener below.
	 */
	private void handleAddFavorite() {

		addFavorite2DbCache();
		mFavoriteBtn.setSelected(true);
		handleAddFavorite2Server();

		CommonUtils.showToast(this, R.string.favorite_toast_1);
	}

	/**
	 * Receives favorite add and remove results from mFetchFavoriteEvent; both outcomes are only
	 * logged.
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

	/**
	 * Sends the favorite only when a registered user with a non-null uid exists; otherwise the
	 * favorite stays local.
	 */
	private void handleAddFavorite2Server() {

		if (SettingManager.hasUser(this)) {
			RegisteredUserData touristData = SettingManager.getRegisterUserData(this);
			if (touristData != null) {
				String userId = touristData.getUid();
				DebugUtils.d("wezeit2 favorite userId: " + userId);
				if (userId != null) {
					mFetchFavoriteEvent.addFavorite2Server(mData.getId(), userId, mData.getModel());
					DebugUtils.d("wezeit2 favorite tourist register ok, and add 2 server ok");
				}
			}
		}
	}

	/**
	 * Stores an id record in the favorite table and the full Pager in the preference cache, both
	 * keyed by the article id.
	 */
	private void addFavorite2DbCache() {

		if (mData != null) {
			SimpleIdRecord record = AppUtils.getSimpleRecord(mData.getId());
			DBManager.addPaper2FavoriteDb(this, record);
			isLike = true;
			CacheManager.addFavorite2PrefCache(this, mData, "favorite_article");
		}
	}

	/**
	 * Looks up the favorite table by numeric id; an id that isn't a number leaves id at 0 for the
	 * lookup.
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
	 * Same push and login gates as handleClickLike; a registered user gets the tap tracked and the
	 * mood dialog shown.
	 */
	private void handleClickHa(View v) {

		DebugUtils.d("push2 mood2 click mood mIsFromNotification: " + mIsFromNotification);
		if (mIsFromNotification && TextUtils.isEmpty(mData.getTitle())) {
			mPagerEvent.fetchPagerById(nowPagerID + "");
			DebugUtils.d("push2 mood2 click mood, from notification, page null, so load data");
		} else {
			DebugUtils.d("push2 click mood share, page data not null, mIsFromNotification: " + mIsFromNotification);
			if (!SettingManager.hasUser(this)) {
				Intent intent = new Intent(this, Li_MainActivity.class);
				startActivity(intent);
			} else {
				MobclickAgent.onEvent(LiNewsActivity.this, "haClick");
				String user_id = getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("avatar_id", " ");
				JSONObject eventObject = new JSONObject();
				try {
					eventObject.put("post_id", mData.getId());
					eventObject.put("device_id", CommonUtils.getDeviceId(this));
					eventObject.put("user_id", user_id);
					eventObject.put("action", "support");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZhugeSDK.getInstance().track(LiNewsActivity.this, "\u6587\u7ae0\u4e92\u52a8", eventObject);
				showMoodDialogPop(v);
			}
			
		}
	}

	/**
	 * Selecting the mood button here is undone by the dialog's dismiss listener.
	 */
	private void showMoodDialogPop(View v) {
		mMoodDialog.show();
		v.setSelected(true);
	}

	private long mLastClickTime;

	/**
	 * Opens the comment list through handleClickCommentCountBtn, which fetches the Pager instead
	 * when a push-opened screen has no title yet; the tap is tracked either way.
	 */
	private void handleClickComment(View v) {
		handleClickCommentCountBtn();

		MobclickAgent.onEvent(LiNewsActivity.this, "commentClick");
		
		String user_id = getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("avatar_id", " ");
        JSONObject eventObject = new JSONObject();
        try {
			eventObject.put("post_id", mData.getId());
			eventObject.put("device_id",CommonUtils.getDeviceId(this));
			eventObject.put("user_id",user_id);
			eventObject.put("action", "comment");
		} catch (JSONException e) {
			e.printStackTrace();
		} 
        ZhugeSDK.getInstance().track(LiNewsActivity.this, "\u6587\u7ae0\u4e92\u52a8",eventObject);
		
	}

	/**
	 * Builds parameters with an empty pid and starts the comment editor; getCommentParams returns
	 * null without registered user data and that null is passed on.
	 */
	private void handleDoComment(String originalcomment) {

		String pid = "";
		CommentParam params = getCommentParams(originalcomment, pid);
		jump2DoCommentPage(params);
	}

	public CommentParam getCommentParams(String orignComment, String pid) {

		CommentParam params = null;
		RegisteredUserData userData = SettingManager.getRegisterUserData(this);
		if (userData == null) {
			params = null;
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

	/**
	 * Blocks launches within 20 whole seconds of the last one: 19,999 ms gives 19 and shows the
	 * notice, 20,000 ms gives 20 and opens the editor. Request code 101 brings the result back to
	 * onActivityResult.
	 */
	private void jump2DoCommentPage(CommentParam params) {

		long time = System.currentTimeMillis() - mLastCommentTime;
		if (time / 1000 < 20) {
			// 评论过于频繁
			CommonUtils.showToast(this, R.string.comment_frequent_notice);
		} else {
			Intent intent = new Intent(this, DoCommentActivity.class);
			intent.putExtra("key_intent_comment_params", params);
			intent.putExtra("key_intent_pager", mData);
			intent.putExtra("key_intent_action", 104);
			startActivityForResult(intent, 101);
			mLastCommentTime = System.currentTimeMillis();
			DebugUtils.d("comment3 news jump2DoCommentPage");
		}
	}

	/**
	 * Request 101 comes from the comment editor: no data resets the throttle so the user can
	 * comment again at once, while data updates the count and opens the comment list. Request 100
	 * comes from the comment list and only updates the count. In both, a missing count extra falls
	 * back to the current count of mData.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		DebugUtils.d("comment3 news page onActivityResult arg0: " + requestCode + " arg1: " + resultCode);
		if (requestCode == 101) {
			if (data == null) {
				mLastCommentTime = 0; // 允许点击评论
			} else {
				int count = data.getIntExtra("key_intent_comment_count", AppUtils.getCommentCount(mData));
				handleUpdateCommentCountWhenBack(count);
				DebugUtils.d("comment3 news page onActivityResult count: " + count);
				jump2CommentPage(mData);
			}
		} else if (requestCode == 100) {
			if (data != null) {
				int count = data.getIntExtra("key_intent_comment_count", AppUtils.getCommentCount(mData));
				handleUpdateCommentCountWhenBack(count);
				DebugUtils.d("comment3 news page onActivityResult count: " + count);
			}
		}
	}

	/**
	 * Writes the new count into mData as text so handleClickBack later returns the same number,
	 * then refreshes the bar.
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
	 * The button text shows the count with a fixed suffix; a positive count shows the badge and
	 * the oval icon, zero or below hides both views with INVISIBLE so the layout keeps their
	 * space, and restores the plain icon.
	 */
	private void updateCommentCount(int count) {

		DebugUtils.d("comment3 updateCommentCount count: " + count);
		mCommentCountBtn.setText(count + " \u6761\u8bc4\u8bba");
		mCommentCountTv.setText(count + "");
		if (count > 0) {
			if (mCommentCountBtn.getVisibility() != View.VISIBLE) {
			}
			if (mCommentCountTv.getVisibility() != View.VISIBLE) {
				mCommentCountTv.setVisibility(View.VISIBLE);
			}
			mCommentIb.setImageResource(R.drawable.bottombar_comment_oval);
		} else {
			if (mCommentCountBtn.getVisibility() == View.VISIBLE) {
				mCommentCountBtn.setVisibility(View.INVISIBLE);
			}
			if (mCommentCountTv.getVisibility() == View.VISIBLE) {
				mCommentCountTv.setVisibility(View.INVISIBLE);
			}
			mCommentIb.setImageResource(R.drawable.bottombar_comment_button);
		}
	}

	/**
	 * These four handlers run after login finishes through onLoginRegisterSuccess; each re-checks
	 * for a user and only logs when none is stored.
	 */
	private void handleShowCommentPageWhenActivityBack() {

		if (!SettingManager.hasUser(this)) {
			DebugUtils.d("login2 handleShowMoodWhenActivityBack not register, so return");
		} else {
			jump2CommentPage(mData);
		}
	}

	private void handleShowMoodWhenActivityBack() {

		if (!SettingManager.hasUser(this)) {
			DebugUtils.d("login2 handleShowMoodWhenActivityBack not register, so return");
		} else {
			showMoodDialogPop(mHaMoodIb);
		}
	}

	private void handleCommentArticleWhenActivityBack() {

		if (!SettingManager.hasUser(this)) {
			DebugUtils.d("login2 handleCommentArticleWhenActivityBack not register, so return");
		} else {
			handleDoComment("");
		}
	}

	private void handleAddFavoriteWhenActivityBack() {

		if (!SettingManager.hasUser(this)) {
			DebugUtils.d("login2 handleAddFavoriteWhenActivityBack not register, so return");
		} else {
			handleAddFavorite();
		}
	}

	/**
	 * After the same push-data gate as the other actions, the panel opens at most once per 1000
	 * ms, and the web progress bar is hidden so it doesn't show over the panel.
	 */
	private void handleClickShare(View v) {

		DebugUtils.d("push2 share2 click share mIsFromNotification: " + mIsFromNotification);
		if (mIsFromNotification && TextUtils.isEmpty(mData.getTitle())) {
			mPagerEvent.fetchPagerById(nowPagerID + "");
			DebugUtils.d("push2 share2 click share, but not get data, so fetch data and return");
		} else {
			if (System.currentTimeMillis() - mLastClickTime >= 1000) {
				DebugUtils.d("push2 share2 click share, page data not null, mIsFromNotification: " + mIsFromNotification);
				MobclickAgent.onEvent(LiNewsActivity.this, "shareClick");
				mLastClickTime = System.currentTimeMillis();
				visibleShareLayout(true);
				mloadingProgressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Animates only on a real change: showing an already visible panel or hiding a hidden one does
	 * nothing, so repeated calls don't restart the 300 ms animation.
	 */
	private void visibleShareLayout(boolean visble) {

		int during = 300;
		if (visble) {
			if (mShareRl.getVisibility() != View.VISIBLE) {
				visibleViewWithAlphaAnim(mShareRl, true, during);
				visibleViewWithTranslateAnim(mCircleMenuLayout, true, during);
			}
		} else {
			if (mShareRl.getVisibility() == View.VISIBLE) {
				visibleViewWithAlphaAnim(mShareRl, false, during);
				visibleViewWithTranslateAnim(mCircleMenuLayout, false, during);
			}
		}
	}
	
	/**
	 * Slides the menu by 300 units on the vertical axis, up into place when showing and down when
	 * hiding; the view is never set to GONE here because the alpha animation hides its parent.
	 */
	private void visibleViewWithTranslateAnim(View view, boolean visble,int duration){
		view.setVisibility(View.VISIBLE);
		TranslateAnimation anim;
		if(visble){
			anim = new TranslateAnimation(0f, 0f, 
					300, 0f);
		}else {
			anim = new TranslateAnimation(0f, 0f, 
					0f, 300);
		}
		anim.setDuration(duration);
		view.startAnimation(anim);
	}


	/**
	 * The view is made visible first so a hide animation is drawn at all; the final visibility is
	 * set only when the animation ends, GONE when hiding.
	 */
	private void visibleViewWithAlphaAnim(final View view, final boolean visble, int time) {

		view.setVisibility(View.VISIBLE);
		Animation anim = ViewUtils.getVisibleAnim(visble, time);
		anim.setDuration(time);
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
	 * initParams fills mData from the intent and onRestoreData then overrides it from a saved
	 * state, so everything after them sees the restored article. The fixed title color is applied
	 * last because initFragmentLayoutPos sets mIsFixedTitleBar only after the fragment is
	 * attached.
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
		if (mIsFixedTitleBar) {
			mTitleBarRl.setBackgroundResource(R.color.main_color_light_orange);
		}
	}

	/**
	 * Fixed-title pages get a top margin equal to the title bar height so the content starts below
	 * the bar instead of under it.
	 */
	private void initFragmentLayoutPos(Pager data) {

		mIsFixedTitleBar = AppUtils.isExternalLink(data) || "13".equals(data.getModel());
		if (mIsFixedTitleBar) {
			View contentFl = findViewById(R.id.fragment_content_fl);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentFl.getLayoutParams();
			params.setMargins(0, (int) getResources().getDimension(R.dimen.titlebar_height), 0, 0);
		}
	}

	/**
	 * A stored loading image is used only if its file still exists; otherwise the stored config is
	 * cleared and the bundled animation plays. A .gif path goes to the movie view and any other
	 * path is decoded as a bitmap. The start time is recorded in every branch.
	 */
	private void handleLoading() {

		AdConfig data = SettingManager.getNewsLoadingImageData(this);
		DebugUtils.d("loading2 handleLoading data null: " + (data == null));
		if (data == null) {
			handleDefaultLoading();
			mLoadingStartTime = System.currentTimeMillis();
		} else {
			String path = data.getImagePath();
			DebugUtils.d("loading2 home page load wezeit ad, imagePath: " + path);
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
	 * A file that fails to decode falls back to the bundled animation instead of an empty image
	 * view.
	 */
	private void handlePngLoading(AdConfig data) {

		String path = data.getImagePath();
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		DebugUtils.d("loading2 home page handlePngLoading bitmap != null: " + (bitmap != null));
		if (bitmap != null) {
			mLoadingGmv.setVisibility(View.GONE);
			mLoadingIv.setVisibility(View.VISIBLE);
			mLoadingIv.setImageBitmap(bitmap);
		} else {
			handleDefaultLoading();
		}
	}

	private void handleGifLoading(AdConfig data) {

		DebugUtils.d("loading2 handleGifLoading data image: " + data.getImagePath());
		mLoadingIv.setVisibility(View.GONE);
		mLoadingGmv.setVisibility(View.VISIBLE);
		mLoadingGmv.setMovieResource(data.getImagePath());
	}

	private void initTitleData() {

		mTitleTypeTv.setText(mData.getColumns());
	}

	/**
	 * The analytics event is sent for every article, while the server click counter is hit only
	 * when the model isn't "1"; the request result isn't used.
	 */
	private void addMepoClickCountById(Pager data) {

		HashMap<String, String> map = AppUtils.getAnalyzeMap(mData, CommonUtils.getDeviceId(this));
		MobclickAgent.onEventValue(LiNewsActivity.this, "viewArticleJSSJ", map, 1);
		if (data != null && !"1".equals(data.getModel())) {
			String url = WezeitAPI.getAddNewsClickUrl("" + mData.getId());
			new GetDataRequest(this).run(url);
		}

	}

	@Override
	protected void onResume() {
		starttime = System.currentTimeMillis();
		super.onResume();
	}

	/**
	 * readtime is whole seconds: resumed at 10,000 ms and paused at 75,500 ms reports 65.
	 * starttime is reset in each onResume, so each foreground span is reported on its own.
	 */
	@Override
	protected void onPause() {
		endtime = System.currentTimeMillis();

		super.onPause();
		user_id = getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("avatar_id", " ");
        JSONObject eventObject = new JSONObject();
        try {
			eventObject.put("category", mData.getModel());
			eventObject.put("readtime", (endtime-starttime)/1000);
			eventObject.put("article_id", mData.getId());
			eventObject.put("device_id", CommonUtils.getDeviceId(this));
			eventObject.put("user_id",user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
        ZhugeSDK.getInstance().track(this, "\u67e5\u770b\u6587\u7ae0", eventObject);
	}

	/**
	 * Needs nowPagerID to be set already, since the vote record and mood icon states are looked up
	 * by it.
	 */
	private void loadFooterBarData() {

		showFavoriteState();
		mZanCaiRecord = DBManager.getZanCaiStatusById(this, nowPagerID);
		initHaState(mZanCaiRecord);
		DebugUtils.d("zan2 loadFooterBarData record toString: " + mZanCaiRecord.toString());
	}
	

	private void showFavoriteState() {

		isLike = isFavorite();
		mFavoriteBtn.setSelected(isLike);
	}

	private void initMoodDialogWidget() {

		moodCommentEvent = new MoodCommentDataRequest(this);
		// Server mood counts replace mCurMood and refresh every bar; failures are only logged.
		moodCommentEvent.setMoodCommentListener(new MoodCommentDataRequest.MoodCommentListener() {

			@Override
			public void onLoadDataSuccess(MoodCommentInfo data) {

				DebugUtils.d("mood2 onLoadDataSuccess");
				mCurMood = data;
				updateMoodStatus(data);
			}

			@Override
			public void onLoadDataFailded(String error) {

				Log.e("", "mood2 request error: " + error);
			}
		});
	}

	/**
	 * The fragment is reused by tag after recreation and created from mData otherwise. Its
	 * listeners are set on every call, so a restored fragment also reports to this instance, and
	 * it is added only when not yet attached so it is never added twice.
	 */
	private void initFragment(Bundle savedInstanceState) {

		FragmentManager fm = getSupportFragmentManager();
		DebugUtils.d("save2 hello initFragment new NewsFragment, mNewsFragment null: " + (mNewsFragment == null));
		mNewsFragment = (NewsFragment) fm.findFragmentByTag(KEY_NEWS_FRAGMENT);

		if (mNewsFragment == null) {
			mNewsFragment = NewsFragment.newInstance(mData);
		}
		mNewsFragment.setIsFromSubscriptionPage(mIsFromSubscriptionPage);
		mNewsFragment.setOnWebviewScrollListener(new CustomWebView.OnWebviewScrollListener() {

			@Override
			public void onScroll(int y) {

				if (!mIsFixedTitleBar) {
					handleWebviewScroll(y);
				}
			}
		});
		mNewsFragment.setOnNewsCommentInterListener(mOnNewsCommentInterListener);
		FragmentTransaction ft = fm.beginTransaction();
		DebugUtils.d("save2 initFragment mNewsFragment.isAdded(): " + mNewsFragment.isAdded());
		if (!mNewsFragment.isAdded()) {
			ft.add(R.id.fragment_content_fl, mNewsFragment, KEY_NEWS_FRAGMENT);
		}
		ft.show(mNewsFragment);
		ft.commit();
	}

	/**
	 * A fling from the right opens the comments, with the same push-data gate as the comment
	 * button.
	 */
	public void onFlingFromRight() {

		handleClickCommentCountBtn();
	}

	/**
	 * For model "2" a vertical fling shows the comment count again after the delayed message has
	 * hidden it.
	 */
	@Override
	public void onFlingUpDown() {
		if (mData != null && "2".equals(mData.getModel())) {
			showCommentNum(true);
		}
	}

	private void handleClickCommentCountBtn() {
		if (mIsFromNotification && TextUtils.isEmpty(mData.getTitle())) {
			mPagerEvent.fetchPagerById(nowPagerID + "");
			DebugUtils.d("push2 mood2 click mood, from notification, page null, so load data");
		} else {
			jump2CommentPage(mData);
		}
	}

	/**
	 * Request code 100 sends the returned comment count back through onActivityResult.
	 */
	private void jump2CommentPage(Pager data) {

		Intent intent = new Intent(this, CommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("key_intent_obj", data);
		intent.putExtras(bundle);
		startActivityForResult(intent, 100);

		overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
	}

	/**
	 * Only the Pager and the push flag are saved; onRestoreData rebuilds mShowFooter and
	 * nowPagerID from them.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		DebugUtils.d("save2 news2 news activity onSaveInstanceState");
		outState.putParcelable("key_save_instance_pager", mData);
		outState.putBoolean("key_save_instance_from_notification", mIsFromNotification);
		super.onSaveInstanceState(outState);
	}

	public void onRestoreData(Bundle savedInstanceState) {

		DebugUtils.d("save2 news activity onRestoreData savedInstanceState null: " + (savedInstanceState == null));
		if (savedInstanceState != null) {
			mData = savedInstanceState.getParcelable("key_save_instance_pager");
			DebugUtils.d("save2 onRestoreData mData null: " + (mData == null));
			if (mData != null) {
				mShowFooter = AppUtils.showFooter(mData);
				nowPagerID = AppUtils.convertStrToInt(mData.getId());
			}
			mIsFromNotification = savedInstanceState.getBoolean("key_save_instance_from_notification");
			DebugUtils.d("save2 onRestoreData mIsFromNotification: " + mIsFromNotification);
			mloadingProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * A local launch reads the Pager and list index, and an id that isn't a number returns before
	 * nowPagerID is set. A push launch takes its value by looping over every extra, keeping the
	 * string of the last key visited, and needs the network or it shows the error screen and
	 * finishes. With no extras at all the home screen opens and this one finishes.
	 */
	private void initParams() {

		Bundle b = getIntent().getExtras();
		if (b != null) {
			boolean isFromLocal = b.getBoolean("key_intent_is_from_local", false);
			mIsFromSubscriptionPage = b.getBoolean("KEY_INTENT_IS_FROM_SUBSCRIPTION_PAGE", false);
			mIsFromNotification = !isFromLocal;
			DebugUtils.d("news2 msg2 isFromLocal: " + isFromLocal);
			if (isFromLocal) {
				mData = b.getParcelable("key_intent_obj");
				mIndex = b.getInt("key_intent_cur_index", 0);
				int temp = AppUtils.convertStrToInt(mData.getId());
				mShowFooter = AppUtils.showFooter(mData);
				if (temp == -1) {
					return;
				}
				nowPagerID = temp;
			} else {
				// a push notification carries the article id as an extra
				String value = null;
				Set<String> keySet = b.keySet();
				if (keySet != null) {
					for (String key : keySet) {
						value = b.getString(key);
					}
				}
				DebugUtils.d("push2 value: " + value);
				if (!WmmNetworkUtil.isNetworkAvailable(this)) {
					startActivity(new Intent(this, NetErrorActivity.class));
					finish();
					return;
				}
				// Only the id and H5 url are set here; the title stays empty, which the action
				// handlers use to recognize a Pager not yet fetched.
				nowPagerID = TextCommonUtils.convertStr2Integer(value);
				mData.setId(value);
				mData.setHtml5(getH5UrlById(value));
			}

			DebugUtils.d("jump2 footer2 push2 initParams mShowFooter: " + mShowFooter);
		} else {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	/**
	 * Builds the article url for this id and runs it through addParams2WezeitUrl with "0".
	 */
	private String getH5UrlById(String postid) {

		return WezeitAPI.addParams2WezeitUrl(WezeitAPI.getArticleUrlById(postid), "0");
	}

	/**
	 * While the webview shows its own dialog the comment count is hidden, and it comes back when
	 * the dialog closes.
	 */
	private void handleWebViewDialogShow(boolean show) {

		showFooterBar(!show);
	}

	/**
	 * Past 50 percent with a network the footer follows mShowFooter. At 80 percent or more the
	 * overlay hides at once if TIME_LOADING has passed; otherwise a hide is posted for the rest,
	 * e.g. a delta of 120 ms posts it 180 ms later.
	 */
	private void handleWebViewProgressChange(int newProgress) {

		if (newProgress > 50 && WmmNetworkUtil.isNetworkAvailable(this)) {
			showFooterBar(mShowFooter);
			if (mShowFooter) {
				handleVideoPageCommentCountDismissDelay();
			}
		}

		if (newProgress >= 80) {
			int delta = (int) (System.currentTimeMillis() - mLoadingStartTime);
			DebugUtils.d("loading2 time delta: " + delta);
			if (delta >= TIME_LOADING) {
				goneLoadingView();
			} else if (!mHasGoneLoading) {
				// keep the loading view up for at least TIME_LOADING
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {

						goneLoadingView();
					}
				}, TIME_LOADING - delta);
				mHasGoneLoading = true;
			}
		}
		mloadingProgressBar.setProgress(newProgress);
		if (newProgress == 100) {
			mloadingProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Each step checks the current state first, so calling this from both the direct and delayed
	 * paths has no further effect after the first call; pausing first stops the animation from
	 * running unseen.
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

	/**
	 * The share button is set visible in both branches, so only the comment count follows the
	 * flag.
	 */
	private void showFooterBar(boolean visible) {
		DebugUtils.d("jump2 showFooterBar show: " + visible);
		if (visible) {
			if (findViewById(R.id.share_button).getVisibility() != View.VISIBLE) {
				findViewById(R.id.share_button).setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(R.id.share_button).setVisibility(View.VISIBLE);
		}
		
		showCommentNum(visible);
	}

	/**
	 * Showing recomputes the count from mData; hiding uses INVISIBLE and puts back the plain
	 * comment icon, matching the zero-count look.
	 */
	private void showCommentNum(boolean visible) {

		if (visible) {
			DebugUtils.d("comment2 num: " +  mData.getComment());
			updateCommentCount(mData);
		} else {
			if(mCommentCountBtn.getVisibility() == View.VISIBLE){
				mCommentCountBtn.setVisibility(View.INVISIBLE);
			}
			if(mCommentCountTv.getVisibility() == View.VISIBLE){
				mCommentCountTv.setVisibility(View.INVISIBLE);
			}
			mCommentIb.setImageResource(R.drawable.bottombar_comment_button);
		}
	}

	/**
	 * For model "2" the comment count is hidden 3000 ms after the footer appears, through
	 * MSG_DISMISS_COMMENT_COUNT_BTN on mHandler.
	 */
	private void handleVideoPageCommentCountDismissDelay() {

		if (mData != null && "2".equals(mData.getModel())) {
			mHandler.sendEmptyMessageDelayed(MSG_DISMISS_COMMENT_COUNT_BTN, DELAY_MSG_DISMISS_COMMENT_COUNT_BTN);
		}
	}

	/**
	 * Local articles with a footer load mood counts once the page finishes; push-opened screens
	 * load them after the Pager fetch instead.
	 */
	private void handleWebviewPageFinished() {

		DebugUtils.d("ha2 handleWebviewPageFinished");
		if (!mIsFromNotification && mShowFooter) {
			fetchMoodData();
		}
	}

	private void fetchMoodData() {

		if (mData != null) {
			moodCommentEvent.getMoodCommentCountAction(mData.getId(), mData.getModel());
		}
	}

	private final int MSG_DISMISS_COMMENT_COUNT_BTN = 100;
	private final int DELAY_MSG_DISMISS_COMMENT_COUNT_BTN = 3000;

	/**
	 * The view must exist before listeners attach to it, and the request object is created last.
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

	private void setupProgressBarListener() {

		mHaPb.setOnClickListener(mProgressBarClickListener);
		mWowPb.setOnClickListener(mProgressBarClickListener);
		mYesPb.setOnClickListener(mProgressBarClickListener);
		mMengPb.setOnClickListener(mProgressBarClickListener);
		mCaoPb.setOnClickListener(mProgressBarClickListener);
		mZanPb.setOnClickListener(mProgressBarClickListener);
		mCaiPb.setOnClickListener(mProgressBarClickListener);
	}
	
	/**
	 * Tapping any count bar only closes the dialog; votes come from the symbol icons.
	 */
	private View.OnClickListener mProgressBarClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismissMoodDialog();
		}
	};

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
	 * Up and down votes (good and bad) are exclusive per article: state 1 or 2 shows which one was
	 * already given and stops. The other moods stop once AppUtils.isMoodOverMax says the record is
	 * full. After the local update the vote goes to the server; the wow icon sends "dian".
	 */
	private View.OnClickListener mMoodClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// 先更新本地数据，再请求服务器
			if (mData != null) {
				String mood_type = "";
				int state;
				switch (v.getId()) {
					case R.id.zan_count:
						mood_type = "good";
						state = DBManager.getZanCaiState(mZanCaiRecord);
						if (DBManager.isAlreadyZanOrCai(state)) {
							if (state == 1) {
								CommonUtils.showToast(LiNewsActivity.this, R.string.already_zan_notice);
							} else if (state == 2) {
								CommonUtils.showToast(LiNewsActivity.this, R.string.already_cai_notice);
							}
							return;
						} else {
							handleMoodDataWhenClick(mZanTv, mZanAddoneTv, mZanTicketTv, mZanPb, mood_type, mZanCaiRecord, mCurMood);
						}
						break;
					case R.id.ha_count:
						mood_type = "ha";
						if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
							CommonUtils.showToast(LiNewsActivity.this, R.string.click_mood_time_over);
							return;
						} else {
							handleMoodDataWhenClick(mHaTv, mHaAddoneTv, mHaTicketTv, mHaPb, mood_type, mZanCaiRecord, mCurMood);
						}
						break;
					case R.id.cao_count:
						mood_type = "cao";
						if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
							CommonUtils.showToast(LiNewsActivity.this, R.string.click_mood_time_over);
							return;
						} else {
							handleMoodDataWhenClick(mCaoTv, mCaoAddoneTv, mCaoTicketTv, mCaoPb, mood_type, mZanCaiRecord, mCurMood);
						}
						break;
					case R.id.meng_count:
						mood_type = "meng";
						if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
							CommonUtils.showToast(LiNewsActivity.this, R.string.click_mood_time_over);
							return;
						} else {
							handleMoodDataWhenClick(mMengTv, mMengAddoneTv, mMengTicketTv, mMengPb, mood_type, mZanCaiRecord, mCurMood);
						}
						break;
					case R.id.wow_count:
						mood_type = "dian";
						if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
							CommonUtils.showToast(LiNewsActivity.this, R.string.click_mood_time_over);
							return;
						} else {
							handleMoodDataWhenClick(mWowTv, mWowAddoneTv, mWowTicketTv, mWowPb, mood_type, mZanCaiRecord, mCurMood);
						}
						break;
					case R.id.yes_count:
						mood_type = "yes";
						if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
							CommonUtils.showToast(LiNewsActivity.this, R.string.click_mood_time_over);
							return;
						} else {
							handleMoodDataWhenClick(mYesTv, mYesAddoneTv, mYesTicketTv, mYesPb, mood_type, mZanCaiRecord, mCurMood);
						}
						break;
					case R.id.cai_count:
						mood_type = "bad";
						state = DBManager.getZanCaiState(mZanCaiRecord);
						if (DBManager.isAlreadyZanOrCai(state)) {
							if (state == 1) {
								CommonUtils.showToast(LiNewsActivity.this, R.string.already_zan_notice);
							} else if (state == 2) {
								CommonUtils.showToast(LiNewsActivity.this, R.string.already_cai_notice);
							}
							return;
						} else {
							handleMoodDataWhenClick(mCaiTv, mCaiAddoneTv, mCaiTicketTv, mCaiPb, mood_type, mZanCaiRecord, mCurMood);
						}
						break;
				}

				sendMoodData2Server(mood_type);
			}
		}

	};

	/**
	 * Message 10 clears a "+1" label one second after handleAddOneAnim sets it;
	 * MSG_DISMISS_COMMENT_COUNT_BTN hides the comment count.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 10:
					if (msg.obj instanceof TextView) {
						TextView tv = (TextView) msg.obj;
						tv.setText("");
					}
					break;
				case MSG_DISMISS_COMMENT_COUNT_BTN:
					showCommentNum(false);
					break;
			}
		}

	};

	private void initMoodDialogView() {

		// Inflated without a parent because the Dialog below owns the view; all the mood field
		// lookups search this view, not the activity layout.
		mMoodView = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_mood, null);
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

		mHaPb = (RoundCornerProgressBar) mMoodView.findViewById(R.id.ha_numberbar);
		mWowPb = (RoundCornerProgressBar) mMoodView.findViewById(R.id.wow_numberbar);
		mYesPb = (RoundCornerProgressBar) mMoodView.findViewById(R.id.yes_numberbar);
		mMengPb = (RoundCornerProgressBar) mMoodView.findViewById(R.id.meng_numberbar);
		mCaoPb = (RoundCornerProgressBar) mMoodView.findViewById(R.id.cao_numberbar);
		mZanPb = (RoundCornerProgressBar) mMoodView.findViewById(R.id.zan_numberbar);
		mCaiPb = (RoundCornerProgressBar) mMoodView.findViewById(R.id.cai_numberbar);
	}

	/**
	 * Each mood icon is selected once its count has reached the maximum; up and down are cleared,
	 * then state 1 selects up and state 2 selects down.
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

	private void setSpecificMoodState(ImageView moodTv, String type, ZanCaiRecord record) {

		boolean isOver = AppUtils.isMoodOverMax(record, type);
		if (isOver) {
			moodTv.setSelected(true);
		} else {
			moodTv.setSelected(false);
		}
	}

	/**
	 * AppUtils.handleEmotionRate is applied to the info before any count or rate is read, and each
	 * row gets its own text and bar.
	 */
	private void updateMoodStatus(MoodCommentInfo mInfo) {

		AppUtils.handleEmotionRate(mInfo);
		updateTicketAndPb(mHaTicketTv, mHaPb, mInfo.getHa(), mInfo.getHaRate());
		updateTicketAndPb(mCaoTicketTv, mCaoPb, mInfo.getCao(), mInfo.getCaoRate());
		updateTicketAndPb(mMengTicketTv, mMengPb, mInfo.getMeng(), mInfo.getMengRate());
		updateTicketAndPb(mWowTicketTv, mWowPb, mInfo.getDian(), mInfo.getWowRate());
		updateTicketAndPb(mYesTicketTv, mYesPb, mInfo.getYes(), mInfo.getYesRate());
		updateTicketAndPb(mZanTicketTv, mZanPb, mInfo.getGood(), mInfo.getHeartRate());
		updateTicketAndPb(mCaiTicketTv, mCaiPb, mInfo.getBad(), mInfo.getBreakHeartRate());
	}

	private void updateTicketAndPb(TextView ticketTv, RoundCornerProgressBar pb, String ticketCount, int pbValue) {

		ticketTv.setText(AppUtils.getMoodTicketTextByCount(ticketCount));
		pb.setProgress(pbValue);
	}

	/**
	 * The record gains one vote and the icon is re-evaluated, a "+1" shows for a second, and the
	 * local count rises. The bar is bumped by one and then set to the rate recomputed from the new
	 * counts, so the final value is the rate.
	 */
	private void handleMoodDataWhenClick(ImageView moodTv, TextView addOneTv, TextView tickeTv, RoundCornerProgressBar pb,
			String type, ZanCaiRecord record, MoodCommentInfo moodInfo) {

		AppUtils.updateZanCaiRecordByOne(type, record);
		setSpecificMoodState(moodTv, type, record);
		handleAddOneAnim(addOneTv);
		AppUtils.updateMoodCountWhenClick(moodInfo, type);
		pb.incrementProgressBy(1);
		String ticket = AppUtils.getTicketByType(moodInfo, type);
		int rate = AppUtils.getTicketRateByType(moodInfo, type);
		DebugUtils.d("zan2 handleMoodDataWhenClick ticket: " + ticket + " rate: " + rate);
		updateTicketAndPb(tickeTv, pb, ticket, rate);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.comment_number_btn:
				handleClickCommentCountBtn();
				break;
		}
	}

	/**
	 * Votes reach the server only when registered user data and mData both exist; the local
	 * changes stay either way.
	 */
	private void sendMoodData2Server(String mood_type) {

		RegisteredUserData data = SettingManager.getRegisterUserData(this);
		if (data != null && mData != null) {
			DebugUtils.d("mood2 zan begin");
			moodCommentEvent.updateMoodComment(mData.getId(), mood_type, mData.getModel(), data.getUid());

		}
	}

	/**
	 * The handler clears the label after 1000 ms, so repeated taps restart the text but each posts
	 * its own clear.
	 */
	private void handleAddOneAnim(TextView moodTv) {

		moodTv.setText("+1");
		Message msg = mHandler.obtainMessage(10, moodTv);
		mHandler.sendMessageDelayed(msg, 1000);
	}

	/**
	 * Saves the in-memory vote record so the next screen for this article restores the selected
	 * mood icons.
	 */
	protected void onDestroy() {

		DebugUtils.d("save2 activity onDestroy");
		DBManager.addZanCai2Db(this, mZanCaiRecord);
		super.onDestroy();

	}

	/**
	 * Back closes an open share panel before it leaves the screen; any other key goes to the
	 * superclass, and back always reports handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mShareRl.getVisibility() == View.VISIBLE) {
				visibleShareLayout(false);
			} else {
				handleClickBack();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	public void scrollToFinishActivity() {

		super.scrollToFinishActivity();
		handleClickBack();
	}

	protected void handleDataWhenClickBack() {

		super.handleDataWhenClickBack();
		handleClickBack();
	}

	/**
	 * A push-opened screen with no home activity recorded by the application opens the home
	 * screen. Otherwise it returns result 200 with the comment count, list index and, when the
	 * fragment recorded a vote, action 16 with the vote results. Either way it finishes with a
	 * slide-out.
	 */
	private void handleClickBack() {
		
		
		DebugUtils.d("activity2 vote2 isHomePageExist: " + isHomePageExist());
		if (mIsFromNotification && !isHomePageExist()) {
			
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			
			
		} else {
			Intent data = new Intent();
			data.putExtra("key_intent_comment_count", AppUtils.convertStrToInt(mData.getComment()));
			data.putExtra("key_intent_cur_index", mIndex);
			if (mNewsFragment != null && mNewsFragment.isVotedHere()) {
				data.putExtra("KEY_INTENT_ACTION_IN_NEWS", 16);
				data.putExtra("KEY_INTENT_VOTE_RESULT_ARR", mNewsFragment.getVoteResultArr());
			}
			setResult(200, data);
		}
		finish();

		overridePendingTransition(R.anim.donoting, R.anim.slide_out_right);
	}

	/**
	 * Asks the application whether it holds a record for MainActivity by class name.
	 */
	private boolean isHomePageExist() {

		WezeitApplication app = (WezeitApplication) getApplication();
		return app != null && app.findActivityState(MainActivity.class.getName()) != null;
	}

	public void onTouristRegisterSuccess() {

	}

	public void onTouristRegisterFailed(int code, String msg) {

	}

	/**
	 * Resumes the action that needed login: 1 reopens the mood dialog, 2 adds the favorite, 4
	 * starts a comment and 17 opens the comment list; other codes are ignored.
	 */
	public void onLoginRegisterSuccess(int action) {

		switch (action) {
			case 1:
				handleShowMoodWhenActivityBack();
				break;
			case 2:
				handleAddFavoriteWhenActivityBack();
				break;
			case 4:
				handleCommentArticleWhenActivityBack();
				break;
			case 17:
				handleShowCommentPageWhenActivityBack();
				break;
		}
	}
}
