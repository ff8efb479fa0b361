/*
 * Decides how a tapped URL is opened, based on its wezeit_jump query parameter, and configures the
 * WebViews the app uses. The instance methods parse that parameter with UrlEncodedUtils. They then
 * hand the URL to a registered OnJumpListener, open it in the system browser or in
 * WezeitWebActivity, or do nothing. The static helpers clean the URL first and then start the
 * matching activity.
 */
package com.calvanix.wezeit.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calvanix.wezeit.activity.WezeitWebActivity;
import com.calvanix.wezeit.utils.DebugUtils;

import java.util.HashMap;
import java.util.Map;

public class MyWebViewManager {
    /**
     * Static, so it holds the last URI sent to the system browser across all instances.
     */
    private static Uri mUri;

    public interface OnJumpListener {
        public void customHandle(String url, Object mData);//data携带相关参数，比如json数据
    }

    public void setOnJumpRule(Activity ctx, String url,Object mData) {
        urlParamList = UrlEncodedUtils.getUrlParam(url);
        jumpParamValue = urlParamList.get("wezeit_jump");
        // A missing or empty parameter falls back to "2", so plain links open in the system
        // browser; values other than -1, 1, 2 and 3 do nothing.
        if (TextUtils.isEmpty(jumpParamValue)) {
            jumpParamValue = "2";
        }
        if (jumpParamValue.equals("-1")) {
            // no jump
        } else if (jumpParamValue.equals("1")) {//内部跳转
            if(mJumpListener != null){
                mJumpListener.customHandle(url,mData);
            }
        } else if (jumpParamValue.equals("2")) {//系统浏览器打开
            jump2SysBrowser(ctx, url);
        } else if (jumpParamValue.equals("3")) {
            jump2MyDefaultWebView(ctx, url);
        }
    }

    public boolean li_jumptonews(Activity ctx, String url) {
        urlParamList = UrlEncodedUtils.getUrlParam(url);
        urlParam = urlParamList.get("wezeit_jump");
        // Unlike setOnJumpRule, only a missing parameter gets a default here, "1"; an empty value
        // reaches the else branch and is logged as an error.
        if (urlParam == null) {
            urlParam = "1";
        }
        if (urlParam.equals("-1")) {
            DebugUtils.d("MyWebViewManager_jump:param=-1;");
        } else if (urlParam.equals("1")) {//内部跳转
            DebugUtils.d("MyWebViewManager_jump:param=1;url=" + url);
            // Returns true only for "1", telling the caller to handle the URL itself; every other
            // path returns false. For example, "wezeit_jump=2" opens the browser and returns
            // false.
            return true;
        } else if (urlParam.equals("2")) {//系统浏览器打开
            jump2SysBrowser(ctx, url);
            DebugUtils.d("MyWebViewManager_jump:param=2;url=" + url);
        } else {
            DebugUtils.e("MyWebViewManager_jump:param...exception;");
        }
        return false;
    }

    public static void jump2SysBrowser(Activity ctx, String url) {
        String webUrl = UrlEncodedUtils.cleanUrl(url);
        // If cleanUrl returns null, nothing is opened.
        if (webUrl == null) {
            return;
        }
        mUri = Uri.parse(webUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
        ctx.startActivity(intent);
    }
    /**
     * 调用自己默认的内嵌的webView
     */
    public static void jump2MyDefaultWebView(Context ctx, String url) {
        String webUrl = UrlEncodedUtils.cleanUrl(url);
        Intent intent = new Intent(ctx, WezeitWebActivity.class);
        // The cleaned URL is passed as the KEY_INTENT_OBJ extra, with an empty KEY_INTENT_TYPE.
        intent.putExtra("KEY_INTENT_OBJ", webUrl);
        intent.putExtra("KEY_INTENT_TYPE", "");
        ctx.startActivity(intent);
    }


    public OnJumpListener mJumpListener;


    public void setOnJumpListener(OnJumpListener mJumpListener) {
        this.mJumpListener = mJumpListener;
    }

    /**
     * Overwritten by each call to setOnJumpRule or li_jumptonews, so these fields reflect only the
     * most recent URL.
     */
    private Map<String, String> urlParamList = new HashMap<String, String>();
    private String urlParam = "";
    private String jumpParamValue;

    public static void initWebViewSetting(WebView webview) {
        //设置webview
        WebSettings webseting = webview.getSettings();
        webseting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webseting.setJavaScriptEnabled(true);// 可用JS  
        webseting.setSupportZoom(true);// 设置可以缩放  
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webseting.setUseWideViewPort(true);    // 将图片调整到适合webview的大小  
        webseting.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        initWebViewStorage(webview);
    }

    private static void initWebViewStorage(WebView webview) {
        webview.getSettings().setDomStorageEnabled(true);
        // 0x800000 bytes is 8 MiB, the upper limit for the WebView application cache.
        webview.getSettings().setAppCacheMaxSize(0x800000);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setAppCacheEnabled(true);

        webview.getSettings().setDatabaseEnabled(true);
    }

}
