/*
 * Plays an audio article: a web view shows the page, a cover image and play controls sit above it,
 * and a bottom bar offers favorite, mood votes, comments and sharing. onCreate runs initView,
 * initWidget, setupListener and initData in that order, and initData reads the intent either as a
 * local Pager or as a bare article id from a push notification. Playback is handed to MusicService
 * through start intents, with the current track kept in static Constants fields; the service
 * reports back through broadcasts registered in onResume and unregistered in onDestroy. Mood votes
 * change a local ZanCaiRecord, which is written to the database in onDestroy, and are also sent to
 * the server.
 */
package com.calvanix.wezeit.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.calvanix.wezeit.DP;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.application.WezeitApplication;
import com.calvanix.wezeit.entity.AdConfig;
import com.calvanix.wezeit.entity.CommentParam;
import com.calvanix.wezeit.entity.MoodCommentInfo;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.entity.SimpleIdRecord;
import com.calvanix.wezeit.entity.ZanCaiRecord;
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
import com.calvanix.wezeit.service.MusicService;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.tools.FileUtils;
import com.calvanix.wezeit.tools.ShareTools;
import com.calvanix.wezeit.tools.ShareTools.OnShareListener;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.Constants;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.PreferenceUtils;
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
 * @desc 音频播放
 */
