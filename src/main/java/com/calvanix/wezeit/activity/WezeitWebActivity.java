/*
 * Shows a web page in a WebView, loaded from the "KEY_INTENT_OBJ" extra, with a progress bar and a
 * back button. onCreate runs initView, initWidget, setupListener and loadData in that order,
 * because the later steps use the WebView and views that the first one assigns. The Back key sends
 * the whole task to the background instead of handling it as a normal back, while the on-screen
 * button calls onBackPressed. The WebView is paused, resumed and destroyed with the activity.
 */
package com.calvanix.wezeit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.calvanix.wezeit.R;

public class WezeitWebActivity extends BaseRefreshActivity {

	private WebView mWebView;
    public ProgressBar mloadingPb;

    private String mUrl;
    private String mType;
	private ImageButton back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wezeitweb);
        initView();
        initWidget();
        setupListener();
        loadData();
    }

    public void initView(){
    	initStatusBar(R.color.black);

        mWebView = (WebView) findViewById(R.id.webview);
        mloadingPb = (ProgressBar) findViewById(R.id.pb);
        back = (ImageButton)findViewById(R.id.ic_back);
    }

    public void initWidget(){
        initWebViewSetting();
    }

    public void setupListener(){
    	back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Calls onBackPressed directly, so the KEYCODE_BACK handling in onKeyDown does not
				// apply to this button.
				onBackPressed();
			}
		});
    	setupWebViewListener();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean flag;
        // Back moves the task to the background and reports the key as consumed.
        // moveTaskToBack(false) does this only when this activity is the task's root; otherwise
        // the activity stays in front. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            flag = true;
        } else {
        	flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Loads only when the WebView exists and the address is non-empty; a missing extra leaves the
     * WebView blank.
     */
    public void loadData(){
        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("KEY_INTENT_OBJ");
            mType = intent.getStringExtra("KEY_INTENT_TYPE");
        }
        if (mWebView != null && !TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    private void initWebViewSetting() {
        WebSettings webseting = mWebView.getSettings();
        // Same settings as the in-app browser screen except zoom support, which is not turned on
        // here.
        webseting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webseting.setJavaScriptEnabled(true);
        webseting.setUseWideViewPort(true);
        webseting.setLoadWithOverviewMode(true);

        initWebViewStorage();
    }

    private void initWebViewStorage() {
        mWebView.getSettings().setDomStorageEnabled(true);
        // The app cache is capped at 8 * 1024 * 1024 = 8,388,608 bytes, and the database path is
        // the app's cache directory.
        mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();

        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDatabasePath(appCachePath);
    }

    private void setupWebViewListener() {
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Returning false keeps each link loading inside this WebView.
            	return false;
            }

            // Load errors are ignored here, with no message to the user.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            	// The bar is updated only while it exists and the activity isn't finishing. It is
            	// hidden at 100 and never shown again in this class; the super call runs only in
            	// the other branch.
            	if(mloadingPb != null && !isFinishing()){
            		mloadingPb.setProgress(newProgress);

					if (newProgress == 100) {
						mloadingPb.setVisibility(View.GONE);
					}

                }else{
                	super.onProgressChanged(view, newProgress);
                }
            }

        });
    }

    /**
     * Pull-to-refresh hooks from BaseRefreshActivity; both are empty, so a pull neither reloads
     * nor pages.
     */
    @Override
    public void pullToRefreshFromTopEvent() {

    }

    @Override
    public void pullToRefreshFromBottomEvent() {

    }

    @Override
    public void onPause()
    {
        // onResume below resumes the WebView again.
        if (mWebView != null)
            mWebView.onPause();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // Here super.onResume runs before the WebView resumes, the reverse of onPause's order.
        super.onResume();
        if (mWebView != null)
            mWebView.onResume();
    }

    private void destroyWebview() {
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before super.onDestroy, with removeAllViews detaching its child
        // views before destroy.
        destroyWebview();
        super.onDestroy();
    }

}
