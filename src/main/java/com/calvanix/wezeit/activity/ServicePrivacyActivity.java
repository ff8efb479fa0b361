/*
 * Shows, in a WebView, the page whose address comes from the intent extra intent_url, with a title
 * picked by comparing that address with two fixed page addresses. onCreate looks up the views,
 * installs the WebView clients, then applies the settings and loads the page. Links tapped inside
 * the page are not loaded here; they go to WmmNetworkUtil.openInWezeitBrowser. Pages with SSL
 * errors are cancelled, and a progress bar shows at page start and hides at 100 percent.
 */
package com.calvanix.wezeit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmNetworkUtil;

/**
 * 显示隐私声明和服务条款Activity
 */
public class ServicePrivacyActivity extends BaseActivity implements View.OnClickListener {
    private WebView mWebView;
    private String mUrl;
    private ProgressBar mloadingPb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_privacy);
        initView();
        setupListener();
        loadData();

    }

    private void initView() {
        initReturnButton();
        initCommonView();
        // Sets the title bar to opaque black; the title text set next is replaced in loadData.
        mTitleBarRl.setBackgroundColor(0xff000000);
        mTitleTypeTv.setText(R.string.send_mepo);
        mWebView = (WebView) findViewById(R.id.webview);
        mloadingPb = (ProgressBar) findViewById(R.id.pb);

    }

    private void setupListener() {
        setupWebViewListener();
    }

    private void loadData() {
        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("intent_url");
        }
        // With no intent or no extra, mUrl stays null, so both comparisons fail, the default title
        // is used and no page is loaded.
        if ("http://www.app-site.example/single/mobile/copyright.html".equals(mUrl)) {
            mTitleTypeTv.setText(getResources().getString(R.string.copyright));
        } else if ("http://www.app-site.example/single/mobile/disclaimer.html".equals(mUrl)) {
            mTitleTypeTv.setText(getResources().getString(R.string.no_respon));
        } else {
            mTitleTypeTv.setText(getResources().getString(R.string.wezeit));
        }
        // Settings are applied before loadUrl so the first load already uses them.
        initWebViewSetting();
        if (mWebView != null && !TextUtils.isEmpty(mUrl)) {
            DebugUtils.d("download2 ServicePrivacyActivity mUrl: " + mUrl);
            mWebView.loadUrl(mUrl);
        }
    }

    private void initWebViewSetting() {
        WebSettings webseting = mWebView.getSettings();
        webseting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 支持js脚本
        webseting.setJavaScriptEnabled(true);

        // 设置适合屏幕大小显示，自适应手机屏幕    RIM用这个属性适应屏幕
        webseting.setUseWideViewPort(true);

        // 网页安应屏幕显示
        webseting.setLoadWithOverviewMode(true);

        initWebViewStorage();
    }

    private void initWebViewStorage() {
        // 启用DOM存储
        mWebView.getSettings().setDomStorageEnabled(true);
        //设置缓存大小
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        // 设置缓存数据库路径
        String appCachePath = getApplicationContext().getCacheDir()
                .getAbsolutePath();
        // Together with the lines above, this turns on DOM storage and an app cache capped at 1024
        // * 1024 * 8 bytes (8 MiB).
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        // The app's cache directory path computed above serves as the WebView database location.
        mWebView.getSettings().setDatabasePath(appCachePath);
    }

    private void setupWebViewListener() {

        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//打开新连接
                comfirmDialogInit(url);
                // Returning true stops the WebView from loading the link itself; comfirmDialogInit
                // drops empty addresses.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Cancelling stops the load of a page whose certificate check fails, instead of
                // proceeding.
                handler.cancel();
            }

            // Load errors are not handled here, so the progress bar is hidden only by
            // onProgressChanged.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {//错误
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                if (mloadingPb != null) {
                    mloadingPb.setVisibility(View.VISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mloadingPb.setProgress(newProgress);
                // Progress 100 means the load is complete, and the bar stays hidden until the next
                // onPageStarted shows it again.
                if (newProgress == 100) {
                    mloadingPb.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    private void comfirmDialogInit(String url) {
        if (!TextUtils.isEmpty(url)) {
            WmmNetworkUtil.openInWezeitBrowser(ServicePrivacyActivity.this, url);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon's id is handled; clicks from other views do nothing.
        switch (v.getId()) {
            case R.id.ic_back:
                clickBackBtn();
                break;
        }
    }

    private void clickBackBtn() {
        this.finish();
    }
}
