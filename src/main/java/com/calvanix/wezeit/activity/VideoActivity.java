/*
 * Shows one video post. The screen has a cover image and title, a WylVideoView with its own
 * control bar, and the post's HTML page in a CustomWebView, plus a bottom bar for favorite, mood
 * voting, comments and sharing. The post comes in as a Pager, either as a parcelable or as a bare
 * id read from the extras, and may be replaced by saved state; mCurPager and nowPagerID are then
 * the shared state that every bottom-bar action reads. mPlayState drives the play, pause and
 * prepare steps and also decides when the comment count may show. One Handler runs the delayed UI
 * work, and orientation changes drive the switch between full and half screen.
 */
package com.calvanix.wezeit.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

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
import com.calvanix.wezeit.entity.UrlSize;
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
import com.calvanix.wezeit.network.MoodCommentDataRequest.MoodCommentListener;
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
import com.calvanix.wezeit.view.video.WylMediaControl;
import com.calvanix.wezeit.view.video.WylVideoView;
import com.calvanix.wezeit.view.video.WylVideoView.OnGestureListener;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends BaseActivity implements OnClickListener,
        LoginRegisterInterface {
    /**
     * Wall-clock times in milliseconds, set in onResume and onPause. Their difference gives the
     * read time that onPause reports.
     */
    private long starttime;
    private long endtime;
    /**
     * Filled in onPause from the "user_info" preference "avatar_id". A single space is used when
     * the key is absent.
     */
    private String user_id;
    private CustomWebView mWebView;
    private ViewGroup mMoodView;
    /**
     * Computed by AppUtils.showFooter from the pager. It decides whether the comment count appears
     * once the page passes 50% progress, and whether mood counts are fetched when the page
     * finishes.
     */
    private boolean mShowFooter = true;
    private Dialog mMoodDialog;

    private Button mCommentCountBtn;
    private TextView mCommentCountTv;

    private LinearLayout mCircleMenuLayout;
    private RelativeLayout mShareRl;

    private ImageButton mFavoriteBtn;
    private ImageButton mHaMoodIb;
    private ImageButton mCommentIb;
    private MsgDataRequest mPagerEvent;

    private ImageView mLoadingIv;
    private GifMovieView mLoadingGmv;
    private RelativeLayout mLoadingRl;
    private FavoriteDataRequest mFetchFavoriteEvent;

    /**
     * Receives the favorite add and remove results from mFetchFavoriteEvent. It only logs them;
     * the button and the local database were already changed before the request, so a server
     * failure leaves the local state as it is.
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

    private int mIndex;
    /**
     * Numeric id of the current post, used for the favorite and zan/cai database lookups and for
     * refetching the pager. initParams and updateDataWhenPagerGet only assign it when the parsed
     * id is not -1.
     */
    private int nowPagerID;
    private boolean isLike = false;

    /**
     * Time of the last comment-compose launch, used to allow at most one launch every 20 seconds.
     * It is reset to 0 when the compose screen returns no data.
     */
    private long mLastCommentTime;
    /**
     * Handler message code and its 3000 ms delay. When the message fires, the comment count views
     * are hidden.
     */
    private final int MSG_DISMISS_COMMENT_COUNT_BTN = 100;
    private final int DELAY_MSG_DISMISS_COMMENT_COUNT_BTN = 3 * 1000;

    /**
     * Starts as an empty Pager, so the notification path in initParams can set an id and H5 URL on
     * it before the full data is fetched.
     */
    private Pager mCurPager = new Pager();

    /**
     * Routes the next fetchPagerById result. When true, the fetched pager is a recommended article
     * to open; when false, it replaces the current pager. Every listener callback resets it.
     */
    private boolean mClickRecommendItem = false;
    /**
     * Last accepted share-button tap, used for the 1000 ms debounce in handleClickShare.
     */
    private long mLastClickTime;

    // videoview
    private WylVideoView mVideoView;
    private RelativeLayout mVideoRl;
    private VideoViewHolder mHolder;
    /**
     * Normal flow: INIT goes to PREPARE in handlePrepareVideo, PREPARE goes to PLAYING in
     * onPrepared, PLAYING and PAUSE swap on taps, and completion sets DONE. INIT, DONE and DESTROY
     * all let handleStartPlayVideo prepare the video anew.
     */
    private enum PlayState {
        INIT, PREPARE, PLAYING, PAUSE, DONE, DESTROY
    }
    private PlayState mPlayState = PlayState.INIT;

    /**
     * Width and height passed to the thumbnail URL builders when the cover image is requested.
     */
    private final int WIDTH_DEFALUT = 1080;
    private final int HEIGHT_DEFALUT = 1899;

    /**
     * Shared by every share-panel child; handleShareItemClick picks the action from the clicked
     * view's id.
     */
    private OnClickListener mShareClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            handleShareItemClick(v.getId());
        }
    };

    /**
     * Shows whatever result text ShareTools reports as a toast.
     */
    private OnShareListener mShareListener = new OnShareListener() {

        @Override
        public void onShareResult(String result) {
            CommonUtils.showToast(VideoActivity.this, result);
        }
    };

    /**
     * One listener for the four bottom-bar buttons, dispatched by view id.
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
            }
        }
    };

    /**
     * Bridges WebView client callbacks and JavaScript calls to this activity's handlers. Call
     * sites check it for null before use.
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
            // The flag must be set before the fetch starts, so that onLoadDataSuccess opens the
            // recommended article instead of overwriting mCurPager.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initView looks up the views; initWidget configures the WebView and
        // builds the mood dialog that loadFooterBarData later marks; setupListener needs both;
        // initData runs last because it fills the views and may replace mCurPager.
        super.onCreate(savedInstanceState);
        View convertView = getLayoutInflater().inflate(
                R.layout.activity_video, null);
        setContentView(convertView);
        initView(convertView);
        initWidget();
        setupListener();
        initData(savedInstanceState);
    }

    /**
     * set the status bar translucent
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        // Sets or clears only the translucent-status bit, with OR or AND-NOT on the window flags,
        // so every other window flag keeps its value.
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

    private void showNavigationBar() {
        // Lays content out under the status bar but, unlike hideNavigationBar, leaves out
        // SYSTEM_UI_FLAG_FULLSCREEN, so the status bar stays visible.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public void hideNavigationBar() {
        View decorView = getWindow().getDecorView();
        // Adding SYSTEM_UI_FLAG_FULLSCREEN to the stable, full-screen layout flags hides the
        // status bar while the layout keeps its size.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    private RelativeLayout titlepart;
    private RelativeLayout titlepart2;

    /**
     * Wires this screen's views. Base-class helpers run first, the title bar background is then
     * forced to black, two title sections are hidden, and the video views are set up last because
     * they depend on the root view passed in.
     */
    private void initView(View convertView) {
        initBottomBarView();
        initShareView();
        initCommonView();
        initReturnButton();
        initFakeStatusBarHeight();
        initTitleBarBg(R.color.main_color_titlebar_black);
        mTitleBarRl.setBackgroundResource(R.color.black);
        titlepart = (RelativeLayout) findViewById(R.id.lililili);
        titlepart2 = (RelativeLayout) findViewById(R.id.lili2);
        titlepart.setVisibility(View.GONE);
        titlepart2.setVisibility(View.GONE);
        mCommentCountBtn = (Button) findViewById(R.id.comment_number_btn);
        mCommentCountTv = (TextView) findViewById(R.id.comment_count_tv);
        mLoadingGmv = (GifMovieView) findViewById(R.id.gmv);
        mLoadingIv = (ImageView) findViewById(R.id.loading_iv);
        mLoadingRl = (RelativeLayout) findViewById(R.id.loading_container);
        mWebView = (CustomWebView) findViewById(R.id.webview);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Makes the status bar translucent and enables swipe-back; scrollToFinishActivity handles
        // the swipe.
        setTranslucentStatus(true);
        setSwipeBackEnable(true);
        initVideoView(convertView);
    }

    /**
     * init widget in share panel
     */

    private void initShareView() {
        mShareRl = (RelativeLayout) WmmUiUtil.findViewById(this,
                R.id.share_rl);
        // The menu is looked up inside mShareRl, so it is shown and hidden together with the
        // panel.
        mCircleMenuLayout = (LinearLayout) WmmUiUtil.findViewById(mShareRl,
                R.id.id_menulayout);
    }

    /**
     * init buttom bar views
     */

    private void initBottomBarView() {
        mFavoriteBtn = (ImageButton) findViewById(R.id.like_button);
        mHaMoodIb = (ImageButton) findViewById(R.id.ha_button);
        mCommentIb = (ImageButton) findViewById(R.id.comment_button);

    }

    private void initWidget() {
        // Initialises ShareSDK before any share platform object is created in
        // handleShareItemClick.
        ShareSDK.initSDK(this);
        initTools();
        initHaMoodDialog();
        initBottomWidget();
        initWebViewSetting();
    }

    @SuppressLint("NewApi")
    private void initWebViewStorage() {
        // Turns on DOM storage, an application cache capped at 1024*1024*8 = 8,388,608 bytes, and
        // database storage, with the database path set to the app's cache directory.
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir()
                .getAbsolutePath();
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDatabasePath(appCachePath);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSetting() {
        WebSettings webseting = mWebView.getSettings();
        webseting.setRenderPriority(RenderPriority.HIGH);
        // JavaScript must be on for the hideContent() call in onPageFinished and for the bridge
        // methods registered in setupWebViewListener.
        webseting.setJavaScriptEnabled(true);
        webseting.setSupportZoom(true);
        // The wide viewport together with overview mode makes a page scale to fit the screen
        // width.
        webseting.setUseWideViewPort(true);
        webseting.setLoadWithOverviewMode(true);
        initWebViewStorage();
    }

    private void initTools() {
        // The same MsgDataRequest serves both refetching the current pager and fetching
        // recommended articles; mClickRecommendItem tells the two apart.
        mPagerEvent = new MsgDataRequest(this);
        setupNotifiListener();
    }

    private void setupNotifiListener() {
        mPagerEvent.setDataRequestListener(new OnPageDataRequestListener() {

            @Override
            public void onLoadDataSuccess(ArrayList<Pager> dataList) {
                DebugUtils.d("news2 onLoadDataSuccess");
                // Only the first pager of a non-empty list is used. A null or empty list just
                // clears the routing flag.
                if (dataList != null && dataList.size() > 0) {
                    DebugUtils.d("news2 onLoadDataSuccess data ok, mClickRecommendItem: " + mClickRecommendItem);
                    Pager data = dataList.get(0);
                    if (mClickRecommendItem) {
                        handleFetchCommentArticleDone(data);
                    } else {
                        updateDataWhenPagerGet(data);
                    }
                }
                // Clearing the flag in all three callbacks stops a stale recommend flag from
                // hijacking a later refetch of the current pager.
                mClickRecommendItem = false;
            }

            @Override
            public void onLoadDataFailded(String message) {
                mClickRecommendItem = false;
                DebugUtils.d("news2 onLoadDataFailded msg: "
                        + message);
            }

            @Override
            public void onHasNoData() {
                mClickRecommendItem = false;
                DebugUtils.d("news2 onHasNoData");
            }
        });
    }

    /**
     * Opens a non-video article with the same extras this activity reads in initParams, including
     * the pager parcelable and key_intent_is_from_local set to true.
     */
    protected void gotoNewsActivity(Pager data) {
        Intent intent = new Intent(VideoActivity.this, NewsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("key_intent_cur_index", 0);
        bundle.putString("nowCategory", data.getModel());
        bundle.putBoolean("key_intent_is_from_local", true);
        bundle.putParcelable("key_intent_obj", data);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
    }

    private void handleFetchCommentArticleDone(Pager data) {
        // Model "2" opens another instance of this video screen; any other model opens the news
        // screen.
        if ("2".equals(data.getModel())) {
            jump2VideoPage(data);
        } else {
            gotoNewsActivity(data);
        }
        WezeitApplication app = (WezeitApplication) getApplication();
        int count = app.getNewsActivityCount();
        DebugUtils.d("news2 recomm2 handleFetchCommentArticleDone, activity count: " + count);
        // When the application reports a count above 1, this screen finishes after launching the
        // next one.
        if (count > 1) {
            finish();
        }
    }

    private void jump2VideoPage(Pager data) {
        Intent intent = new Intent();
        // Without a network connection the user is sent to NetErrorActivity instead, and no pager
        // is passed. Either way the launch uses request code 106.
        if (WmmNetworkUtil.isNetworkAvailable(VideoActivity.this)) {
            intent.setClass(VideoActivity.this, VideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("key_intent_cur_index", 0);
            bundle.putBoolean("key_intent_is_from_local", true);
            bundle.putParcelable("key_intent_obj", data);
            intent.putExtras(bundle);
        } else {
            intent.setClass(VideoActivity.this, NetErrorActivity.class);
        }
        startActivityForResult(intent, 106);
        overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
    }

    /**
     * Takes a freshly fetched pager as the current one. A non-numeric id (-1 from convertStrToInt)
     * leaves nowPagerID as it was. Notification launches fetch mood counts here, because
     * handleWebviewPageFinished skips them.
     */
    private void updateDataWhenPagerGet(Pager data) {
        mCurPager = data;
        int postId = AppUtils.convertStrToInt(mCurPager.getId());
        if (postId != -1) {
            nowPagerID = postId;
            if (mIsFromNotification) {
                fetchMoodData();
            }
        }
    }

    private void initBottomWidget() {
        // Creates the favorite request object once; add and remove calls reuse it and report to
        // mSimleRequestListener.
        mFetchFavoriteEvent = new FavoriteDataRequest(this);
        mFetchFavoriteEvent.setOnSimpleRequestListener(mSimleRequestListener);
    }

    /**
     * Depends on views and request objects created in initView and initWidget, so it must run
     * after them.
     */
    private void setupListener() {
        setupBottomBarListener();
        setupShareLayoutListener();
        findViewById(R.id.comment_number_btn).setOnClickListener(this);
        setupWebViewListener();
        setupVideoListener();
        setLoginRegisterInterface(this);
    }

    private void setupWebViewListener() {
        mWebView.setWebViewClient(new WebViewClient() {
            // Every link the page tries to follow is intercepted, and returning true keeps the
            // WebView from loading it. comfirmDialogInit decides whether the link opens an
            // article, an outside browser or nothing.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                comfirmDialogInit(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                DebugUtils.d("news2 webview onReceivedSslError");
                // Any SSL error cancels the load, so a page with a certificate problem is never
                // shown.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                DP.E("news2 webview onReceivedError error:" + description);
                // The toast only appears when the device is offline; other load errors are only
                // logged.
                if (!WmmNetworkUtil.isNetworkAvailable(VideoActivity.this)) {
                    CommonUtils.showToast(VideoActivity.this,
                            R.string.refresh_toast_3);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each page load, the page's hideContent() function is called through a
                // javascript: URL, and then the listener is told the page finished, which may
                // start the mood-count fetch.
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
            }
        });
        // The activity is registered under three JavaScript names. On API 17 and later, only
        // methods marked @JavascriptInterface (hideRelate and wezeit_show_comments) can be called
        // from page script.
        mWebView.addJavascriptInterface(this, "quiz_function");
        mWebView.addJavascriptInterface(this, "follow_function");
        mWebView.addJavascriptInterface(this, "webview_function");
    }

    private void setupShareLayoutListener() {
        mShareRl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the dimmed backdrop closes the panel, at most once every 2000 ms,
                // tracked by mLastClickBgTime.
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
        findViewById(R.id.share_qq_rl)
                .setOnClickListener(mShareClickListener);
        findViewById(R.id.share_qzone_rl).setOnClickListener(
                mShareClickListener);
        findViewById(R.id.share_email_rl).setOnClickListener(
                mShareClickListener);
        findViewById(R.id.share_copy_rl).setOnClickListener(
                mShareClickListener);
        findViewById(R.id.cancel_share_btn).setOnClickListener(
                mShareClickListener);
        // The menu itself also gets a click listener, so taps in the gaps between items are taken
        // by the menu instead of reaching the backdrop listener that closes the panel.
        findViewById(R.id.id_menulayout).setOnClickListener(
                mShareClickListener);
    }

    private void handleShareItemClick(int id) {
        // Each platform case builds a new platform object and shares mCurPager, with the result
        // reported through mShareListener. Every id except the menu layout, including the cancel
        // button that matches no case, ends by hiding the panel.
        switch (id) {
            case R.id.id_menulayout:
                return;
            case R.id.share_wechat_rl:
                ShareTools.onSharing(true, mCurPager, VideoActivity.this, new Wechat(this),
                        mShareListener);
                break;
            case R.id.share_wechatmoment_rl:
                ShareTools.onSharing(true, mCurPager, VideoActivity.this, new WechatMoments(this),
                        mShareListener);
                break;
            case R.id.share_sinaweibo_rl:
                ShareTools.onSharing(true, mCurPager, VideoActivity.this, new SinaWeibo(this),
                        mShareListener);
                break;
            case R.id.share_qq_rl:
                ShareTools.onSharing(true, mCurPager, VideoActivity.this, new QQ(this),
                        mShareListener);
                break;
            case R.id.share_qzone_rl:
                ShareTools.onSharing(true, mCurPager, VideoActivity.this, new QZone(this),
                        mShareListener);
                break;
            case R.id.share_email_rl:
                ShareTools.onSharing(true, mCurPager, VideoActivity.this, new Email(this),
                        mShareListener);
                break;
            case R.id.share_copy_rl:
                handleClickCopy();
                break;
        }
        visibleShareLayout(false);
    }

    private void handleClickCopy() {
        // Copies the pager's share text to the clipboard and confirms with a toast. With no pager,
        // nothing happens.
        if (mCurPager != null) {
            CommonUtils.copyStr2Clipboard(this, mCurPager.getShare());
            CommonUtils.showToast(this, R.string.copy_success);
        }
    }

    private void setupBottomBarListener() {
        // The favorite and mood buttons use fields captured in initBottomBarView; the other two
        // are looked up here.
        findViewById(R.id.share_button).setOnClickListener(mBottomBarListener);
        findViewById(R.id.comment_button).setOnClickListener(mBottomBarListener);
        mHaMoodIb.setOnClickListener(mBottomBarListener);
        mFavoriteBtn.setOnClickListener(mBottomBarListener);
    }

    private void handleClickLike(View v) {
        // A notification launch whose pager has no title yet has only an id. The pager is fetched
        // and the tap ends there, so the user has to tap again once the data arrives.
        if (mIsFromNotification && TextUtils.isEmpty(mCurPager.getTitle())) {
            mPagerEvent.fetchPagerById("" + nowPagerID);
            DebugUtils.d("push2 mood2 click mood, from notification, page null, so load data");
        } else if (!SettingManager.hasUser(VideoActivity.this)) {
            Intent it = new Intent(VideoActivity.this, Li_MainActivity.class);
            startActivity(it);
        } else {
            // The database state is read again here instead of trusting isLike, so the toggle
            // follows what is stored.
            isLike = isFavorite();
            if (!isLike) {
                handleAddFavorite();
            } else {
                cancelFavorite();
            }
            MobclickAgent.onEvent(VideoActivity.this, "likeClick");
            // The analytics user id comes from the "avatar_id" preference, falling back to a
            // single space. The same pattern repeats in the mood, comment and onPause tracking.
            SharedPreferences mysharedpreference = getSharedPreferences("user_info", MODE_PRIVATE);
            String user_id = mysharedpreference.getString("avatar_id", " ");
            JSONObject json = new JSONObject();
            try {
                json.put("post_id", mCurPager.getId());
                json.put("device_id", CommonUtils.getDeviceId(this));
                json.put("user_id", user_id);
                json.put("action", "collection");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ZhugeSDK.getInstance().track(VideoActivity.this, "文章互动", json);
        }
    }

    private void cancelFavorite() {
        // The button is deselected before any other step. favoriteId is copied from nowPagerID
        // before the re-parse below, so the delete uses the id the screen already held.
        mFavoriteBtn.setSelected(false);
        int favoriteId = nowPagerID;

        if (!mIsFromNotification) {
            // For local launches, a non-numeric pager id ends the method with nothing removed from
            // the database or server.
            int postId = AppUtils.convertStrToInt(mCurPager.getId());
            if (postId == -1) {
                return;
            }
            nowPagerID = postId;
        }
        // Removes the favorite from both the database and the "favorite_article" preference cache,
        // so later isFavorite checks and cached lists agree.
        DBManager.deletePaperFromFavoriteDb(this, favoriteId);
        CacheManager.deleteFavorite2PrefCache(this, favoriteId,
                "favorite_article");

        String userId = PreferenceUtils.getUserId(this);
        CommonUtils.showToast(this, R.string.favorite_remove);
        DebugUtils.d("push2 cancel like articleId: " + favoriteId + " mIsFromNotification: "
                + mIsFromNotification);
        // The server call is skipped when no user id is stored, so the removal then stays local
        // only.
        if (userId != null) {
            mFetchFavoriteEvent.removeFavoriteFromServer(favoriteId,
                    userId, mCurPager.getModel(),
                    System.currentTimeMillis() + "",
                    CommonUtils.getDeviceId(this));
        }
    }

    private void handleAddFavorite() {
        // The local record is written before the server call, and the toast shows whatever the
        // server answers; only mSimleRequestListener sees the result.
        addFavorite2DbCache();
        mFavoriteBtn.setSelected(true);
        handleAddFavorite2Server();
        CommonUtils.showToast(this, R.string.favorite_toast_1);
    }

    private void handleAddFavorite2Server() {
        // Needs both registered user data and a non-null uid; otherwise the favorite is stored
        // locally only.
        if (SettingManager.hasUser(VideoActivity.this)) {
            RegisteredUserData touristData = SettingManager
                    .getRegisterUserData(VideoActivity.this);
            if (touristData != null) {
                String userId = touristData.getUid();
                DebugUtils.d("wezeit2 favorite userId: " + userId);
                if (userId != null) {
                    mFetchFavoriteEvent.addFavorite2Server(mCurPager.getId(),
                            userId, mCurPager.getModel());
                    DebugUtils
                            .d("wezeit2 favorite tourist register ok, and add 2 server ok");
                }
            }
        }
    }

    private void addFavorite2DbCache() {
        // Stores the post id record in the favorite database and the full pager in the
        // "favorite_article" preference cache.
        if (mCurPager != null) {
            SimpleIdRecord idRecord = AppUtils.getSimpleRecord(mCurPager.getId());
            DBManager.addPaper2FavoriteDb(this, idRecord);
            isLike = true;
            CacheManager.addFavorite2PrefCache(this, mCurPager,
                    "favorite_article");
        }
    }

    private boolean isFavorite() {
        int postId = 0;
        // A non-numeric or null id makes Integer.valueOf throw NumberFormatException, which is
        // caught, so postId stays 0 and the database is asked about id 0.
        try {
            postId = Integer.valueOf(mCurPager.getId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        boolean isFavorite = DBManager.isPaperFavoritedById(this, postId);
        DebugUtils.d("favorite2 isFavorite");
        return isFavorite;
    }

    private void handleClickHa(View v) {

        DebugUtils.d("push2 mood2 click mood mIsFromNotification: " + mIsFromNotification);
        // Uses the same notification guard as the other bottom-bar actions: with no title loaded,
        // fetch the pager and stop.
        if (mIsFromNotification && TextUtils.isEmpty(mCurPager.getTitle())) {
            mPagerEvent.fetchPagerById("" + nowPagerID);
            DebugUtils.d("push2 mood2 click mood, from notification, page null, so load data");
        } else {
            DebugUtils.d("push2 click mood share, page data not null, mIsFromNotification: "
                    + mIsFromNotification);

            if (!SettingManager.hasUser(VideoActivity.this)) {
                Intent it = new Intent(VideoActivity.this, Li_MainActivity.class);
                startActivity(it);
            } else {
                MobclickAgent.onEvent(VideoActivity.this, "haClick");
                SharedPreferences mysharedpreference = getSharedPreferences("user_info", MODE_PRIVATE);
                String user_id = mysharedpreference.getString("avatar_id", " ");
                JSONObject json = new JSONObject();
                try {
                    json.put("post_id", mCurPager.getId());
                    json.put("device_id", CommonUtils.getDeviceId(this));
                    json.put("user_id", user_id);
                    // A logged-in user's mood tap is tracked with the "support" action before the
                    // dialog opens.
                    json.put("action", "support");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ZhugeSDK.getInstance().track(VideoActivity.this, "文章互动", json);
                showMoodDialogPop(v);
            }
        }
    }

    /**
     * Marks the button that opened the dialog as selected; the dialog's dismiss listener clears
     * the selection on mHaMoodIb.
     */
    private void showMoodDialogPop(View v) {
        mMoodDialog.show();
        v.setSelected(true);
    }

    private void handleClickComment(View v) {
        // Opens the comment list, or starts the pager fetch for an empty notification pager; the
        // "comment" analytics event is sent in both cases.
        handleClickCommentCountBtn();
        MobclickAgent.onEvent(VideoActivity.this, "commentClick");
        SharedPreferences mysharedpreference = getSharedPreferences("user_info", MODE_PRIVATE);
        String user_id = mysharedpreference.getString("avatar_id", " ");
        JSONObject json = new JSONObject();
        try {
            json.put("post_id", mCurPager.getId());
            json.put("device_id", CommonUtils.getDeviceId(this));
            json.put("user_id", user_id);
            json.put("action", "comment");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ZhugeSDK.getInstance().track(VideoActivity.this, "文章互动", json);
    }

    private void handleDoComment(String originalcomment) {
        // An empty pid means a top-level comment rather than a reply.
        CommentParam params = getCommentParams(originalcomment, "");
        jump2DoCommentPage(params);
    }

    /**
     * Returns null when no registered user data is stored, and that null is then passed on as the
     * intent extra. Otherwise it fills post id, uid, content, pid and model from the current
     * pager.
     */
    public CommentParam getCommentParams(String orignComment, String pid) {
        CommentParam params = null;
        RegisteredUserData userData = SettingManager
                .getRegisterUserData(VideoActivity.this);
        if (userData != null) {
            params = new CommentParam();
            DebugUtils.d("comment2 post2 pid: " + pid);
            params.setPost_id(mCurPager.getId());
            params.setUid(userData.getUid());
            params.setContent(orignComment);
            params.setPid(pid);
            params.setModel(mCurPager.getModel());
        }
        return params;
    }

    private void jump2DoCommentPage(CommentParam params) {
        // The elapsed time is integer-divided into seconds. For example, 19,999 ms gives 19, which
        // is under 20 and blocked with a toast, while 20,000 ms gives 20 and is allowed. The
        // initial value 0 always allows the first launch.
        if ((System.currentTimeMillis() - mLastCommentTime) / 1000 < 20) {
            CommonUtils.showToast(VideoActivity.this,
                    R.string.comment_frequent_notice);
        } else {
            Intent intent = new Intent(this, DoCommentActivity.class);
            intent.putExtra("key_intent_comment_params", params);
            intent.putExtra("key_intent_pager", mCurPager);
            // Action 104 and request code 101 are the values this screen's onActivityResult
            // answers for the compose flow.
            intent.putExtra("key_intent_action", 104);
            startActivityForResult(intent, 101);
            mLastCommentTime = System.currentTimeMillis();
            DebugUtils.d("comment3 news jump2DoCommentPage");
        }
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        DebugUtils.d("comment3 news page onActivityResult arg0: " + arg0
                + " arg1: " + arg1);
        // Request 101 is the compose screen. No result data resets the throttle, so the user can
        // retry at once. Otherwise the returned count, defaulting to the pager's current count, is
        // applied and the comment list opens.
        if (arg0 == 101) {
            if (arg2 == null) {
                mLastCommentTime = 0;
            } else {
                int count = arg2.getIntExtra("key_intent_comment_count",
                        AppUtils.getCommentCount(mCurPager));
                handleUpdateCommentCountWhenBack(count);
                DebugUtils.d("comment3 news page onActivityResult count: "
                        + count);
                jump2CommentPage(mCurPager);
            }
        } else if (arg0 == 100) {
            if (arg2 != null) {
                int count = arg2.getIntExtra("key_intent_comment_count",
                        AppUtils.getCommentCount(mCurPager));
                handleUpdateCommentCountWhenBack(count);
                DebugUtils.d("comment3 news page onActivityResult count: " + count);
            }
        }
    }

    private void handleUpdateCommentCountWhenBack(int count) {
        // Stores the count back as a string on the pager so later reads of getComment, such as in
        // handleClickBack, see the new value.
        if (mCurPager != null) {
            mCurPager.setComment("" + count);
            updateCommentCount(mCurPager);
        }
    }

    private void updateCommentCount(Pager pager) {
        if (pager != null) {
            // The string count is parsed with AppUtils.convertStrToInt and passed to the int
            // overload.
            int count = AppUtils.convertStrToInt(pager.getComment());
            updateCommentCount(count);
        }
    }

    /**
     * The text is always updated. Visibility depends on count and playback: while the video is
     * preparing or playing, both views are hidden; otherwise a positive count makes the text view
     * visible and leaves the button's visibility as is; zero or less hides both.
     */
    private void updateCommentCount(int count) {
        DebugUtils.d("comment3 updateCommentCount count: " + count);
        mCommentCountBtn.setText(count + " 条评论");
        mCommentCountTv.setText(count + "");
        if (count > 0) {
            if ((mPlayState == PlayState.PREPARE) || (mPlayState == PlayState.PLAYING)) {
                if (mCommentCountBtn.getVisibility() == View.VISIBLE) {
                    mCommentCountBtn.setVisibility(View.INVISIBLE);
                }
                if (mCommentCountTv.getVisibility() == View.VISIBLE) {
                    mCommentCountTv.setVisibility(View.INVISIBLE);
                }
            } else {
                if (mCommentCountBtn.getVisibility() != View.VISIBLE) {
                }
                if (mCommentCountTv.getVisibility() != View.VISIBLE) {
                    mCommentCountTv.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (mCommentCountBtn.getVisibility() == View.VISIBLE) {
                mCommentCountBtn.setVisibility(View.INVISIBLE);
            }
            if (mCommentCountTv.getVisibility() == View.VISIBLE) {
                mCommentCountTv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Used after a login callback. It rechecks the user, because the callback can arrive without a
     * saved user, and only then opens the comment list.
     */
    private void handleShowCommentPageWhenActivityBack() {
        if (!SettingManager.hasUser(VideoActivity.this)) {
            DebugUtils
                    .d("login2 handleShowMoodWhenActivityBack not register, so return");
            return;
        } else {
            jump2CommentPage(mCurPager);
        }
    }

    /**
     * Same login recheck, then opens the mood dialog anchored on the mood button.
     */
    private void handleShowMoodWhenActivityBack() {
        if (!SettingManager.hasUser(VideoActivity.this)) {
            DebugUtils
                    .d("login2 handleShowMoodWhenActivityBack not register, so return");
            return;
        } else {
            showMoodDialogPop(mHaMoodIb);
        }
    }

    /**
     * Same login recheck, then opens the compose screen with empty text.
     */
    private void handleCommentArticleWhenActivityBack() {
        if (!SettingManager.hasUser(VideoActivity.this)) {
            DebugUtils
                    .d("login2 handleCommentArticleWhenActivityBack not register, so return");
            return;
        } else {
            handleDoComment("");
        }
    }

    /**
     * Same login recheck, then adds the favorite without reading the current favorite state.
     */
    private void handleAddFavoriteWhenActivityBack() {
        if (!SettingManager.hasUser(VideoActivity.this)) {
            DebugUtils
                    .d("login2 handleAddFavoriteWhenActivityBack not register, so return");
            return;
        } else {
            handleAddFavorite();
        }
    }

    private void handleClickShare(View v) {
        DebugUtils.d("push2 share2 click share mIsFromNotification: "
                + mIsFromNotification);
        // Same notification guard as the other actions; the share panel stays closed until the
        // pager has a title.
        if (mIsFromNotification && TextUtils.isEmpty(mCurPager.getTitle())) {
            mPagerEvent.fetchPagerById("" + nowPagerID);
            DebugUtils
                    .d("push2 share2 click share, but not get data, so fetch data and return");
        } else {
            long time = System.currentTimeMillis() - mLastClickTime;
            // Taps less than 1000 ms after the last accepted one are ignored.
            if (time >= 1000) {
                DebugUtils
                        .d("push2 share2 click share, page data not null, mIsFromNotification: "
                                + mIsFromNotification);
                MobclickAgent.onEvent(VideoActivity.this, "shareClick");
                mLastClickTime = System.currentTimeMillis();
                visibleShareLayout(true);
            }
        }
    }

    private void visibleShareLayout(boolean visible) {
        // Both animations run for 300 ms. Nothing is started when the panel is already in the
        // wanted state, so repeated calls do nothing.
        int dui = 300;
        if (visible) {
            if (mShareRl.getVisibility() != View.VISIBLE) {
                visibleViewWithAlphaAnim(mShareRl, true, dui);
                visibleViewWithTranslateAnim(mCircleMenuLayout, true, dui);
            }
        } else if (mShareRl.getVisibility() == View.VISIBLE) {
            visibleViewWithAlphaAnim(mShareRl, false, dui);
            visibleViewWithTranslateAnim(mCircleMenuLayout, false, dui);
        }
    }

    /**
     * Slides the view 300 px vertically, up into place when showing and down when hiding. The view
     * is made visible first so the animation can be seen. There is no end listener; the view is
     * hidden because its parent panel becomes GONE.
     */
    private void visibleViewWithTranslateAnim(final View view,
                                              final boolean visble, int duration) {
        view.setVisibility(View.VISIBLE);
        Animation anim = null;
        if (visble) {
            anim = new TranslateAnimation(0, 0, 300, 0);
        } else {
            anim = new TranslateAnimation(0, 0, 0, 300);
        }
        anim.setDuration(duration);
        view.startAnimation(anim);
    }

    /**
     * The visibility change waits for onAnimationEnd, so a fading-out view stays drawn until the
     * fade finishes and only then becomes GONE.
     */
    private void visibleViewWithAlphaAnim(final View view,
                                          final boolean visible, int duration) {
        view.setVisibility(View.VISIBLE);
        Animation anim = ViewUtils.getVisibleAnim(visible, duration);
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
                if (visible) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        });
        view.startAnimation(anim);
    }

    private void initData(Bundle savedInstanceState) {
        // initParams reads the launch extras and may start NetErrorActivity. onRestoreData then
        // overrides them with saved state, and everything after reads the final mCurPager.
        initParams();
        onRestoreData(savedInstanceState);
        loadFooterBarData();
        addMepoClickCountById(mCurPager);
        // The page URL is built by AppUtils.getWebviewDefaultUrl from the pager; an empty result
        // leaves the WebView unloaded.
        loadWebviewUrl(AppUtils.getWebviewDefaultUrl(mCurPager, true));
        loadVideoViewData();
        mTitleTypeTv.setText(R.string.wezeit);
        handleLoading();
    }

    /**
     * Picks the loading overlay: no stored config or an empty image path shows the bundled
     * animation, a path ending in ".gif" plays that file, and any other path is decoded as a
     * bitmap. In every case the overlay is removed 300 ms later.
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
        // The 300 ms delay runs on mHandler, on the main thread, which goneLoadingView needs to
        // change views.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                goneLoadingView();
            }
        }, 300);
    }

    /**
     * Shows the bundled loading animation in the movie view and hides the image view.
     */
    private void handleDefaultLoading() {
        mLoadingIv.setVisibility(View.GONE);
        mLoadingGmv.setVisibility(View.VISIBLE);
        mLoadingGmv.setMovieResource(R.drawable.news_loading);
    }

    private void handlePngLoading(AdConfig data) {
        String path = data.getImagePath();
        // Falls back to the bundled animation when the file is missing or BitmapFactory returns
        // null for it.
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

    /**
     * The file path is passed directly to the movie view, and the existence of the file is not
     * checked first.
     */
    private void handleGifLoading(AdConfig data) {
        DebugUtils.d("loading2 handleGifLoading data image: "
                + data.getImagePath());
        mLoadingIv.setVisibility(View.GONE);
        mLoadingGmv.setVisibility(View.VISIBLE);
        mLoadingGmv.setMovieResource(data.getImagePath());
    }

    private void loadWebviewUrl(String url) {
        DebugUtils.d("discovery2 jump3 vote2 news2 current url: " + url);
        // An empty or null URL is skipped, so the WebView keeps its blank content.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    private void addMepoClickCountById(Pager pager) {
        // The view event is always sent with value 1, built from mCurPager. The click-count
        // request is only sent when the pager exists and its model is not "1".
        HashMap<String, String> map = AppUtils.getAnalyzeMap(mCurPager,
                CommonUtils.getDeviceId(this));
        MobclickAgent.onEventValue(this, "viewArticleJSSJ", map, 1);
        if (pager != null && !"1".equals(pager.getModel())) {
            String clickURL = WezeitAPI.getAddNewsClickUrl(mCurPager.getId()
                    + "");
            new GetDataRequest(this).run(clickURL);
        }
    }

    private void loadFooterBarData() {
        showFavoriteState();
        // The zan/cai record for nowPagerID is kept in mZanCaiRecord. Mood clicks change it in
        // memory, and onDestroy writes it back to the database.
        mZanCaiRecord = DBManager.getZanCaiStatusById(VideoActivity.this, nowPagerID);
        initHaState(mZanCaiRecord);
        DebugUtils.d("zan2 loadFooterBarData record toString: "
                + mZanCaiRecord.toString());
        showFooterBar(mShowFooter);
    }

    private void showFavoriteState() {
        // Reads the stored favorite state and reflects it in the button's selected look.
        isLike = isFavorite();
        mFavoriteBtn.setSelected(isLike);
    }

    private void initMoodDialogWidget() {
        // A successful mood-count fetch replaces mCurMood, which later clicks change, before the
        // dialog bars are refreshed; a failure is only logged.
        moodCommentEvent = new MoodCommentDataRequest(this);
        moodCommentEvent.setMoodCommentListener(new MoodCommentListener() {

            @Override
            public void onLoadDataSuccess(MoodCommentInfo data) {
                DebugUtils.d("mood2 onLoadDataSuccess");
                mCurMood = data;
                updateMoodStatus(data);
            }

            @Override
            public void onLoadDataFailded(String message) {
                Log.e("", "mood2 request error: " + message);
            }
        });
    }

    /**
     * A fling from the right edge opens the comment list, with the same notification guard as the
     * comment button.
     */
    @Override
    public void onFlingFromRight() {
        handleClickCommentCountBtn();
    }

    @Override
    public void onFlingUpDown() {
        // Only video posts (model "2") bring back the comment count on a vertical fling.
        if (mCurPager != null && "2".equals(mCurPager.getModel())) {
            showCommentNum(true);
        }
    }

    private void handleClickCommentCountBtn() {
        if (mIsFromNotification && TextUtils.isEmpty(mCurPager.getTitle())) {
            mPagerEvent.fetchPagerById("" + nowPagerID);
            DebugUtils.d("push2 mood2 click mood, from notification, page null, so load data");
        } else {
            jump2CommentPage(mCurPager);
        }
    }

    private void jump2CommentPage(Pager pager) {
        // Request code 100 makes onActivityResult take the updated count back from the comment
        // list.
        Intent intent = new Intent(this, CommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_intent_obj", pager);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.slide_in_right, R.anim.donoting);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only the pager and the launch type. onRestoreData reads these two keys, and
        // everything else is rebuilt.
        DebugUtils.d("save2 news2 news activity onSaveInstanceState");
        outState.putParcelable("key_save_instance_pager", mCurPager);
        outState.putBoolean("key_save_instance_from_notification",
                mIsFromNotification);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after initParams, so saved values take precedence. Unlike initParams, a -1 from
     * convertStrToInt is assigned to nowPagerID here as is.
     */
    public void onRestoreData(Bundle savedInstanceState) {
        DebugUtils.d("save2 news activity onRestoreData savedInstanceState null: "
                + (savedInstanceState == null));
        if (savedInstanceState != null) {
            mCurPager = savedInstanceState
                    .getParcelable("key_save_instance_pager");
            DebugUtils.d("save2 onRestoreData mData null: " + (mCurPager == null));
            if (mCurPager != null) {
                mShowFooter = AppUtils.showFooter(mCurPager);
                nowPagerID = AppUtils.convertStrToInt(mCurPager.getId());
            }
            mIsFromNotification = savedInstanceState
                    .getBoolean("key_save_instance_from_notification");
            DebugUtils.d("save2 onRestoreData mIsFromNotification: "
                    + mIsFromNotification);
        }
    }

    /**
     * True when the launch extras lack key_intent_is_from_local set to true. In that case the
     * pager starts with only an id and the bottom-bar actions refetch it before use.
     */
    private boolean mIsFromNotification = false;

    private void initParams() {
        // getExtras() must not return null here, because the bundle is used without a check.
        Bundle bundle = getIntent().getExtras();
        boolean isFromLocal = bundle.getBoolean(
                "key_intent_is_from_local", false);
        mIsFromNotification = !isFromLocal;
        DebugUtils.d("news2 msg2 isFromLocal: " + isFromLocal);
        // Local launches carry the full pager. A non-numeric id keeps nowPagerID at 0 and returns
        // before the log line.
        if (isFromLocal) {
            mCurPager = bundle.getParcelable("key_intent_obj");
            mIndex = bundle.getInt("key_intent_cur_index", 0);
            int temp = AppUtils.convertStrToInt(mCurPager.getId());
            mShowFooter = AppUtils.showFooter(mCurPager);
            if (temp == -1) {
                return;
            } else {
                nowPagerID = temp;
            }
        } else {
            String value = null;
            Set<String> keySet = bundle.keySet();
            if (keySet != null) {
                // Each key's string value overwrites the previous one, so value ends up as
                // whichever entry the loop visits last; a single string extra yields that string
                // as the post id.
                for (String key : keySet) {
                    value = bundle.getString(key);
                }
            }
            DebugUtils.d("push2 value: " + value);
            // Offline launches are sent to NetErrorActivity and this screen finishes.
            if (!WmmNetworkUtil.isNetworkAvailable(this)) {
                startActivity(new Intent(this, NetErrorActivity.class));
                finish();
                return;
            }
            // The empty pager gets the id and an article URL built from it, which is enough to
            // load the WebView.
            nowPagerID = TextCommonUtils.convertStr2Integer(value);
            mCurPager.setId(value);
            mCurPager.setHtml5(getH5UrlById(value));
        }
        DebugUtils
                .d("jump2 footer2 push2 initParams mShowFooter: " + mShowFooter);
    }

    private String getH5UrlById(String postid) {
        // Builds the article URL for the id and adds the "1" parameter through WezeitAPI.
        String url = WezeitAPI.getArticleUrlById(postid);
        return WezeitAPI.addParams2WezeitUrl(url, "1");
    }

    private void handleWebViewDialogShow(boolean isShow) {
        // While the page shows its own dialog, the comment count is hidden and the bottom-bar
        // shadow shown; both flip back when it closes.
        showFooterBar(!isShow);
        showFooterBarShadow(isShow);
    }

    private void handleWebViewProgressChange(int newProgress) {
        // Fires on every progress report above 50 while online, so the footer state is applied
        // again many times during one load.
        if ((newProgress > 50)
                && (WmmNetworkUtil.isNetworkAvailable(VideoActivity.this))) {
            DebugUtils.d("jump2 news fragment mShowFooter: " + mShowFooter);
            showFooterBar(mShowFooter);
        }
    }

    private void goneLoadingView() {
        // The loading animation is paused before it is hidden so it stops running, and visibility
        // is only changed when it differs.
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

    /**
     * The footer here is only the comment count, so this delegates to showCommentNum.
     */
    private void showFooterBar(boolean isShow) {
        showCommentNum(isShow);
    }

    private void showFooterBarShadow(boolean isShow) {
        if (isShow) {
            // Uses INVISIBLE rather than GONE when hiding, so the shadow keeps its layout space.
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
     * Showing goes through updateCommentCount, which can still keep the views hidden during
     * playback or when the count is zero; hiding is unconditional.
     */
    private void showCommentNum(boolean isShow) {
        if (isShow) {
            DebugUtils.d("comment2 num: " + mCurPager.getComment());
            updateCommentCount(mCurPager);
        } else {
            if (mCommentCountBtn.getVisibility() == View.VISIBLE) {
                mCommentCountBtn.setVisibility(View.INVISIBLE);
            }
            if (mCommentCountTv.getVisibility() == View.VISIBLE) {
                mCommentCountTv.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void handleVideoPageCommentCountDismissDelay() {
        // Only video posts (model "2") schedule the comment count to hide after the 3000 ms delay.
        if (mCurPager != null && "2".equals(mCurPager.getModel())) {
            mHandler.sendEmptyMessageDelayed(MSG_DISMISS_COMMENT_COUNT_BTN,
                    DELAY_MSG_DISMISS_COMMENT_COUNT_BTN);
        }
    }

    private void handleWebviewPageFinished() {
        DebugUtils.d("ha2 handleWebviewPageFinished");
        // Local launches with a footer fetch mood counts once the page loads. Notification
        // launches wait for the pager fetch in updateDataWhenPagerGet.
        if (!mIsFromNotification && mShowFooter) {
            fetchMoodData();
        }
    }

    private void fetchMoodData() {
        // The mood counts are requested by post id and model; the response arrives through the
        // listener set in initMoodDialogWidget.
        if (mCurPager != null) {
            moodCommentEvent.getMoodCommentCountAction(mCurPager.getId(),
                    mCurPager.getModel());
        }
    }

    /**
     * Views must exist before listeners are attached to them, and the request object is created
     * last.
     */
    private void initHaMoodDialog() {
        initMoodDialogView();
        setupMoodDialogListener();
        initMoodDialogWidget();
    }

    private void setupMoodDialogListener() {
        setupProgressBarListener();
        setupMoodSymbolListener();
        // However the dialog closes, the mood button's selected look is cleared.
        mMoodDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mHaMoodIb != null) {
                    mHaMoodIb.setSelected(false);
                }
            }
        });
    }

    /**
     * Tapping any progress bar only closes the dialog; voting happens through the mood symbols.
     */
    private void setupProgressBarListener() {
        mHaPb.setOnClickListener(mProgressBarClickListener);
        mWowPb.setOnClickListener(mProgressBarClickListener);
        mYesPb.setOnClickListener(mProgressBarClickListener);
        mMengPb.setOnClickListener(mProgressBarClickListener);
        mCaoPb.setOnClickListener(mProgressBarClickListener);
        mZanPb.setOnClickListener(mProgressBarClickListener);
        mCaiPb.setOnClickListener(mProgressBarClickListener);
    }

    private OnClickListener mProgressBarClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissMoodDialog();
        }
    };

    private void dismissMoodDialog() {
        // Dismisses only a dialog that exists and is showing.
        if ((mMoodDialog != null && mMoodDialog.isShowing())) {
            mMoodDialog.dismiss();
        }
    }

    private void setupMoodSymbolListener() {
        // All seven mood symbols share one listener that tells them apart by view id.
        mHaTv.setOnClickListener(mMoodClickListener);
        mWowTv.setOnClickListener(mMoodClickListener);
        mYesTv.setOnClickListener(mMoodClickListener);
        mMengTv.setOnClickListener(mMoodClickListener);
        mCaoTv.setOnClickListener(mMoodClickListener);
        mZanTv.setOnClickListener(mMoodClickListener);
        mCaiTv.setOnClickListener(mMoodClickListener);
    }

    /**
     * Per-post count of the user's mood clicks, loaded from the database in loadFooterBarData and
     * saved in onDestroy. mCurMood holds the totals for all users and starts empty until the fetch
     * succeeds.
     */
    private ZanCaiRecord mZanCaiRecord;
    private MoodCommentInfo mCurMood = new MoodCommentInfo();

    private MoodCommentDataRequest moodCommentEvent;

    private ImageView mHaTv;
    private ImageView mWowTv;
    private ImageView mYesTv;
    private ImageView mMengTv;
    private ImageView mCaoTv;
    private ImageView mZanTv;
    private ImageView mCaiTv;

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
     * Inflates the dialog layout without a parent and looks up its widgets before wrapping it in a
     * Dialog styled with DialogNoticeStyle.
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

    /**
     * The "+1" labels shown briefly after a vote.
     */
    private void initMoodAddoneTv() {
        mZanAddoneTv = (TextView) mMoodView.findViewById(R.id.zan_addone_tv);
        mHaAddoneTv = (TextView) mMoodView.findViewById(R.id.ha_addone_tv);
        mCaoAddoneTv = (TextView) mMoodView.findViewById(R.id.cao_addone_tv);
        mMengAddoneTv = (TextView) mMoodView.findViewById(R.id.meng_addone_tv);
        mWowAddoneTv = (TextView) mMoodView.findViewById(R.id.wow_addone_tv);
        mYesAddoneTv = (TextView) mMoodView.findViewById(R.id.yes_addone_tv);
        mCaiAddoneTv = (TextView) mMoodView.findViewById(R.id.cai_addone_tv);
    }

    /**
     * Vote totals shown next to each bar.
     */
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
     * The five free moods show as selected once the user has reached their click limit. Zan and
     * cai are exclusive: state 1 selects zan, state 2 selects cai, and any other value leaves both
     * unselected.
     */
    private void initHaState(ZanCaiRecord record) {
        setSpecificMoodState(mHaTv, "ha", record);
        setSpecificMoodState(mCaoTv, "cao", record);
        setSpecificMoodState(mMengTv, "meng", record);
        // The wow symbol is keyed by the "dian" type string, matching the dialog's click handler.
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

    private void setSpecificMoodState(ImageView moodTv, String key,
                                      ZanCaiRecord record) {
        // AppUtils.isMoodOverMax decides from the record whether this type has reached its limit.
        boolean isOver = AppUtils.isMoodOverMax(record, key);
        if (isOver) {
            moodTv.setSelected(true);
        } else {
            moodTv.setSelected(false);
        }
    }

    private void updateMoodStatus(MoodCommentInfo mInfo) {
        // handleEmotionRate must run first because it computes the rate fields that the bars read.
        // Wow reads the dian count, zan reads good with the heart rate, and cai reads bad with the
        // break-heart rate.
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

    private void updateTicketAndPb(TextView ticketTv,
                                   RoundCornerProgressBar pb, String count, int rate) {
        // The total is formatted by AppUtils.getMoodTicketTextByCount; the bar takes the
        // precomputed rate.
        ticketTv.setText(AppUtils.getMoodTicketTextByCount(count));
        pb.setProgress(rate);
    }

    private OnClickListener mMoodClickListener = new OnClickListener() {

        // Maps the tapped symbol to a type string. The five free moods stop with a toast once over
        // their limit. Zan and cai stop when either one was already chosen, with a toast naming
        // which. Only a vote that passes these checks updates the screen and reaches the server.
        @Override
        public void onClick(View v) {
            if (mCurPager != null) {
                String type = "";
                switch (v.getId()) {
                    case R.id.ha_count:
                        type = "ha";
                        boolean isOverMaxHa = AppUtils.isMoodOverMax(
                                mZanCaiRecord, type);
                        if (isOverMaxHa) {
                            CommonUtils.showToast(VideoActivity.this,
                                    R.string.click_mood_time_over);
                            return;
                        } else {
                            handleMoodDataWhenClick(mHaTv, mHaAddoneTv,
                                    mHaTicketTv, mHaPb, type, mZanCaiRecord,
                                    mCurMood);
                        }
                        break;
                    case R.id.wow_count:
                        type = "dian";
                        boolean isOverMaxWow = AppUtils.isMoodOverMax(
                                mZanCaiRecord, type);
                        if (isOverMaxWow) {
                            CommonUtils.showToast(VideoActivity.this,
                                    R.string.click_mood_time_over);
                            return;
                        } else {
                            handleMoodDataWhenClick(mWowTv, mWowAddoneTv,
                                    mWowTicketTv, mWowPb, type, mZanCaiRecord,
                                    mCurMood);
                        }
                        break;
                    case R.id.yes_count:
                        type = "yes";
                        boolean isOverMaxYes = AppUtils.isMoodOverMax(
                                mZanCaiRecord, type);
                        if (isOverMaxYes) {
                            CommonUtils.showToast(VideoActivity.this,
                                    R.string.click_mood_time_over);
                            return;
                        } else {
                            handleMoodDataWhenClick(mYesTv, mYesAddoneTv,
                                    mYesTicketTv, mYesPb, type, mZanCaiRecord,
                                    mCurMood);
                        }
                        break;
                    case R.id.meng_count:
                        type = "meng";
                        boolean isOverMaxMeng = AppUtils.isMoodOverMax(
                                mZanCaiRecord, type);
                        if (isOverMaxMeng) {
                            CommonUtils.showToast(VideoActivity.this,
                                    R.string.click_mood_time_over);
                            return;
                        } else {
                            handleMoodDataWhenClick(mMengTv, mMengAddoneTv,
                                    mMengTicketTv, mMengPb, type, mZanCaiRecord,
                                    mCurMood);
                        }
                        break;
                    case R.id.cao_count:
                        type = "cao";
                        boolean isOverMaxCao = AppUtils.isMoodOverMax(
                                mZanCaiRecord, type);
                        if (isOverMaxCao) {
                            CommonUtils.showToast(VideoActivity.this,
                                    R.string.click_mood_time_over);
                            return;
                        } else {
                            handleMoodDataWhenClick(mCaoTv, mCaoAddoneTv,
                                    mCaoTicketTv, mCaoPb, type, mZanCaiRecord,
                                    mCurMood);
                        }
                        break;
                    case R.id.zan_count:
                        type = "good";
                        // getZanCaiState gives 1 when zan was chosen and 2 when cai was;
                        // DBManager.isAlreadyZanOrCai turns that into the single yes or no used
                        // here.
                        int state = DBManager.getZanCaiState(mZanCaiRecord);
                        if (DBManager.isAlreadyZanOrCai(state)) {
                            if (state == 1) {
                                CommonUtils.showToast(VideoActivity.this,
                                        R.string.already_zan_notice);
                            } else if (state == 2) {
                                CommonUtils.showToast(VideoActivity.this,
                                        R.string.already_cai_notice);
                            }
                            return;
                        } else {
                            handleMoodDataWhenClick(mZanTv, mZanAddoneTv,
                                    mZanTicketTv, mZanPb, type, mZanCaiRecord,
                                    mCurMood);
                        }
                        break;
                    case R.id.cai_count:
                        type = "bad";
                        int stateCai = DBManager.getZanCaiState(mZanCaiRecord);
                        if (DBManager.isAlreadyZanOrCai(stateCai)) {
                            if (stateCai == 1) {
                                CommonUtils.showToast(VideoActivity.this,
                                        R.string.already_zan_notice);
                            } else if (stateCai == 2) {
                                CommonUtils.showToast(VideoActivity.this,
                                        R.string.already_cai_notice);
                            }
                            return;
                        } else {
                            handleMoodDataWhenClick(mCaiTv, mCaiAddoneTv,
                                    mCaiTicketTv, mCaiPb, type, mZanCaiRecord,
                                    mCurMood);
                        }
                        break;
                }
                // Reached only through a break, after the local update, so the server gets each
                // vote the screen accepted.
                sendMoodData2Server(type);
            }
        }
    };

    /**
     * Applies one vote locally. The user's record goes up by one, the symbol may now show as
     * maxed, a "+1" appears for a second, and the total is increased. The bar's
     * incrementProgressBy(1) is then overwritten by setProgress with the recomputed rate.
     */
    private void handleMoodDataWhenClick(ImageView moodTv,
                                         TextView addOneTv, TextView tickeTv, RoundCornerProgressBar pb,
                                         String type, ZanCaiRecord record, MoodCommentInfo moodInfo) {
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

    @Override
    public void onClick(View v) {
        // Only the comment-count button uses the activity as its click listener.
        switch (v.getId()) {
            case R.id.comment_number_btn:
                handleClickCommentCountBtn();
                break;
        }
    }

    // 发送心情到后台
    private void sendMoodData2Server(String type) {
        // Needs both registered user data and a pager; otherwise the vote stays local and is only
        // persisted by onDestroy.
        RegisteredUserData data = SettingManager
                .getRegisterUserData(VideoActivity.this);
        if (data != null && mCurPager != null) {
            DebugUtils.d("mood2 zan begin");
            moodCommentEvent.updateMoodComment(mCurPager.getId(), type,
                    mCurPager.getModel(), data.getUid());
        }
    }

    private void handleAddOneAnim(TextView moodTv) {
        moodTv.setText("+1");
        // Message 10 carries the label as its object, and the handler clears its text after 1000
        // ms. Rapid votes queue one clear per vote.
        Message msg = mHandler.obtainMessage(10,
                moodTv);
        mHandler.sendMessageDelayed(msg, 1 * 1000);
    }

    /**
     * Created on the main thread, so every message runs there. The codes are: 10 clears a "+1"
     * label, MSG_DISMISS_COMMENT_COUNT_BTN hides the comment count, 500 makes the video background
     * transparent, and 501 hides the control bar carried in the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    if (msg.obj instanceof TextView) {
                        ((TextView) msg.obj).setText("");
                    }
                    break;
                case MSG_DISMISS_COMMENT_COUNT_BTN:
                    showCommentNum(false);
                    break;
                case 500:
                    setVideoViewTranslate();
                    break;
                case 501:
                    VideoViewHolder holder = (VideoViewHolder) msg.obj;
                    showVideoControlBar(holder, false);
                    break;
            }
        }
    };

    @Override
    protected void onStop() {
        DebugUtils.d("save2 activity onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        DebugUtils.d("save2 activity onDestroy");
        // Writes the in-memory zan/cai record back so the vote limits hold the next time this post
        // is opened.
        DBManager.addZanCai2Db(this, mZanCaiRecord);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed: an open share panel closes first, otherwise handleClickBack
        // runs. All other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mShareRl.getVisibility() == View.VISIBLE) {
                visibleShareLayout(false);
            } else {
                handleClickBack();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void scrollToFinishActivity() {
        // A swipe-back gesture gets the same exit handling as the back key.
        super.scrollToFinishActivity();
        handleClickBack();
    }

    private void handleClickBack() {
        DebugUtils.d("activity2 isHomePageExist: " + isHomePageExist());
        // In landscape, back only asks for portrait and the screen stays open.
        if (isFullScreen()) {
            setFullScreen(false);
        } else {
            // A notification launch with no MainActivity alive opens it, so leaving does not close
            // the app. Otherwise result code 200 returns the latest comment count and the list
            // index to the caller.
            if (mIsFromNotification && !isHomePageExist()) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                Intent data = new Intent();
                data.putExtra("key_intent_comment_count", AppUtils.convertStrToInt(mCurPager.getComment()));
                data.putExtra("key_intent_cur_index", mIndex);
                setResult(200, data);
            }
            finish();
            overridePendingTransition(R.anim.donoting, R.anim.slide_out_right);
        }
    }

    private boolean isHomePageExist() {
        WezeitApplication app = (WezeitApplication) getApplication();
        // Asks the application whether a MainActivity state is recorded under the class's name.
        return app != null && app.findActivityState(MainActivity.class
                .getName()) != null;
    }

    private void initVideoView(View convertView) {
        // The black background stays until message 500 clears it after preparation. Layout starts
        // in the half-screen form and the controls in their initial state.
        showFullScreen(false);
        mVideoView = (WylVideoView) findViewById(R.id.video1);
        mVideoRl = (RelativeLayout) findViewById(R.id.video_rl);
        mVideoView.setBackgroundColor(Color.BLACK);
        mVideoView.setIsFullScreenMode(true);
        mVideoView.setVisibility(View.VISIBLE);
        mHolder = new VideoViewHolder(convertView);
        initVideoView(mHolder, mVideoView);
        setVideoViewLayout(false);
        initVideoState(mHolder);
    }

    private void initVideoView(VideoViewHolder holder, VideoView videoView) {
        // Links the controller and the view both ways, so controller buttons drive playback and
        // the view can update the controller.
        videoView.setMediaController(holder.mediaControl);
        holder.mediaControl.setMediaPlayer(videoView);
        videoView.requestFocus();
    }

    private void setupVideoListener() {
        setupPlayListener(mHolder);
        setupVideoViewListener(mVideoView, mHolder);
    }

    private void setupVideoViewListener(final VideoView videoView, final VideoViewHolder holder) {
        videoView.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Resets the player, rewinds and stops, then shows the done state and returns to
                // portrait, so the next play tap prepares the video again from INIT-like controls.
                if (videoView != null) {
                    if (mp != null) {
                        mp.reset();
                    }
                    videoView.seekTo(0);
                    videoView.stopPlayback();
                    showPlayDoneState(holder);
                    setFullScreen(false);
                }
            }
        });

        videoView.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                DebugUtils.d("video2 prepared now");
                // The video's own size is passed to the view, presumably for its sizing, and
                // playback starts as soon as preparation ends.
                mVideoView.setVideoWidth(mp.getVideoWidth());
                mVideoView.setVideoHeight(mp.getVideoHeight());
                mVideoView.start();
                showPlayingState(holder);
                holder.mediaControl.show();
                // Message 500 clears the black background 300 ms after playback starts.
                mHandler.sendEmptyMessageDelayed(500, 300);
            }
        });

        mVideoView.setOnGestureListener(new OnGestureListener() {

            @Override
            public void onSingleTapConfirmed() {
                // A single tap toggles the control bar; a double tap acts like the play button.
                boolean isShow = holder.mediaControl.getVisibility() == View.VISIBLE;
                showVideoControlBar(holder, isShow ? false : true);
            }

            @Override
            public void onDoubleTap() {
                DebugUtils.d("double3 onDoubleTap");
                handleStartPlayVideo(holder);
            }
        });
        holder.mediaControl
                .setAdditionalSeekBarListener(new OnSeekBarChangeListener() {

                    // Dragging the seek bar cancels the pending auto-hide (501), and releasing it
                    // schedules a new one 4000 ms later, so the bar never hides while the user is
                    // dragging.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        DebugUtils.d("sbar2 onStopTrackingTouch");
                        sendDismissVideoControlBarDelay(holder);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        DebugUtils.d("sbar2 onStartTrackingTouch");
                        mHandler.removeMessages(501);
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        DebugUtils.d("sbar2 onProgressChanged");
                    }
                });
    }

    private void showVideoControlBar(final VideoViewHolder holder,
                                     final boolean isShow) {
        // Pending hide messages are removed first, so an older timer cannot hide a bar that was
        // just shown. The bar slides 50 px vertically over 300 ms.
        mHandler.removeMessages(501);
        holder.mediaControl.setVisibility(View.VISIBLE);
        Animation anim = null;
        if (isShow) {
            anim = new TranslateAnimation(0, 0, 50, 0);
        } else {
            anim = new TranslateAnimation(0, 0, 0, 50);
        }
        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After showing, a new auto-hide is scheduled. After hiding, INVISIBLE keeps the
                // bar's layout space so the video does not jump.
                if (isShow) {
                    holder.mediaControl.setVisibility(View.VISIBLE);
                    sendDismissVideoControlBarDelay(holder);
                } else {
                    holder.mediaControl.setVisibility(View.INVISIBLE);
                }
            }
        });
        anim.setDuration(300);
        holder.mediaControl.startAnimation(anim);
    }

    private void setupPlayListener(final VideoViewHolder holder) {
        // The play/pause button, the cover image and the center play symbol all lead to
        // handleStartPlayVideo.
        holder.playPauseIb.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleStartPlayVideo(holder);
            }
        });
        holder.indexIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleStartPlayVideo(holder);
            }
        });
        holder.playSymbolIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The center symbol also stops MusicService first when Constants.ISMUSICSERVICEON
                // is set.
                if (Constants.ISMUSICSERVICEON) {
                    Intent stopserviceintent = new Intent(VideoActivity.this, MusicService.class);
                    stopService(stopserviceintent);
                    handleStartPlayVideo(holder);
                } else {
                    handleStartPlayVideo(holder);
                }
            }
        });
        mVideoRl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isShow = holder.mediaControl.getVisibility() == View.VISIBLE;
                showVideoControlBar(holder, isShow ? false : true);
            }
        });
        // Toggles orientation; the layout change itself follows in onConfigurationChanged.
        holder.halfFullIb.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isFull = isFullScreen();
                DebugUtils.e("是不是全屏：" + isFull);
                setFullScreen(isFull ? false : true);
            }
        });
    }

    /**
     * A small state machine. From INIT, DONE or DESTROY it needs a loaded pager and a first
     * UrlSize entry with a non-empty URL, parsed from getShow, before preparing. PAUSE resumes,
     * PLAYING pauses, and taps during PREPARE are ignored.
     */
    private void handleStartPlayVideo(final VideoViewHolder holder) {
        if ((mPlayState == PlayState.INIT) || (mPlayState == PlayState.DONE)
                || (mPlayState == PlayState.DESTROY)) {
            if (mIsFromNotification && TextUtils.isEmpty(mCurPager.getTitle())) {
                mPagerEvent.fetchPagerById("" + nowPagerID);
                DebugUtils.d("push2 video2 click play, from notification, page null, so load data");
                return;
            }
            ArrayList<UrlSize> arr = AppUtils.convertStr2UrlSizeListData(mCurPager.getShow());
            if ((arr == null) || (arr.size() < 1)
                    || TextUtils.isEmpty(arr.get(0).getUrl())) {
                DebugUtils.d("video2 url invalid, so return");
                return;
            }
            handlePrepareVideo(holder, arr);
        } else if (mPlayState == PlayState.PAUSE) {
            handlePlayVideo(holder);
        } else if (mPlayState == PlayState.PLAYING) {
            handlePauseVideo(holder);
        }
    }

    private void handlePlayVideo(final VideoViewHolder holder) {
        // The state is switched before start(), so the controls and the auto-hide timer are
        // updated first.
        showPlayingState(holder);
        mVideoView.start();
    }

    private void handlePrepareVideo(final VideoViewHolder holder, ArrayList<UrlSize> arr) {
        // Skips preparation while the activity is finishing. Setting the path starts loading;
        // playback begins later in onPrepared. Background music is paused so the two do not play
        // over each other.
        if ((VideoActivity.this != null) && !isFinishing()) {
            DebugUtils
                    .d("video2 handlePrepareVideo video url: "
                            + arr.get(0).getUrl());
            mVideoView.setVideoPath(arr.get(0).getUrl());
            CommonUtils.pauseMusic(VideoActivity.this);
            showPreparePlayState(holder);
        }
    }

    private void handlePauseVideo(VideoViewHolder holder) {
        // The pause state keeps the controller visible and cancels its auto-hide.
        showPauseState(holder);
        mVideoView.pause();
    }

    /**
     * Returns the controls to their idle look with the spinner hidden, progress at 0, the play
     * icon, the controller hidden and the center symbol shown.
     */
    private void initVideoState(VideoViewHolder holder) {
        holder.pb.setVisibility(View.GONE);
        holder.seekBar.setProgress(0);
        holder.playPauseIb.setImageResource(R.drawable.mediacontroller_play);
        if (holder.mediaControl.getVisibility() == View.VISIBLE) {
            holder.mediaControl.setVisibility(View.INVISIBLE);
        }
        if (holder.playSymbolIv.getVisibility() != View.VISIBLE) {
            holder.playSymbolIv.setVisibility(View.VISIBLE);
        }
        holder.halfFullIb.setImageResource(R.drawable.mediacontroller_to_full);
    }

    /**
     * The controller is made visible here, but initVideoState at the end hides it again, so the
     * done state shows the cover and the center play symbol.
     */
    private void showPlayDoneState(VideoViewHolder holder) {
        mPlayState = PlayState.DONE;
        holder.pb.setVisibility(View.GONE);
        holder.indexIv.setVisibility(View.VISIBLE);
        holder.mediaControl.setVisibility(View.VISIBLE);
        holder.playPauseIb.setImageResource(R.drawable.mediacontroller_play);
        mHandler.removeMessages(501);
        if (isFullScreen()) {
            holder.halfFullIb
                    .setImageResource(R.drawable.mediacontroller_to_half);
        } else {
            // In portrait the comment count comes back after playback ends; in landscape only the
            // icon changes.
            showCommentNum(true);
            holder.halfFullIb
                    .setImageResource(R.drawable.mediacontroller_to_full);
        }
        initVideoState(holder);
    }

    private void showPreparePlayState(VideoViewHolder holder) {
        // Shows the spinner, hides the cover and center symbol, and hides the comment count while
        // loading.
        mPlayState = PlayState.PREPARE;
        holder.pb.setVisibility(View.VISIBLE);
        holder.indexIv.setVisibility(View.INVISIBLE);
        holder.seekBar.setProgress(0);
        holder.playPauseIb.setImageResource(R.drawable.mediacontroller_pause);
        holder.playSymbolIv.setVisibility(View.INVISIBLE);
        showCommentNum(false);
    }

    private void showPlayingState(VideoViewHolder holder) {
        mPlayState = PlayState.PLAYING;
        holder.pb.setVisibility(View.GONE);
        holder.indexIv.setVisibility(View.INVISIBLE);
        holder.playPauseIb.setImageResource(R.drawable.mediacontroller_pause);
        // Starting playback schedules the control bar to hide after 4000 ms and hides the comment
        // count.
        sendDismissVideoControlBarDelay(holder);
        showCommentNum(false);
    }

    private void showPauseState(VideoViewHolder holder) {
        mPlayState = PlayState.PAUSE;
        holder.pb.setVisibility(View.GONE);
        holder.indexIv.setVisibility(View.INVISIBLE);
        holder.mediaControl.setVisibility(View.VISIBLE);
        holder.playPauseIb.setImageResource(R.drawable.mediacontroller_play);
        mHandler.removeMessages(501);
        // The half/full icon follows the current orientation, and the comment count only returns
        // in portrait.
        if (isFullScreen()) {
            holder.halfFullIb
                    .setImageResource(R.drawable.mediacontroller_to_half);
        } else {
            showCommentNum(true);
            holder.halfFullIb
                    .setImageResource(R.drawable.mediacontroller_to_full);
        }
    }

    /**
     * Message 501 carries the holder, so the handler hides that holder's control bar 4000 ms
     * later.
     */
    private void sendDismissVideoControlBarDelay(final VideoViewHolder holder) {
        Message msg = mHandler.obtainMessage(
                501, holder);
        mHandler.sendMessageDelayed(msg,
                4000);
    }

    /**
     * Bundles the video controls looked up from the activity root view, so the state methods can
     * take them as a single argument.
     */
    class VideoViewHolder {
        WylMediaControl mediaControl;
        TextView titleTv;
        ImageView playPauseIb;
        SeekBar seekBar;
        ProgressBar pb;
        ImageView playSymbolIv;
        ImageView indexIv;
        ImageButton halfFullIb;

        public VideoViewHolder(View convertView) {
            mediaControl = (WylMediaControl) convertView
                    .findViewById(R.id.media_control);
            titleTv = (TextView) convertView.findViewById(R.id.title_tv);
            playPauseIb = (ImageView) convertView
                    .findViewById(R.id.mediacontroller_play_pause);
            seekBar = (SeekBar) convertView
                    .findViewById(R.id.mediacontroller_seekbar);
            pb = (ProgressBar) convertView.findViewById(R.id.loading_pb);
            playSymbolIv = (ImageView) convertView
                    .findViewById(R.id.play_symbol_iv);
            indexIv = (ImageView) convertView.findViewById(R.id.video_image_iv);
            halfFullIb = (ImageButton) convertView
                    .findViewById(R.id.mediacontroller_half_full_ib);
        }
    }

    /**
     * A background on the video view covers its surface. Clearing it after preparation lets the
     * frames show; before that the area stays black.
     */
    private void setVideoViewTranslate() {
        if (mVideoView != null) {
            mVideoView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * set current state whether is fullscreen or not
     *
     * @param isFull
     */
    private void setFullScreen(boolean isFull) {
        // Only requests an orientation that differs from the current request. The layout change
        // happens later in onConfigurationChanged.
        if (isFull){
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            DebugUtils.e("执行完了这一步11111111");
        }}else{
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                DebugUtils.e("执行完了这一步222222222");
            }
        }
    }

    private void initHalfFullState(boolean isFull) {
        // Switches between full and half screen: resizes the video area, hides the comment count
        // in full screen, lets the base class toggle full screen, and sets the matching icon.
        setVideoViewLayout(isFull);
        showFooterBar(!isFull);
        showFullScreen(isFull);
        setHalfFullScreenState(mHolder, isFull);
    }

    private void setHalfFullScreenState(VideoViewHolder holder, boolean isFull) {
        if (isFull) {
            holder.halfFullIb.setImageResource(R.drawable.mediacontroller_to_half);
        } else {
            holder.halfFullIb.setImageResource(R.drawable.mediacontroller_to_full);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugUtils.d("video2 onConfigurationChanged value: " + (getResources().getConfiguration().orientation));
        // The layout follows the orientation actually applied. Values other than landscape or
        // portrait leave it unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            initHalfFullState(true);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            initHalfFullState(false);
        }
    }

    private boolean isFullScreen() {
        // Full screen is defined as landscape orientation, whatever orientation was requested.
        boolean isFull = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        return isFull;
    }

    private void setVideoViewLayout(boolean isFull) {
        RelativeLayout.LayoutParams videoParams = (LayoutParams) mVideoRl
                .getLayoutParams();
        RelativeLayout.LayoutParams controlParams = (LayoutParams) mHolder.mediaControl
                .getLayoutParams();
        RelativeLayout.LayoutParams imageLayoutParams = (LayoutParams) mHolder.indexIv
                .getLayoutParams();
        // The half-screen top margin comes from the video_page_video_margin_top dimension
        // resource.
        int marginTop = (int) getResources().getDimension(
                R.dimen.video_page_video_margin_top);
        // Full screen fills the parent, centered, with no margins. Half screen uses a 240 dp tall
        // area aligned to the top, with the cover image sized to match.
        if (isFull) {
            videoParams.height = LayoutParams.MATCH_PARENT;
            videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoParams.setMargins(0, 0, 0, 0);
            controlParams.setMargins(0, 0, 0, 0);
            imageLayoutParams.height = LayoutParams.MATCH_PARENT;
            imageLayoutParams.setMargins(0, 0, 0, 0);
        } else {
            videoParams.height = WmmUiUtil.dip2px(this, 240);
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            videoParams.setMargins(WmmUiUtil.dip2px(this, 0), marginTop,
                    WmmUiUtil.dip2px(this, 0), 0);
            controlParams.setMargins(WmmUiUtil.dip2px(this, 0), 0,
                    WmmUiUtil.dip2px(this, 0), 0);
            imageLayoutParams.height = WmmUiUtil.dip2px(this, 240);
            imageLayoutParams.setMargins(WmmUiUtil.dip2px(this, 0), 0,
                    WmmUiUtil.dip2px(this, 0), 0);
        }
        mVideoRl.setLayoutParams(videoParams);
        mHolder.mediaControl.setLayoutParams(controlParams);
        mHolder.indexIv.setLayoutParams(imageLayoutParams);
    }

    private void loadVideoViewData() {
        // Fills the cover image and title from the current pager.
        loadVideoCoverImage(mHolder, mCurPager);
        loadVideoTitle(mHolder, mCurPager);
    }

    private void loadVideoTitle(VideoViewHolder holder, Pager data) {
        holder.titleTv.setText(data.getTitle());
    }

    /**
     * The cover URL asks for a 1080 by 1899 thumbnail through getTargetUrl.
     */
    private void loadVideoCoverImage(VideoViewHolder holder, Pager data) {
        String imageUrl = getTargetUrl(data.getThumbnail(), WIDTH_DEFALUT,
                HEIGHT_DEFALUT);
        loadImage(holder.indexIv, imageUrl);
    }

    private String getTargetUrl(String thumbnail, int width, int height) {
        // A null thumbnail is returned as null. Names ending in ".gif" use the GIF thumbnail
        // builder so animation is kept; others use the plain builder.
        if (thumbnail != null) {
            if (thumbnail.endsWith(".gif")) {
                thumbnail = WezeitAPI.getThumnailGif(thumbnail, width,
                        height);
            } else {
                thumbnail = WezeitAPI.getThumnail(thumbnail, width, height);
            }
        }
        return thumbnail;
    }

    private void loadImage(ImageView imageView, String url) {
        // Glide center-crops the image and shows a placeholder color until it loads, then
        // cross-fades it in.
        Glide.with(this).load(url).centerCrop()
                .placeholder(R.color.firstpager_no_image).crossFade()
                .into(imageView);
    }

    @Override
    protected void onResume() {
        // Starts the read-time clock each time the screen comes to the front.
        starttime = System.currentTimeMillis();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A playing video is paused when the screen leaves the front; it does not resume by itself
        // in onResume.
        if (mPlayState == PlayState.PLAYING) {
            handlePauseVideo(mHolder);
        }
        endtime = System.currentTimeMillis();
        SharedPreferences mysharedpreference = getSharedPreferences("user_info", MODE_PRIVATE);
        user_id = mysharedpreference.getString("avatar_id", " ");
        JSONObject json = new JSONObject();
        try {
            json.put("category", mCurPager.getModel());
            // Read time is whole seconds of long division. For example, resuming at 10,000 ms and
            // pausing at 75,500 ms gives 65,500 / 1000 = 65.
            json.put("readtime", (endtime - starttime) / 1000);
            json.put("article_id", mCurPager.getId());
            json.put("device_id", CommonUtils.getDeviceId(this));
            json.put("user_id", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ZhugeSDK.getInstance().track(this, "查看文章", json);
    }

    @Override
    public void onTouristRegisterSuccess() {
    }

    @Override
    public void onTouristRegisterFailed(int nCode, String strMessage) {
    }

    @Override
    public void onLoginRegisterSuccess(int requestType) {
        // Maps the login request type to the action to resume: 1 the mood dialog, 2 adding the
        // favorite, 4 composing a comment, 17 the comment list. Other values do nothing.
        switch (requestType) {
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

    /**
     * Links whose URL contains either marker are dropped by comfirmDialogInit without any
     * navigation.
     */
    private static final String BLACK_ON = "blackOn";
    private static final String BLACK_CLOSE = "blackClose";
    private String mWebUrl;

    private void comfirmDialogInit(String url) {
        DebugUtils.d("jump3 news2 comfirmDialogInit jump url: " + url);
        mWebUrl = url;
        // Links without either marker are split by AppUtils.isWezeitUrl into in-app articles and
        // outside links.
        if (TextUtils.isEmpty(mWebUrl) || !(mWebUrl.contains(BLACK_ON))) {
            if (TextUtils.isEmpty(mWebUrl) || !(mWebUrl.contains(BLACK_CLOSE))) {
                if (AppUtils.isWezeitUrl(mWebUrl)) {
                    handleInnerLink();
                } else {
                    handleExtenalLink(mWebUrl);
                }
            }
        }
    }

    private void handleInnerLink() {
        // An article id of -1 means the URL has none, and it is then treated as an outside link.
        int postId = AppUtils.getPagerIdByUrl(mWebUrl);
        DebugUtils.d("jump2 handleInnerLink id: " + postId);
        if (postId != -1) {
            DebugUtils.d("jump2 handleInnerLink");
            // Taps within 2000 ms of the last accepted one are ignored, so a double tap does not
            // open the article twice.
            if (System.currentTimeMillis() - mLastClickRecommendTime < 2000) {
                DebugUtils.d("jump2 handleInnerLink click too quick, so return");
                return;
            } else {
                mLastClickRecommendTime = System.currentTimeMillis();
                handleClickRecommendPager(postId + "");
            }
        } else {
            handleExtenalLink(mWebUrl);
        }
        return;
    }

    private void handleExtenalLink(String mWebUrl) {
        // Only HTTP URLs are considered. A jump type of "-1" read from the URL means no
        // navigation; any other value opens the in-app browser.
        if (AppUtils.isHttpUrl(mWebUrl)) {
            String jumpType = AppUtils.getJumpTypeInUrl(mWebUrl);
            DebugUtils.d("jump2 handleInnerLink jumpType: " + jumpType);
            if (!"-1".equals(jumpType)) {
                WmmNetworkUtil.openInWezeitBrowser(this, mWebUrl);
            }
        }
    }

    private long mLastClickRecommendTime, mLastClickBgTime;

    /**
     * Goes through the listener, which sets mClickRecommendItem and fetches the pager before
     * anything opens.
     */
    private void handleClickRecommendPager(String postId) {
        DebugUtils.d("news2 recomm2 handleClickRecommendPager postId: "
                + postId);
        if (mOnNewsCommentInterListener != null) {
            mOnNewsCommentInterListener.onClickRecommentArticle(postId);
        }
    }

    /**
     * Called from page script through the JavaScript bridge; it only answers "ok".
     */
    @JavascriptInterface
    public String hideRelate() {
        return "ok";
    }

    @JavascriptInterface
    public String wezeit_show_comments() {
        DebugUtils.d("test2 quiz2 wezeit_show_comments");
        // Bridge methods run off the main thread, so the comment-list jump is posted to mHandler
        // to run on the UI thread. The script gets "ok" back at once.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mOnNewsCommentInterListener != null) {
                    mOnNewsCommentInterListener.onClickShowMoreComment();
                }
            }
        });
        return "ok";
    }

    private static final String STATUS_H5_JUMP_TO_COMMENT_PAGE = "wezeit_show_coment";
}
