/*
 * Shows one article inside a NewsFragment, with a bottom bar for favorites, mood votes, comments
 * and sharing, plus a loading overlay and a slide-up share sheet. The article arrives either as a
 * full Pager from another screen, or as a bare id from a push bundle; in the push case mPagerEvent
 * fetches the full Pager the first time the user taps a bottom-bar action. onCreate builds views,
 * then widgets and listeners, then data, and each later step reads fields set by the earlier ones.
 * The fragment reports page progress, page finish, dialog visibility and recommended-article taps
 * through mOnNewsCommentInterListener, and these drive the overlay, the footer and the comment
 * count. Comment screens return counts through request codes 100 and 101, and going back sets
 * result 200 carrying the count, the list index and any vote results.
 */
package com.calvanix.wezeit.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.view.View.OnClickListener;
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

/**
 * Implements LoginRegisterInterface so that onLoginRegisterSuccess can resume the action that
 * needed a login: mood dialog, favorite, comment or comment list.
 */
public class NewsActivity extends BaseActivity implements OnClickListener,
		LoginRegisterInterface {

	private static final String KEY_NEWS_FRAGMENT = "KEY_NEWS_FRAGMENT";
	/**
	 * Scroll distance in pixels over which the title bar fades to opaque black;
	 * handleWebviewScroll and setTitleBarBg use it as the divisor for alpha.
	 */
	private static final int THRESHOLD = 400;
	/**
	 * Numeric article id. From a push it is parsed from the bundle value; otherwise it keeps its
	 * last value whenever convertStrToInt returns -1 for the Pager id.
	 */
	private int nowPagerID;
	/**
	 * Comes from AppUtils.showFooter for the current Pager; it gates whether page progress shows
	 * the footer and whether a finished page triggers the mood-count fetch.
	 */
	private boolean mShowFooter = true;
	/**
	 * starttime is set in onResume and endtime in onPause; onPause reports their difference as
	 * read time in whole seconds.
	 */
	private long starttime;
	private long endtime;
	private String user_id;
	/**
	 * List position passed in by the caller; handleClickBack returns it unchanged so the caller
	 * can match the result to its row.
	 */
	private int mIndex;
	/**
	 * Timestamp of the last accepted share-button tap; taps within 1000 ms of it are ignored.
	 */
	private long mLastClickTime;
	/**
	 * True whenever the launch extras lack key_intent_is_from_local=true; in that case mData holds
	 * only an id and an H5 url until a fetch fills in the rest.
	 */
	private boolean mIsFromNotification = false;
	/**
	 * Starts as an empty Pager so that the push path in initParams can set the id and url on it
	 * before any fetch returns.
	 */
	private Pager mData = new Pager();
	private MoodCommentInfo mCurMood = new MoodCommentInfo();
	private Dialog mMoodDialog;

	/**
	 * Tells the next fetch result where to go: true sends it to a new NewsActivity for a tapped
	 * recommendation, false refreshes this article. Every listener callback resets it to false.
	 */
	private boolean mClickRecommendItem = false;
	/**
	 * Start time of the last opened comment editor, used for the 20-second throttle;
	 * onActivityResult resets it to 0 when the editor returns no intent.
	 */
	private long mLastCommentTime;

	/**
	 * One listener is shared by every share row and by the cancel button; handleShareItemClick
	 * tells them apart by view id.
	 */
	private OnClickListener mShareClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			handleShareItemClick(v.getId());
		}

	};

	/**
	 * Receives the result text from ShareTools and shows it as a toast.
	 */
	private ShareTools.OnShareListener mShareListener = new ShareTools.OnShareListener() {

		@Override
		public void onShareResult(String text) {
			CommonUtils.showToast(NewsActivity.this, text);
		}
	};

	/**
	 * Dispatches the four bottom-bar buttons by view id; setupBottomBarListener attaches it.
	 */
	private OnClickListener mBottomBarListener = new OnClickListener() {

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
	private ViewGroup mMoodView;
	/**
	 * Mirrors the local favorite database for this article; showFavoriteState and handleClickLike
	 * refresh it before use.
	 */
	private boolean isLike = false;

	private boolean isZaned = false;
	private NewsFragment mNewsFragment;
	private Button mCommentCountBtn;
	private TextView mCommentCountTv;
	/**
	 * Set by initFragmentLayoutPos for external links. When true, the content sits below a solid
	 * black title bar and scroll events no longer change its colour.
	 */
	private boolean mIsFixedTitleBar = false;
	private boolean mIsFromSubscriptionPage = false;

	/**
	 * Callbacks the fragment makes into this activity; initFragment passes it to the fragment.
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
		public void onClickRecommentArticle(String pagerId) {
			// Setting the flag before the fetch makes onLoadDataSuccess open the returned Pager in
			// a new screen instead of replacing this article.
			mClickRecommendItem = true;
			mPagerEvent.fetchPagerById(pagerId);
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
	private GifMovieView mLoadingGmv;
	private RelativeLayout mLoadingRl;
	/**
	 * Time at which the loading overlay was chosen; handleWebViewProgressChange compares the
	 * elapsed time against TIME_LOADING.
	 */
	private long mLoadingStartTime;
	/**
	 * Ensures that at most one delayed overlay-hide runnable is posted, because progress callbacks
	 * at 80 and above repeat.
	 */
	private boolean mHasGoneLoading = false;
	private ImageView mLoadingIv;
	/**
	 * Message code handled by mHandler to hide the comment count; it must stay equal to the
	 * literal 100 case in handleMessage.
	 */
	private final int MSG_DISMISS_COMMENT_COUNT_BTN = 100;
	private final int DELAY_MSG_DISMISS_COMMENT_COUNT_BTN = 3000;
	/**
	 * Timestamp of the last accepted tap on the dimmed share background; taps within 2000 ms of it
	 * are ignored.
	 */
	private long mLastClickBgTime;
	private ProgressBar mloadingProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initView finds the views, initWidget builds the requests and the mood
		// dialog, setupListener wires the views found earlier, and initData reads all of them (for
		// example the loading progress bar in onRestoreData and the mood images in initHaState).
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_news);
		showFullScreen(true);
		initView();
		initWidget();
		setupListener();
		initData(savedInstanceState);
	}

	private void initView() {
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep an opaque status
		// bar; the tint manager then paints black behind it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(Color.BLACK);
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

	private RelativeLayout mShareRl;
	private LinearLayout mCircleMenuLayout;

	/**
	 * The circle menu is looked up inside the share container, so both views belong to the same
	 * sheet that visibleShareLayout animates.
	 */
	private void initShareView() {
		mShareRl = (RelativeLayout) WmmUiUtil.findViewById(this,
				R.id.share_rl);
		mCircleMenuLayout = (LinearLayout) WmmUiUtil.findViewById(mShareRl,
				R.id.id_menulayout);

	}

	private ImageButton mFavoriteBtn;
	private ImageButton mHaMoodIb;
	private ImageButton mCommentIb;

	private void initBottomBarView() {
		mFavoriteBtn = (ImageButton) findViewById(R.id.like_button);
		mHaMoodIb = (ImageButton) findViewById(R.id.ha_button);
		mCommentIb = (ImageButton) findViewById(R.id.comment_button);
	}

	 private void initWidget() {
	 	// The share SDK is initialised here, before any share row can be tapped.
	 	ShareSDK.initSDK(this);
		initTools();
		initHaMoodDialog();
		initBottomWidget();
	 }

	private void initTools() {
		// The request object must exist before setupNotifiListener attaches its listener, and
		// before any bottom-bar tap calls fetchPagerById on it.
		mPagerEvent = new MsgDataRequest(this);
		setupNotifiListener();
	}

	/**
	 * Reads the window attributes, sets or clears the translucent-status bit, and writes the
	 * attributes back; the change only takes effect once setAttributes is called.
	 */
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

	private MsgDataRequest mPagerEvent;

	private void setupNotifiListener() {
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
				// Reset after every outcome so that a later fetch, for example from a bottom-bar
				// tap, is treated as a refresh of this article.
				mClickRecommendItem = false;
			}

			@Override
			public void onLoadDataFailded(String errMsg) {
				mClickRecommendItem = false;
				DebugUtils.d("news2 onLoadDataFailded msg: " + errMsg);
			}

			@Override
			public void onHasNoData() {
				mClickRecommendItem = false;
				DebugUtils.d("news2 onHasNoData");
			}

		});
	}

	/**
	 * Opens a new instance marked as local, with index 0 and the full Pager, so the new screen
	 * never takes the push path in initParams.
	 */
	protected void gotoNewsActivity(Pager data) {
		Intent intent = new Intent(NewsActivity.this,
				NewsActivity.class);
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
	 * Opens the recommended article first, then finishes this screen only when the application
	 * counts more than one NewsActivity; with a count of 1 this one stays underneath.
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
	 * Replaces mData with the fetched Pager. An id of -1 means the id did not parse, and then
	 * nothing more happens. A push-opened screen fetches mood counts here because
	 * handleWebviewPageFinished skips it for pushes; other screens pass the data to the fragment.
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

	/**
	 * The fragment may not exist yet when a fetch returns, so the update is skipped in that case.
	 */
	private void handleWhenGetPagerDataDone(Pager data) {
		if (mNewsFragment != null) {
			mNewsFragment.updatePagerData(data);
		}
	}

	/**
	 * The listener only logs results, so a failed favorite request leaves the local database and
	 * button state as they are.
	 */
	private void initBottomWidget() {
		mFetchFavoriteEvent = new FavoriteDataRequest(this);
		mFetchFavoriteEvent.setOnSimpleRequestListener(mSimleRequestListener);

	}

	private FavoriteDataRequest mFetchFavoriteEvent;

	private OnSimpleRequestListener mSimleRequestListener = new OnSimpleRequestListener() {

		@Override
		public void onSimpleRequestSuccess() {
			 DebugUtils.d("wezeit2 favorite add success");
		}

		@Override
		public void onSimpleRequestFailed(String errMsg) {
			DebugUtils.d("wezeit2 favorite add failed");
		}
	};

	private void setupListener() {
		setupBottomBarListener();
		setupShareLayoutListener();
		findViewById(R.id.comment_number_btn).setOnClickListener(this);
		setLoginRegisterInterface(this);
	}

	/**
	 * At the very top (y 0) the shadow drawable is restored; at any other offset a black colour
	 * with a scroll-based alpha is applied.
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

	private void setTitleBarBg(int delta) {
		// For example, y=100 gives delta=300 and alpha=1-300/400=0.25; any y of 400 or more gives
		// a delta of 0 or less, clamped to 0, so alpha is 1.
		float alpha = 1 - (float) Math.max(0, delta) / THRESHOLD;
		mTitleBarRl.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha,
				getResources().getColor(R.color.black)));
	}

	private void setupShareLayoutListener() {
		mShareRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The 2000 ms window stops a double tap from closing the sheet and acting on the
				// view behind it.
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
		findViewById(R.id.share_copy_rl).setOnClickListener(
				mShareClickListener);
		findViewById(R.id.cancel_share_btn).setOnClickListener(
				mShareClickListener);
		findViewById(R.id.id_menulayout).setOnClickListener(
				mShareClickListener);
	}

	/**
	 * Taps on the menu body return early so the sheet stays open. Every other id, including copy
	 * and cancel, falls through to close the sheet after its action.
	 */
	private void handleShareItemClick(int resId) {
		switch (resId) {
		case R.id.id_menulayout:
			return;
		case R.id.share_wechat_rl:
			// Each share platform gets the current mData and the shared result listener; only the
			// platform object differs between cases.
			ShareTools.onSharing(true, mData, NewsActivity.this,
					new Wechat(NewsActivity.this), mShareListener);
			break;
		case R.id.share_wechatmoment_rl:
			ShareTools.onSharing(true, mData, NewsActivity.this,
					new WechatMoments(NewsActivity.this), mShareListener);
			break;
		case R.id.share_sinaweibo_rl:
			ShareTools.onSharing(true, mData, NewsActivity.this,
					new SinaWeibo(NewsActivity.this), mShareListener);
			break;
		case R.id.share_qq_rl:
			ShareTools.onSharing(true, mData, NewsActivity.this, new QQ(
					NewsActivity.this), mShareListener);
			break;
		case R.id.share_qzone_rl:
			ShareTools.onSharing(true, mData, NewsActivity.this, new QZone(
					NewsActivity.this), mShareListener);
			break;
		case R.id.share_email_rl:
			ShareTools.onSharing(true, mData, NewsActivity.this, new Email(
					NewsActivity.this), mShareListener);
			break;
		case R.id.share_copy_rl:
			handleClickCopy();
			break;
		default:
			break;
		}
		visibleShareLayout(false);
	}

	private void handleClickCopy() {
		// Copies the Pager's share text to the clipboard and confirms with a toast.
		if (mData != null) {
			CommonUtils.copyStr2Clipboard(this, mData.getShare());
			CommonUtils.showToast(this, R.string.copy_success);
		}
	}

	/**
	 * The share and comment buttons are looked up by id here, while the mood and favorite buttons
	 * use fields set in initBottomBarView.
	 */
	private void setupBottomBarListener() {
		findViewById(R.id.share_button).setOnClickListener(mBottomBarListener);
		findViewById(R.id.comment_button).setOnClickListener(
				mBottomBarListener);
		mHaMoodIb.setOnClickListener(mBottomBarListener);
		mFavoriteBtn.setOnClickListener(mBottomBarListener);
	}

	/**
	 * A push-opened screen whose title is still empty spends the tap on fetching the article.
	 * Without a user it opens the login screen. Otherwise it toggles the favorite according to the
	 * local database and logs a collection event.
	 */
	private void handleClickLike(View v) {
        if (mIsFromNotification && TextUtils.isEmpty(mData.getTitle())) {
            mPagerEvent.fetchPagerById("" + nowPagerID);
            DebugUtils.d("push2 mood2 click mood, from notification, page null, so load data");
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
                SharedPreferences preferences = getSharedPreferences("user_info", 0);
                // A local variable that hides the field of the same name; it defaults to a single
                // space when no avatar_id is stored.
                String user_id = preferences.getString("avatar_id", " ");

                JSONObject eventObject = new JSONObject();
                try {
                    eventObject.put("post_id", mData.getId());
                    eventObject.put("device_id", CommonUtils.getDeviceId(this));
                    eventObject.put("user_id", user_id);
                    eventObject.put("action", "collection");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The analytics event name is shared with the mood and comment handlers; only the
                // action value differs.
                ZhugeSDK.getInstance().track(this, "文章互动", eventObject);
            }
        }
	}

	/**
	 * Deselects the button first. When the screen was not opened from a push and the Pager id does
	 * not parse, it returns before touching the database. Otherwise it deletes the local record
	 * and pref cache under the id read on entry, and calls the server only when a user id exists.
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
		CacheManager.deleteFavorite2PrefCache(this, articleId,
				"favorite_article");
		String userId = PreferenceUtils.getUserId(this);
		CommonUtils.showToast(this, R.string.favorite_remove);
		DebugUtils.d("push2 cancel like articleId: " + articleId
				+ " mIsFromNotification: " + mIsFromNotification);
		if (userId != null) {
			// The server request carries the article model, the current time in milliseconds as a
			// string, and the device id.
			mFetchFavoriteEvent.removeFavoriteFromServer(articleId, userId, mData.getModel(), "" + System.currentTimeMillis(),
                    CommonUtils.getDeviceId(this));
		}
	}

	/**
	 * The local database and cache are written before the server call, so the star stays selected
	 * even if the request then fails or is skipped.
	 */
	private void handleAddFavorite() {
		addFavorite2DbCache();
		mFavoriteBtn.setSelected(true);
		handleAddFavorite2Server();
		CommonUtils.showToast(this, R.string.favorite_toast_1);
	}

	/**
	 * The server call is made only when a user exists, the registered data is non-null and its uid
	 * is non-null; otherwise the favorite stays local only.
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
						DebugUtils.d("wezeit2 favorite tourist register ok, and add 2 server ok");
				}
			}
		}
	}

	private void addFavorite2DbCache() {
		if (mData != null) {
			SimpleIdRecord record = AppUtils.getSimpleRecord(mData.getId());
			DBManager.addPaper2FavoriteDb(this, record);
			// Sets isLike only when mData is non-null; no later read depends on it, since
			// isFavorite recomputes the value.
			isLike = true;
			CacheManager.addFavorite2PrefCache(this, mData,
					"favorite_article");
		}
	}

	/**
	 * An id that is not a number is looked up as 0.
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
	 * Always returns false without a user, whatever the database holds for this id.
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
	 * Same guard chain as handleClickLike, but the final step logs a support event and opens the
	 * mood dialog.
	 */
	private void handleClickHa(View v) {
        DebugUtils.d("push2 mood2 click mood mIsFromNotification: " + mIsFromNotification);
        if (mIsFromNotification && TextUtils.isEmpty(mData.getTitle())) {
            mPagerEvent.fetchPagerById("" + nowPagerID);
            DebugUtils.d("push2 mood2 click mood, from notification, page null, so load data");
        } else {
            DebugUtils.d("push2 click mood share, page data not null, mIsFromNotification: " + mIsFromNotification);
            if (!SettingManager.hasUser(this)) {
                Intent intent = new Intent(this, Li_MainActivity.class);
                startActivity(intent);
            } else {
                MobclickAgent.onEvent(this, "haClick");
                SharedPreferences preferences = getSharedPreferences("user_info", 0);
                String user_id = preferences.getString("avatar_id", " ");

                JSONObject eventObject = new JSONObject();
                try {
                    eventObject.put("post_id", mData.getId());
                    eventObject.put("device_id", CommonUtils.getDeviceId(this));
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
	 * Marks the bottom-bar button selected while the dialog is up; the dismiss listener in
	 * setupMoodDialogListener clears it.
	 */
	private void showMoodDialogPop(View v) {
		mMoodDialog.show();
		v.setSelected(true);
	}

	/**
	 * Opens the comment list through the same path as the count button, including the push fetch
	 * case, and logs the comment event either way.
	 */
	private void handleClickComment(View v) {
		handleClickCommentCountBtn();
		MobclickAgent.onEvent(this, "commentClick");
		SharedPreferences preferences = getSharedPreferences("user_info", 0);
		String user_id = preferences.getString("avatar_id", " ");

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

	/**
	 * An empty pid is passed along with the comment text.
	 */
	private void handleDoComment(String originalcomment) {
		CommentParam params = getCommentParams(originalcomment, "");
		jump2DoCommentPage(params);
	}

	/**
	 * Returns null when no registered user exists; jump2DoCommentPage forwards that null into the
	 * intent without checking it.
	 */
	public CommentParam getCommentParams(String orignComment, String pid) {
		RegisteredUserData userData = SettingManager.getRegisterUserData(this);
		CommentParam params = null;
		if (userData == null) {
			// no registered user, so params stay null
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
		// Uses integer seconds: 19999 ms gives 19 and is refused, while 20000 ms gives 20 and is
		// allowed. The initial 0 lets the first attempt through.
		if ((System.currentTimeMillis() - mLastCommentTime) / 1000 < 20) {
			CommonUtils.showToast(this, R.string.comment_frequent_notice);
		} else {
			Intent intent = new Intent(this, DoCommentActivity.class);
			intent.putExtra("key_intent_comment_params", params);
			intent.putExtra("key_intent_pager", mData);
			intent.putExtra("key_intent_action", 104);
			// Request code 101 routes the result to the first branch of onActivityResult; action
			// 104 is passed to DoCommentActivity.
			startActivityForResult(intent, 101);
			mLastCommentTime = System.currentTimeMillis();
			DebugUtils.d("comment3 news jump2DoCommentPage");
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		DebugUtils
				.d("comment3 news page onActivityResult arg0: " + arg0 + " arg1: " + arg1);
		if (arg0 == 101) {
			if (arg2 == null) {
				mLastCommentTime = 0;
			} else {
				int count = arg2.getIntExtra(
						"key_intent_comment_count",
						AppUtils.getCommentCount(mData));
				handleUpdateCommentCountWhenBack(count);
				DebugUtils.d("comment3 news page onActivityResult count: " + count);
				jump2CommentPage(mData);
			}
		} else if (arg0 == 100) {
			if (arg2 != null) {
				int count = arg2.getIntExtra(
						"key_intent_comment_count",
						AppUtils.getCommentCount(mData));
				handleUpdateCommentCountWhenBack(count);
				DebugUtils.d("comment3 news page onActivityResult count: " + count);
			}
		}
	}

	/**
	 * The count is stored as a string in mData, so later getComment reads, such as the one in
	 * handleClickBack, see the new value.
	 */
	private void handleUpdateCommentCountWhenBack(int count) {
		if (mData != null) {
			mData.setComment("" + count);
			updateCommentCount(mData);
		}
	}

	/**
	 * 如果为0，则评论数随之隐藏 否则评论数随之显示
	 * 
	 * @param data
	 */
	private void updateCommentCount(Pager data) {
		if (data != null) {
			// convertStrToInt yields -1 for text that is not a number, and that value takes the
			// hide branch below.
			updateCommentCount(AppUtils.convertStrToInt(data.getComment()));
		}
	}

	/**
	 * Both labels are always rewritten. A positive count shows the count text; zero or a negative
	 * value hides both the button and the text. The comment icon gets the same drawable in either
	 * branch.
	 */
	private void updateCommentCount(int count) {
		DebugUtils.d("comment3 updateCommentCount count: " + count);
		mCommentCountBtn.setText(count + " " + "条评论");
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
	 * The login-resume handlers below each check for a user again, because the callback may arrive
	 * without one; with no user they only log.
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
	 * A push-opened screen without a title fetches the article instead. Otherwise taps within 1000
	 * ms are ignored, and an accepted tap opens the share sheet and hides the page progress bar.
	 */
	private void handleClickShare(View v) {
		DebugUtils.d("push2 share2 click share mIsFromNotification: " + mIsFromNotification);
        if (mIsFromNotification && TextUtils.isEmpty(mData.getTitle())) {
            mPagerEvent.fetchPagerById("" + nowPagerID);
            DebugUtils.d("push2 share2 click share, but not get data, so fetch data and return");
        } else if (System.currentTimeMillis() - mLastClickTime >= 1000) {
            DebugUtils.d("push2 share2 click share, page data not null, mIsFromNotification: " + mIsFromNotification);
            MobclickAgent.onEvent(this, "shareClick");
            mLastClickTime = System.currentTimeMillis();
            visibleShareLayout(true);
            mloadingProgressBar.setVisibility(View.GONE);
        }
	}

	/**
	 * Animates only when the visibility actually changes, so repeated calls with the same flag do
	 * nothing. Both views run the same 300 ms duration.
	 */
	private void visibleShareLayout(boolean visible) {
		int during = 300;
		if (visible) {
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
	 * The view slides in from 300 px below or slides out by the same amount. No end listener hides
	 * it, because it lies inside mShareRl, and that container's fade sets it GONE.
	 */
	private void visibleViewWithTranslateAnim(View view, boolean visble,
			int duration) {
		view.setVisibility(View.VISIBLE);
		Animation anim = null;
		if (visble) {
			anim = new TranslateAnimation(0.0f, 0.0f, 300, 0.0f);
		} else {
			anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, 300);
		}
		anim.setDuration(duration);
		view.startAnimation(anim);
	}

	/**
	 * Forces VISIBLE first so that a fade-out is drawn. The listener then sets the final state
	 * when the animation ends: GONE for hide, VISIBLE for show.
	 */
	private void visibleViewWithAlphaAnim(final View view,
			final boolean visble, int duration) {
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
	 * The order matters: initParams may finish() and return early; a saved state then overrides
	 * the intent data; the title and fragment read mData; loadFooterBarData reads nowPagerID; the
	 * fixed-title-bar background is applied last because initFragmentLayoutPos sets the flag.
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
			mTitleBarRl.setBackgroundResource(R.color.black);
		}
	}

	private void initFragmentLayoutPos(Pager data) {
		// External links get a top margin equal to the title-bar height so the page is not drawn
		// under the bar. The scroll listener reads the flag at scroll time, so setting it after
		// initFragment still takes effect.
		mIsFixedTitleBar = AppUtils.isExternalLink(data);
		if (mIsFixedTitleBar) {
			View contentFl = findViewById(R.id.fragment_content_fl);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentFl
					.getLayoutParams();
			params.setMargins(0, (int) getResources().getDimension(R.dimen.titlebar_height), 0, 0);
		}
	}

	/**
	 * With no loading config the default animation plays. A config whose path is empty or whose
	 * file is missing is cleared and the default plays. A path ending in .gif plays as a movie;
	 * any other path is decoded as a bitmap. The start time is recorded in each case.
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
	 * A file that fails to decode returns a null bitmap and falls back to the default animation.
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
	 * Always sends a value event with count 1; the server click-count request is sent only when
	 * the model is not "1".
	 */
	private void addMepoClickCountById(Pager data) {
        HashMap<String, String> map = AppUtils.getAnalyzeMap(mData, CommonUtils.getDeviceId(this));
        MobclickAgent.onEventValue(this, "viewArticleJSSJ", map, 1);

		if (data != null && !"1".equals(data.getModel())) {
			String url = WezeitAPI.getAddNewsClickUrl(mData.getId() + "");
			new GetDataRequest(this).run(url);
		}
	}

	@Override
	protected void onResume() {
		// Each resume restarts the read-time clock, so a pause and resume are reported as two
		// separate readings.
		starttime = System.currentTimeMillis();
		super.onResume();
	}

	@Override
	protected void onPause() {
		endtime = System.currentTimeMillis();
		super.onPause();
		SharedPreferences preferences = getSharedPreferences("user_info", 0);
		user_id = preferences.getString("avatar_id", " ");

		JSONObject eventObject = new JSONObject();
		try {
			eventObject.put("category", mData.getModel());
			// Integer division gives whole seconds; for example, 95400 ms is reported as 95.
			eventObject.put("readtime", (endtime - starttime) / 1000);
			eventObject.put("article_id", mData.getId());
			eventObject.put("device_id", CommonUtils.getDeviceId(this));
			eventObject.put("user_id", user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ZhugeSDK.getInstance().track(this, "查看文章", eventObject);
	}

	private ZanCaiRecord mZanCaiRecord;

	/**
	 * Reads the mood and vote record for nowPagerID, so this must run after initParams or
	 * onRestoreData has set the id; the record is saved back in onDestroy.
	 */
	private void loadFooterBarData() {
		showFavoriteState();
		mZanCaiRecord = DBManager.getZanCaiStatusById(this, nowPagerID);
		initHaState(mZanCaiRecord);
		DebugUtils.d("zan2 loadFooterBarData record toString: " + mZanCaiRecord.toString());
	}

	/**
	 * Refreshes both flags from the database and shows only the favorite state on the button.
	 */
	private void showFavoriteState() {
		isZaned = isLikeIt();
		isLike = isFavorite();
		mFavoriteBtn.setSelected(isLike);
	}

	/**
	 * A successful fetch replaces mCurMood, which the click handlers then increment locally;
	 * failures are only logged.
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
					public void onLoadDataFailded(String errMsg) {
						Log.e("", "mood2 request error: " + errMsg);
					}
				});
	}

	/**
	 * Reuses the fragment found by tag after recreation so no second copy is added. The listeners
	 * are set on both new and reused fragments so that they point at this activity instance. The
	 * fragment is added only if it is not attached yet, then shown.
	 */
	private void initFragment(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
		DebugUtils.d("save2 hello initFragment new NewsFragment, mNewsFragment null: " + (mNewsFragment == null));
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
		DebugUtils.d("save2 initFragment mNewsFragment.isAdded(): " + mNewsFragment.isAdded());
		if (!mNewsFragment.isAdded()) {
			ft.add(R.id.fragment_content_fl, mNewsFragment, KEY_NEWS_FRAGMENT);
		}
		ft.show(mNewsFragment);
		ft.commit();

	}

	@Override
	public void onFlingFromRight() {
		handleClickCommentCountBtn();
	}

	/**
	 * Only articles whose model is "2" show the comment count again on a vertical fling.
	 */
	@Override
	public void onFlingUpDown() {
		if (mData != null && "2".equals(mData.getModel())) {
			showCommentNum(true);
		}
	}

	/**
	 * For a push-opened screen without a title this only fetches; the fetch result refreshes the
	 * article and does not open the list.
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
	 * Request code 100 routes the list's returned count to the second branch of onActivityResult.
	 */
	private void jump2CommentPage(Pager data) {
		Intent intent = new Intent(this, CommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("key_intent_obj", data);
		intent.putExtras(bundle);
		startActivityForResult(intent, 100);
		overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		DebugUtils.d("save2 news2 news activity onSaveInstanceState");
		// Both values are read back in onRestoreData under the same keys.
		outState.putParcelable("key_save_instance_pager", mData);
		outState.putBoolean("key_save_instance_from_notification",
				mIsFromNotification);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs after initParams, so a saved Pager replaces the intent data; mShowFooter and nowPagerID
	 * are recomputed from it, and the page progress bar is hidden.
	 */
	public void onRestoreData(Bundle savedInstanceState) {
		DebugUtils.d("save2 news activity onRestoreData savedInstanceState null: " + (savedInstanceState == null));
		if (savedInstanceState != null) {
			mData = (Pager) savedInstanceState.getParcelable("key_save_instance_pager");
			DebugUtils.d("save2 onRestoreData mData null: " + (mData == null));
			if (mData != null) {
				mShowFooter = AppUtils.showFooter(mData);
				nowPagerID = AppUtils.convertStrToInt(mData.getId());
			}
			mIsFromNotification = savedInstanceState
					.getBoolean("key_save_instance_from_notification");
			DebugUtils.d("save2 onRestoreData mIsFromNotification: " + mIsFromNotification);
            mloadingProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * With no extras it returns to the main screen and finishes. A local launch takes the Pager
	 * and index from the extras; an unparseable id returns early and keeps the previous
	 * nowPagerID. A push launch needs a network and otherwise opens the error screen and finishes.
	 */
	private void initParams() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			boolean isFromLocal = b.getBoolean("key_intent_is_from_local", false);
			mIsFromSubscriptionPage =
				 b.getBoolean("KEY_INTENT_IS_FROM_SUBSCRIPTION_PAGE", false);
			mIsFromNotification = !isFromLocal;
			DebugUtils.d("news2 msg2 isFromLocal: " + isFromLocal);
			if (isFromLocal) {
				mData = (Pager) b.getParcelable("key_intent_obj");
				mIndex = b.getInt("key_intent_cur_index", 0);
				int temp = AppUtils.convertStrToInt(mData.getId());
				mShowFooter = AppUtils.showFooter(mData);
				if (temp == -1) {
					return;
				}
				nowPagerID = temp;
			} else {
				// a push bundle carries the article id as its (last) string value
				String value = null;
				Set<String> keySet = b.keySet();
				if (keySet != null) {
					for (String key : keySet) {
						// getString returns null for a value that is not a String, and value stays
						// null when the bundle has no keys.
						value = b.getString(key);
					}
				}
				DebugUtils.d("push2 value: " + value);
				if (!WmmNetworkUtil.isNetworkAvailable(this)) {
					startActivity(new Intent(NewsActivity.this,
							NetErrorActivity.class));
					finish();
					return;
				}
				nowPagerID = TextCommonUtils.convertStr2Integer(value);
				// Only the id and the H5 url are set on the empty Pager; the title is not set
				// here, which is how the bottom-bar handlers detect that a fetch is still needed.
				mData.setId(value);
				mData.setHtml5(getH5UrlById(value));
			}
			DebugUtils.d("jump2 footer2 push2 initParams mShowFooter: " + mShowFooter);
		} else {
			// 如果意外发生导致传递数据为空
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	/**
	 * Builds the article url from the id, then appends the wezeit parameters with "0".
	 */
	private String getH5UrlById(String postid) {
		return WezeitAPI.addParams2WezeitUrl(WezeitAPI.getArticleUrlById(postid), "0");
	}

	/**
	 * The footer is hidden while the web view shows a dialog, and shown again when it closes.
	 */
	private void handleWebViewDialogShow(boolean isShow) {
		showFooterBar(!isShow);
	}

	/**
	 * Above 50 with a network, the footer follows mShowFooter. At 80 or above, the overlay hides
	 * at once if TIME_LOADING has passed; otherwise one hide is posted with the elapsed time as
	 * its delay, for example 120 ms elapsed posts a hide in 120 ms. At 100 the progress bar is
	 * hidden.
	 */
	private void handleWebViewProgressChange(int newProgress) {
		if (newProgress > 50
				&& WmmNetworkUtil.isNetworkAvailable(NewsActivity.this)) {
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
	 * Each step checks the current state first, so calling this twice, from the direct path and
	 * from the posted runnable, is harmless.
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
	 * The share button ends up visible in both branches; the show flag only affects the comment
	 * count.
	 */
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
	 * Minimum time in milliseconds before the loading overlay may be hidden directly.
	 */
	private static final long TIME_LOADING = 300;

	/**
	 * Showing rebuilds the count from mData; hiding makes both the count button and the count text
	 * invisible.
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
	 * Only model "2" articles schedule the count to hide after DELAY_MSG_DISMISS_COMMENT_COUNT_BTN
	 * (3000 ms). Because progress callbacks repeat, several of these messages can be queued.
	 */
	private void handleVideoPageCommentCountDismissDelay() {
		if (mData != null) {
			String type = mData.getModel();
			if ("2".equals(type)) {
				mHandler.sendEmptyMessageDelayed(
						MSG_DISMISS_COMMENT_COUNT_BTN,
						DELAY_MSG_DISMISS_COMMENT_COUNT_BTN);
			}
		}
	}

	/**
	 * Push-opened screens skip this fetch because updateDataWhenPagerGet fetches mood data once
	 * their Pager arrives.
	 */
	private void handleWebviewPageFinished() {
		DebugUtils.d("ha2 handleWebviewPageFinished");
		if (!mIsFromNotification) {
			if (mShowFooter) {
				fetchMoodData();
			}
		}
	}

	private void fetchMoodData() {
		if (mData != null) {
			moodCommentEvent.getMoodCommentCountAction(mData.getId(),
					mData.getModel());
		}
	}

	/**
	 * The views must exist before the listeners are attached; the request is built last and is
	 * only used after a page finishes or a Pager arrives.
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
	 * Tapping any rate bar just closes the mood dialog; votes are cast only by tapping the mood
	 * images.
	 */
	private OnClickListener mProgressBarClickListener = new OnClickListener() {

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
	 * Five moods are each capped by isMoodOverMax; the zan and cai votes are mutually exclusive,
	 * with state 1 showing the zan notice and state 2 the cai notice. A refused vote returns
	 * before anything is sent. An accepted vote updates the local record and counts, then sends
	 * mood_type to the server. The wow image sends "dian".
	 */
	private OnClickListener mMoodClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mData != null) {
				String mood_type = "";
				int state;
				switch (v.getId()) {
				case R.id.ha_count:
					mood_type = "ha";
					if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
						CommonUtils.showToast(NewsActivity.this,
								R.string.click_mood_time_over);
						return;
					}
					handleMoodDataWhenClick(mHaTv, mHaAddoneTv, mHaTicketTv,
							mHaPb, mood_type, mZanCaiRecord, mCurMood);
					break;
				case R.id.wow_count:
					mood_type = "dian";
					if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
						CommonUtils.showToast(NewsActivity.this,
								R.string.click_mood_time_over);
						return;
					}
					handleMoodDataWhenClick(mWowTv, mWowAddoneTv, mWowTicketTv,
							mWowPb, mood_type, mZanCaiRecord, mCurMood);
					break;
				case R.id.meng_count:
					mood_type = "meng";
					if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
						CommonUtils.showToast(NewsActivity.this,
								R.string.click_mood_time_over);
						return;
					}
					handleMoodDataWhenClick(mMengTv, mMengAddoneTv,
							mMengTicketTv, mMengPb, mood_type, mZanCaiRecord,
							mCurMood);
					break;
				case R.id.yes_count:
					mood_type = "yes";
					if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
						CommonUtils.showToast(NewsActivity.this,
								R.string.click_mood_time_over);
						return;
					}
					handleMoodDataWhenClick(mYesTv, mYesAddoneTv, mYesTicketTv,
							mYesPb, mood_type, mZanCaiRecord, mCurMood);
					break;
				case R.id.cao_count:
					mood_type = "cao";
					if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
						CommonUtils.showToast(NewsActivity.this,
								R.string.click_mood_time_over);
						return;
					}
					handleMoodDataWhenClick(mCaoTv, mCaoAddoneTv, mCaoTicketTv,
							mCaoPb, mood_type, mZanCaiRecord, mCurMood);
					break;
				case R.id.zan_count:
					mood_type = "good";
					state = DBManager.getZanCaiState(mZanCaiRecord);
					if (DBManager.isAlreadyZanOrCai(state)) {
						if (state == 1) {
							CommonUtils.showToast(NewsActivity.this,
									R.string.already_zan_notice);
						} else if (state == 2) {
							CommonUtils.showToast(NewsActivity.this,
									R.string.already_cai_notice);
						}
						return;
					}
					handleMoodDataWhenClick(mZanTv, mZanAddoneTv, mZanTicketTv,
							mZanPb, mood_type, mZanCaiRecord, mCurMood);
					break;
				case R.id.cai_count:
					mood_type = "bad";
					state = DBManager.getZanCaiState(mZanCaiRecord);
					if (DBManager.isAlreadyZanOrCai(state)) {
						if (state == 1) {
							CommonUtils.showToast(NewsActivity.this,
									R.string.already_zan_notice);
						} else if (state == 2) {
							CommonUtils.showToast(NewsActivity.this,
									R.string.already_cai_notice);
						}
						return;
					}
					handleMoodDataWhenClick(mCaiTv, mCaiAddoneTv, mCaiTicketTv,
							mCaiPb, mood_type, mZanCaiRecord, mCurMood);
					break;
				default:
					break;
				}
				sendMoodData2Server(mood_type);
			}
		}
	};

	/**
	 * Each of the seven moods has a rate bar, a count label, a transient +1 label and a tappable
	 * image, all looked up inside mMoodView.
	 */
	private RoundCornerProgressBar mZanPb = null;
	private RoundCornerProgressBar mHaPb = null;
	private RoundCornerProgressBar mCaoPb = null;
	private RoundCornerProgressBar mMengPb = null;
	private RoundCornerProgressBar mWowPb = null;
	private RoundCornerProgressBar mYesPb = null;
	private RoundCornerProgressBar mCaiPb = null;
	private TextView mZanTicketTv = null;
	private TextView mHaTicketTv = null;
	private TextView mCaoTicketTv = null;
	private TextView mMengTicketTv = null;
	private TextView mWowTicketTv = null;
	private TextView mYesTicketTv = null;
	private TextView mCaiTicketTv = null;
	private TextView mZanAddoneTv = null;
	private TextView mHaAddoneTv = null;
	private TextView mCaoAddoneTv = null;
	private TextView mMengAddoneTv = null;
	private TextView mWowAddoneTv = null;
	private TextView mYesAddoneTv = null;
	private TextView mCaiAddoneTv = null;

	private ImageView mHaTv;
	private ImageView mWowTv;
	private ImageView mYesTv;
	private ImageView mMengTv;
	private ImageView mCaoTv;
	private ImageView mZanTv;
	private ImageView mCaiTv;

	private MoodCommentDataRequest moodCommentEvent;

	/**
	 * The mood layout is inflated without a parent and becomes the content of a dialog with
	 * DialogNoticeStyle; the lookups below search only that layout.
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

	/**
	 * The five capped moods show as selected once their maximum is reached; zan or cai is selected
	 * from the stored state, 1 or 2, after both are first cleared.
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
	 * handleEmotionRate fills in the rate fields before they are read. The wow row reads getDian
	 * for its count.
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

	private void updateTicketAndPb(TextView ticketTv, RoundCornerProgressBar pb,
			String ticketCount, int pbValue) {
		ticketTv.setText(AppUtils.getMoodTicketTextByCount(ticketCount));
		pb.setProgress(pbValue);
	}

	/**
	 * Updates the record before the selection check so a vote that reaches the cap shows at once.
	 * The +1 progress step is then overwritten by updateTicketAndPb, which sets the bar to the
	 * recomputed rate.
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
		DebugUtils.d("zan2 handleMoodDataWhenClick ticket: " + ticket + " rate: " + rate);
		updateTicketAndPb(tickeTv, pb, ticket, rate);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_number_btn:
			handleClickCommentCountBtn();
			break;
		default:
			break;
		}
	}

	/**
	 * Without a registered user or a Pager nothing is sent, so the vote exists only in the local
	 * record and counts.
	 */
	private void sendMoodData2Server(String mood_type) {
		RegisteredUserData data = SettingManager.getRegisterUserData(this);
		if (data != null && mData != null) {
			DebugUtils.d("mood2 zan begin");
			moodCommentEvent.updateMoodComment(mData.getId(), mood_type,
					mData.getModel(), data.getUid());
		}
	}

	/**
	 * Message 10 carries a TextView to clear the +1 label; 100 hides the comment count. Any other
	 * code is ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// clear the "+1" text of a mood
				if (msg.obj instanceof TextView) {
					((TextView) msg.obj).setText("");
				}
				break;
			case 100:
				showCommentNum(false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The +1 label is cleared after 1000 ms by message 10 on mHandler.
	 */
	private void handleAddOneAnim(TextView moodTv) {
		moodTv.setText("+1");
		Message msg = mHandler.obtainMessage(10, moodTv);
		mHandler.sendMessageDelayed(msg, 1000);
	}

	@Override
	protected void onDestroy() {
		DebugUtils.d("save2 activity onDestroy");
		// Writes the vote record back before destruction so that mood caps and zan/cai state
		// survive into later visits.
		DBManager.addZanCai2Db(this, mZanCaiRecord);
		super.onDestroy();
	}

	/**
	 * Back closes an open share sheet first and otherwise leaves through handleClickBack; in both
	 * cases it returns true so the key is consumed. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDonotingOtherKeycode = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mShareRl.getVisibility() == View.VISIBLE) {
				visibleShareLayout(false);
			} else {
				handleClickBack();
			}
		} else {
			isDonotingOtherKeycode = super.onKeyDown(keyCode, event);
		}
		return isDonotingOtherKeycode;
	}

	/**
	 * The swipe-to-finish and base-class back paths also go through handleClickBack, so the result
	 * intent is set however the screen closes.
	 */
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
	 * A push-opened screen with no home screen running starts MainActivity. Otherwise it returns
	 * result 200 with the comment count and index, plus the vote extras when the fragment recorded
	 * a vote. Both paths then finish with the slide-out animation.
	 */
	private void handleClickBack() {
		DebugUtils.d("activity2 vote2 isHomePageExist: " + isHomePageExist());
		if (mIsFromNotification && !isHomePageExist()){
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

	private boolean isHomePageExist() {
		WezeitApplication app = (WezeitApplication) getApplication();
		// Looks up the main activity by class name in the application's activity registry; a null
		// application counts as absent.
		return app != null ?
			app.findActivityState(MainActivity.class.getName()) != null : false;
	}

	/********************************************
	 * 注册/登陆回调
	 ********************************************/
	@Override
	public void onTouristRegisterSuccess() {
	}

	@Override
	public void onTouristRegisterFailed(int errCode, String errMsg) {
	}

	/**
	 * Action codes map to the resume handlers: 1 opens the mood dialog, 2 adds the favorite, 4
	 * opens the comment editor and 17 opens the comment list. Any other code is ignored.
	 */
	@Override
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
		default:
			break;
		}
	}
}
