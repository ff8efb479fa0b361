/*
 * Shows one web page in an in-app WebView, taken from the "intent_url" extra, with a title bar for
 * refresh, close and share, and a share sheet that slides up. onCreate runs a fixed chain: the
 * views are looked up, then the WebView is set up, then the listeners, then the page is loaded,
 * because each later step uses fields the earlier ones assign. The WebView clients drive the
 * progress bar, and the Back key walks the WebView history before leaving. The share sheet sends
 * each tapped item to ShareTools, the clipboard or the system browser, all with the same mUrl. The
 * lifecycle methods pause, resume and destroy the WebView along with the activity.
 */
package com.calvanix.wezeit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.tools.ShareTools;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmNetworkUtil;
import com.calvanix.wezeit.utils.WmmUiUtil;
import com.calvanix.wezeit.view.ViewUtils;

public class WezeitBrowerActivity extends BaseActivity implements View.OnClickListener{

    private WebView mWebView;
    private TextView mcommenttv, mTitleTv;

    /**
     * mlikebtn, mcommentbtn and msharebtn are looked up only to be hidden; mShareIb is the share
     * control this screen actually uses.
     */
    private ImageButton msharebtn, mForkIb, mbackbtn, mlikebtn, mcommentbtn, mRefreshIb, mShareIb;

    private ProgressBar mLoadingPb;

    private RelativeLayout mShareRl;
    private LinearLayout mCircleMenuLayout;