public class AudioActivity extends BaseActivity implements OnClickListener, LoginRegisterInterface {
	/**
	 * Set in onResume and onPause; onPause reports their difference in whole seconds as the read
	 * time.
	 */
	private long starttime;
	private long endtime;
	/**
	 * Overwritten in onPause from the "avatar_id" preference, which defaults to a single space.
	 */
	private String user_id;
	/**
	 * Taken from AppUtils.showFooter(mData); handleWebviewPageFinished fetches mood counts only
	 * while this is true.
	 */
	private boolean mShowFooter = true;
	/**
	 * True when the intent lacks key_intent_is_from_local set to true. mData then holds only an id
	 * and an H5 url, so a click that finds an empty title fetches the pager instead of acting.
	 */
	private boolean mIsFromNotification = false;
	private VideoViewHolder mHolder;
	private GifMovieView mLoadingGmv;
	private CustomWebView mWebView;
	private RelativeLayout mLoadingRl;
	private ImageView mLoadingIv;
	private ImageButton mHaMoodIb;
	private ImageButton mCommentIb;
	private ImageButton mFavoriteBtn;
	/**
	 * Numeric article id used for favorite and zan/cai database lookups. It keeps its old value
	 * when the id does not parse (convertStrToInt gives -1), because initParams returns before
	 * assigning it.
	 */
	private int nowPagerID;
	/**
	 * Returned to the caller as key_intent_cur_index when the screen closes normally.
	 */
	private int mIndex;
	private MsgDataRequest mPagerEvent;
	private FavoriteDataRequest mFetchFavoriteEvent;
	/**
	 * Starts as an empty Pager so the notification path can set an id and H5 url on it before any
	 * data arrives.
	 */
	private Pager mData = new Pager();
	// -------mood dialog------
	private Dialog mMoodDialog;
	private ViewGroup mMoodView;
	private ImageView mHaTv;
	private ImageView mWowTv;
	private ImageView mYesTv;
	private ImageView mMengTv;
	private ImageView mCaoTv;
	private ImageView mZanTv;
	private ImageView mCaiTv;
	private TextView mCommentCountTv;
	private MoodCommentDataRequest moodCommentEvent;
	/**
	 * Replaced by each successful mood-count response; mood clicks then increment the counts in
	 * this object locally.
	 */
	private MoodCommentInfo mCurMood = new MoodCommentInfo();
	/**
	 * Set just before a recommended-article fetch so the next pager result navigates away instead
	 * of replacing mData; every outcome of the fetch clears it.
	 */
	private boolean mClickRecommendItem = false;
	private long mLastClickRecommendTime;
	// ------share--------
	private RelativeLayout mShareRl;
	private LinearLayout mCircleMenuLayout;
	private OnClickListener mShareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			handleShareItemClick(v.getId());
		}
	};
	private OnShareListener mShareListener = new OnShareListener() {
		@Override
		public void onShareResult(String msg) {
			CommonUtils.showToast(AudioActivity.this, msg);
		}
	};
	/**
	 * Throttle timestamps: comments are limited to one per 20 s, the share button to one per 1 s,
	 * and background taps on the share panel to one per 2 s.
	 */
	private long mLastCommentTime;
	private long mLastClickTime;
	private long mLastClickBgTime;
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
	private boolean isLike = false;
	/**
	 * Called from this activity's own web view clients and JavaScript bridge. A
	 * recommended-article click sets mClickRecommendItem before fetching, so the fetch listener
	 * can tell this request apart from a plain data load.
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
		public void onClickRecommentArticle(String postId) {
			mClickRecommendItem = true;
			mPagerEvent.fetchPagerById(postId);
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
	private final int DELAY_MSG_DISMISS_COMMENT_COUNT_BTN = 3 * 1000;
	// ---------update mood status ----------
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
	/**
	 * Tapping any mood bar closes the dialog without voting.
	 */
	private OnClickListener mProgressBarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissMoodDialog();
		}
	};
	/**
	 * "good" and "bad" are mutually exclusive, one vote per article, going by the zan/cai state
	 * stored in mZanCaiRecord. The other moods are capped by AppUtils.isMoodOverMax. A vote that
	 * is allowed updates the dialog locally and then reaches sendMoodData2Server; a refused vote
	 * shows a toast and returns before any update or request.
	 */
	private OnClickListener mMoodClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mData != null) {
				String mood_type = "";
				int state;
				switch (v.getId()) {
				case R.id.zan_count:
					mood_type = "good";
					// State 1 means a "good" vote was already given and state 2 a "bad" vote, as
					// the toasts show; either one blocks both buttons.
					state = DBManager.getZanCaiState(mZanCaiRecord);
					if (DBManager.isAlreadyZanOrCai(state)) {
						if (state == 1) {
							CommonUtils.showToast(AudioActivity.this, R.string.already_zan_notice);
						} else if (state == 2) {
							CommonUtils.showToast(AudioActivity.this, R.string.already_cai_notice);
						}
						return;
					}
					handleMoodDataWhenClick(mZanTv, mZanAddoneTv, mZanTicketTv, mZanPb, mood_type, mZanCaiRecord, mCurMood);
					break;
				case R.id.ha_count:
					mood_type = "ha";
					if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
						CommonUtils.showToast(AudioActivity.this, R.string.click_mood_time_over);
						return;
					}
					handleMoodDataWhenClick(mHaTv, mHaAddoneTv, mHaTicketTv, mHaPb, mood_type, mZanCaiRecord, mCurMood);
					break;
				case R.id.cao_count:
					mood_type = "cao";
					if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
						CommonUtils.showToast(AudioActivity.this, R.string.click_mood_time_over);
						return;
					}
					handleMoodDataWhenClick(mCaoTv, mCaoAddoneTv, mCaoTicketTv, mCaoPb, mood_type, mZanCaiRecord, mCurMood);
					break;
				case R.id.meng_count:
					mood_type = "meng";
					if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
						CommonUtils.showToast(AudioActivity.this, R.string.click_mood_time_over);
						return;
					}
					handleMoodDataWhenClick(mMengTv, mMengAddoneTv, mMengTicketTv, mMengPb, mood_type, mZanCaiRecord, mCurMood);
					break;
				case R.id.wow_count:
					// The wow button is sent to the server under the type "dian", which also
					// matches the key used in initHaState.
					mood_type = "dian";
					if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
						CommonUtils.showToast(AudioActivity.this, R.string.click_mood_time_over);
						return;
					}
					handleMoodDataWhenClick(mWowTv, mWowAddoneTv, mWowTicketTv, mWowPb, mood_type, mZanCaiRecord, mCurMood);
					break;
				case R.id.yes_count:
					mood_type = "yes";
					if (AppUtils.isMoodOverMax(mZanCaiRecord, mood_type)) {
						CommonUtils.showToast(AudioActivity.this, R.string.click_mood_time_over);
						return;
					}
					handleMoodDataWhenClick(mYesTv, mYesAddoneTv, mYesTicketTv, mYesPb, mood_type, mZanCaiRecord, mCurMood);
					break;
				case R.id.cai_count:
					mood_type = "bad";
					state = DBManager.getZanCaiState(mZanCaiRecord);
					if (DBManager.isAlreadyZanOrCai(state)) {
						if (state == 1) {
							CommonUtils.showToast(AudioActivity.this, R.string.already_zan_notice);
						} else if (state == 2) {
							CommonUtils.showToast(AudioActivity.this, R.string.already_cai_notice);
						}
						return;
					}
					handleMoodDataWhenClick(mCaiTv, mCaiAddoneTv, mCaiTicketTv, mCaiPb, mood_type, mZanCaiRecord, mCurMood);
					break;
				}
				// Reached only when the vote was not refused above.
				sendMoodData2Server(mood_type);
			}

		}
	};
	/**
	 * Loaded from the database by nowPagerID in loadFooterBarData, changed in memory by every
	 * vote, and written back in onDestroy.
	 */
	private ZanCaiRecord mZanCaiRecord;
	/**
	 * Last progress reported by the seek bar; it is sent to the service only when a drag ends.
	 */
	private int seekedToposition = 0;

	/**
	 * Starts a new top-level comment, so the parent id passed is empty.
	 */
	private void handleDoComment(String originalcomment) {
		CommentParam params = getCommentParams(originalcomment, "");
		jump2DoCommentPage(params);
	}

	/**
	 * Returns null when no registered user is stored, in which case DoCommentActivity receives
	 * null params.
	 */
	public CommentParam getCommentParams(String orignComment, String pid) {
		CommentParam params = null;
		RegisteredUserData userData = SettingManager.getRegisterUserData(this);
		if (userData == null) {
			return params;
		}
		params = new CommentParam();
		DebugUtils.d("comment2 post2 pid: " + pid);
		params.setPost_id(mData.getId());
		params.setUid(userData.getUid());
		params.setContent(orignComment);
		params.setPid(pid);
		params.setModel(mData.getModel());
		return params;
	}

	private void jump2DoCommentPage(CommentParam params) {
		// Elapsed milliseconds are divided by 1000 using integer division, so 19,999 ms gives 19
		// and is still refused. onActivityResult resets the timestamp to 0 when the comment screen
		// returns no data, which lifts the block.
		if ((System.currentTimeMillis() - mLastCommentTime) / 1000 < 20) {
			CommonUtils.showToast(this, R.string.comment_frequent_notice);
			return;
		}
		Intent intent = new Intent(this, DoCommentActivity.class);
		intent.putExtra("key_intent_comment_params", params);
		intent.putExtra("key_intent_pager", mData);
		// Action 104 and request code 101 are matched by the 101 branch of onActivityResult.
		intent.putExtra("key_intent_action", 104);
		startActivityForResult(intent, 101);
		mLastCommentTime = System.currentTimeMillis();
		DebugUtils.d("comment3 news jump2DoCommentPage");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugUtils.d("comment3 news page onActivityResult arg0: " + requestCode + " arg1: " + resultCode);
		// 101 returns from DoCommentActivity: no data means nothing was posted, so the throttle is
		// cleared; otherwise the count is updated and the comment list opens. 100 returns from
		// CommentActivity and only refreshes the count. Both default to the current count when the
		// extra is missing.
		if (requestCode == 101) {
			if (data == null) {
				mLastCommentTime = 0;
			} else {
				int count = data.getIntExtra("key_intent_comment_count", AppUtils.getCommentCount(mData));
				handleUpdateCommentCountWhenBack(count);
				DebugUtils.d("comment3 news page onActivityResult count: " + count);
				jump2CommentPage(mData);
			}
		} else if (requestCode == 100 && data != null) {
			int count = data.getIntExtra("key_intent_comment_count", AppUtils.getCommentCount(mData));
			handleUpdateCommentCountWhenBack(count);
			DebugUtils.d("comment3 news page onActivityResult count: " + count);
		}
	}

	private void handleUpdateCommentCountWhenBack(int count) {
		if (mData != null) {
			// Pager keeps the comment count as a string, so the int is turned back into text
			// before the badge is redrawn.
			mData.setComment("" + count);
			updateCommentCount(mData);
		}
	}

	private void updateCommentCount(Pager data) {
		if (data != null) {
			updateCommentCount(AppUtils.convertStrToInt(data.getComment()));
		}
	}

	private void updateCommentCount(int count) {
		mCommentCountTv.setText("" + count);
		// The badge is shown only for a positive count while the player is neither preparing nor
		// playing; a count of 0 hides it.
		if (count > 0 && mPlayState != PlayState.PREPARE && mPlayState != PlayState.PLAYING) {
			if (mCommentCountTv.getVisibility() != View.VISIBLE) {
				mCommentCountTv.setVisibility(View.VISIBLE);
			}
		} else if (mCommentCountTv.getVisibility() == View.VISIBLE) {
			mCommentCountTv.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Created on the activity's thread, so the messages below touch views on the UI thread.
	 * Message 10 clears a "+1" label one second after handleAddOneAnim; message 501 comes from
	 * sendDismissVideoControlBarDelay.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 501:
				VideoViewHolder holder = (VideoViewHolder) msg.obj;
				break;
			case 10:
				if (msg.obj instanceof TextView) {
					((TextView) msg.obj).setText("");
				}
				break;
			}
		};
	};
	/**
	 * Favorite add and remove results are only logged; the button and local cache were already
	 * updated before the request.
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
	private enum PlayState {
		INIT, PREPARE, PLAYING, PAUSE, DONE, DESTROY
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initView finds the views that initWidget and setupListener use, and
		// initData comes last because initParams and loadFooterBarData read those views and the
		// mood dialog.
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.activity_audio, null);
		setContentView(view);
		initView(view);
		initWidget();
		setupListener();
		initData(savedInstanceState);
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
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
	private void showNavigationBar(){
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}
	@Override
	public void hideNavigationBar() {
		// The layout flags keep content laid out as if the status bar were absent, so hiding it
		// does not resize the page.
		int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		uiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
		getWindow().getDecorView().setSystemUiVisibility(uiFlags);
	}
	private void initView(View view) {
		initBottomBarView();
		initShareView();
		initCommonView();
		initReturnButton();
		initFakeStatusBarHeight();
		initTitleBarBg(R.color.main_color_titlebar_black);
		audio_playbig = (ImageView) findViewById(R.id.play_symbol_iv);
		// The large play symbol starts playback and is then replaced by the compact control bar.
		audio_playbig.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				handleStartPlayAudio(mData);
				audio_playbig.setVisibility(View.GONE);
				audio_playcontrol.setVisibility(View.VISIBLE);
			}
		});
		audio_play = (ImageView) findViewById(R.id.audioactivity_play);
		// The compact button toggles play and pause through handleStartPlayAudio.
		audio_play.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				handleStartPlayAudio(mData);
			}
		});
		audio_seekbar = (SeekBar) findViewById(R.id.audioactivity_seekbar);
		audio_time = (TextView) findViewById(R.id.audioactivity_time_total);
		audio_playcontrol = (RelativeLayout) findViewById(R.id.audio_control_ll);
		audio_seekbar.setOnSeekBarChangeListener(new ProcessBarListener());
		mTitleBarRl.setBackgroundResource(R.color.black);
		mCommentCountTv = (TextView) findViewById(R.id.comment_count_tv);
		mLoadingGmv = (GifMovieView) findViewById(R.id.gmv);
		mLoadingIv = (ImageView) findViewById(R.id.loading_iv);
		mLoadingRl = (RelativeLayout) findViewById(R.id.loading_container);

		mWebView = (CustomWebView) findViewById(R.id.webview);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setTranslucentStatus(true);
		setSwipeBackEnable(true);
		showFullScreen(false);
		// Must run after setContentView, because the holder looks up its views inside the inflated
		// layout.
		mHolder = new VideoViewHolder(view);
	}
	/**
	 * Holds the play symbol and the cover image view; loadVideoCoverImage fills indexIv.
	 */
	class VideoViewHolder {
		ImageView playSymbolIv;
		ImageView indexIv;

		public VideoViewHolder(View convertView) {
			playSymbolIv = (ImageView) convertView
					.findViewById(R.id.play_symbol_iv);
			indexIv = (ImageView) convertView.findViewById(R.id.video_image_iv);
		}
	}

	private void initShareView() {
		mShareRl = (RelativeLayout) WmmUiUtil.findViewById(this, R.id.share_rl);
		mCircleMenuLayout = (LinearLayout) WmmUiUtil.findViewById(mShareRl,R.id.id_menulayout);
	}

	private void initBottomBarView() {
		mFavoriteBtn = (ImageButton) findViewById(R.id.like_button);
		mHaMoodIb = (ImageButton) findViewById(R.id.ha_button);
		mCommentIb = (ImageButton) findViewById(R.id.comment_button);
	}

	private void initWidget() {
		// ShareSDK is initialized before any share platform object is created in
		// handleShareItemClick.
		ShareSDK.initSDK(this);
		initTools();
		// The mood dialog has to be built here, before initData, because loadFooterBarData sets
		// the selection state of its mood icons.
		initHaMoodDialog();
		initBottomWidget();
		initWebViewSetting();
	}

	private void initWebViewStorage() {
		mWebView.getSettings().setDomStorageEnabled(true);
		// The app cache is capped at 1024 * 1024 * 8 = 8,388,608 bytes, and the web database is
		// kept under the application's cache directory.
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();

		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDatabasePath(appCachePath);
	}

	/**
	 * JavaScript is needed for the hideContent() call after each page load and for the JavaScript
	 * interfaces added in setupWebViewListener.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebViewSetting() {
		WebSettings webseting = mWebView.getSettings();
		webseting.setRenderPriority(RenderPriority.HIGH);
		webseting.setJavaScriptEnabled(true);
		webseting.setSupportZoom(true);
		webseting.setUseWideViewPort(true);
		webseting.setLoadWithOverviewMode(true);
		initWebViewStorage();
	}

	private void initTools() {
		mPagerEvent = new MsgDataRequest(this);
		setupNotifiListener();
	}

	/**
	 * Only the first pager of a successful result is used. When mClickRecommendItem is set, the
	 * result opens a new screen; otherwise it becomes this screen's data.
	 */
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
	 * Opens a news article as local data at index 0, sliding in from the right.
	 */
	protected void gotoNewsActivity(Pager data) {
		Intent intent = new Intent(this, NewsActivity.class);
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
	 * Model "2" opens another AudioActivity and any other model opens NewsActivity. This screen
	 * then finishes when the application counts more than one news activity.
	 */
	private void handleFetchCommentArticleDone(Pager data) {
		if ("2".equals(data.getModel())) {
			jump2VideoPage(data);
		} else {
			gotoNewsActivity(data);
		}
		WezeitApplication app = (WezeitApplication) getApplication();
		int count = app.getNewsActivityCount();
		DebugUtils.d("news2 recomm2 handleFetchCommentArticleDone, activity count: "
				+ count);
		if (count > 1) {
			finish();
		}
	}

	/**
	 * Without a network it opens NetErrorActivity instead. Request code 106 has no branch in
	 * onActivityResult, so the result is ignored.
	 */
	private void jump2VideoPage(Pager data) {
		Intent intent = new Intent();
		if (WmmNetworkUtil.isNetworkAvailable(this)) {
			intent.setClass(this, AudioActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("key_intent_cur_index", 0);
			bundle.putBoolean("key_intent_is_from_local", true);
			bundle.putParcelable("key_intent_obj", data);
			intent.putExtras(bundle);
		} else {
			intent.setClass(this, NetErrorActivity.class);
		}
		startActivityForResult(intent, 106);
		overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
	}

	/**
	 * Replaces the screen's data. For notification opens the mood counts are fetched here, because
	 * handleWebviewPageFinished skips them when mIsFromNotification is set.
	 */
	private void updateDataWhenPagerGet(Pager p) {
		mData = p;
		int id = AppUtils.convertStrToInt(mData.getId());
		if (id != -1) {
			nowPagerID = id;
			if (mIsFromNotification) {
				fetchMoodData();
			}
		}
	}

	private void initBottomWidget() {
		mFetchFavoriteEvent = new FavoriteDataRequest(this);
		mFetchFavoriteEvent.setOnSimpleRequestListener(mSimleRequestListener);
	}

	private void setupListener() {
		setupBottomBarListener();
		setupShareLayoutListener();
		setupWebViewListener();
		setLoginRegisterInterface(this);
	}

	/**
	 * Every link navigation is intercepted and returns true, so the web view itself does not
	 * follow links; comfirmDialogInit decides what to open.
	 */
	private void setupWebViewListener() {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				comfirmDialogInit(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				DebugUtils.d("news2 webview onReceivedSslError");
				// A certificate error cancels the load instead of proceeding.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				DP.E("news2 webview onReceivedError error:" + description);
				if (!WmmNetworkUtil.isNetworkAvailable(AudioActivity.this)) {
					CommonUtils.showToast(AudioActivity.this,
							R.string.refresh_toast_3);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// After each load, the page's hideContent() function is called through a
				// javascript: url before the listener is told the page finished.
				String callll = "javascript:hideContent()";
				mWebView.loadUrl(callll);
				if (mOnNewsCommentInterListener != null) {
					mOnNewsCommentInterListener.onWebviewPageFinished();
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (mOnNewsCommentInterListener != null) {
				}
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (mOnNewsCommentInterListener != null) {
					mOnNewsCommentInterListener
							.onWebViewProgressChanged(newProgress);
				}
			};
		});
		// The same activity is exposed under three names, so scripts can reach
		// wezeit_show_comments and hideRelate through any of them.
		mWebView.addJavascriptInterface(this, "quiz_function");
		mWebView.addJavascriptInterface(this, "follow_function");
		mWebView.addJavascriptInterface(this, "webview_function");

	}

	private void setupShareLayoutListener() {
		// Tapping the dim background closes the share panel, at most once per 2 s.
		mShareRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - mLastClickBgTime < 2000) {
					return;
				}
				mLastClickBgTime = System.currentTimeMillis();
				visibleShareLayout(false);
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
		// The menu area gets the share listener too, so taps inside it are absorbed by the early
		// return in handleShareItemClick instead of reaching the background handler and closing
		// the panel.
		findViewById(R.id.id_menulayout).setOnClickListener(mShareClickListener);
	}

	/**
	 * Each platform item shares mData through ShareTools with mShareListener showing the result.
	 * Every id except the menu area, including cancel through default, closes the panel
	 * afterwards.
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
		default:
			break;
		}
		visibleShareLayout(false);
	}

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
	 * Three paths: a notification open with no title fetches the pager first, a visitor with no
	 * user is sent to the login screen, and otherwise the favorite is toggled from its stored
	 * state and the click is logged to analytics.
	 */
	private void handleClickLike(View v) {
		if (mIsFromNotification && (TextUtils.isEmpty(mData.getTitle()))) {
			mPagerEvent.fetchPagerById("" + nowPagerID);
			DebugUtils
					.d("push2 mood2 click mood, from notification, page null, so load data");
		} else if (!SettingManager.hasUser(this)) {
			Intent intent = new Intent(this, Li_MainActivity.class);
			startActivity(intent);
			return;
		} else {
			// The database is read again here instead of trusting isLike, so the toggle follows
			// what is actually stored.
			isLike = isFavorite();
			if (isLike == false) {
				handleAddFavorite();
			} else {
				cancelFavorite();
			}
			MobclickAgent.onEvent(this, "likeClick");
			
			
			//////竹哥统计
			
    		
			SharedPreferences pref = getSharedPreferences("user_info", 0);
			String user_id = pref.getString("avatar_id", " ");	
			
			JSONObject eventObject = new JSONObject();
				try {
					eventObject.put("post_id", mData.getId());
					eventObject.put("device_id", CommonUtils.getDeviceId(this));
					eventObject.put("user_id", user_id);
					eventObject.put("action", "collection");	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZhugeSDK.getInstance().track(this,"文章互动",
						eventObject);
				
		}
	}
	/**
	 * articleId is read from nowPagerID before the refresh below, so the database, cache and
	 * server removal all use the value held on entry. An id of -1 returns after the button has
	 * already been deselected.
	 */
	private void cancelFavorite() {
		mFavoriteBtn.setSelected(false);
		int articleId = nowPagerID;
		if (!mIsFromNotification) {
			int id = AppUtils.convertStrToInt(mData.getId());
			if (id == -1) {
				// TODO, show remove failed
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
		// Removal is sent to the server only when a user id is stored, along with the current time
		// in milliseconds and the device id.
		if (userId != null) {
			mFetchFavoriteEvent.removeFavoriteFromServer(articleId, userId,
					mData.getModel(), "" + System.currentTimeMillis(),
					CommonUtils.getDeviceId(this));
		}
	}

	/**
	 * Writes the local database and cache first, then selects the button, then sends the add to
	 * the server.
	 */
	private void handleAddFavorite() {
		addFavorite2DbCache();
		mFavoriteBtn.setSelected(true);
		handleAddFavorite2Server();
		CommonUtils.showToast(this, R.string.favorite_toast_1);
	}

	/**
	 * The server add needs both a stored user and a non-null uid; otherwise the favorite stays
	 * local only.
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
	 * An id that does not parse as an integer falls back to 0 (for example "abc"), and 0 is then
	 * looked up in the favorites database.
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
	 * Same fetch-first rule as the other bottom buttons. A registered user gets the mood dialog
	 * after the click is logged; other visitors go to the login screen.
	 */
	private void handleClickHa(View v) {
		DebugUtils.d("push2 mood2 click mood mIsFromNotification: "
				+ mIsFromNotification);
		if (mIsFromNotification && (TextUtils.isEmpty(mData.getTitle()))) {
			mPagerEvent.fetchPagerById("" + nowPagerID);
			DebugUtils
					.d("push2 mood2 click mood, from notification, page null, so load data");
		} else {
			DebugUtils.d("push2 click mood share, page data not null, mIsFromNotification: "
					+ mIsFromNotification);
			if (!SettingManager.hasUser(this)) {
				Intent intent = new Intent(this, Li_MainActivity.class);
				startActivity(intent);
				return;
			} else {
				MobclickAgent.onEvent(this, "haClick");
				
				//////竹哥统计
	    		
				SharedPreferences pref = getSharedPreferences("user_info", 0);
				String user_id = pref.getString("avatar_id", " ");	
				
				JSONObject eventObject = new JSONObject();
					try {
						eventObject.put("post_id", mData.getId());
						eventObject.put("device_id", CommonUtils.getDeviceId(this));
						eventObject.put("user_id", user_id);
						eventObject.put("action", "support");	
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ZhugeSDK.getInstance().track(this,"文章互动",
							eventObject);
				
				showMoodDialogPop(v);
			}
		}
	}

	/**
	 * Marks the passed button selected; the dialog's dismiss listener clears only mHaMoodIb.
	 */
	private void showMoodDialogPop(View v) {
		mMoodDialog.show();
		v.setSelected(true);
	}

	/**
	 * Opens the comment list, or fetches the pager first for an empty notification open, and logs
	 * the click whether or not the list opened.
	 */
	private void handleClickComment(View v) {
		handleClickCommentCountBtn();
		MobclickAgent.onEvent(this, "commentClick");
		SharedPreferences pref = getSharedPreferences("user_info", 0);
		String user_id = pref.getString("avatar_id", " ");	
		//////竹哥统计
		
		JSONObject eventObject = new JSONObject();
			try {
				eventObject.put("post_id", mData.getId());
				eventObject.put("device_id", CommonUtils.getDeviceId(this));
				eventObject.put("user_id", user_id);
				eventObject.put("action", "comment");	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ZhugeSDK.getInstance().track(this,"文章互动",
					eventObject);
		
		
	}

	/**
	 * A notification open with no data fetches the pager instead of sharing. Otherwise clicks less
	 * than 1 s apart are dropped before the panel opens.
	 */
	private void handleClickShare(View v) {
		DebugUtils.d("push2 share2 click share mIsFromNotification: "
				+ mIsFromNotification);
		if (mIsFromNotification && (TextUtils.isEmpty(mData.getTitle()))) {
			mPagerEvent.fetchPagerById("" + nowPagerID);
			DebugUtils
					.d("push2 share2 click share, but not get data, so fetch data and return");
		} else {
			if (System.currentTimeMillis() - mLastClickTime < 1000) {
				return; // 防止频繁点击
			}
			DebugUtils.d("push2 share2 click share, page data not null, mIsFromNotification: "
					+ mIsFromNotification);
			MobclickAgent.onEvent(this, "shareClick");
			mLastClickTime = System.currentTimeMillis();
			visibleShareLayout(true);
		}
	}

	/**
	 * Animates only when the visibility really changes, so repeated calls do not restart the 300
	 * ms animations.
	 */
	private void visibleShareLayout(boolean show) {
		final int during = 300;
		if (show) {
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
	 * Slides the menu in from 300 px below, or out by 300 px downward. The view is left VISIBLE
	 * either way, and the parent's fade hides it.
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

	/**
	 * The view stays visible while fading and is set to GONE only when a hide animation ends.
	 */
	private void visibleViewWithAlphaAnim(final View view, final boolean visble,  int duration) {
		view.setVisibility(View.VISIBLE);
		Animation anim = ViewUtils.getVisibleAnim(visble, duration);
		anim.setDuration(duration);
		anim.setAnimationListener(new AnimationListener() {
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

	@Override
	public void onClick(View v) {
	}

	

	/**
	 * initParams runs first and onRestoreData second, so saved state overrides the intent.
	 * loadFooterBarData needs nowPagerID, and the url, cover and comment badge all read the final
	 * mData.
	 */
	private void initData(Bundle savedInstanceState) {
		initParams();
		onRestoreData(savedInstanceState);
		loadFooterBarData();
		addMepoClickCountById(mData);
		loadWebviewUrl(AppUtils.getWebviewDefaultUrl(mData, true));
		loadVideoViewData();
		mTitleTypeTv.setText(R.string.wezeit);
		handleLoading();
		initcommentnum();
	}

	/**
	 * convertStrToInt gives -1 for an unparseable count; both -1 and 0 hide the badge.
	 */
	private void initcommentnum() {
		if (AppUtils.convertStrToInt(mData.getComment()) == -1 || AppUtils.convertStrToInt(mData.getComment()) ==0) {
			mCommentCountTv.setVisibility(View.GONE);
		}else {
			mCommentCountTv.setVisibility(View.VISIBLE);
			mCommentCountTv.setText(""+AppUtils.convertStrToInt(mData.getComment()));
		}
	
	}

	/**
	 * Chooses the loading image from the stored ad config: no config or an empty path uses the
	 * bundled gif, a ".gif" path plays that file, and any other path is decoded as a bitmap. The
	 * loading layer is hidden 300 ms later in every case.
	 */
	private void handleLoading() {
		AdConfig data = SettingManager.getNewsLoadingImageData(this);
		DebugUtils.d("loading2 handleLoading data null: " + (data == null));
		if (data == null) {
			handleDefaultLoading();
			goneLoadingViewDelay();
		} else {
			String imagePath = data.getImagePath();
			DebugUtils.d("loading2 home page load wezeit ad, imagePath: "
					+ imagePath);
			if (!TextUtils.isEmpty(imagePath)) {
				if (imagePath.endsWith(".gif")) {
					DebugUtils.d("loading2 gif");
					handleGifLoading(data);
				} else {
					DebugUtils.d("loading2 not gif");
					handlePngLoading(data);
				}
			} else {
				handleDefaultLoading();
			}
			goneLoadingViewDelay();
		}

	}
	private void goneLoadingViewDelay() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				goneLoadingView();
			}
		}, 300);
	}

	private void handleDefaultLoading() {
		mLoadingIv.setVisibility(View.GONE);
		mLoadingGmv.setVisibility(View.VISIBLE);
		mLoadingGmv.setMovieResource(R.drawable.news_loading);
	}

	/**
	 * Falls back to the bundled gif when the file is missing or cannot be decoded.
	 */
	private void handlePngLoading(AdConfig data) {
		String path = data.getImagePath();
		if (FileUtils.isFileExistByFullPath(path)) {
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
		} else {
			DebugUtils.d("loading2 image file not exist");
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

	private void loadWebviewUrl(String url) {
		DebugUtils.d("discovery2 jump3 vote2 news2 current url: " + url);
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	/**
	 * Logs a view event with value 1 for every open and, for models other than "1", hits the
	 * server's click counter. The map and url read mData, which initData passes in as data anyway.
	 */
	private void addMepoClickCountById(Pager data) {
		HashMap<String, String> map = AppUtils.getAnalyzeMap(mData, CommonUtils.getDeviceId(this));
		MobclickAgent.onEventValue(this, "viewArticleJSSJ", map, 1);
		if (data != null && !"1".equals(data.getModel())) {
			String url = WezeitAPI.getAddNewsClickUrl("" + mData.getId());
			new GetDataRequest(this).run(url);
		}
	}

	/**
	 * Reads favorite state, then the zan/cai record for nowPagerID, and marks the mood icons to
	 * match the record.
	 */
	private void loadFooterBarData() {
		showFavoriteState();
		mZanCaiRecord = DBManager.getZanCaiStatusById(this, nowPagerID);
		initHaState(mZanCaiRecord);
		DebugUtils.d("zan2 loadFooterBarData record toString: "
				+ mZanCaiRecord.toString());
	}

	private void showFavoriteState() {
		isLike = isFavorite();
		mFavoriteBtn.setSelected(isLike);
	}

	/**
	 * A successful response replaces mCurMood and redraws all bars; a failure is only logged.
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

	/**
	 * A fling from the right edge opens the comment list, with the same fetch-first rule as the
	 * comment button.
	 */
	@Override
	public void onFlingFromRight() {
		handleClickCommentCountBtn();
	}

	@Override
	public void onFlingUpDown() {
		if (mData != null && !"2".equals(mData.getModel())) {
		}
	}

	/**
	 * Notification opens with no title fetch the pager first; the user must click again once it
	 * arrives.
	 */
	private void handleClickCommentCountBtn() {
		if (mIsFromNotification && (TextUtils.isEmpty(mData.getTitle()))) {
			mPagerEvent.fetchPagerById("" + nowPagerID);
			DebugUtils
					.d("push2 mood2 click mood, from notification, page null, so load data");
		} else {
			jump2CommentPage(mData);
		}
	}

	private void jump2CommentPage(Pager data) {
		Intent intent = new Intent(this, CommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("key_intent_obj", data);
		intent.putExtras(bundle);
		startActivityForResult(intent, 100);
		overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
	}

	/**
	 * Saves the whole pager and the notification flag, so a recreated screen does not need the
	 * original intent data.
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
	 * When saved state exists it replaces mData, the footer flag and nowPagerID; here nowPagerID
	 * can become -1 for an id that does not parse.
	 */
	public void onRestoreData(Bundle savedInstanceState) {
		DebugUtils.d("save2 news activity onRestoreData savedInstanceState null: "
				+ (savedInstanceState == null));
		if (savedInstanceState != null) {
			mData = (Pager) savedInstanceState.getParcelable("key_save_instance_pager");
			DebugUtils.d("save2 onRestoreData mData null: " + (mData == null));
			if (mData != null) {
				mShowFooter = AppUtils.showFooter(mData);
				nowPagerID = AppUtils.convertStrToInt(mData.getId());
			}
			mIsFromNotification = savedInstanceState
					.getBoolean("key_save_instance_from_notification");
			DebugUtils.d("save2 onRestoreData mIsFromNotification: "
					+ mIsFromNotification);
		}
	}
	/**
	 * Assumes the intent carries extras. For a local open the pager comes from key_intent_obj,
	 * with optional "path", "title" and "column" extras overriding its fields. For a push, every
	 * extra is read as a string and the last one read becomes the article id. Without a network
	 * the push path opens NetErrorActivity and finishes.
	 */
	private void initParams() {
		Bundle b = getIntent().getExtras();
		boolean isFromLocal = b.getBoolean("key_intent_is_from_local", false);
		mIsFromNotification = !isFromLocal;
		DebugUtils.d("news2 msg2 isFromLocal: " + isFromLocal);
		if (isFromLocal) {
			mData = (Pager)b.getParcelable("key_intent_obj");
			//设置音频播放地址
			mData.setAudio(b.getString("path", mData.getAudio()));

			//设置音频名字
			mData.setTitle(b.getString("title", mData.getTitle()));

			//设置音频栏目
			mData.setColumns(b.getString("column", mData.getColumns()));

			mIndex = b.getInt("key_intent_cur_index", 0);
			int temp = AppUtils.convertStrToInt(mData.getId());
			mShowFooter = AppUtils.showFooter(mData);
			// An id that does not parse returns here, skipping the player-state block below.
			if (temp == -1) {
				return;
			}
			nowPagerID = temp;
		} else {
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
			// The id string is stored on mData and also converted for nowPagerID, and the H5 url
			// is built from it so the web view can load before the pager is fetched.
			nowPagerID = TextCommonUtils.convertStr2Integer(value);
			mData.setId(value);
			mData.setHtml5(getH5UrlById(value));
		}
		DebugUtils.d("jump2 footer2 push2 initParams mShowFooter: "
				+ mShowFooter);
		// If this article is the track the service already holds, the compact controls are shown
		// at once with the play/pause icon and total time taken from the static player state.
		if(Constants.MUSIC_ON_ID.equals(mData.getId())){
			audio_playbig.setVisibility(View.GONE);
			audio_playcontrol.setVisibility(View.VISIBLE);
			if(Constants.ISPLAYINGMUSIC){
				audio_play.setImageResource(R.drawable.audioarticle_pause);
			}else{
				audio_play.setImageResource(R.drawable.audioarticle_play);
			}
			audio_time.setText(Constants.MUSIC_TIME);
		}
	}
	/**
	 * Builds the article url for the id and appends the parameter "1" with
	 * WezeitAPI.addParams2WezeitUrl.
	 */
	private String getH5UrlById(String postid) {
		return WezeitAPI.addParams2WezeitUrl(WezeitAPI.getArticleUrlById(postid), "1");
	}
	private void handleWebViewDialogShow(boolean isShow) {
		showFooterBarShadow(isShow);
	}
	/**
	 * Past 50 percent progress it only logs, and only when a network is available.
	 */
	private void handleWebViewProgressChange(int newProgress) {
		if (newProgress > 50) {
			if (WmmNetworkUtil.isNetworkAvailable(this)) {
				DebugUtils.d("jump2 news fragment mShowFooter: " + mShowFooter);
			}
		}
	}

	/**
	 * Pauses the loading gif before hiding it and its container, checking each state first so
	 * repeat calls change nothing.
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
		DebugUtils.d("gone2 goneLoadingView");
	}

	private void showFooterBarShadow(boolean show) {
		if (show) {
			if (findViewById(R.id.bottom_bar_shadow_tv).getVisibility() != View.VISIBLE) {
				findViewById(R.id.bottom_bar_shadow_tv).setVisibility(
						View.VISIBLE);
			}
		} else {
			if (findViewById(R.id.bottom_bar_shadow_tv).getVisibility() != View.INVISIBLE) {
				findViewById(R.id.bottom_bar_shadow_tv).setVisibility(
						View.INVISIBLE);
			}
		}
	}

	/**
	 * Local opens fetch mood counts once the page has loaded, as long as the footer is shown;
	 * notification opens fetch them in updateDataWhenPagerGet.
	 */
	private void handleWebviewPageFinished() {
		DebugUtils.d("ha2 handleWebviewPageFinished");
		if (!mIsFromNotification && mShowFooter) {
			fetchMoodData();
		}
	}

	private void fetchMoodData() {
		if (mData != null) {
			moodCommentEvent.getMoodCommentCountAction(mData.getId(),
					mData.getModel());
		}
	}

	/**
	 * Views are built before listeners are attached to them, and the request object is created
	 * last.
	 */
	private void initHaMoodDialog() {
		initMoodDialogView();
		setupMoodDialogListener();
		initMoodDialogWidget();
	}

	/**
	 * Dismissing the dialog by any route deselects the mood button in the bottom bar.
	 */
	private void setupMoodDialogListener() {
		setupProgressBarListener();
		setupMoodSymbolListener();
		mMoodDialog.setOnDismissListener(new OnDismissListener() {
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
	 * The dialog's content is the layout_mood view inflated once; its child views are looked up
	 * before the dialog is created.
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
	 * A mood icon is selected once its per-article limit is reached. Good and bad are both cleared
	 * first, then at most one is selected: state 1 selects good and state 2 selects bad.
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
	 * handleEmotionRate fills in the rates before any bar is drawn. Wow reads the "dian" count,
	 * good reads the heart rate and bad reads the broken-heart rate.
	 */
	private void updateMoodStatus(MoodCommentInfo mInfo) {
		AppUtils.handleEmotionRate(mInfo);
		updateTicketAndPb(mHaTicketTv, mHaPb, mInfo.getHa(), mInfo.getHaRate());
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
	 * The record is updated first so the icon state reflects the new vote. The bar is bumped by
	 * one and then immediately set to the rate recomputed from the incremented counts, so the
	 * final bar value is that rate.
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
	private SeekBar audio_seekbar;
	private ImageView audio_play;
	private ImageView audio_playbig;
	private TextView audio_time;
	private RelativeLayout audio_playcontrol;
	/**
	 * Begins at INIT; updateCommentCount reads it to hide the badge while preparing or playing.
	 */
	private PlayState mPlayState = PlayState.INIT;
	/**
	 * If this article is already the service's track, the action flips between "pause" and "play"
	 * and the static flag is inverted. For example, MUSIC_ON_ID "12" and playing, then a tap on
	 * article "12", sends "pause" and clears the flag. Any other article sends "play" and becomes
	 * the current track. The pager is stored on the application before the service starts.
	 */
	private void handleStartPlayAudio(Pager data) {
		if (mIsFromNotification && TextUtils.isEmpty(data.getTitle())) {
			mPagerEvent.fetchPagerById("" + nowPagerID);
			return;
		}
		((WezeitApplication)this.getApplication()).setMusicdata(data);
		Intent intent = new Intent(this, MusicService.class);
		String action = null;
		if(Constants.MUSIC_ON_ID.equals(data.getId())){
			if(Constants.ISPLAYINGMUSIC){
				action = "pause";
			}else{
				action = "play";
			}
			Constants.ISPLAYINGMUSIC = !Constants.ISPLAYINGMUSIC;
		}else {
			action = "play";
			Constants.MUSIC_ON_ID = data.getId();
			Constants.ISPLAYINGMUSIC = true;
		}
		
		intent.putExtra("action", action);
		intent.putExtra("path", data.getAudio());
		// The column title is sent only when it is non-empty; the article title is always sent as
		// "detail".
		if(data.getColumns() == null || "".equals(data.getColumns())){
			
		}else {
			intent.putExtra("title", data.getColumns());
		}
		intent.putExtra("detail", data.getTitle());
		startService(intent);
	}
	/**
	 * Every progress change is recorded, including those made by changemusicprogress from service
	 * broadcasts. Only the end of a user drag sends a "dragprogress" intent carrying the last
	 * recorded value.
	 */
	class ProcessBarListener implements SeekBar.OnSeekBarChangeListener{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			seekedToposition = progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			String action = "dragprogress";
			Intent intent = new Intent(AudioActivity.this, MusicService.class);
			intent.putExtra("action", action);
			intent.putExtra("path", mData.getAudio());
			intent.putExtra("title", mData.getColumns());
			intent.putExtra("detail", mData.getTitle());
			intent.putExtra("progress", seekedToposition);
			int position = seekedToposition;
			startService(intent);
		}
	}
	/**
	 * Votes are sent only with a registered user and data; otherwise the local count and record
	 * change without a request.
	 */
	private void sendMoodData2Server(String mood_type) {
		RegisteredUserData data = SettingManager
				.getRegisterUserData(this);
		if (data == null || mData == null) {
			return;
		}
		DebugUtils.d("mood2 zan begin");
		moodCommentEvent.updateMoodComment(mData.getId(), mood_type, mData.getModel(), data.getUid());
	}

	/**
	 * Shows "+1" and queues message 10, which clears the label one second later.
	 */
	private void handleAddOneAnim(TextView moodTv) {
		moodTv.setText("+1");
		Message msg = mHandler.obtainMessage(10, moodTv);
		mHandler.sendMessageDelayed(msg, 1000);
	}

	@Override
	protected void onStop() {
		DebugUtils.d("save2 activity onStop");
		super.onStop();
	}

	/**
	 * The zan/cai record is saved here, so votes made during the visit are kept only once the
	 * screen is destroyed. The receiver is unregistered only if onResume registered it.
	 */
	@Override
	protected void onDestroy() {
		DebugUtils.d("save2 activity onDestroy");
		DBManager.addZanCai2Db(this, mZanCaiRecord);
		if (mPlayReceiverOn) {
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * On back key-down the share panel closes first when open; otherwise the back logic runs.
	 * Other keys use the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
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

	/**
	 * A swipe-back gesture runs the same exit logic as the back key.
	 */
	@Override
	public void scrollToFinishActivity() {
		super.scrollToFinishActivity();
		handleClickBack();
	}

	/**
	 * In landscape the first back returns to portrait. A notification open with no home screen
	 * alive starts MainActivity before finishing; otherwise result 200 carries the comment count
	 * and list index to the caller.
	 */
	private void handleClickBack() {
		DebugUtils.d("activity2 isHomePageExist: " + isHomePageExist());
		if (isFullScreen()) {
			setFullScreen(false);
		} else {
			if (mIsFromNotification && !isHomePageExist()) {
				startActivity(new Intent(this, MainActivity.class));
			} else {
				Intent data = new Intent();
				data.putExtra("key_intent_comment_count",
						AppUtils.convertStrToInt(mData.getComment()));
				data.putExtra("key_intent_cur_index", mIndex);
				setResult(200, data);
			}
			finish();
			overridePendingTransition(R.anim.donoting, R.anim.slide_out_right);
		}
	}
	/**
	 * Asks the application whether MainActivity is among its tracked activities.
	 */
	private boolean isHomePageExist() {
		WezeitApplication app = (WezeitApplication) getApplication();
		return (app != null && (app.findActivityState(MainActivity.class
				.getName()) != null));
	}
	/**
	 * Queues message 501 with the holder, to be delivered after 4,000 ms.
	 */
	private void sendDismissVideoControlBarDelay(VideoViewHolder holder) {
		Message msg = mHandler.obtainMessage(501, holder);
		mHandler.sendMessageDelayed(msg, 1000 * 4);
	}

	/**
	 * Requests the orientation only when it differs from the one already requested.
	 */
	private void setFullScreen(boolean isFull) {
		if (isFull) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}


	private void initHalfFullState(boolean isFull) {

		showFullScreen(isFull);
	}
	/**
	 * Landscape switches to full screen and portrait leaves it, so the layout follows the actual
	 * orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DebugUtils.d("video2 onConfigurationChanged value: "
				+ getResources().getConfiguration().orientation);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			initHalfFullState(true);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			initHalfFullState(false);
		}
	}
	private boolean isFullScreen() {
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}
	/**
	 * Default size for cover thumbnails; loadVideoCoverImage passes the same 1080 and 1899 values.
	 */
	private final int WIDTH_DEFALUT = 1080;
	private final int HEIGHT_DEFALUT = 1899;
	private void loadVideoViewData() {
		loadVideoCoverImage(mHolder, mData);
	}

	private void loadVideoCoverImage(VideoViewHolder holder, Pager data) {
		String thumbnail = getTargetUrl(data.getThumbnail(), 1080, 1899);
		loadImage(holder.indexIv, thumbnail);
	}

	/**
	 * Gif thumbnails and other images use different WezeitAPI url builders; a null thumbnail is
	 * returned unchanged.
	 */
	private String getTargetUrl(String thumbnail, int width, int height) {

		if (thumbnail != null) {
			if (thumbnail.endsWith(".gif")) {
				thumbnail = WezeitAPI.getThumnailGif(thumbnail, width, height);
			} else {
				thumbnail = WezeitAPI.getThumnail(thumbnail, width, height);
			}
		}
		return thumbnail;
	}

	/**
	 * Glide centre-crops the image, shows a solid colour while it loads and cross-fades it in.
	 */
	private void loadImage(ImageView imageView, String thumbnail) {
		Glide.with(this).load(thumbnail).centerCrop()
				.placeholder(R.color.firstpager_no_image).crossFade()
				.into(imageView);
	}
	/**
	 * Service broadcasts: "seekbarmaxprogress" carries the total time text, "pause" and "setplay"
	 * switch the button icon, and "musicprogress" moves the seek bar. The other registered actions
	 * change nothing here.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("seekbarmaxprogress")) {
				audio_time.setText(intent.getStringExtra("seekbarmaxprogress"));
			} else if (intent.getAction().equals("seekbarprogress")) {

			} else if (intent.getAction().equals("pause")) {
				changePlayImg(false);
			} else if (intent.getAction().equals("setplay")) {
				changePlayImg(true);
			} else if (intent.getAction().equals("titledetail")) {

			} else if (intent.getAction().equals("musicprogress")) {
				changemusicprogress(intent.getIntExtra("progress", 0));
			} else if (intent.getAction().equals("stopmusic")) {

			}
		}
	};
	/**
	 * Starts the read-time clock. The receiver is registered once and stays registered through
	 * pauses until onDestroy.
	 */
	@Override
	protected void onResume() {
		starttime = System.currentTimeMillis();
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("seekbarmaxprogress");
		filter.addAction("seekbarprogress");
		filter.addAction("pause");
		filter.addAction("setplay");
		filter.addAction("titledetail");
		filter.addAction("musicprogress");
		filter.addAction("stopmusic");
		if (!mPlayReceiverOn) {
			registerReceiver(broadcastReceiver, filter);
			mPlayReceiverOn = true;
		}
	}
	private boolean mPlayReceiverOn;
	private void changePlayImg(boolean isplaying){
		
		if(isplaying){
			audio_play.setImageResource(R.drawable.audioarticle_pause);
		}else{
			audio_play.setImageResource(R.drawable.audioarticle_play);
		}
	}
	private void changemusicprogress(int count){
		audio_seekbar.setProgress(count);
	}
	/**
	 * Read time is whole seconds: 65,400 ms between resume and pause is reported as 65.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		endtime = System.currentTimeMillis();
		
		/////竹哥统计
		SharedPreferences pref = getSharedPreferences("user_info", 0);
		 user_id = pref.getString("avatar_id", " ");	
		
		JSONObject eventObject = new JSONObject();
		try {
			eventObject.put("category", mData.getModel());
			eventObject.put("readtime", (endtime - starttime)/1000);
			eventObject.put("article_id", mData.getId());
			eventObject.put("device_id",CommonUtils.getDeviceId(this) );
			eventObject.put("user_id", user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ZhugeSDK.getInstance().track(this, "查看文章",
				eventObject);
	}
	@Override
	public void onTouristRegisterSuccess() {
		
	}

	@Override
	public void onTouristRegisterFailed(int code, String msg) {
		
	}

	/**
	 * Resumes the action that needed a login: 1 shows the mood dialog, 2 adds the favorite, 4
	 * opens a new comment, and 17 opens the comment list. Each handler checks for a user again
	 * before acting.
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
		}
		
	}
	private void handleShowCommentPageWhenActivityBack() {
		if (!SettingManager.hasUser(this)) {
			DebugUtils.d("login2 handleShowMoodWhenActivityBack not register, so return");
			return;
		}
		jump2CommentPage(mData);
	}

	private void handleShowMoodWhenActivityBack() {
		if (!SettingManager.hasUser(this)) {
			DebugUtils.d("login2 handleShowMoodWhenActivityBack not register, so return");
			return;
		}
		showMoodDialogPop(mHaMoodIb);
	}

	private void handleCommentArticleWhenActivityBack() {
		if (!SettingManager.hasUser(this)) {
			DebugUtils.d("login2 handleCommentArticleWhenActivityBack not register, so return");
			return;
		}
		handleDoComment("");
	}

	private void handleAddFavoriteWhenActivityBack() {
		if (!SettingManager.hasUser(this)) {
			DebugUtils.d("login2 handleAddFavoriteWhenActivityBack not register, so return");
			return;
		}
		handleAddFavorite();
	}

	/**
	 * Urls containing either marker are ignored by comfirmDialogInit.
	 */
	private final String BLACK_ON = "blackOn";
	private final String BLACK_CLOSE = "blackClose";
	private final String STATUS_H5_JUMP_TO_COMMENT_PAGE = "wezeit_show_coment";
	private String mWebUrl;
	/**
	 * Acts only on urls that are empty or contain neither marker. Site urls go to the inner-link
	 * handler and all other urls go to the external handler.
	 */
	private void comfirmDialogInit(String url) {

		DebugUtils.d("jump3 news2 comfirmDialogInit jump url: " + url);
		mWebUrl = url;
		if ((TextUtils.isEmpty(mWebUrl) || !mWebUrl.contains(
				BLACK_ON))
				&& (TextUtils.isEmpty(mWebUrl) || !mWebUrl.contains(
						BLACK_CLOSE))) {
			if (AppUtils.isWezeitUrl(mWebUrl)) {
				handleInnerLink();
			} else {
				handleExtenalLink(mWebUrl);
			}
		}

	}

	/**
	 * A site url without an article id is treated as external. Article clicks less than 2 s apart
	 * are dropped.
	 */
	private void handleInnerLink() {
		int id = AppUtils.getPagerIdByUrl(mWebUrl);
		DebugUtils.d("jump2 handleInnerLink id: " + id);
		if (id != -1) {
			DebugUtils.d("jump2 handleInnerLink");
			if (System.currentTimeMillis() - mLastClickRecommendTime < 2000) {
				DebugUtils.d("jump2 handleInnerLink click too quick, so return");
				return;
			}
			mLastClickRecommendTime = System.currentTimeMillis();
			handleClickRecommendPager("" + id);
		} else {
			handleExtenalLink(mWebUrl);
		}

	}

	/**
	 * Only http urls are opened, and only when their jump type is not "-1"; they open in the app's
	 * own browser.
	 */
	private void handleExtenalLink(String url) {
		if (url != null) {
			if (AppUtils.isHttpUrl(url)) {
				String jumpType = AppUtils.getJumpTypeInUrl(url);
				DebugUtils.d("jump2 handleInnerLink jumpType: " + jumpType);
				if (!"-1".equals(jumpType)) {
					WmmNetworkUtil.openInWezeitBrowser(this, url);
				}
			}
		}
	}

	private void handleClickRecommendPager(String postId) {
		DebugUtils.d("news2 recomm2 handleClickRecommendPager postId: "
				+ postId);
		if (mOnNewsCommentInterListener != null)
			mOnNewsCommentInterListener.onClickRecommentArticle(postId);
	}
	
	/**
	 * The web view calls this method off the UI thread, so the listener call is posted to mHandler
	 * to run on the thread that created it; the script gets "ok" at once.
	 */
	@JavascriptInterface
	public String wezeit_show_comments() {
		DebugUtils.d("test2 quiz2 wezeit_show_comments");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnNewsCommentInterListener != null)
					mOnNewsCommentInterListener.onClickShowMoreComment();
			}
		});

		return "ok";
	}
	/**
	 * Lets page scripts call hideRelate; it only returns "ok".
	 */
	@JavascriptInterface
	public String hideRelate() {
		return "ok";
	}
}
