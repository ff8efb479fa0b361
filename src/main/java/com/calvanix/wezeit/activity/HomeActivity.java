/*
 * Runs the app's main screen. A launch ad or splash animation covers the screen for a few seconds
 * while the column list is fetched. After that, a tabbed ViewPager of column pages is built, and a
 * side drawer offers login, the user's own pages, cache clearing, push and notice switches,
 * feedback and a version check. Most callbacks are static nested classes or static helpers that
 * receive the activity explicitly and write its package-private fields, so flags such as
 * pendingAction, staticState, menuInitDone and menuTimeUp are shared between the activity and
 * those callbacks. A main-looper Handler sequences the timed steps: the tutorial drawer at 3 s,
 * the end of the splash at 4 s (or 1 ms after a restore), and a process kill after the activity
 * finishes. Login results, unread counts and column answers come back through listener objects
 * that refresh the drawer, the badge and the tabs.
 */
package com.calvanix.wezeit.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.cooperation.AdManager;
import com.calvanix.wezeit.adapter.PagerSlidingAdapter;
import com.calvanix.wezeit.animation.AnimationType;
import com.calvanix.wezeit.animation.AnimatorBuilder;
import com.calvanix.wezeit.animation.AnimatorTools;
import com.calvanix.wezeit.application.WezeitApplication;
import com.calvanix.wezeit.dialog.CommentPopup;
import com.calvanix.wezeit.dialog.DialogCallback;
import com.calvanix.wezeit.dialog.DialogCancelListener;
import com.calvanix.wezeit.dialog.LoadingDialog2;
import com.calvanix.wezeit.entity.AdConfig;
import com.calvanix.wezeit.entity.ColumnInfo;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.fragment.BaseFragment;
import com.calvanix.wezeit.fragment.FragmentListener;
import com.calvanix.wezeit.fragment.HotFragment;
import com.calvanix.wezeit.fragment.MepoFragment;
import com.calvanix.wezeit.fragment.NewFragment;
import com.calvanix.wezeit.fragment.NormalFragment;
import com.calvanix.wezeit.fragment.QuizFragment;
import com.calvanix.wezeit.net.ColumnListener;
import com.calvanix.wezeit.net.ColumnManager;
import com.calvanix.wezeit.net.LoginListener;
import com.calvanix.wezeit.net.SyncManager;
import com.calvanix.wezeit.net.UserInfoListener;
import com.calvanix.wezeit.net.UserInfoLoader;
import com.calvanix.wezeit.stats.StatsReporter;
import com.calvanix.wezeit.network.BitmapLruCache;
import com.calvanix.wezeit.tools.CacheCleaner;
import com.calvanix.wezeit.tools.CacheSizeUtils;
import com.calvanix.wezeit.tools.FileUtils;
import com.calvanix.wezeit.tools.LoginHelper;
import com.calvanix.wezeit.tools.LoginTools;
import com.calvanix.wezeit.tools.VersionUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.util.ConfigUtils;
import com.calvanix.wezeit.util.NetworkUtils;
import com.calvanix.wezeit.util.ToastUtil;
import com.calvanix.wezeit.util.UserUtils;
import com.calvanix.wezeit.view.ViewUtils;
import com.calvanix.wezeit.view.CircleImageView;
import com.calvanix.wezeit.view.GifMovieView;
import com.calvanix.wezeit.view.LineEditText;
import com.calvanix.wezeit.view.PagerSlidingTabStrip;
import com.calvanix.wezeit.view.SwitchButton;
import com.tracking.sdk.TrackingAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import third.com.balysv.materialmenu.MaterialMenuView;