    /**
     * Page address read once from the intent in loadData. It is also the title text and the link
     * that every share, copy and open-in-browser action uses, and it stays null when the extra is
     * missing.
     */
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wezeit_browser);

        showFullScreen(false);
        // Order matters: initWidget and setupListener dereference mWebView and the buttons that
        // initView assigns. loadData comes after setupListener so the first page load already
        // reports to the progress bar.
        initView();
        initWidget();
        setupListener();
        loadData();
    }

    private void initView() {
    	initStatusBar(R.color.black);

        mbackbtn = (ImageButton) findViewById(R.id.ic_back);
        mlikebtn = (ImageButton) findViewById(R.id.like_button);
        mcommenttv = (TextView) findViewById(R.id.comment_count_tv);
        mcommentbtn = (ImageButton) findViewById(R.id.comment_button);
        msharebtn = (ImageButton) findViewById(R.id.share_button);

        // These toolbar controls are hidden on this screen; the back button stays visible and is
        // the only one of the five given a listener.
        mlikebtn.setVisibility(View.GONE);
        mcommentbtn.setVisibility(View.GONE);
        mcommenttv.setVisibility(View.GONE);
        msharebtn.setVisibility(View.GONE);

        mForkIb = (ImageButton) findViewById(R.id.fork_iv);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mRefreshIb = (ImageButton) findViewById(R.id.refresh_iv);
        mShareIb = (ImageButton) findViewById(R.id.share_iv);

        mWebView = (WebView) findViewById(R.id.webview);
        mLoadingPb = (ProgressBar) findViewById(R.id.pb);

        // initSharePos reads mCircleMenuLayout, so initShareView must run first to assign it.
        initShareView();
        initSharePos();
    }

    /**
     * On devices with a navigation bar, the share menu gets a bottom margin equal to that bar's
     * height so it sits above the bar; a 96 px bar gives margins (0, 0, 0, 96). Without a bar the
     * layout params stay as inflated.
     */
    private void initSharePos() {
        if (hasNavigtionBar()) {
            RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) mCircleMenuLayout.getLayoutParams();
            rllp.setMargins(0, 0, 0, getNavigtionBarHeight());
            mCircleMenuLayout.setLayoutParams(rllp);
        }
    }

    private void initShareView() {
        // mShareRl is the share overlay, and the menu is looked up inside it. The open-in-browser
        // row is made visible here, so this screen offers it.
        mShareRl = (RelativeLayout) WmmUiUtil.findViewById(this, R.id.share_rl);
        mCircleMenuLayout = (LinearLayout) WmmUiUtil.findViewById(mShareRl, R.id.id_menulayout);
        findViewById(R.id.browser_rl).setVisibility(View.VISIBLE);
    }

    private void initWidget() {
        initWebViewSetting();
    }

    private void setupListener() {
        setupWebViewListener();
        setTitleBarListener();

        mbackbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
              finish();
              // Plays slide_out_right for the closing screen and passes donoting for the one being
              // entered.
              overridePendingTransition(R.anim.donoting, R.anim.slide_out_right);
            }
        });
    }

    /**
     * Loads the address only when the WebView exists and the address is non-empty, but sets the
     * title either way; with no extra, the title gets null and nothing loads.
     */
    private void loadData() {
        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("intent_url");
        }
        if (mWebView != null && !TextUtils.isEmpty(mUrl)) {
            DebugUtils.d("jump3 browser2 current mUrl: " + mUrl);
            mWebView.loadUrl(mUrl);
        }

        mTitleTv.setText(mUrl);
    }

    private void setTitleBarListener() {
        mRefreshIb.setOnClickListener(this);
        mForkIb.setOnClickListener(this);

        setupShareLayoutListener();
    }

    private void setupShareLayoutListener() {
        // A tap on the overlay background closes the sheet through onClick, while the rows inside
        // the sheet go to mShareClickListener.
        mShareRl.setOnClickListener(this);
        mShareIb.setOnClickListener(this);
        findViewById(R.id.share_wechat_rl).setOnClickListener(mShareClickListener);
        findViewById(R.id.share_wechatmoment_rl).setOnClickListener(mShareClickListener);
        findViewById(R.id.share_sinaweibo_rl).setOnClickListener(mShareClickListener);
        findViewById(R.id.share_qq_rl).setOnClickListener(mShareClickListener);
        findViewById(R.id.share_qzone_rl).setOnClickListener(mShareClickListener);
        findViewById(R.id.share_email_rl).setOnClickListener(mShareClickListener);
        findViewById(R.id.share_copy_rl).setOnClickListener(mShareClickListener);

        // Cancel, the menu area and the browser row also go to mShareClickListener. Cancel and the
        // menu fall to the default case and then close the sheet, while the browser row returns
        // before closing it.
        findViewById(R.id.cancel_share_btn).setOnClickListener(mShareClickListener);
        findViewById(R.id.id_menulayout).setOnClickListener(mShareClickListener);
        findViewById(R.id.browser_rl).setOnClickListener(mShareClickListener);
    }

    private void setupWebViewListener() {
        mWebView.setWebViewClient(new WebViewClient() {

            // Returning false lets this WebView load the new address itself rather than handing it
            // to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleUrlJump(url);
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                DebugUtils.d("news2 webview onReceivedSslError");
                // Any SSL certificate error cancels the load instead of going on with it.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A toast appears only when the device has no network; other load errors pass
                // without notice.
                if (!WmmNetworkUtil.isNetworkAvailable(WezeitBrowerActivity.this)) {
                    CommonUtils.showToast(WezeitBrowerActivity.this, R.string.refresh_toast_3);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new page load shows the bar again, because onProgressChanged hides it at
                // 100.
                if (mLoadingPb != null) {
                    mLoadingPb.setVisibility(View.VISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Progress runs from 0 to 100. The bar is hidden once it reaches 100, and
                // onPageStarted shows it again on the next load.
                mLoadingPb.setProgress(newProgress);

                if (newProgress == 100) {
                    mLoadingPb.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
    }

    private void handleUrlJump(String url) {
        DebugUtils.d("jump3 browser2 handleUrlJump jump url: " + url);
        mTitleTv.setText(mUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        // Back first steps through the WebView's history. Only when there is no earlier page does
        // the activity get the key, and the default handling then leaves the screen. Other keys
        // always go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    private void initWebViewSetting() {
        WebSettings webseting = mWebView.getSettings();
        // JavaScript is on and zoom is allowed. Wide viewport with overview mode lets pages that
        // declare a wide layout open zoomed out to fit the screen width.
        webseting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webseting.setJavaScriptEnabled(true);
        webseting.setSupportZoom(true);
        webseting.setUseWideViewPort(true);
        webseting.setLoadWithOverviewMode(true);

        initWebViewStorage();
    }

    private void initWebViewStorage() {
        mWebView.getSettings().setDomStorageEnabled(true);
        // App cache is capped at 8 * 1024 * 1024 = 8,388,608 bytes (8 MB); the database path below
        // is the app's cache directory.
        mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();

        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDatabasePath(appCachePath);
    }

    /**
     * Handles by view id every row of the share sheet, plus cancel, the menu area and the browser
     * row.
     */
    private View.OnClickListener mShareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            handleShareItemClick(v.getId());
        }

    };

    /**
     * Result callback passed to each ShareTools.onSharing call; it ignores the result text, so no
     * feedback is shown after sharing.
     */
    private ShareTools.OnShareListener mShareListener = new ShareTools.OnShareListener() {

        @Override
        public void onShareResult(String resultDesc) {

        }
    };

    /**
     * Each share row builds a new platform object for its target and passes mUrl to ShareTools,
     * and copy puts mUrl on the clipboard. Every branch then closes the sheet except browser_rl,
     * which returns early and leaves the sheet as it is. Ids with no case, such as cancel, only
     * close it.
     */
    private void handleShareItemClick(int resId) {
        switch (resId) {
        case R.id.share_wechat_rl:
            ShareTools.onSharing(true, mUrl, this, new Wechat(this), mShareListener);
            break;

        case R.id.share_wechatmoment_rl:
            ShareTools.onSharing(true, mUrl, this, new WechatMoments(this), mShareListener);
            break;

        case R.id.share_sinaweibo_rl:
            ShareTools.onSharing(true, mUrl, this, new SinaWeibo(this), mShareListener);
            break;

        case R.id.share_qq_rl:
            ShareTools.onSharing(true, mUrl, this, new QQ(this), mShareListener);
            break;

        case R.id.share_qzone_rl:
            ShareTools.onSharing(true, mUrl, this, new QZone(this), mShareListener);
            break;

        case R.id.share_email_rl:
            ShareTools.onSharing(true, mUrl, this, new Email(this), mShareListener);
            break;

        case R.id.share_copy_rl:
            handleClickCopy();
            break;

        case R.id.browser_rl:
            handleClickBrowser();
            return;

        default:
            break;
        }

        visibleShareLayout(false);

    }

    private void handleClickBrowser() {
        WmmNetworkUtil.openInBrowse(this, mUrl);
    }

    private void handleClickCopy() {
        CommonUtils.copyStr2Clipboard(this, mUrl);
        CommonUtils.showToast(this, R.string.copy_success);
    }

    /**
     * Does nothing when the overlay is already in the requested state, so repeated taps don't
     * restart the animation. Both parts run for 300 ms: the background fades while the menu
     * slides.
     */
    private void visibleShareLayout(boolean visble) {
        final int anim_time = 300;

        if (visble) {
            if (mShareRl.getVisibility() != View.VISIBLE) {
                visibleViewWithAlphaAnim(mShareRl, true, anim_time);
                visibleViewWithTranslateAnim(mCircleMenuLayout, true, anim_time);
            }
        } else {
            if (mShareRl.getVisibility() == View.VISIBLE) {
                visibleViewWithAlphaAnim(mShareRl, false, anim_time);
                visibleViewWithTranslateAnim(mCircleMenuLayout, false, anim_time);
            }
        }
    }

    /**
     * Slides the view vertically by 500 px. Showing starts it 500 below its place and moves it up
     * to 0; hiding moves it from 0 down to 500. The view itself stays VISIBLE and disappears with
     * mShareRl, which the alpha animation sets to GONE when it ends.
     */
    private void visibleViewWithTranslateAnim(final View view, final boolean visble, final int anim_time) {
        view.setVisibility(View.VISIBLE);
        int deltaY = 500;
        TranslateAnimation anim;

        if (visble) {
            anim = new TranslateAnimation(0, 0, deltaY, 0);
        } else {
            anim = new TranslateAnimation(0, 0, 0, deltaY);
        }

        anim.setDuration(anim_time);
        view.startAnimation(anim);
    }

    private void visibleViewWithAlphaAnim(final View view, final boolean visble, final int anim_time) {
        // Made VISIBLE first so the fade can be drawn; the final visibility is set only in
        // onAnimationEnd, and it is GONE when hiding.
        view.setVisibility(View.VISIBLE);
        Animation anim = ViewUtils.getVisibleAnim(visble, anim_time);
        anim.setDuration(anim_time);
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

    @Override
    public void onClick(View v) {
        // Title bar and overlay clicks: close the screen, open the share sheet, reload the page,
        // or close the sheet when its background is tapped.
        switch (v.getId()) {
        case R.id.fork_iv:
            handleClickForkIb();
            break;

        case R.id.share_iv:
            handleClickShareIb();
            break;

        case R.id.refresh_iv:
            handleClickRefreshIb();
            break;

        case R.id.share_rl:
            handleClickShareBg();
            break;

        default:
            break;
        }

    }

    private void handleClickShareBg() {
        visibleShareLayout(false);
    }

    private void handleClickForkIb() {
        // Closes without the slide-out transition that the back button plays.
        finish();
    }

    private void handleClickRefreshIb() {
        mWebView.reload();
    }

    private void handleClickShareIb() {
        visibleShareLayout(true);
    }

    @Override
    protected void onPause()
    {
        // The WebView is paused before the activity here, and onResume below also resumes it
        // before the activity.
        if (mWebView != null)
            mWebView.onPause();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        if (mWebView != null)
            mWebView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        destroyWebview();
        super.onDestroy();
    }

    /**
     * removeAllViews runs before destroy, and onDestroy calls this before super.onDestroy.
     */
    private void destroyWebview() {
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

}
