/*
 * Shows one article of a list in a WebView and lets the reader move to the previous or next entry,
 * share it, mark it as favourite, vote moods or like/dislike, and open comments. The intent
 * supplies the list, the start position, the category and whether navigation shows; onCreate wires
 * the views, the mood dialog and the listeners, then loadArticle starts the page load. When the
 * WebView finishes, WebPageClient asks MoodApi for mood counts and PagerCache for fresh data, and
 * their listeners fill the mood dialog and the comment badge. The nested listener classes call
 * back into the page through its static helpers, so all shared state lives in the activity's
 * fields. Links tapped inside the page are passed to handleUrl instead of loading in place.
 */
package com.calvanix.wezeit.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import third.com.daimajia.numberprogressbar.NumberProgressBar;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.dialog.CommentPopup;
import com.calvanix.wezeit.dialog.DialogCallback;
import com.calvanix.wezeit.dialog.DialogCancelListener;
import com.calvanix.wezeit.dialog.LoadingDialog2;
import com.calvanix.wezeit.entity.MoodCommentInfo;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.network.ArticleLoader;
import com.calvanix.wezeit.net.CommentCallback;
import com.calvanix.wezeit.net.FavoriteApi;
import com.calvanix.wezeit.net.FavoriteCallback;
import com.calvanix.wezeit.network.LoadCallback;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.net.MoodApi;
import com.calvanix.wezeit.net.MoodCommentTask;
import com.calvanix.wezeit.net.PagerCache;
import com.calvanix.wezeit.net.UnfavoriteCallback;
import com.calvanix.wezeit.tools.ShareUtil;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.util.ConfigUtils;
import com.calvanix.wezeit.util.MoodRequestSigner;
import com.calvanix.wezeit.util.NetworkUtils;
import com.calvanix.wezeit.util.ToastUtil;
import com.calvanix.wezeit.util.UserUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 阅读页
 *
 */
public class ArticleActivity extends Activity implements View.OnClickListener {

    /**
     * Set to this in onCreate; used as the context for analytics events, toasts, the APIs and the
     * comment popup.
     */
    Activity activity;
    WebView webView;

    RelativeLayout loadingLayout;
    ProgressBar loadingBar;

    TextView titleView;
    RelativeLayout toolbarLayout;
    ImageButton favoriteButton, shareButton;
    ImageView badgeView;

    MoodApi moodApi;
    FavoriteApi favoriteApi;
    CommentPopup commentPopup;
    /**
     * The article being shown, read for its URL, id, author, category and comment count.
     * showArticleAt replaces it. It starts as a fresh Pager and is replaced in onCreate only when
     * the intent is marked isFromLocal.
     */
    Pager currentPager = new Pager();
    /**
     * Created by handleUrl on the first article link and reused for later ones.
     */
    ArticleLoader articleLoader;
    /**
     * Id of the current article. It stays 0 until a list entry is taken, and onPageFinished
     * requests moods and fresh data only when it is above 0.
     */
    int articleId;
    String author;
    /**
     * 当前文章位置.
     */
    int position;
    /**
     * article url.
     */
    String url;
    /**
     * Time in ms of the last back-to-top hint; a second call within 2000 ms scrolls to the top
     * instead.
     */
    long lastBackTime = 0l;
    /**
     * Time in ms of the last accepted previous/next move; moves within 2000 ms of it are refused
     * with a toast.
     */
    long lastNavTime = 0l;
    /**
     * 跟本页面通过文章分类.
     */
    private String category = "";


    /**
     * Set true by setPageLoaded when the WebView finishes a page; no code here sets it back to
     * false.
     */
    boolean pageLoaded = false;
    /**
     * 是否为收藏状态.
     */
    boolean isFavorite = false;

    /**
     * 是否显示上一篇，下一篇按钮.
     */
    private boolean showPreNext = true;
    /**
     * Login prompt, built by showLoading on first use and then reused. It is shown for article
     * links whose id cannot be used and for links that are not article links.
     */
    private LoadingDialog2 progressDialog;

    /**
     * Fetches fresh data for an article id after the page loads; its listener passes the comment
     * count on to the badge.
     */
    private PagerCache pagerCache;

    /**
     * Inflated once in onCreate and set as moodDialog's content. It holds the five mood bars and
     * texts plus the like and dislike bars and texts.
     */
    private ViewGroup moodDialogView;
    private TextView moodAView, moodBView, moodCView, moodDView, moodEView;
    private TextView likeView, dislikeView;
    /**
     * A tap on any of these bars goes to MoodClickListener, which checks login before opening the
     * mood dialog.
     */
    private NumberProgressBar ratingUpBar = null;
    private NumberProgressBar moodABar = null, moodBBar = null, moodCBar = null, moodDBar = null, moodEBar = null;
    private NumberProgressBar ratingDownBar = null;

    /**
     * 表情对话框.
     */
    Dialog moodDialog;
    private Dialog pendingDialog;

    /**
     * 所有文章列表.
     */
    ArrayList<Pager> pagerList = new ArrayList<Pager>();
    /**
     * Built as field initialisers, so each listener exists once per activity and is shared by
     * several buttons.
     */
    private View.OnClickListener backClickListener = new BackClickListener(this);
    private View.OnClickListener navClickListener = new NavClickListener(this);


    private FavoriteCallback favoriteCallback = new FavoriteResultListener(this);