/**
 * Implements OnClickListener itself, so the single switch in onClick serves the search bar button
 * and every drawer item registered with this.
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {

    // 第三方引入
    MaterialMenuView menuView;

    // 广告管理器
    private AdManager adManager;
    /**
     * Built in onCreate only when the ad load mode is 101 and null otherwise; onClickAd checks it
     * before following the ad link.
     */
    private AdConfig adConfig;

    // 网络相关
    ColumnManager columnManager;
    private UserInfoLoader userInfoLoader;
    private CommentPopup loginDialog; //登陆弹出框
    /**
     * Fetches the unread-message count for a user id; answers go to loginListener, which stores
     * the count on msgBadge's tag.
     */
    private SyncManager syncManager;
    private FeedbackAgent feedbackAgent;
    /**
     * A cached flag that onClick re-reads from UserUtils before acting on avatar and logout
     * clicks, so between those points it can lag the stored login.
     */
    boolean loggedIn;

    // 图片加载
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;

    // 分享，登陆引入
    SharedPreferences userPrefs;
    String avatarUrl;

    // 核心UI
    ViewPager viewPager;
    PagerSlidingTabStrip tabStrip;
    RelativeLayout titleLayout;
    RelativeLayout titleBarLayout;
    LinearLayout searchBarLayout;
    /**
     * Index of the page that selectPage last acted on. selectPage reads the old value before
     * updating it, so it can notify the page being left, and HomeFragmentListener compares it with
     * newly created pages.
     */
    int currentPage = 0;
    String nickname = "登录";

    // mFragments
    ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
    PagerSlidingAdapter pagerAdapter;
    ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();

    // 搜索控件
    LineEditText searchEditText;
    private Button searchButton;

    // 标题栏控件
    private FrameLayout contentFrame;
    DrawerLayout drawerLayout;
    CircleImageView avatarImage;
    TextView nicknameText;
    private RelativeLayout cacheClearLayout;
    private TextView cacheSizeText;
    private TextView versionText;
    private LinearLayout promoLayout;
    private LinearLayout loginHintLayout;
    private ImageButton myFavoriteButton;
    private ImageButton myCommentButton;
    private ImageButton myImageButton;
    Button logoutButton;
    Button submitButton;
    /**
     * Its view tag carries the latest unread count as an Integer, set by setMsgCount and read back
     * by updateMsgBadge.
     */
    ImageView msgBadge;

    private EditText accountEditText;
    private EditText passwordEditText;
    private TextView agreementText;
    private CheckBox agreementCheckBox;
    Button verifyButton;
    private RelativeLayout logoutLayout;
    private String account;
    private String password;
    /**
     * What to open once the user is logged in: 1 the Mepo picker, 2 favorites, 3 comments, 4 own
     * images, 0 nothing. Drawer and camera clicks set it, selectPageForPending consumes it after a
     * platform login, and cancelling the login prompt resets it to 0.
     */
    int pendingAction =  0;

    // 菜单动画，广告动画
    boolean menuInitDone = false;
    boolean menuTimeUp = false;

    private ImageView splashImageView;
    GifMovieView splashGifView;

    /**
     * Decides whether onResume sends a launch report. LAUCH_NORMAL (set after onCreate) and
     * EXIT_HOME (set after a home-key press) each trigger one report; IDLE and LAUCH_HOME trigger
     * none.
     */
    HomeState staticState = HomeState.IDLE;

    /**
     * Message codes for HomeHandler. onCreate posts the two delayed launch messages and onDestroy
     * posts the restart message.
     */
    private static final int HANDLER_AD_ANIM_DONE = 1001;
    private static final int HANDLER_SHOW_TUTORIAL = 1002;
    private static final int HANDLER_RESTART = 1003;

    /**
     * Runs on the main looper and holds the activity only through a weak reference, so queued
     * delayed messages do not keep a closed activity reachable.
     */
    private Handler handler = new HomeHandler(this);

    /**
     * True when onCreate receives a saved state, which onSaveInstanceState always marks; the
     * splash then ends after 1 ms instead of 4 s.
     */
    private boolean destroyedWhenRamLow = false;

    public static final String BUNDLE_IS_DESTROYED_FOR_RAM_LOW = "bundle_is_destroyed_when_ram_low";

    /**
     * Called when a fresh column answer builds the tabs, so that the splash timeout skips its own
     * build.
     */
    static void setMenuInitDone(HomeActivity activity) {
        activity.menuInitDone = true;
    }

    /**
     * Ends the app's own process outright. HomeHandler calls it for the restart message, so the
     * next launch starts in a new process.
     */
    static void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Null-guarded because the splash views may be absent; stopping the animation before hiding it
     * keeps the GIF from running unseen.
     */
    static void stopSplashGif(HomeActivity activity) {
        if (activity.splashGifView != null) {
            activity.splashGifView.stop();
            activity.splashGifView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        // ShareSDK is initialised before any platform object is created by the login buttons or by
        // clearUserData.
        cn.sharesdk.framework.ShareSDK.initSDK(this);

        // A saved state means the system recreated the activity, and the flag read here shortens
        // the splash further down.
        if (null != savedInstanceState) {
            destroyedWhenRamLow = savedInstanceState.getBoolean(BUNDLE_IS_DESTROYED_FOR_RAM_LOW);
        }

        // 友盟自动更新
        UmengUpdateAgent.update(this);
        // The update check runs at every launch; presses on the update dialog's buttons are only
        // logged as analytics events.
        UmengUpdateAgent.setDialogListener(new UpdateDialogListener(this));

        // 友盟在线参数
        MobclickAgent.updateOnlineConfig(this); // home
        MobclickAgent.setDebugMode(false);
        // 友盟推送
        PushAgent mPush = PushAgent.getInstance(this);
        // Push starts enabled unless the user turned it off. The same pushMsgOpen preference is
        // read again below to set the switch.
        SharedPreferences settings = getSharedPreferences("UserSetting", Context.MODE_PRIVATE);
        boolean bEnabled = settings.getBoolean("pushMsgOpen", true);
        PushAgent.getInstance(this).onAppStart();

        // Only when push is enabled is the registration id fetched, and it is only logged.
        if(bEnabled){
            mPush.enable();
            String device_token = UmengRegistrar.getRegistrationId(this);
            Log.d("", "push2 device_token:"+device_token);
        }

        // 专区拉取
        columnManager = new ColumnManager(this);
        // The answer reaches HomeColumnListener, which builds the tabs unless the splash timeout
        // has already done so.
        columnManager.fetchColumns(VersionUtils.getVersionName(this), columnListener);

        // After 3 s the drawer opens by itself, but only while the home_tutorial_shown preference
        // is still false.
        handler.sendEmptyMessageDelayed(HANDLER_SHOW_TUTORIAL, 3 * 1000);

        adManager = new AdManager(this);

        // 标题栏菜单按钮
        findViewById(R.id.title_menu_button).setOnClickListener(new TitleMenuButtonListener(this));

        // 搜索按钮
        findViewById(R.id.home_search_button).setOnClickListener(new SearchButtonListener(this));

        // home menu按钮
        menuView = (MaterialMenuView) findViewById(R.id.home_new_menu_button);
        menuView.setOnClickListener(new MenuViewClickListener(this));

        // 搜索返回按钮
        findViewById(R.id.home_search_back).setOnClickListener(new SearchBackListener(this));

        // 标题栏和搜索栏
        titleBarLayout = (RelativeLayout) findViewById(R.id.title_bar_layout);
        searchBarLayout = (LinearLayout) findViewById(R.id.search_bar_layout);

        // 搜索栏中控件
        searchEditText = (LineEditText) searchBarLayout.findViewById(R.id.search_edittext);
        searchButton = (Button) searchBarLayout.findViewById(R.id.search_bar_button);
        searchButton.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));

        // 搜索编辑框中搜索按钮
        findViewById(R.id.home_search_button_top).setOnClickListener(new SearchTopButtonListener(this));

        // 标题布局
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);

        // 显示启动广告图
        splashGifView = (GifMovieView) findViewById(R.id.wezeit_ad_gif_view);
        splashImageView =  (ImageView) findViewById(R.id.wezeit_ad_image_view);
        // Only mode 101 tries a stored ad. Every failure path below resets the mode to 100 and
        // plays the default splash GIF instead.
        adLoadMode = UserUtils.getAdLoadMode(adManager.context);

        if (adLoadMode == 101) {
            Context adContext = adManager.context;
            AdConfig config;
            if (adContext == null) {
                config = new AdConfig();
            } else {
                // The ad's image name, link and statistics link come from the "conperation"
                // preferences; the link falls back to a fixed default when it is missing.
                SharedPreferences adPrefs = adContext.getSharedPreferences("conperation", Context.MODE_PRIVATE);
                String imageName = adPrefs.getString("key_wezeit_ad_image_name", "");
                String addrUrl = adPrefs.getString("key_wezeit_ad_addr_url", "http://www.publisher.example/");
                String statisticsUrl = adPrefs.getString("key_wezeit_ad_statistics_url", "");
                config = new AdConfig(imageName, addrUrl, statisticsUrl, true);
            }
            adConfig = config;

            if (adConfig != null) {

                String adImagePath = adConfig.getAdv_mg();

                if (adImagePath != null) {
                    // A path ending in ".gif" plays in the GIF view; any other path is decoded as
                    // a still bitmap, which also checks that the file exists.
                    if (adImagePath.endsWith(GIF_FORMAT_NAME)) {
                        handleLoadAdGifMode();
                    } else {
                        handleLoadAdJPGMode();
                    }
                } else {
                    showSplashGif();
                    adLoadMode = 100;
                }
            } else {
                showSplashGif();
                adLoadMode = 100;
            }
        } else {
            showSplashGif();
        }

        // Both branches end the splash through HANDLER_AD_ANIM_DONE. On a normal launch the splash
        // stays for 4000 ms, while a restored activity drops it almost at once.
        if (destroyedWhenRamLow) {
            handler.sendEmptyMessageDelayed(HANDLER_AD_ANIM_DONE, 1);
        } else {
            handler.sendEmptyMessageDelayed(HANDLER_AD_ANIM_DONE, 4 * 1000);
        }

        // 分享，评论，登陆相关
        syncManager = new SyncManager(this, loginListener);
        feedbackAgent = new FeedbackAgent(this);
        // Feedback replies are synced at launch and synced again just before the feedback screen
        // opens.
        feedbackAgent.sync();
        userInfoLoader = new UserInfoLoader(this, userInfoListener);

        drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_home);
        // Each time the drawer opens, its user, logout, button and cache displays are refreshed.
        drawerLayout.setDrawerListener(new HomeDrawerListener(this));

        // 菜单内容区
        contentFrame = (FrameLayout) findViewById(R.id.home_mainmenu_content_frame);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The menu layout is inflated without a parent and attached here, before the click
        // handlers below are set; views inside it are then looked up through menuContent.
        LinearLayout menuContent = (LinearLayout) inflater.inflate(R.layout.layout_home_menu_frame, null);
        contentFrame.addView(menuContent);

        // 分享相关
        loginHintLayout = (LinearLayout) menuContent.findViewById(R.id.home_menu_hit_login_container);
        findViewById(R.id.home_menu_login_qzone).setOnClickListener(this);
        findViewById(R.id.home_menu_login_weibo).setOnClickListener(this);
        findViewById(R.id.home_menu_login_wenxin).setOnClickListener(this);
        findViewById(R.id.home_menu_favorite).setOnClickListener(this);
        findViewById(R.id.home_menu_my_favorite).setOnClickListener(this);
        findViewById(R.id.home_menu_my_comment).setOnClickListener(this);
        findViewById(R.id.home_menu_my_image).setOnClickListener(this);
        findViewById(R.id.home_menu_comment).setOnClickListener(this);
        findViewById(R.id.home_menu_image).setOnClickListener(this);
        findViewById(R.id.home_menu_user_logout).setOnClickListener(this);
        findViewById(R.id.home_menu_cache_clear_button).setOnClickListener(this);
        myFavoriteButton = (ImageButton) menuContent.findViewById(R.id.home_menu_favorite_button);
        myCommentButton = (ImageButton) menuContent.findViewById(R.id.home_menu_comment_button);
        myImageButton = (ImageButton) menuContent.findViewById(R.id.home_menu_my_image_button);
        logoutButton = (Button) menuContent.findViewById(R.id.home_menu_comment);
        promoLayout = (LinearLayout) menuContent.findViewById(R.id.home_menu_share_container);
        agreementCheckBox = (CheckBox) menuContent.findViewById(R.id.home_menu_agreement_checkbox);
        agreementText = (TextView) menuContent.findViewById(R.id.xianshi_privacy);
        msgBadge = (ImageView) menuContent.findViewById(R.id.home_menu_user_message_badge);
        verifyButton = (Button) menuContent.findViewById(R.id.home_menu_verify_button);
        submitButton = (Button) menuContent.findViewById(R.id.home_menu_submit_button);
        accountEditText = (EditText) menuContent.findViewById(R.id.home_menu_account_input);
        passwordEditText = (EditText) menuContent.findViewById(R.id.home_menu_password_input);

        // 清除缓存，版本更新，推送消息
        cacheClearLayout = (RelativeLayout) menuContent.findViewById(R.id.home_menu_cache_layout);
        // Html.fromHtml turns the font tags into colour spans, so the two agreement titles are
        // highlighted within the sentence.
        agreementText.setText(Html.fromHtml("我已阅读和同意<font color=#0FA6D9>《用户服务协议》</font>及<font color=#0FA6D9>《隐私条款》</font>"));
        cacheSizeText = (TextView) menuContent.findViewById(R.id.home_menu_cache_size);
        versionText = (TextView) menuContent.findViewById(R.id.home_menu_current_version);
        versionText.setText("V " + VersionUtils.getVersionName(this));
        // The cache size is shown at once and recomputed whenever the drawer opens or the cache is
        // cleared.
        updateCacheSize();

        agreementCheckBox.setOnCheckedChangeListener(notiCheckListener);
        promoLayout.setOnClickListener(this);
        loginHintLayout.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The push switch is restored from the same pushMsgOpen preference (default on), and the
        // push service is then set to match it.
        SwitchButton pushSwitch = (SwitchButton) findViewById(R.id.home_menu_push_switch);
        pushSwitch.setOnCheckedChangeListener(new PushSwitchListener(this));

        boolean pushEnabled = getSharedPreferences("UserSetting", Context.MODE_PRIVATE).getBoolean("pushMsgOpen", true);
        pushSwitch.setChecked(pushEnabled);
        setPushEnabled(pushEnabled);

        SwitchButton notiMsgSwitch = (SwitchButton) findViewById(R.id.home_menu_noti_msg_switch);
        notiMsgSwitch.setOnCheckedChangeListener(new NotiMsgSwitchListener(this));

        // The notice switch defaults to on when nothing has been stored.
        notiMsgSwitch.setChecked(isNotiMsgOpen());

        findViewById(R.id.home_menu_cache_layout).setOnClickListener(this); // 清除缓存
        findViewById(R.id.home_menu_version_layout).setOnClickListener(this);
        findViewById(R.id.home_menu_feedback_layout).setOnClickListener(this);
        logoutLayout = (RelativeLayout) menuContent.findViewById(R.id.home_menu_logout_layout);
        logoutLayout.setOnClickListener(this);

        // 分享相关
        userPrefs = getSharedPreferences("user_info", MODE_PRIVATE);
        // A stored login restores the cached display name and avatar link; otherwise nickname
        // keeps its "登录" default and avatarUrl stays null.
        loggedIn = userPrefs.getBoolean("haslogin", false);
        if (loggedIn) {
            nickname = userPrefs.getString("avatar_name", "登录");
            avatarUrl = userPrefs.getString("avatar_url", "");
        }

        requestQueue = Volley.newRequestQueue(this);
        // This Volley queue and its in-memory bitmap cache serve the avatar loads in showUserInfo;
        // onDestroy stops the queue.
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());

        avatarImage = (CircleImageView) findViewById(R.id.home_menu_avatar_image);
        nicknameText = (TextView) findViewById(R.id.home_menu_username_text);
        nicknameText.setOnClickListener(this);
        avatarImage.setOnClickListener(this);

        ConfigUtils.initConfig(this);

        adManager.start();

        // Set last in onCreate, so the first onResume sends exactly one launch report and then
        // drops to IDLE.
        staticState = HomeState.LAUCH_NORMAL;

        // Catches the system-dialog close broadcast that a home-key press sends; onDestroy
        // unregisters it.
        registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        TrackingAgent.setServerUrl("http://203.0.113.10/index.php?");
        TrackingAgent.setReportMode(this, 1);
        TrackingAgent.setChannel(this, AppUtils.getChannel(this));

        WezeitApplication application = (WezeitApplication) getApplication();

        if (application != null) {
            // Registers the activity with the application, which is told again on resume, pause
            // and destroy.
            application.setHomeActivity(this);
        }
    }

    /**
     * Closes waitDialog only when it exists and is showing; with no dialog, the call does nothing.
     */
    static void dismissWaitDialog(HomeActivity activity) {
        if (activity.waitDialog != null && activity.waitDialog.isShowing()) {
            activity.waitDialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Always written, so any recreation from this bundle skips the 4 s splash wait in
        // onCreate.
        outState.putBoolean(BUNDLE_IS_DESTROYED_FOR_RAM_LOW, true);
        super.onSaveInstanceState(outState);
    }

    /**
     * The three "my" buttons appear selected only for a registered user with a non-empty id whose
     * uType is not 1. Everyone else, including a logged-out user, gets them unselected.
     */
    final void refreshLoginState() {

        boolean hasRegisterUserLogin = false;
        if (this != null) {
            RegisteredUserData registeredUserData = UserUtils.getRegisteredUser(this);
            if (registeredUserData != null && !AppUtils.isEmpty(registeredUserData.getUserId())
                    && (registeredUserData.getuType() != 1)) {
                hasRegisterUserLogin = true;
            }
        }

        if (hasRegisterUserLogin) {
            myFavoriteButton.setSelected(true);
            myCommentButton.setSelected(true);
            myImageButton.setSelected(true);
        } else {
            myFavoriteButton.setSelected(false);
            myCommentButton.setSelected(false);
            myImageButton.setSelected(false);
        }
    }

    static void saveNotiMsgOpen(HomeActivity activity, boolean open) {
        // commit writes synchronously, so the new value is already stored when refreshMsgBadge
        // reads it right after.
        activity.getSharedPreferences("UserSetting", Context.MODE_PRIVATE).edit().putBoolean("notiMsgOpen", open).commit();
    }

    /**
     * Defaults to true, so the badge and the message sync are on until the user turns the switch
     * off.
     */
    private boolean isNotiMsgOpen() {

        SharedPreferences settings = getSharedPreferences("UserSetting", Context.MODE_PRIVATE);
        return settings.getBoolean("notiMsgOpen", true);
    }

    static void savePushMsgOpen(HomeActivity activity, boolean open) {
        activity.getSharedPreferences("UserSetting", Context.MODE_PRIVATE).edit().putBoolean("pushMsgOpen", open).commit();
    }

    static void switchPush(HomeActivity activity, boolean enabled) {
        activity.setPushEnabled(enabled);
    }

    /**
     * Applies the switch state to the push service; the registration id is only formatted into a
     * string and not used further.
     */
    private void setPushEnabled(boolean checked){
        PushAgent mPush = PushAgent.getInstance(this);
        if(checked){
            String logMsg = "device_token:" + UmengRegistrar.getRegistrationId(this);
            mPush.enable();
        }else{
            mPush.disable();
        }
    }

    /**
     * Hides the badge when nobody is logged in or the stored user id is empty. A logged-in user
     * with notices on gets a sync whose count comes back through MessageSyncListener; with notices
     * off, the badge is left as it is.
     */
    final void checkLoginAndSync() {

        if (!UserUtils.isLoggedIn(this)) {
            updateMsgBadge(false);
        } else {

            String userId = UserUtils.getUserId(this);
            if (AppUtils.isEmpty(userId)) {
                updateMsgBadge(false);
            } else {
                if (isNotiMsgOpen()) {
                    syncManager.sync(userId);
                }
            }
        }
    }

    /**
     * Must run before hasAccountInput, which reads these trimmed copies; until it first runs,
     * account and password are null.
     */
    private void readInputFields() {
        account = accountEditText.getText().toString().trim();
        password = passwordEditText.getText().toString().trim();
    }

    final void setupViewPager() {

        // The adapter shares the fragments and columns lists by reference, so later changes reach
        // the pager after notifyDataSetChanged.
        pagerAdapter = new PagerSlidingAdapter(this.getSupportFragmentManager(), fragments, columns);
        viewPager = (ViewPager) findViewById(R.id.home_viewpager);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(1);

        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.home_tabs_strip);
        tabStrip.setViewPager(viewPager);
        tabStrip.setTextSize(ViewUtils.dpToPx(this, 14.0F));
        tabStrip.setTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.silver));
        // The tab strip forwards page changes, so a swipe reaches switchToPage and keeps
        // currentPage in step.
        tabStrip.setOnPageChangeListener(new TabPageChangeListener(this));

        if (tabStrip != null) {
            tabStrip.notifyDataSetChanged();
        }
    }

    static void switchToPage(HomeActivity activity, int position) {
        activity.selectPage(position);
    }

    /**
     * Moves the pager and notifies the page being left before currentPage changes, since
     * onPageHidden must reach the old index. The new page always gets a refresh scheduled, even
     * when it was already current.
     */
    private void selectPage(int position) {

        if (currentPage != position) {
            viewPager.setCurrentItem(position);
            fragments.get(currentPage).onPageHidden();
        }
        currentPage = position;

        fragments.get(position).scheduleRefresh(500);

        BaseFragment current = fragments.get(position);
    }

    /**
     * Finds the first column whose content is "mepo" and falls back to page 0 when none matches;
     * for example, contents [new, hot, mepo] give page 2. Only a MepoFragment at that page is
     * refreshed before it is selected, and the tabs must already be built.
     */
    private void selectMepoColumn() {

        int size = columns.size();
        int pos = 0;
        for (int i = 0; i < size; i++) {
            if ("mepo".equals(columns.get(i).getContent())) {
                pos = i;
                break;
            }
        }

        BaseFragment fragment = fragments.get(pos);
        if (fragment instanceof MepoFragment) {
            ((MepoFragment) fragment).refresh();
        }

        selectPage(pos);
    }

    /**
     * Rebuilds columns from the manager's current list and appends one fragment per column, then
     * builds the pager. Because fragments is never cleared, the menuInitDone and menuTimeUp guards
     * must keep this to one call per activity.
     */
    final void loadColumns() {

        columns.clear();
        columns.addAll(columnManager.getColumns());

        for (int i = 0; i < columns.size(); i++) {

            ColumnInfo info = columns.get(i);

            // The area type picks the page class. Types 3 and 5 both give a MepoFragment, and 4 or
            // any unknown type gives a NormalFragment; for example, types [0, 1, 5, 7] give New,
            // Hot, Mepo, Normal.
            if (info.getAreaType() == 0) { // New
                fragments.add(new NewFragment(info.getContent()));
            } else if (1 == info.getAreaType()) { // Hot
                fragments.add(new HotFragment(info.getContent()));
            } else if (2 == info.getAreaType()) { // Quiz
                fragments.add(new QuizFragment(info.getContent()));
            } else if (3 == info.getAreaType()) { // Mepo
                fragments.add(new MepoFragment(info.getContent()));
            } else if (5 == info.getAreaType()) {
                fragments.add(new MepoFragment(info.getContent()));
            } else if (4 == info.getAreaType()) { // Normal
                fragments.add(new NormalFragment(info.getContent()));
            } else {
                fragments.add(new NormalFragment(info.getContent()));
            }
        }

        // Every page reports its creation to HomeFragmentListener, which refreshes the page if it
        // is the current one.
        for (BaseFragment fragment : fragments) {
            fragment.setFragmentListener(fragmentListener);
        }

        setupViewPager();
        // The first page gets its refresh scheduled with a longer argument (2000). With an empty
        // column list, get(0) throws, so at least one column is expected.
        fragments.get(0).scheduleRefresh(2000);
    }

    /**
     * Notifies the adapter only when both the adapter and the tab strip exist, that is, after
     * setupViewPager has run.
     */
    static void refreshPager(HomeActivity activity) {
        String logMsg = "pager2 count: " + activity.viewPager.getAdapter().getCount();
        if (activity.pagerAdapter != null && activity.tabStrip != null) {
            activity.pagerAdapter.notifyDataSetChanged();
        }
    }

    // 专区拉取超时：菜单尚未初始化时用现有专区初始化
    static void onColumnTimeUp(HomeActivity activity) {
        activity.menuTimeUp = true;
        if (!activity.menuInitDone) {
            activity.loadColumns();
        }
    }

    /**
     * Asks for the column list again and routes the answer to ColumnRefreshListener, which stores
     * the version and refreshes the existing tabs instead of rebuilding them.
     */
    static void requestColumnRefresh(HomeActivity activity) {
        activity.columnManager.requestColumns(VersionUtils.getVersionName(activity));
        activity.columnManager.listener = new ColumnRefreshListener(activity);
    }

    /**
     * Reverses showSearchBar. The title bar fades in from above over 550 ms while the search bar
     * fades out, then hideView and setVisibility fix the final states and the keyboard closes.
     */
    final void showTitleBar() {

        menuView.a(third.com.balysv.materialmenu.g.BURGER);
        AnimatorBuilder.create(AnimationType.FadeInDown).setDuration(550L).start(titleBarLayout);
        AnimatorBuilder.create(AnimationType.FadeOutDown).setDuration(550L).start(searchBarLayout);
        ViewUtils.hideView(searchBarLayout);
        titleBarLayout.setVisibility(View.VISIBLE);

        ViewUtils.hideKeyboard(this);
    }

    /**
     * The title bar fades out upward while the search bar fades in. The edit box takes focus
     * before the keyboard is requested, so typing goes straight into it.
     */
    static void showSearchBar(HomeActivity activity) {
        activity.menuView.a(third.com.balysv.materialmenu.g.ARROW);
        AnimatorBuilder.create(AnimationType.FadeOutUp).setDuration(550L).start(activity.titleBarLayout);
        AnimatorBuilder.create(AnimationType.FadeInUp).setDuration(550L).start(activity.searchBarLayout);
        ViewUtils.hideView(activity.titleBarLayout);
        activity.searchBarLayout.setVisibility(View.VISIBLE);
        activity.searchEditText.requestFocus();
        ViewUtils.showKeyboard(activity);
    }

    /**
     * The back key and the menu icon both use this check to decide between leaving search and
     * their other action.
     */
    final boolean isSearchBarVisible() {
        return searchBarLayout != null && searchBarLayout.getVisibility() == View.VISIBLE;
    }

    static void openDrawer(HomeActivity activity) {
        if (activity.drawerLayout != null) {
            // 3 is the value of Gravity.LEFT, so the drawer at the left edge opens.
            activity.drawerLayout.openDrawer(3);
        }
    }

    LoadingDialog2 waitDialog = null;

    /**
     * Shared by every column fragment through loadColumns.
     */
    public FragmentListener fragmentListener = new HomeFragmentListener(this);

    private static final String GIF_FORMAT_NAME = ".gif";

    /**
     * Not read by any method here.
     */
    long adStartTime = 0;

    private int adLoadMode = 100;

    /**
     * Shows the stored still ad only if the file exists and decodes into a bitmap; the statistics
     * link is reported only when the image actually appears. Either failure falls back to the
     * splash GIF and mode 100.
     */
    private void handleLoadAdJPGMode() {

        String imagePath = adConfig.getAdv_mg();

        if (FileUtils.isFileExists(imagePath)) {

            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

            if (bitmap != null) {
                splashImageView.setVisibility(View.VISIBLE);
                splashGifView.setVisibility(View.INVISIBLE);
                splashImageView.setImageBitmap(bitmap);
                AdManager.report(adConfig.getTotal_url());
            } else {
                showSplashGif();
                adLoadMode = 100;
            }
        } else {
            showSplashGif();
            adLoadMode = 100;
        }
    }

    /**
     * Hands the stored path to the GIF view and reports the statistics link straight away.
     */
    private void handleLoadAdGifMode() {

        String imagePath = adConfig.getAdv_mg();
        splashGifView.setGifPath(imagePath);
        AdManager.report(adConfig.getTotal_url());
    }

    /**
     * Hides the still-image view so that only the animated splash shows.
     */
    private void showSplashGif() {
        splashImageView.setVisibility(View.INVISIBLE);
        splashGifView.setVisibility(View.VISIBLE);
        splashGifView.start();
    }

    /**
     * Handles taps on either ad view. It needs an ad config, a network connection and a non-empty
     * link, and it acts at most once per activity.
     */
    public void onClickAd(View v) {

        switch (v.getId()) {

            case R.id.wezeit_ad_image_view:
            case R.id.wezeit_ad_gif_view:

                if (adConfig != null && NetworkUtils.isNetworkAvailable(this) && !adClicked) {

                    String adUrl = adConfig.getAdv_url();

                    if (!TextUtils.isEmpty(adUrl)) {

                        // Set before navigating, so further taps during the splash open nothing
                        // more.
                        adClicked = true;
                        // Web links open inside the app's own page; any other link form goes to
                        // NetworkUtils.openUrl.
                        if (AppUtils.isHttpUrl(adUrl)) {
                            Intent intent = new Intent(HomeActivity.this, ServicePrivacyActivity.class);
                            intent.putExtra("intent_url", adUrl);
                            startActivity(intent);
                        } else{
                            NetworkUtils.openUrl(this, adUrl);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    private boolean adClicked = false;

    @Override
    protected void onResume() {

        super.onResume();
        MobclickAgent.onResume(this);

        // The drawer's logout row, user info and unread count are refreshed on every return to
        // this screen.
        updateLogoutVisibility();
        refreshUserInfo();
        checkLoginAndSync();
        Intent intent = getIntent();

        WezeitApplication application = (WezeitApplication) getApplication();
        boolean isMepo = application.isMepo();
        // A Mepo request stored on the application jumps to the Mepo column once; clearing the
        // flag keeps later resumes on the current page.
        if (isMepo) {
            selectMepoColumn();
            application.setMepo(false);
        }

        // Set only when the image or comment page was opened, so returning from either hides the
        // badge.
        if (returnFromMyPage) {
            updateMsgBadge(false);
            returnFromMyPage = false;
        }

        String state = Environment.getExternalStorageState();
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(state);

        File sdDir = null;
        long blockSize = 0;
        long bockCount = 0;
        long availableBlocks = 0;
        long freeSize = 0;

        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();

            StatFs sf = new StatFs(sdDir.getPath());

            blockSize = sf.getBlockSize();
            bockCount = sf.getBlockCount();
            availableBlocks = sf.getAvailableBlocks();

            long size = blockSize * bockCount / 1024;
            // Free space in KiB. Example: 4096-byte blocks with 2000 available give 2000 × 4096 /
            // 1024 = 8000 KiB.
            freeSize = availableBlocks * blockSize / 1024;

        }

        // The threshold is 10240 KiB (10 MiB), so the 8000 KiB example shows the warning. Without
        // a mounted external storage, freeSize stays 0 and the warning shows on every resume.
        boolean isSpaceEnough = freeSize > 10240;

        if (!isSpaceEnough) {
            AppUtils.showToast(this, R.string.space_not_enough);
        }


        // Only these two states send a report. The home-key path moves on to LAUCH_HOME, so it
        // reports again only after another home-key press.
        if (staticState == HomeState.LAUCH_NORMAL) {

            staticState = HomeState.IDLE;
            StatsReporter.reportStatic(this);
        } else if (staticState == HomeState.EXIT_HOME) {

            staticState = HomeState.LAUCH_HOME;
            StatsReporter.reportStatic(this);
        }

        WezeitApplication appInstance = (WezeitApplication) getApplication();
        if (appInstance != null) {
            appInstance.onHomeResume(this);
        }
    }

    private BroadcastReceiver closeDialogReceiver = new CloseSystemDialogsReceiver(this);

    /**
     * Time of the back press that showed the exit hint; 0 means the first press always shows the
     * hint.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onPause() {

        super.onPause();
        MobclickAgent.onPause(this);

        WezeitApplication appInstance = (WezeitApplication) getApplication();
        if (appInstance != null) {
            appInstance.onHomePause(this);
        }
    }

    /**
     * Back first closes search. Otherwise a second press within 2000 ms exits: a press at 10,000
     * ms shows the hint, one at 11,500 ms exits, one at 12,500 ms shows the hint again. The back
     * key is consumed in every case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isHandled = true;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (isSearchBarVisible()) {
                showTitleBar();
            } else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtil.showToast(this, "再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {

                staticState = HomeState.EXIT_NORMAL;
                StatsReporter.reportExit(this);
                // Only this branch passes the press to the base class, whose normal back handling
                // closes the screen; the other branches just consume the key.
                super.onKeyDown(keyCode, event);
            }
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }

        return isHandled;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.search_bar_button:
                doSearch();
                break;
            case R.id.home_menu_avatar_image:
            case R.id.home_menu_username_text:
                // A logged-out user, or one logged in with another account, goes to the login
                // screen; a user already logged in with their own account only gets a hint to log
                // out first.
                loggedIn = UserUtils.isLoggedIn(this);
                if (!loggedIn) {
                    openLogin();
                    break;
                }
                if (UserUtils.isAnotherAccountLoggedIn(this)) {
                    openLogin();
                    break;
                }
                ToastUtil.showToast((Context) this, "要更换账号，请先退出");
                break;
            // The verify and submit buttons only check that both trimmed fields are non-empty and
            // warn when they are not; nothing is sent.
            case R.id.home_menu_verify_button:
                readInputFields();
                if (!hasAccountInput()) {
                    AppUtils.showToast(this, R.string.home_input_account_empty);
                }
                break;
            case R.id.home_menu_submit_button:
                readInputFields();
                if (!hasAccountInput()) {
                    AppUtils.showToast(this, R.string.home_input_account_empty);
                }
                break;
            case R.id.home_menu_login_weibo:
                // Each platform button starts the same ShareSDK login flow; only the platform
                // object differs.
                loginWithPlatform(new SinaWeibo(HomeActivity.this));
                break;
            case R.id.home_menu_login_wenxin:
                loginWithPlatform(new Wechat(HomeActivity.this));
                break;
            case R.id.home_menu_login_qzone:
                loginWithPlatform(new QZone(HomeActivity.this));
                break;
            case R.id.home_menu_my_favorite:
            case R.id.home_menu_favorite:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    AppUtils.showToast(this, R.string.home_check_internet);
                    break;
                }

                // Recorded before the login check, so a login started from the prompt can return
                // to this page afterwards.
                pendingAction = 2;

                if (UserUtils.isLoggedIn(this)) {
                    openMyFavorite();
                    break;
                }
                showLoginDialog();
                break;
            case R.id.home_menu_my_comment:
            case R.id.home_menu_comment:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    AppUtils.showToast(this, R.string.home_check_internet);
                    break;
                }

                pendingAction = 3;

                if (UserUtils.isLoggedIn(this)) {
                    openMyComment();
                    break;
                }
                showLoginDialog();
                break;
            case R.id.home_menu_my_image:
            case R.id.home_menu_image:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    AppUtils.showToast(this, R.string.home_check_internet);
                    break;
                }

                pendingAction = 4;

                if (UserUtils.isLoggedIn(this)) {
                    openMyImage();
                    break;
                }
                showLoginDialog();
                break;
            case R.id.home_menu_cache_layout:
            case R.id.home_menu_cache_clear_button: { // 清除缓存

                // The size is measured before cleaning, so the toast reports how much was freed.
                // An exception while measuring leaves size at the amount summed up to that point.
                CacheSizeUtils store = CacheSizeUtils.getInstance();
                long size = 0;

                try {
                    size = store.getDirSize(getFilesDir());
                    size += store.getDirSize(getCacheDir());
                    size += store.getDirSize(getExternalCacheDir());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                CacheCleaner.cleanFileCache(this);
                CacheCleaner.cleanDataCache(this);
                CacheCleaner.cleanImageCache(this);

                CommonUtils.showToast(this, "已清除" + CacheSizeUtils.formatSize(size) + "缓存");
                AnimatorTools.WaveAnimation(this, cacheClearLayout);
                updateCacheSize();

                break;
            }
            case R.id.home_menu_feedback_layout: {
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    AppUtils.showToast(this, R.string.home_check_internet);
                    break;
                }

                int size3 = feedbackAgent.getDefaultConversation().getReplyList().size();
                List replyList = feedbackAgent.getDefaultConversation().getReplyList();


                // Clears the default conversation's local reply list, then syncs it again before
                // the feedback screen opens.
                replyList.clear();

                feedbackAgent.sync();

                feedbackAgent.startFeedbackActivity();
                break;
            }
            case R.id.home_menu_version_layout: // 版本更新
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    AppUtils.showToast(this, R.string.home_check_internet);
                    break;
                }

                // A manual check that asks the user even if the update was skipped before; its
                // result goes to UpdateCheckListener.
                UmengUpdateAgent.forceUpdate(this);
                UmengUpdateAgent.setUpdateListener(new UpdateCheckListener(this));
                break;
            case R.id.home_menu_logout_layout: // 登出
            case R.id.home_menu_user_logout:
                loggedIn = UserUtils.isLoggedIn(this);
                if (loggedIn) {
                    // Logout is not immediate: the dialog shown here asks first, and
                    // ProgressDialogCallback clears the user only when it is confirmed.
                    toggleProgressDialog(true);
                    break;
                }
                ToastUtil.showToast((Context) this, "请先登录");
                break;
            default:
                break;
        }
    }

    static void hideProgressDialog(HomeActivity activity) {
        activity.toggleProgressDialog(false);
    }

    /**
     * The dialog is created once and reused; title and message are set after show, each time it is
     * shown. Hiding it when it was never created does nothing.
     */
    final void toggleProgressDialog(boolean show) {

        if (show) {
            if (progressDialog == null) {
                progressDialog = AppUtils.createLoadingDialog(HomeActivity.this, dialogListener);
            }

            if (!progressDialog.isShowing()) {

                progressDialog.show();
                progressDialog.setTitle(R.string.about_loading);
                progressDialog.setMessage(R.string.home_login_out);
            }
        } else {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Opens any app that can return an openable file of any type; without one, the user is told to
     * install a file manager.
     */
    static void openFileManager(HomeActivity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(activity, "请安装文件管理器");
        }
    }

    final void updateCacheSize() {
        // The empty-string prefix turns whatever CacheCleaner returns into text.
        cacheSizeText.setText("" + CacheCleaner.getCacheSize(this));
    }

    long lastCameraClickTime;

    /**
     * Clicks less than 2000 ms after the last accepted one are ignored; for example, 1,000 ms and
     * 2,500 ms after an accepted click are dropped, 3,100 ms is accepted. The no-network toast
     * does not stop the flow.
     */
    static void onCameraClick(HomeActivity activity) {
        MobclickAgent.onEvent(activity, "cameraClick");
        if (System.currentTimeMillis() - activity.lastCameraClickTime >= 2000L) {
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                AppUtils.showToast(activity, R.string.home_check_internet);
            }
            activity.lastCameraClickTime = System.currentTimeMillis();
            activity.pendingAction = 1;
            if (UserUtils.isLoggedIn(activity)) {
                activity.openMepoSelect();
            } else {
                activity.showLoginDialog();
            }
        }
    }

    /**
     * Falls back to the network-error screen when offline. Only the real page sets
     * returnFromMyPage, so the badge is hidden on return.
     */
    final void openMyImage() {
        Intent myImageIntent = new Intent();

        if (NetworkUtils.isNetworkAvailable(this)) {
            myImageIntent.setClass(this, MyImageActivity.class);
            returnFromMyPage = true;
        } else {
            myImageIntent.setClass(this, NetErrorActivity.class);
        }

        startActivity(myImageIntent);
        overridePendingTransition(R.anim.in_from_bottom, R.anim.scale_out);
    }

    final void openMyComment() {
        Intent myCommentIntent = new Intent();

        if (NetworkUtils.isNetworkAvailable(this)) {
            myCommentIntent.setClass(this, MyCommentActivity.class);
            returnFromMyPage = true;
        } else {
            myCommentIntent.setClass(this, NetErrorActivity.class);
        }

        startActivity(myCommentIntent);
        overridePendingTransition(R.anim.in_from_bottom, R.anim.scale_out);
    }

    /**
     * Unlike the image and comment pages, it leaves returnFromMyPage unset, so coming back does
     * not hide the badge.
     */
    final void openMyFavorite() {
        Intent myfavoriteIntent = new Intent();

        if (NetworkUtils.isNetworkAvailable(this)) {
            myfavoriteIntent.setClass(this, MyFavoriteActivity.class);
        } else {
            myfavoriteIntent.setClass(this, NetErrorActivity.class);
        }

        startActivity(myfavoriteIntent);
        overridePendingTransition(R.anim.in_from_bottom, R.anim.scale_out);
    }

    final void openMepoSelect() {
        Intent mepo = new Intent(HomeActivity.this, MepoSelectActivity.class);
        // The false extra tells the picker it was not opened from the album.
        mepo.putExtra("isFromAlbum", false);
        startActivity(mepo);
    }

    /**
     * Only the real login screen is started for a result, so onActivityResult refreshes after
     * login but not after the network-error screen.
     */
    final void openLogin() {
        Intent loginIntent = new Intent();

        if (NetworkUtils.isNetworkAvailable(this)) {
            loginIntent.setClass(this, LoginActivity.class);
            startActivityForResult(loginIntent, REQUEST_LOGIN);
        } else {
            loginIntent.setClass(this, NetErrorActivity.class);
            startActivity(loginIntent);
        }
    }

    /**
     * Set when one of the user's own pages opens; onResume clears it after hiding the badge.
     */
    private boolean returnFromMyPage = false;

    static final int REQUEST_LOGIN = 12;

    /**
     * Any result code from the login screen, including a cancel, refreshes the badge, user info,
     * sync and button states.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            updateMsgBadge(false);
            refreshUserInfo();
            checkLoginAndSync();
            refreshLoginState();
        }
    }

    /**
     * Requires readInputFields first; both trimmed fields must be non-empty, and a password of
     * spaces only counts as empty.
     */
    private boolean hasAccountInput() {
        return account.length() > 0 && password.length() > 0;
    }

    /**
     * Tied to the agreement checkbox, so verify and submit accept clicks only while it is checked.
     */
    static void setLoginButtonsClickable(HomeActivity activity, boolean clickable) {
        activity.verifyButton.setClickable(clickable);
        activity.submitButton.setClickable(clickable);
    }

    /**
     * Needs a network connection and a non-blank key. The key is passed untrimmed to
     * SearchActivity, and the box is cleared afterwards for the next search.
     */
    final void doSearch() {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            AppUtils.showToast(this, R.string.home_check_internet);
        } else {

            String key = searchEditText.getText().toString();

            if (key == null || key.trim().length() <= 0) {
                ToastUtil.showToast(this);
            } else {
                Intent searchIntent = new Intent(this, SearchActivity.class);
                searchIntent.putExtra("keyWord", searchEditText.getText().toString());
                startActivity(searchIntent);
                ViewUtils.hideKeyboard(this);
                searchEditText.setText("");
            }
        }
    }

    /**
     * Logs the user out: resets the stored profile to empty values with uType 4 and haslogin
     * false, removes the ShareSDK accounts of all three platforms, then brings the drawer, badge
     * and buttons back to the logged-out state.
     */
    static void clearUserData(HomeActivity activity) {

        activity.userPrefs = activity.getSharedPreferences("user_info", MODE_PRIVATE);
        activity.userPrefs.edit().putString("avatar_url", "").commit(); // 头像链接
        activity.userPrefs.edit().putString("avatar_name", "").commit(); // 名字
        activity.userPrefs.edit().putString("plat_name", "").commit();
        activity.userPrefs.edit().putInt("uType", 4).commit();
        activity.userPrefs.edit().putString("avatar_id", "").commit();
        activity.userPrefs.edit().putBoolean("haslogin", false).commit(); // 是否登录

        // getPlatform is null-checked for each platform before its stored authorisation is
        // removed.
        Platform weibo = ShareSDK.getPlatform(activity, SinaWeibo.NAME);
        if (weibo != null) {
            weibo.removeAccount();
        }

        Platform qzone = ShareSDK.getPlatform(activity, QZone.NAME);
        if (qzone != null) {
            qzone.removeAccount();
        }

        Platform weixin = ShareSDK.getPlatform(activity, Wechat.NAME);
        if (weixin != null) {
            weixin.removeAccount();
        }

        activity.avatarUrl = "";
        activity.nickname = "点击登录";
        activity.loggedIn = false;
        activity.nicknameText.setText(activity.nickname);
        activity.logoutButton.setText(activity.getResources().getString(R.string.home_mainpage_menu_to_login));
        activity.avatarImage.setImageResource(R.drawable.ic_commonlist_user);
        activity.updateLogoutVisibility();
        activity.updateMsgBadge(false);
        ConfigUtils.clearConfig(activity);
        AppUtils.clearUserData(activity);
        activity.refreshLoginState();
    }

    /**
     * Without a network, only a toast is shown. Otherwise LoginHelper runs the platform's
     * authorisation and reports back to PlatformLoginListener.
     */
    private void loginWithPlatform(Platform platform) {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, getResources().getString(R.string.home_login_tips_network_unavailable));
        } else {
            LoginHelper loginHelper = new LoginHelper(this);
            loginHelper.setListener(new PlatformLoginListener(this));
            loginHelper.login(platform);
            "start login!!!!!!!!!!!!!!!!!!".toString();
        }
    }

    private UserInfoListener userInfoListener = new HomeUserInfoListener(this);

    /**
     * Stores and shows the name at once. The avatar loads through Volley only for a non-empty
     * link, and a load failure is logged and does not stop the login hint from being hidden.
     */
    final void showUserInfo(String name, String url) {

        avatarUrl = url;
        nickname = name;
        nicknameText.setText(name);
        if (!TextUtils.isEmpty(avatarUrl)) {
            try {
                avatarImage.loadUrl(avatarUrl, imageLoader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (loginHintLayout != null) {
            loginHintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the stored registered user only when both the id and the name are non-empty; otherwise
     * the drawer shows the click-to-login text and the login label.
     */
    final void refreshUserInfo(){

        RegisteredUserData registeredUser = UserUtils.getRegisteredUser(this);
        if (registeredUser != null && !AppUtils.isEmpty(registeredUser.getUserId()) &&
            !AppUtils.isEmpty(registeredUser.getName())) {

            logoutButton.setText(getResources().getString(R.string.home_mainpage_menu_to_logout));
            String headUrl = registeredUser.getHeadUrl();
            showUserInfo(registeredUser.getName(), headUrl);
        } else {
            nickname = getResources().getString(R.string.home_mainpage_menu_click_to_login);
            nicknameText.setText(nickname);
            logoutButton.setText(getResources().getString(R.string.home_mainpage_menu_to_login));
        }
    }

    /**
     * The dialog is created once and reused; a second call while it is showing does nothing.
     */
    final void showLoginDialog(){
        if(null == loginDialog){
            loginDialog = AppUtils.createLoginDialog(this, dialogCancelListener);
        }
        if(!loginDialog.isShowing()){
            loginDialog.show();
        }
    }

    // 登陆提示dialog
    private DialogCancelListener dialogCancelListener = new LoginDialogListener(this);

    private DialogCallback dialogListener = new ProgressDialogCallback(this);

    /**
     * 隐藏或显示退出按钮
     */
    final void updateLogoutVisibility() {
        if (UserUtils.isLoggedIn(this) && !UserUtils.isAnotherAccountLoggedIn(this)) {
            logoutLayout.setVisibility(View.VISIBLE);
        } else {
            logoutLayout.setVisibility(View.INVISIBLE);
        }
    }

    private LoginListener loginListener = new MessageSyncListener(this);

    private ColumnListener columnListener = new HomeColumnListener(this);

    private CompoundButton.OnCheckedChangeListener notiCheckListener = new AgreementCheckListener(this);

    /**
     * Replaced by the version each column answer carries and stored by saveColumnConfig.
     */
    String columnVersion = "1.0.0";
    boolean forceUpdate = false;
    LoadingDialog2 progressDialog;

    /**
     * Runs the action recorded before login, using the codes kept in pendingAction; 0 or any other
     * value opens nothing.
     */
    static void selectPageForPending(HomeActivity activity) {
        switch (activity.pendingAction) {
            case 1:
                activity.openMepoSelect();
                break;
            case 2:
                activity.openMyFavorite();
                break;
            case 3:
                activity.openMyComment();
                break;
            case 4:
                activity.openMyImage();
                break;
            default:
                break;
        }
    }

    /**
     * The count goes into the badge's tag first, because updateMsgBadge reads it from there.
     */
    static void setMsgCount(HomeActivity activity, int count) {
        activity.msgBadge.setTag(Integer.valueOf(count));
        activity.refreshMsgBadge();
    }

    /**
     * The badge can show only while the notice switch is on.
     */
    final void refreshMsgBadge() {
        updateMsgBadge(isNotiMsgOpen());
    }

    /**
     * A missing tag fails the Integer unboxing; the catch leaves count at 0, so the badge stays
     * hidden until a count arrives.
     */
    final void updateMsgBadge(boolean show) {
        if (show) {

            int count = 0;
            try {
                count = (Integer) msgBadge.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (count > 0) {
                msgBadge.setVisibility(View.VISIBLE);
            } else {
                msgBadge.setVisibility(View.INVISIBLE);
            }
        } else {
            msgBadge.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {

        WezeitApplication application = (WezeitApplication) getApplication();
        if (application != null) {
            application.onHomeDestroy(this);
        }

        ((WezeitApplication) getApplication()).clearAll();
        // The receiver registered in onCreate must be unregistered before the activity goes away.
        unregisterReceiver(closeDialogReceiver);
        // Stops the avatar requests still queued for this screen.
        requestQueue.stop();
        super.onDestroy();
        // When the activity is finishing, the restart message is posted after it is destroyed. The
        // handler is what acts on it.
        if (isFinishing()) {
            handler.sendEmptyMessageDelayed(HANDLER_RESTART, 500);
        }
    }

    /**
     * Stores the column version (when not null) and the force-update flag in the ColumnList
     * preferences, each in its own commit.
     */
    static void saveColumnConfig(HomeActivity activity) {
        String version = activity.columnVersion;
        if (activity != null && version != null) {
            SharedPreferences columnPrefs = activity.getSharedPreferences("ColumnList", Context.MODE_PRIVATE);
            if (columnPrefs != null) {
                SharedPreferences.Editor editor = columnPrefs.edit();
                editor.putString("pref_columns_info_version", version);
                editor.commit();
            }
        }
        boolean isForceUpdate = activity.forceUpdate;
        if (activity != null) {
            SharedPreferences columnPrefs = activity.getSharedPreferences("ColumnList", Context.MODE_PRIVATE);
            if (columnPrefs != null) {
                SharedPreferences.Editor editor = columnPrefs.edit();
                editor.putBoolean("pref_columns_info_force_update", isForceUpdate);
                editor.commit();
            }
        }
    }

    /** Launch statistics state: what the next resume reports. */
    enum HomeState {
        /**
         * LAUCH_NORMAL and EXIT_HOME are set elsewhere; onResume moves them on to IDLE and
         * LAUCH_HOME.
         */
        IDLE, LAUCH_NORMAL, LAUCH_HOME, EXIT_HOME, EXIT_NORMAL
    }

    /**
     * 1001: the launch ad's time is over, the splash goes and the columns are built if they have
     * not come yet; 1002: the first launch opens the drawer once to show it; 1003: after the home
     * screen closed, the process ends so the next start is fresh.
     */
    static final class HomeHandler extends Handler {
        private final WeakReference<HomeActivity> ref;

        HomeHandler(HomeActivity activity) {
            // Bound to the main looper, so messages run on the UI thread and can still be handled
            // after the activity is destroyed.
            super(Looper.getMainLooper());
            ref = new WeakReference<HomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeActivity activity = ref.get();
            // Checked before the null and finishing test because the restart message is posted
            // from onDestroy, when the activity is already finishing or gone.
            if (msg.what == HANDLER_RESTART) {
                killProcess();
                return;
            }
            // Launch messages that arrive after the screen closed are dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (msg.what == HANDLER_AD_ANIM_DONE) {
                stopSplashGif(activity);
                if (activity.splashImageView != null) {
                    activity.splashImageView.setVisibility(View.GONE);
                }
                if (activity.splashGifView != null) {
                    activity.splashGifView.setVisibility(View.GONE);
                }
                // Ends the splash and builds the tabs from the columns already held if no answer
                // has built them yet.
                onColumnTimeUp(activity);
            } else if (msg.what == HANDLER_SHOW_TUTORIAL) {
                SharedPreferences prefs = activity.getSharedPreferences("UserSetting", Context.MODE_PRIVATE);
                // Committed before opening the drawer, so the automatic opening happens only once.
                if (!prefs.getBoolean("home_tutorial_shown", false)) {
                    prefs.edit().putBoolean("home_tutorial_shown", true).commit();
                    openDrawer(activity);
                }
            }
        }
    }

    /** The update dialog's buttons: a later update is only noted. */
    static final class UpdateDialogListener implements UmengDialogButtonListener {
        private final HomeActivity activity;

        UpdateDialogListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(int status) {
            // The button status is appended to the event name, so each button gets its own event.
            MobclickAgent.onEvent(activity, "update_dialog_" + status);
        }
    }

    static final class TitleMenuButtonListener implements View.OnClickListener {
        private final HomeActivity activity;

        TitleMenuButtonListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            openDrawer(activity);
        }
    }

    static final class SearchButtonListener implements View.OnClickListener {
        private final HomeActivity activity;

        SearchButtonListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            showSearchBar(activity);
        }
    }

    /** The menu icon: back to the title bar while searching, else the drawer. */
    static final class MenuViewClickListener implements View.OnClickListener {
        private final HomeActivity activity;

        MenuViewClickListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The same icon means back while the search bar shows and menu otherwise.
            if (activity.isSearchBarVisible()) {
                activity.showTitleBar();
            } else {
                openDrawer(activity);
            }
        }
    }

    static final class SearchBackListener implements View.OnClickListener {
        private final HomeActivity activity;

        SearchBackListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.showTitleBar();
        }
    }

    /** The keyboard's search (or enter) key searches. */
    static final class SearchEditorActionListener implements TextView.OnEditorActionListener {
        private final HomeActivity activity;

        SearchEditorActionListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Any editor action searches and is reported as handled.
            activity.doSearch();
            return true;
        }
    }

    static final class SearchTopButtonListener implements View.OnClickListener {
        private final HomeActivity activity;

        SearchTopButtonListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.doSearch();
        }
    }

    /** The drawer opened: its user, cache size and login state are brought up to date. */
    static final class HomeDrawerListener implements DrawerLayout.DrawerListener {
        private final HomeActivity activity;

        HomeDrawerListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            // The user and login state are refreshed before the logout row and buttons are
            // updated.
            activity.refreshUserInfo();
            activity.updateLogoutVisibility();
            activity.refreshLoginState();
            activity.updateCacheSize();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    }

    /** The push switch: kept in the settings and applied to the push service. */
    static final class PushSwitchListener implements CompoundButton.OnCheckedChangeListener {
        private final HomeActivity activity;

        PushSwitchListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The setting is stored before the push service is switched, so a restart restores the
            // same state.
            savePushMsgOpen(activity, isChecked);
            switchPush(activity, isChecked);
        }
    }

    /** The message notice switch: kept in the settings; the badge follows it. */
    static final class NotiMsgSwitchListener implements CompoundButton.OnCheckedChangeListener {
        private final HomeActivity activity;

        NotiMsgSwitchListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            saveNotiMsgOpen(activity, isChecked);
            // Turning notices on asks for a fresh count; turning them off leaves the stored count
            // and only hides the badge.
            if (isChecked) {
                activity.checkLoginAndSync();
            }
            activity.refreshMsgBadge();
        }
    }

    /** A swipe to another column selects it. */
    static final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        private final HomeActivity activity;

        TabPageChangeListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Swipes and tab taps reach selectPage through here.
            switchToPage(activity, position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /** Columns loaded again: kept for the next start, the tabs are refreshed. */
    static final class ColumnRefreshListener implements ColumnListener {
        private final HomeActivity activity;

        ColumnRefreshListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onColumnsLoaded(String version) {
            // The version is stored for the next launch, and the existing tabs are only notified;
            // no fragments are added.
            activity.columnVersion = version;
            saveColumnConfig(activity);
            refreshPager(activity);
        }

        @Override
        public void onColumnsFailed(String msg) {
        }
    }

    /** A column page built its views: the current page refreshes now that it can load. */
    static final class HomeFragmentListener implements FragmentListener {
        private final HomeActivity activity;

        HomeFragmentListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFragmentCreated(String categoryFlag) {
            int page = activity.currentPage;
            // Bounds on both lists guard against a page being created before the lists are filled;
            // only the current page with a matching content flag is refreshed.
            if (page < activity.columns.size() && page < activity.fragments.size()
                    && TextUtils.equals(activity.columns.get(page).getContent(), categoryFlag)) {
                activity.fragments.get(page).scheduleRefresh(500);
            }
        }

        @Override
        public void onImageLoaded() {
        }
    }

    /** The home key (system dialogs closed): the next resume reports a return to the app. */
    static final class CloseSystemDialogsReceiver extends BroadcastReceiver {
        private final HomeActivity activity;

        CloseSystemDialogsReceiver(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // "homekey" is the reason the system gives for this broadcast when the home key is
            // pressed; other reasons leave the state unchanged.
            if ("homekey".equals(intent.getStringExtra("reason"))) {
                activity.staticState = HomeState.EXIT_HOME;
            }
        }
    }

    /** The version check's answer: the user hears when there is no newer version. */
    static final class UpdateCheckListener implements UmengUpdateListener {
        private final HomeActivity activity;

        UpdateCheckListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            // Any status other than 0 shows the already-up-to-date message.
            if (updateStatus != 0) {
                ToastUtil.showToast((Context) activity, "已是最新版本");
            }
        }
    }

    /** Login through a platform: the drawer shows the user, the message count is fetched. */
    static final class PlatformLoginListener implements LoginTools.AuthInterface {
        private final HomeActivity activity;

        PlatformLoginListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void login(String userName, String name, String userAvatar) {
            // Marks the user as logged in and refreshes the drawer before running the action that
            // waited for the login.
            activity.loggedIn = true;
            activity.refreshUserInfo();
            activity.updateLogoutVisibility();
            activity.refreshLoginState();
            activity.checkLoginAndSync();
            // Opens the page recorded in pendingAction, if any.
            selectPageForPending(activity);
        }

        @Override
        public void onLoaginError(String msg) {
            ToastUtil.showToast((Context) activity, msg);
        }
    }

    static final class HomeUserInfoListener implements UserInfoListener {
        private final HomeActivity activity;

        HomeUserInfoListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onUserInfo(String name, String avatarUrl) {
            activity.showUserInfo(name, avatarUrl);
        }
    }

    /** The login prompt: confirm opens the login screen. */
    static final class LoginDialogListener implements DialogCancelListener {
        private final HomeActivity activity;

        LoginDialogListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onConfirm(int type) {
            // Confirming only opens login; pendingAction is kept, so the waiting action runs after
            // a platform login.
            activity.openLogin();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling drops the waiting action, so a later login opens nothing by itself.
            activity.pendingAction = 0;
        }
    }

    /** The logout confirmation: confirm logs out, both buttons close it. */
    static final class ProgressDialogCallback implements DialogCallback {
        private final HomeActivity activity;

        ProgressDialogCallback(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onConfirm() {
            // The dialog is hidden before the user data is cleared.
            hideProgressDialog(activity);
            clearUserData(activity);
        }

        @Override
        public void onCancel() {
            hideProgressDialog(activity);
        }
    }

    /** Unread messages of the user: the badge shows when there are any. */
    static final class MessageSyncListener implements LoginListener {
        private final HomeActivity activity;

        MessageSyncListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onUnreadCount(int count) {
            // The count arrives through setMsgCount, which shows the badge only for a count above
            // 0 while notices are on.
            setMsgCount(activity, count);
        }

        @Override
        public void onSyncFailed(String msg) {
        }
    }

    /**
     * The columns arrived: they are kept for the next start, and the tabs are built from them
     * unless the launch time ran out first (then the tabs were built from the stored columns).
     */
    static final class HomeColumnListener implements ColumnListener {
        private final HomeActivity activity;

        HomeColumnListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onColumnsLoaded(String version) {
            activity.columnVersion = version;
            saveColumnConfig(activity);
            // Builds only when neither the timeout nor an earlier answer has built the tabs; the
            // version is stored in every case.
            if (!activity.menuInitDone && !activity.menuTimeUp) {
                setMenuInitDone(activity);
                activity.loadColumns();
            }
        }

        @Override
        public void onColumnsFailed(String msg) {
        }
    }

    /** The agreement box: the login buttons work only while it is checked. */
    static final class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
        private final HomeActivity activity;

        AgreementCheckListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking makes both login buttons ignore clicks; checking makes them clickable
            // again.
            setLoginButtonsClickable(activity, isChecked);
        }
    }
}