    /**
     * Mood and rating counts of the current article. It is replaced whenever MoodApi delivers,
     * bumped locally on each vote, and read by UiHandler to restore a count after the "+1".
     */
    MoodCommentInfo moodInfo = new MoodCommentInfo();
    private View.OnClickListener moodClickListener = new MoodClickListener(this);

    /**
     * Receives the article looked up by id from a link in the page.
     */
    LoadCallback loadCallback = new MoodLoadCallback(this);
    private DialogCallback dialogListener = new LoginDialogListener(this);
    private DialogCancelListener popupListener = new CommentPopupListener(this);


    /**
     * Called by PagerLoadListener with the comment count of the current article.
     */
    CommentCallback commentCallback = new CommentCallbackImpl(this);

    /**
     * Message 10 carries the TextView whose "+1" should be replaced by its count.
     */
    private Handler handler = new UiHandler(this);

    /**
     * Static bridge used by WebPageClient when a page finishes.
     */
    static void setPageLoaded(ArticleActivity page) {
        page.pageLoaded = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_laat);
        activity = this;
        titleView = (TextView) findViewById(R.id.top_1);
        ((ImageButton) findViewById(R.id.back_1)).setImageResource(R.drawable.bt_back_selector);
        loadingBar = (ProgressBar) findViewById(R.id.waiting_view);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingAnimationLayout);
        webView = (WebView) findViewById(R.id.web_view);
        badgeView = (ImageView) findViewById(R.id.notificitaion_icon);

        favoriteButton = (ImageButton) findViewById(R.id.collectTopRight);
        shareButton = (ImageButton) findViewById(R.id.shareTopRight);
        //初始化toolbarLayout时是不显示的.
        toolbarLayout = (RelativeLayout) findViewById(R.id.topLL);
        // The toolbar stays hidden until onPageFinished shows it, so it cannot be used before the
        // page has loaded.
        toolbarLayout.setVisibility(View.GONE);

        // JavaScript, DOM storage, app cache and database storage are switched on so the article
        // page's scripts and HTML5 storage work in this WebView.
        WebSettings settings = webView.getSettings();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setJavaScriptEnabled(true);
        settings.setPluginsEnabled(true);

        //enable the HTML5 support storage
        webView.getSettings().setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes, an 8 MiB ceiling for the HTML5 app cache.
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);

        // The app's cache directory is used as the WebView database path.
        String appCacheDir = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath(appCacheDir);

        // Must exist before setListener is called on it further down.
        pagerCache = new PagerCache(this);

        // Inflated with no parent because the view becomes a dialog's content, not part of the
        // activity layout.
        moodDialogView =  (ViewGroup) activity.getLayoutInflater().inflate(R.layout.dialog_mood_comment, null);
        moodABar = (NumberProgressBar) moodDialogView.findViewById(R.id.pb_mood_a);
        moodDBar = (NumberProgressBar) moodDialogView.findViewById(R.id.pb_mood_d);
        moodEBar = (NumberProgressBar) moodDialogView.findViewById(R.id.pb_mood_e);
        moodCBar = (NumberProgressBar) moodDialogView.findViewById(R.id.pb_mood_c);
        moodBBar = (NumberProgressBar) moodDialogView.findViewById(R.id.pb_mood_b);
        ratingUpBar = (NumberProgressBar) moodDialogView.findViewById(R.id.pb_mood_up);
        ratingDownBar = (NumberProgressBar) moodDialogView.findViewById(R.id.pb_mood_down);

        moodAView = (TextView) moodDialogView.findViewById(R.id.tv_mood_a);
        moodDView = (TextView) moodDialogView.findViewById(R.id.tv_mood_d);
        moodEView = (TextView) moodDialogView.findViewById(R.id.tv_mood_e);
        moodCView = (TextView) moodDialogView.findViewById(R.id.tv_mood_c);
        moodBView = (TextView) moodDialogView.findViewById(R.id.tv_mood_b);
        likeView = (TextView) moodDialogView.findViewById(R.id.tv_like);
        dislikeView = (TextView) moodDialogView.findViewById(R.id.tv_dislike);

        moodDialog = new Dialog(this, R.style.transparentDialog);
        moodDialog.setContentView(moodDialogView);

        // The bars and the texts go to two different handlers. Bars go to moodClickListener, which
        // checks login or opens the dialog. Texts go to this activity's onClick, which counts a
        // vote.
        moodABar.setOnClickListener(moodClickListener);
        moodDBar.setOnClickListener(moodClickListener);
        moodEBar.setOnClickListener(moodClickListener);
        moodCBar.setOnClickListener(moodClickListener);
        moodBBar.setOnClickListener(moodClickListener);
        ratingUpBar.setOnClickListener(moodClickListener);
        ratingDownBar.setOnClickListener(moodClickListener);
        moodAView.setOnClickListener(this);
        moodDView.setOnClickListener(this);
        moodEView.setOnClickListener(this);
        moodCView.setOnClickListener(this);
        moodBView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        dislikeView.setOnClickListener(this);

        // On close, the like/dislike selection is cleared; showMoodDialog sets it again from the
        // stored rating.
        moodDialog.setOnDismissListener(new DismissListener(this));

        moodApi = new MoodApi(activity);
        // Mood counts delivered by MoodApi replace moodInfo and refresh the texts and bars.
        moodApi.setListener(new CacheLoadListener(this));

        // Must run before any vote: it gives each mood text an Integer tag of 0, which onClick
        // unboxes as that view's vote count.
        resetMoodViews();

        favoriteApi = new FavoriteApi(activity);
        // back_1 and back_2 close the page, while the two arrow ids reuse the same listener to
        // step to the previous or next article.
        findViewById(R.id.back_1).setOnClickListener(backClickListener);
        findViewById(R.id.back_2).setOnClickListener(backClickListener);
        findViewById(R.id.topArrowDown).setOnClickListener(backClickListener);
        findViewById(R.id.toppArrowDown).setOnClickListener(backClickListener);
        //设置webview属性

        webView.setWebViewClient(new WebPageClient(this));
        // The chrome client only mirrors load progress into loadingBar.
        webView.setWebChromeClient(new WebChromeClientImpl(this));
        pagerCache.setListener(new PagerLoadListener(this));


        findViewById(R.id.article_prev_button).setOnClickListener(navClickListener);
        findViewById(R.id.article_next_button).setOnClickListener(navClickListener);
        shareButton.setOnClickListener(navClickListener);
        favoriteButton.setOnClickListener(navClickListener);

        // Extras: isFromLocal (default false), intent_is_show_pre_next (default true), nowPosition
        // (default 0), nowCategory and intent_article_list.
        Intent intent = getIntent();
        boolean isFromLocal = intent.getBooleanExtra("isFromLocal", false);
        showPreNext = intent.getBooleanExtra("intent_is_show_pre_next", true);
        position = intent.getIntExtra("nowPosition", 0);
        category = intent.getStringExtra("nowCategory");

        // A missing category falls back to "new".
        if (category == null) {
            category = "new";
        }


        pagerList = intent.getParcelableArrayListExtra("intent_article_list");

        String quest2 = "quiz2 mPagerList size: " + pagerList.size() + " mIsShowPreNext: " + showPreNext + " isFromLocal: " + isFromLocal;

        // Only when isFromLocal is true is the entry at position taken as the current article with
        // its id and author. Otherwise currentPager stays the initial Pager and articleId stays 0.
        if (isFromLocal) {
            currentPager = pagerList.get(position);
            articleId = currentPager.getArticle_id();
            author = currentPager.getAuthor();
        }

        titleView.setText(getResources().getString(R.string.title_wezeit));

        // With navigation off, the two arrows are hidden.
        if (!showPreNext) {
            hideNavButtons();
        }

        // Starts the page load, then sets the badge from the list's comment count; PagerCache may
        // later update it once the page has loaded.
        loadArticle();
        if (currentPager != null) {
            updateMessageBadge(currentPager.getCommentCount());
        }

        // Reads the locally stored favourite state so the button shows it from the start.
        refreshFavoriteState();
    }

    /**
     * Loads only a non-empty URL; WebPageClient then handles the loading layer, the toolbar and
     * the mood and data requests.
     */
    void loadArticle() {
        if (currentPager != null) {
            if (!TextUtils.isEmpty(currentPager.getArticleURL())) {
                webView.loadUrl(currentPager.getArticleURL());
            }
        }
    }

    /**
     * Reads the local favourite store for the current article and mirrors it in both the field and
     * the button.
     */
    void refreshFavoriteState() {
        isFavorite = isFavorite();
        favoriteButton.setSelected(isFavorite);
    }

    /**
     * Same finish and slide animation as the back key.
     */
    static void closePage(ArticleActivity page) {
        page.finish();
        page.overridePendingTransition(R.anim.in_left_right, R.anim.out_right_left);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the page with the slide animation rather than stepping back through
        // WebView history; other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            overridePendingTransition(R.anim.in_left_right, R.anim.out_right_left);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 第一次点击提示，两秒内再次点击回到顶部.
     */
    static void backToTop(ArticleActivity page) {
        // Example: calls at t=0 and t=1500 ms. The first finds more than 2000 ms since
        // lastBackTime, shows the hint and stores 0. The second sees 1500 ≤ 2000 and scrolls the
        // WebView to (0, 0). A call at t=2500 would show the hint again.
        if (System.currentTimeMillis() - page.lastBackTime > 2000L) {
            Toast.makeText(page, "\u518d\u6309\u4e00\u6b21\u56de\u5230\u9876\u90e8", Toast.LENGTH_SHORT).show();
            page.lastBackTime = System.currentTimeMillis();
        } else if (page.webView != null) {
            page.webView.scrollTo(0, 0);
        }
    }

    static void showNextArticle(ArticleActivity page) {
        // Only one move is accepted per 2000 ms. lastNavTime is updated even when the end is
        // reached, so the next attempt is throttled too.
        if (System.currentTimeMillis() - page.lastNavTime < 2000L) {
            ToastUtil.show(page, "take it easy.");
        } else {
            page.lastNavTime = System.currentTimeMillis();
            // position is bumped first and stepped back if it passes the end. Example with 3
            // entries at position 2: it becomes 3, fails 3 < 3, a toast shows and position returns
            // to 2.
            page.position++;
            if (page.pagerList != null && page.position < page.pagerList.size()) {
                page.showArticleAt(page.position);
            } else {
                ToastUtil.show(page, "\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u7bc7");
                page.position--;
            }
        }
    }

    static void showPreviousArticle(ArticleActivity page) {
        if (System.currentTimeMillis() - page.lastNavTime < 2000L) {
            ToastUtil.show(page, "take it easy.");
        } else {
            page.lastNavTime = System.currentTimeMillis();
            // At position 0 nothing moves and a toast shows; otherwise position drops by one and
            // that entry is shown.
            if (page.position <= 0) {
                ToastUtil.show(page, "\u5df2\u7ecf\u662f\u7b2c\u4e00\u7bc7");
            } else {
                page.position--;
                page.showArticleAt(page.position);
            }
        }
    }

    /**
     * 阅读位于n位置的文章.
     */
    private void showArticleAt(int index) {
        // Switches all per-article state to the entry at index: id, author, page load, favourite
        // mark and badge. The index must lie inside pagerList; both callers check this first.
        currentPager = pagerList.get(index);
        articleId = currentPager.getArticle_id();
        author = currentPager.getAuthor();
        if (currentPager != null && webView != null) {
            loadArticle();
        }

        // Same as refreshFavoriteState: the stored state, not the previous article's flag, decides
        // the button.
        isFavorite = isFavorite();
        favoriteButton.setSelected(isFavorite);

        updateMessageBadge(currentPager.getCommentCount());
        // Clears selection and the five vote tags so votes on the previous article do not carry
        // over. moodInfo keeps the old counts until MoodApi delivers for the new article after its
        // page finishes.
        resetMoodViews();
    }

    /**
     * Logs an analytics event, hands the current article and the tapped view to ShareUtil, then
     * marks the share button selected.
     */
    static void shareArticle(ArticleActivity page, View view) {
        MobclickAgent.onEvent(page.activity, "shareClick");
        ShareUtil.share(page.currentPager, page.activity, view);
        view.setSelected(true);
    }

    static void openComments(ArticleActivity page) {
        // CommentActivity receives the current article's id as nowPagerID and its author as
        // nowPagerName.
        Intent intent = new Intent(page, CommentActivity.class);
        intent.putExtra("nowPagerID", page.articleId);
        intent.putExtra("nowPagerName", page.author);
        intent.putExtra("intent_is_from_mepo", false);
        page.startActivity(intent);
    }

    static void onMoodButtonClick(ArticleActivity page, View view) {
        // Visitors get the comment popup with type 1. Logged-in users get an analytics event and
        // the mood dialog, with the tapped view marked selected.
        if (!UserUtils.isLoggedIn(page)) {
            page.showCommentPopup(1);
        } else {
            MobclickAgent.onEvent(page.activity, "haClick");
            page.showMoodDialog(view);
        }
    }

    static void toggleFavorite(ArticleActivity page) {
        MobclickAgent.onEvent(page.activity, "likeClick");
        // Visitors get the comment popup with type 2. For users, the stored state is reread rather
        // than relying on the field before deciding whether to add or remove.
        if (!UserUtils.isLoggedIn(page)) {
            page.showCommentPopup(2);
        } else {
            page.isFavorite = page.isFavorite();
            if (!page.isFavorite) {
                String userId = UserUtils.getUserId(page);
                // The favourite is saved locally and sent to the server only when a user id
                // exists, but the button and toast switch to added either way. The server result
                // arrives in FavoriteResultListener.
                if (userId != null) {
                    page.saveFavorite();
                    page.requestFavorite(userId, page.currentPager.getArticle_id());
                }
                page.favoriteButton.setSelected(true);
                AppUtils.showToast(page, R.string.favorite_added);
            } else {
                // Removal drops the id from both local stores first. The server is told only when
                // a user id exists, and no callback is passed, so its result is not handled.
                page.favoriteButton.setSelected(false);
                int favoriteId = page.currentPager.getArticle_id();
                ConfigUtils.removeFavorite(page, favoriteId);
                AppUtils.removeFavorite(page, favoriteId);
                String userId = UserUtils.getUserId(page);
                AppUtils.showToast(page, R.string.favorite_removed);
                if (userId != null) {
                    page.favoriteApi.removeFavorite(favoriteId, userId, (UnfavoriteCallback) null);
                }
            }
        }
    }

    static void openMoodDialog(ArticleActivity page, View view) {
        page.showMoodDialog(view);
    }

    private void showMoodDialog(View textView) {
        // Rating state 1 marks like and 2 marks dislike. Any other value leaves both unselected,
        // as DismissListener left them.
        int state = ConfigUtils.getRatingState(articleId);
        if (state == 1) {
            likeView.setSelected(true);
        } else if (state == 2) {
            dislikeView.setSelected(true);
        }
        moodDialog.show();
        textView.setSelected(true);
    }

    final void requestFavorite(String userId, int articleId) {
        // The server's answer goes to favoriteCallback (FavoriteResultListener).
        favoriteApi.addFavorite(articleId, userId, favoriteCallback);
    }

    final void saveFavorite() {
        // Writes the article to both local favourite stores and sets the flag, so a later
        // isFavorite call on the same article returns true.
        ConfigUtils.addFavorite(this, currentPager);
        isFavorite = true;
        AppUtils.addFavorite(this, currentPager);
    }

    final boolean isFavorite() {
        // With no current article the answer is false.
        return currentPager == null ? false : ConfigUtils.isFavorite(this, currentPager.getArticle_id());
    }

    static void dismissMoodDialog(ArticleActivity page) {
        // Dismisses only a dialog that exists and is showing.
        if (page.moodDialog != null && page.moodDialog.isShowing()) {
            page.moodDialog.dismiss();
        }
    }

    /**
     * Resets every mood and rating text to unselected and clickable, and sets the five mood texts'
     * Integer vote tags back to 0. The like and dislike tags are not touched here; onClick writes
     * marker strings into them.
     */
    private void resetMoodViews() {
        moodAView.setSelected(false);
        moodDView.setSelected(false);
        moodEView.setSelected(false);
        moodCView.setSelected(false);
        moodBView.setSelected(false);
        likeView.setSelected(false);
        dislikeView.setSelected(false);
        moodAView.setClickable(true);
        moodDView.setClickable(true);
        moodEView.setClickable(true);
        moodCView.setClickable(true);
        moodBView.setClickable(true);
        likeView.setClickable(true);
        dislikeView.setClickable(true);
        moodAView.setTag(0);
        moodBView.setTag(0);
        moodCView.setTag(0);
        moodDView.setTag(0);
        moodEView.setTag(0);
    }

    static void updateMoodInfo(ArticleActivity page, MoodCommentInfo info) {
        // Static bridge used by CacheLoadListener.
        page.bindMoodInfo(info);
    }

    private void bindMoodInfo(MoodCommentInfo info) {
        // AppUtils.prepareMoodInfo runs on info before the bars are filled, and finishMoodInfo
        // after. Each of the seven bars is handed its own count and rate: mood_a with HaRate, b
        // with CaoRate, c with MengRate, d with WowRate, e with YesRate, rating_up with HeartRate
        // and rating_down with BreakHeartRate.
        AppUtils.prepareMoodInfo(info);
        moodABar.b(info.getMood_a_count());
        moodABar.a(info.getHaRate());
        moodBBar.b(info.getMood_b_count());
        moodBBar.a(info.getCaoRate());
        moodCBar.b(info.getMood_c_count());
        moodCBar.a(info.getMengRate());
        moodDBar.b(info.getMood_d_count());
        moodDBar.a(info.getWowRate());
        moodEBar.b(info.getMood_e_count());
        moodEBar.a(info.getYesRate());
        ratingUpBar.b(info.getRating_up());
        ratingUpBar.a(info.getHeartRate());
        ratingDownBar.b(info.getRating_down());
        ratingDownBar.a(info.getBreakHeartRate());
        AppUtils.finishMoodInfo(info);
    }

    /**
     * 链接指向文章时按id加载该文章，否则展示登录dialog.
     */
    static void handleUrl(ArticleActivity page, String clickedUrl) {
        // The link is stored first. An article link whose id text parses opens that article
        // through ArticleLoader and loadCallback. An article link with no id or an unparsable one,
        // and any other link, shows the login prompt.
        page.url = clickedUrl;
        if (AppUtils.isArticleUrl(page.url)) {
            String idText = AppUtils.getArticleIdFromUrl(page.url);
            if (idText != null) {
                int pagerId;
                try {
                    // The id text is trimmed before parsing, so " 42 " gives 42.
                    pagerId = Integer.valueOf(idText.trim());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    page.showLoading(true);
                    return;
                }
                // Built on the first article link and reused afterwards.
                if (page.articleLoader == null) {
                    page.articleLoader = new ArticleLoader(page);
                }
                page.articleLoader.loadArticle(pagerId, page.loadCallback);
                return;
            }
            page.showLoading(true);
        } else {
            page.showLoading(true);
        }
    }

    protected final void openArticleList(ArrayList<Pager> list) {
        // With a network, a new ArticleActivity opens on the given list at position 0, with
        // navigation off and isFromLocal true, so the first entry becomes its current article.
        // Without a network, NetErrorActivity opens instead.
        Intent it = new Intent();
        if (NetworkUtils.isNetworkAvailable(this)) {
            it.setClass(this, ArticleActivity.class);
            it.putExtra("nowPosition", 0);
            it.putExtra("intent_is_show_pre_next", false);
            it.putExtra("isFromLocal", true);
            it.putParcelableArrayListExtra("intent_article_list", list);
        } else {
            it.setClass(this, NetErrorActivity.class);
        }
        startActivity(it);
        overridePendingTransition(R.anim.not_move, R.anim.in_left_right);
    }

    static void hideLoginDialog(ArticleActivity page) {
        // Used by both buttons of the login prompt.
        page.showLoading(false);
    }

    /**
     * 展示登录dialog.
     */
    private void showLoading(boolean show) {
        // show=true builds the dialog on first use and shows and fills it only if it is not
        // already visible, so repeated calls do not stack. show=false dismisses it only when it
        // exists and is visible.
        if (show) {
            if (progressDialog == null) {
                progressDialog = AppUtils.createLoginDialog(this, dialogListener);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
                progressDialog.setTitle(R.string.warn_unknown_user);
                progressDialog.setMessageText(R.string.please_login_pop_comment_up);
                progressDialog.updateLayout();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 显示评论弹出层.
     */
    final void showCommentPopup(int type) {
        // The popup is built once with the first type passed in. Later calls only switch its type,
        // so type 1 from the mood bars and type 2 from the favourite button share one popup.
        if (commentPopup == null) {
            commentPopup = AppUtils.createCommentPopup(activity, popupListener, type);
        }
        commentPopup.setType(type);
        if (!commentPopup.isShowing()) {
            commentPopup.show();
        }
    }

    static void dismissCommentPopup(ArticleActivity page) {
        // Dismisses only a popup that exists and is showing.
        if (page.commentPopup != null && page.commentPopup.isShowing()) {
            page.commentPopup.dismiss();
        }
    }

    static void openLogin(ArticleActivity page) {
        // The login screen is started for a result under request code 12.
        page.startActivityForResult(new Intent(page, LoginActivity.class), 12);
    }

    @Override
    public void onClick(View v) {
        // Like and dislike share one rating per article. If one is already recorded (state 1 or
        // 2), a toast ends the tap. Otherwise the choice is stored before anything is counted, so
        // a second tap on either text is refused.
        if (v.getId() == R.id.tv_like || v.getId() == R.id.tv_dislike) {
            int type = ConfigUtils.getRatingState(articleId);
            if (type == 1) {
                AppUtils.showToast(activity, R.string.have_liked);
                return;
            } else  if (type == 2) {
                AppUtils.showToast(activity, R.string.have_disliked);
                    return;
                }

            boolean isLike = (v.getId() != R.id.tv_dislike);
            ConfigUtils.saveRatingState(activity, articleId, isLike);
        }

        // Every view reaching this point is one of the seven mood or rating TextViews registered
        // in onCreate.
        TextView tv = (TextView) v;
        // Each mood text allows five votes, counted in its Integer tag. Example: a tag of 4
        // passes, becomes 5, and the check below then selects and locks the view. A call that
        // finds 5 already shows the limit toast instead.
        if (v.getId() != R.id.tv_like && v.getId() != R.id.tv_dislike) {
            boolean votedSelf = (Integer) tv.getTag() >= 5;

            if (votedSelf) {
                v.setClickable(false);
                AppUtils.showToast(activity, R.string.vote_limit);
                return;
            }

            tv.setTag((Integer) tv.getTag() + 1);
        }

        // The shown number is parsed and raised by one. If parsing fails, current stays 0 and 1 is
        // written.
        int current = 0;
        try {
            current = Integer.parseInt((String) tv.getText());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This number is visible only until showPlusOne below replaces it with "+1"; a second
        // later the handler writes the count from moodInfo.
        tv.setText(new StringBuilder().append(++current).toString());
        int id = v.getId();

        // key names the counter sent to the server for this vote.
        String key = "";
        switch (id) {
            // Like and dislike lock the tapped view and put a marker string in the other view's
            // tag. They do not use the numeric vote tag that the mood texts use.
            case R.id.tv_like:
                moodInfo.setRating_up(moodInfo.getRating_up() + 1);
                key = "rating_up";
                dislikeView.setTag("hasLike");
                v.setSelected(true);
                v.setClickable(false);
                break;
            case R.id.tv_mood_a:
                moodInfo.setMood_a_count(moodInfo.getMood_a_count() + 1);
                moodABar.a();
                showPlusOne(tv);
                key = "key_a";
                break;
            case R.id.tv_mood_b:
                moodInfo.setMood_b_count(moodInfo.getMood_b_count() + 1);
                moodBBar.a();
                key = "key_b";
                break;
            case R.id.tv_mood_c:
                moodInfo.setMood_c_count(moodInfo.getMood_c_count() + 1);
                moodCBar.a();
                key = "key_c";
                break;
            case R.id.tv_mood_d:
                moodInfo.setMood_d_count(moodInfo.getMood_d_count() + 1);
                moodDBar.a();
                key = "key_d";
                break;
            case R.id.tv_mood_e:
                moodInfo.setMood_e_count(moodInfo.getMood_e_count() + 1);
                moodEBar.a();
                key = "key_e";
                break;
            case R.id.tv_dislike:
                moodInfo.setRating_down(moodInfo.getRating_down() + 1);
                likeView.setTag("hasDislike");
                v.setSelected(true);
                v.setClickable(false);
                key = "rating_down";
                break;
        }

        // Fifth vote on a mood text: the view is selected and made unclickable until
        // resetMoodViews runs for another article.
        if (v.getId() != R.id.tv_like && v.getId() != R.id.tv_dislike && (Integer) tv.getTag() == 5) // 投了5票
        {
            v.setSelected(true);
            v.setClickable(false);
        }

        showPlusOne(tv);
        // Redraws the seven bars from the locally bumped moodInfo without waiting for the server.
        bindMoodInfo(moodInfo);
        // The vote is sent only when a comment user id exists. The params hold the article id,
        // key, user id, author and category id; they are signed and then posted by MoodCommentTask
        // to the update URL.
        String userId = UserUtils.getCommentUserId(this);
        if (userId != null) {
            int cateId = AppUtils.getCategoryId(currentPager.getArticleCategory());
            String author = currentPager.getAuthor();
            HashMap<String, String> params = AppUtils.buildMoodParams(currentPager.getArticle_id(), key, userId, author, cateId);
            MoodRequestSigner.sign(params);
            new MoodCommentTask(this, WezeitAPI.getUpdateMoodCommentUrl(), params).execute();
        }
    }

    private void showPlusOne(TextView tv) {
        // Shows "+1" and posts message 10 for this view after 1000 ms; UiHandler then writes the
        // view's current count from moodInfo.
        tv.setText("+1");
        Message msg = handler.obtainMessage(10, tv);
        handler.sendMessageDelayed(msg, 1000);
    }

    final void hideNavButtons() {
        // INVISIBLE hides the arrows but keeps their space in the layout.
        findViewById(R.id.toppArrowDown).setVisibility(View.INVISIBLE);
        findViewById(R.id.topArrowDown).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        // The WebView is resumed before super.onResume, and analytics is told after.
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            // Pauses the WebView and closes any open dialogs, so none stays up while the page is
            // paused.
            webView.onPause();
        }
        if (moodDialog != null) {
            moodDialog.dismiss();
        }

        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Child views are removed and the WebView destroyed before super.onDestroy.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    static void setMessageCount(ArticleActivity page, String newMsgNum) {
        // Static bridge used by CommentCallbackImpl.
        page.updateMessageBadge(newMsgNum);
    }

    private void updateMessageBadge(String newMsgNum) {
        // A null count leaves the badge unchanged. A count of "0" (after trimming) hides it while
        // keeping its space. Any other text, such as "3", shows it.
        if (newMsgNum != null) {
            if (!"0".equals(newMsgNum.trim())) {
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /** back_1 and back_2 close the page; the arrows of the bottom bar go to the previous or next article. */
    static final class BackClickListener implements View.OnClickListener {
        private final ArticleActivity page;

        BackClickListener(ArticleActivity page) {
            this.page = page;
        }

        @Override
        public void onClick(View v) {
            // toppArrowDown steps back and topArrowDown steps forward; these are the two views
            // hideNavButtons hides when navigation is off.
            int id = v.getId();
            if (id == R.id.toppArrowDown) {
                showPreviousArticle(page);
            } else if (id == R.id.topArrowDown) {
                showNextArticle(page);
            } else {
                closePage(page);
            }
        }
    }

    /** Previous / next article, share and favourite buttons of the title bar. */
    static final class NavClickListener implements View.OnClickListener {
        private final ArticleActivity page;

        NavClickListener(ArticleActivity page) {
            this.page = page;
        }

        @Override
        public void onClick(View v) {
            // Taps from ids not listed here are ignored.
            int id = v.getId();
            if (id == R.id.article_prev_button) {
                showPreviousArticle(page);
            } else if (id == R.id.article_next_button) {
                showNextArticle(page);
            } else if (id == R.id.shareTopRight) {
                shareArticle(page, v);
            } else if (id == R.id.collectTopRight) {
                toggleFavorite(page);
            }
        }
    }

    /** Server answer of a new favourite; on failure the user is told, the local mark stays. */
    static final class FavoriteResultListener implements FavoriteCallback {
        private final ArticleActivity page;

        FavoriteResultListener(ArticleActivity page) {
            this.page = page;
        }

        @Override
        public void onFavoriteSuccess() {
            // Rereads the stored state so the button matches what saveFavorite wrote.
            page.refreshFavoriteState();
        }

        @Override
        public void onFavoriteFailed(String msg) {
            // The button stays selected and the local entry stays in place; only a toast reports
            // the error.
            AppUtils.showToast(page, R.string.error_connect_internet);
        }
    }

    /** A tap on a mood or rating bar: visitors are asked to log in, users see the mood dialog. */
    static final class MoodClickListener implements View.OnClickListener {
        private final ArticleActivity page;

        MoodClickListener(ArticleActivity page) {
            this.page = page;
        }

        @Override
        public void onClick(View v) {
            // Passes the tapped bar on so that showMoodDialog can mark it selected.
            onMoodButtonClick(page, v);
        }
    }

    /** Article looked up from a link in the page: it opens in a new article page. */
    static final class MoodLoadCallback implements LoadCallback {
        private final ArticleActivity page;

        MoodLoadCallback(ArticleActivity page) {
            this.page = page;
        }

        @Override
        public void onLoadSuccess(ArrayList<Pager> pagers, int mode) {
            // The loaded list opens in a new article page through openArticleList, which also
            // handles the no-network case.
            page.openArticleList(pagers);
        }

        @Override
        public void onLoadFailed(String msg, int mode) {
            // Failure and no data both end in the same connection toast.
            AppUtils.showToast(page, R.string.error_connect_internet);
        }

        @Override
        public void onNoData(int mode) {
            AppUtils.showToast(page, R.string.error_connect_internet);
        }
    }

    /** Login dialog: confirm opens the login screen, both buttons close the dialog. */
    static final class LoginDialogListener implements DialogCallback {
        private final ArticleActivity page;

        LoginDialogListener(ArticleActivity page) {
            this.page = page;
        }

        @Override
        public void onConfirm() {
            // The prompt is closed before the login screen starts.
            hideLoginDialog(page);
            openLogin(page);
        }

        @Override
        public void onCancel() {
            hideLoginDialog(page);
        }
    }

    /** Login prompt of the mood and favourite buttons. */
    static final class CommentPopupListener implements DialogCancelListener {
        private final ArticleActivity page;

        CommentPopupListener(ArticleActivity page) {
            this.page = page;
        }

        @Override
        public void onConfirm(int type) {
            // Closes the popup before starting the login screen, whichever type it was shown with.
            dismissCommentPopup(page);
            openLogin(page);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            dismissCommentPopup(page);
        }
    }

    /** New comment count of the article: shows or hides the badge. */
    static final class CommentCallbackImpl implements CommentCallback {
        private final ArticleActivity page;

        CommentCallbackImpl(ArticleActivity page) {
            this.page = page;
        }

        @Override
        public void onCommentCount(String count) {
            // Routes the count through setMessageCount, so null and "0" are handled by
            // updateMessageBadge.
            setMessageCount(page, count);
        }
    }

    /** Message 10: the "+1" shown on a voted view gives way to the view's count again. */
    static final class UiHandler extends Handler {
        private final WeakReference<ArticleActivity> ref;

        UiHandler(ArticleActivity page) {
            // Bound to the main looper so text changes run on the UI thread. The weak reference
            // keeps a pending message from holding a closed activity.
            super(Looper.getMainLooper());
            ref = new WeakReference<ArticleActivity>(page);
        }

        @Override
        public void handleMessage(Message msg) {
            ArticleActivity page = ref.get();
            // Does nothing once the activity is gone, for any code other than 10, or for a payload
            // that is not a TextView.
            if (page == null || msg.what != 10 || !(msg.obj instanceof TextView)) {
                return;
            }
            TextView tv = (TextView) msg.obj;
            MoodCommentInfo info = page.moodInfo;
            int id = tv.getId();
            int count;
            if (id == R.id.tv_mood_a) {
                count = info.getMood_a_count();
            } else if (id == R.id.tv_mood_b) {
                count = info.getMood_b_count();
            } else if (id == R.id.tv_mood_c) {
                count = info.getMood_c_count();
            } else if (id == R.id.tv_mood_d) {
                count = info.getMood_d_count();
            } else if (id == R.id.tv_mood_e) {
                count = info.getMood_e_count();
            } else if (id == R.id.tv_like) {
                count = info.getRating_up();
            } else {
                count = info.getRating_down();
            }
            tv.setText(String.valueOf(count));
        }
    }

    /** The mood dialog closed: the like / dislike marks are set again when it next opens. */
    static final class DismissListener implements DialogInterface.OnDismissListener {
        private final ArticleActivity page;

        DismissListener(ArticleActivity page) {
            this.page = page;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Both marks are cleared so the next showMoodDialog shows only the stored rating.
            page.likeView.setSelected(false);
            page.dislikeView.setSelected(false);
        }
    }

    /** Loaded mood counts of the article: they become the page's counts and fill the dialog. */
    static final class CacheLoadListener implements MoodApi.MoodListener {
        private final ArticleActivity page;

        CacheLoadListener(ArticleActivity page) {
            this.page = page;
        }

        @Override
        public void onMoodLoaded(MoodCommentInfo info) {
            // moodInfo is replaced, so local bumps made since the last load give way to the loaded
            // counts. The texts get the raw counts first, then the bars are redrawn.
            page.moodInfo = info;
            page.moodAView.setText(String.valueOf(info.getMood_a_count()));
            page.moodBView.setText(String.valueOf(info.getMood_b_count()));
            page.moodCView.setText(String.valueOf(info.getMood_c_count()));
            page.moodDView.setText(String.valueOf(info.getMood_d_count()));
            page.moodEView.setText(String.valueOf(info.getMood_e_count()));
            page.likeView.setText(String.valueOf(info.getRating_up()));
            page.dislikeView.setText(String.valueOf(info.getRating_down()));
            updateMoodInfo(page, info);
        }

        @Override
        public void onMoodFailed(String msg) {
        }
    }

    /**
     * Loads the article page: while it loads the loading layer shows; when it has loaded the
     * bottom bar appears and the article's moods and fresh data (comment count) are asked for.
     * Links to other articles open them by id; other links ask visitors to log in.
     */
    static final class WebPageClient extends WebViewClient {
        private final ArticleActivity page;

        WebPageClient(ArticleActivity page) {
            this.page = page;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the loading layer on every page start, including after moving to another
            // article.
            page.loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs on every finished load. The toolbar appears, and an articleId of 0 (no list
            // entry taken) skips both the mood and the fresh-data requests.
            setPageLoaded(page);
            page.loadingLayout.setVisibility(View.GONE);
            page.toolbarLayout.setVisibility(View.VISIBLE);
            if (page.articleId > 0) {
                page.moodApi.loadMood(page.articleId);
                page.pagerCache.load(page.articleId);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the current article's URL loads inside the WebView; any other navigation is
            // cancelled and handed to handleUrl. Example: a link equal to getArticleURL() returns
            // false and loads here, while any other link returns true.
            if (page.currentPager != null && url.equals(page.currentPager.getArticleURL())) {
                return false;
            }
            handleUrl(page, url);
            return true;
        }
    }

    /** Shows the load progress of the page in the loading bar. */
    static final class WebChromeClientImpl extends WebChromeClient {
        private final ArticleActivity page;

        WebChromeClientImpl(ArticleActivity page) {
            this.page = page;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100 as the page loads.
            page.loadingBar.setProgress(newProgress);
        }
    }

    /** Fresh data of the shown article: its comment count goes to the badge. */
    static final class PagerLoadListener implements PagerCache.PagerListener {
        private final ArticleActivity page;

        PagerLoadListener(ArticleActivity page) {
            this.page = page;
        }

        @Override
        public void onPagerLoaded(Pager pager) {
            // Data for an article the reader has already left is dropped by comparing ids, so the
            // badge always matches the article being shown.
            if (pager.getArticle_id() == page.articleId) {
                page.commentCallback.onCommentCount(pager.getCommentCount());
            }
        }
    }
}
