/*
 * Extends the login-aware base with the shared behaviour of pull-to-refresh news lists. Subclasses
 * supply the top and bottom refresh events and may override the playback hooks, which an
 * application-wide receiver calls for music broadcasts while the fragment lives. A tapped Pager
 * item is routed by its url, model and wezeit_jump values through handleJumpEvent or its two
 * variants to the video, audio, news or external news activity, or to the browser. Every jump
 * shares one 2-second guard timestamp and opens NetErrorActivity instead when the network is down.
 */
package com.calvanix.wezeit.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.activity.AudioActivity;
import com.calvanix.wezeit.activity.ExternalNewsActivity;
import com.calvanix.wezeit.activity.NetErrorActivity;
import com.calvanix.wezeit.activity.NewsActivity;
import com.calvanix.wezeit.activity.VideoActivity;
import com.calvanix.wezeit.activity.YouUp_NewsActivity;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.manager.MyWebViewManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.manager.UrlEncodedUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmNetworkUtil;

import java.util.HashMap;
import java.util.Map;

import third.com.handmark.pulltorefresh.library.PullToRefreshBase;

public abstract class BaseRefreshFragment extends BaseFragment  implements BaseFragmentImp {

    protected final static int DELAY_MSG_REFRESH_DONE = 3000;
    protected final static int DELAY_MSG_SHOW_REFRESH_NOTICE = 500;

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour.
     */
    protected static final int REFRESH_INTERVAL = 60 * 60 * 1000;// 自动刷新时间间隔，单位毫秒
    protected static final String KEY_FRAGMENT_TYPE = "KEY_FRAGMENT_TYPE";

    protected static final int WELCOME_DIMISS = 1002;
    protected static final int WELCOME_DISMISS_DELAY = 2500;

    protected static final int REFRESH_JUMPACTION = 1003;
    protected static final int REFRESH_JUMPACTION_DELAY = 2000;

    protected static final int MSG_REFRESH_DONE = 1004;

    protected static final int MSG_SHOW_REFRESH_NOTICE = 1005;
    protected static final int MSG_SHOW_REFRESH_NOTICE1 = 1008;


    //保存当前的种类,保持切换类型时的刷新数据
    protected String mCatogoryFlag = "0";
    /**
     * 只显示一次刷新的条目
     **/
    private boolean mIsShowedLastFreshTime = false;

    /**
     * No-op default for the BaseFragmentImp call; subclasses that need a first load override it.
     */
    @Override
    public void firstRefresh(int selectpostion) {

    }
    /**
     * Turns each playback broadcast into one of the hook methods below; both seekbar actions are
     * matched but do nothing, and other actions are ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("seekbarmaxprogress")
                    || intent.getAction().equals("seekbarprogress")
                    ) {

            } else if (intent.getAction().equals("pause")) {
                changePlayImg(false);
            } else if (intent.getAction().equals("setplay")) {
                changePlayImg(true);
            } else if (intent.getAction().equals("titledetail")) {

                // getStringExtra gives null for a missing extra, so the hook may receive null
                // title or detail.
                showbottomtitledetail(intent.getStringExtra("title"), intent.getStringExtra("detail"));

            } else if (intent.getAction().equals("musicprogress")) {
                // A missing progress extra arrives as 0.
                changemusicprogress(intent.getIntExtra("progress", 0));
            } else if (intent.getAction().equals("stopmusic")) {
                stopmusic();
            }
        }
    };

    /**
     * Playback hooks default to no-ops so only pages with a player bar need to override them.
     */
    protected void stopmusic() {
    }

    protected void changemusicprogress(int count) {

    }

    protected void changePlayImg(boolean isplaying) {

    }

    protected void showbottomtitledetail(String title, String detail) {

    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("seekbarmaxprogress");
        intentFilter.addAction("seekbarprogress");
        intentFilter.addAction("pause");
        intentFilter.addAction("setplay");
        intentFilter.addAction("titledetail");
        intentFilter.addAction("musicprogress");
        intentFilter.addAction("stopmusic");
        // Registered once, so that playback news sent while paused still arrives; onDestroy
        // unregisters it.
        if (!mPlayReceiverOn) {
            // The flag keeps repeated onResume calls from registering twice and lets onDestroy
            // skip unregistering a receiver that was never registered, which would throw
            // IllegalArgumentException.
            getActivity().getApplicationContext().registerReceiver(broadcastReceiver, intentFilter);
            mPlayReceiverOn = true;
        }
    }

    /**
     * True between the first registration in onResume and the unregistration in onDestroy.
     */
    private boolean mPlayReceiverOn;

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy and relies on the fragment still being attached, so
        // getActivity() can supply the same application context used to register.
        if (mPlayReceiverOn) {
            getActivity().getApplicationContext().unregisterReceiver(broadcastReceiver);
            mPlayReceiverOn = false;
        }
        super.onDestroy();
    }
    
    /**
     * Connects the pull-to-refresh view to the subclass events and the last-refresh label;
     * mIsShowedLastFreshTime lets the label be written once per pull gesture and is reset whenever
     * a refresh starts.
     */
    protected class PullToRefreshTopBottomListener implements
            PullToRefreshBase.OnRefreshListener2 {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            mIsShowedLastFreshTime = false;
            pullToRefreshFromTopEvent();
            // Saved after the subclass event starts, keyed by mCatogoryFlag, so the next pull-down
            // label for this category counts from this refresh.
            SettingManager.saveLastRefreshTime(getActivity(), mCatogoryFlag,
                    System.currentTimeMillis());
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            mIsShowedLastFreshTime = false;

            DebugUtils.d("refresh2 fresh pull up---------------");

            String label = "加载中...";
            // Pulling up replaces the last-updated label with fixed loading text instead of a
            // time.
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

            pullToRefreshFromBottomEvent();
        }

        @Override
        public void onPullingDown(PullToRefreshBase refreshView) {
            // The label is computed on every pull-down move, but only the first move after a reset
            // writes it; later moves in the same gesture leave it alone.
            String label = AppUtils.getLastRefreshTimeNotice(getActivity(),mCatogoryFlag);
            if (!mIsShowedLastFreshTime) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                mIsShowedLastFreshTime = true;
            }

        }
    }

    /**
     * Formats the current time with date and time, abbreviated; returns an empty string if
     * formatting throws.
     */
    protected String getRefreshTimeByFormat() {
        String str = "";
        try {

            str = DateUtils.formatDateTime(getActivity(),
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return str;
    }

    /**
     * Called when the list is pulled down; the refresh time is saved right after it returns.
     */
    public abstract void pullToRefreshFromTopEvent();

    /**
     * Called when the list is pulled up, after the label is switched to loading text.
     */
    public abstract void pullToRefreshFromBottomEvent();

    // 根据Url后的参数来判断新闻的跳转
    private Map<String, String> urlParamList = new HashMap<String, String>();
    /**
     * Holds the wezeit_jump value parsed in handleJumpEvent; it and urlParamList are overwritten
     * on each model "14" or default-branch tap.
     */
    private String urlParam = "";

    /**
     * An empty checked url stops the jump; a url that AppUtils.isWezeitUrl accepts is treated as
     * internal, any other as external, and the news fallback of both paths opens the youup page
     * with request code 108.
     */
    protected void youup_handleJumpEvent(Pager data, int index) {
        String url = AppUtils.getCheckWezeitArtileUrl(data);
        Log.e("qqqqqqqqqqqq", "         " + url);
        DebugUtils.d("ad3 clickAdItem url: " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (AppUtils.isWezeitUrl(url)) {
            youup_handleInnerLink(data, index);
        } else {
            youup_handleExtenalLink(data, index);
        }
    }

    /**
     * Same split as youup_handleJumpEvent, but both internal and external news targets end in
     * jump2NewsActivity_uup.
     */
    protected void handleJumpEvent_uup(Pager data, int index) {
        String url = AppUtils.getCheckWezeitArtileUrl(data);
        DebugUtils.d("ad3 clickAdItem url: " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (AppUtils.isWezeitUrl(url)) {
            handleInnerLink_uup(data, index);
        } else {
            handleExtenalLink_uup(data, index);
        }
    }

    /**
     * Routes by model first: "14" checks link_url with MyWebViewManager and takes the external
     * path, "17" opens the youup news page, "18" the audio page, and any other model checks html5
     * and takes the internal path. For "14" and the default, the jump goes on only when
     * li_jumptonews returns true. The getModel().equals calls need a non-null model.
     */
    protected void handleJumpEvent(Pager data, int index) {
        String url = AppUtils.getCheckWezeitArtileUrl(data);
        DebugUtils.d("ad3 clickAdItem url: " + url);

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (data.getModel().equals("14")) {
            urlParamList = UrlEncodedUtils.getUrlParam(data.getLink_url());
            urlParam = urlParamList.get("wezeit_jump");
            com.calvanix.wezeit.manager.MyWebViewManager mWebViewManager = new MyWebViewManager();
            Boolean bool = mWebViewManager.li_jumptonews(getActivity(),
                    data.getLink_url());
            if (bool) {
                handleExtenalLink(data, index);
            }
        } else if (data.getModel().equals("17")) {
            youup_jump2NewsActivity(data,index);
        } else if("18".equals(data.getModel())) {
            jump2AudioPage(data, index);
        }else
        {
            urlParamList = UrlEncodedUtils.getUrlParam(data.getHtml5());
            urlParam = urlParamList.get("wezeit_jump");
            com.calvanix.wezeit.manager.MyWebViewManager mWebViewManager = new MyWebViewManager();
            Boolean bool = mWebViewManager.li_jumptonews(getActivity(),
                    data.getHtml5());
            if (bool) {
                handleInnerLink(data, index);
            }
        }

    }

    /**
     * For external links: wezeit_jump "1" opens the in-app browser, "2" or "3" the youup news
     * page, "-1" does nothing, and any other value, null included, falls back to the browser.
     */
    protected void youup_handleExtenalLink(Pager data, int index) {
        String url = data.getLink_url();
        String jumpType = data.getWezeit_jump();

        DebugUtils.d("ad3 handleInnerLink jumpType: " + jumpType);

        if ("1".equals(jumpType)) {
            WmmNetworkUtil.openInWezeitBrowser(getActivity(), url);
        } else if ("2".equals(jumpType) || "3".equals(jumpType)) {
            youup_jump2NewsActivity(data, index);
        } else if (!"-1".equals(jumpType)) {
            WmmNetworkUtil.openInWezeitBrowser(getActivity(), url);
        }
    }

    /**
     * Same wezeit_jump table as youup_handleExtenalLink, ending in jump2NewsActivity_uup for "2"
     * or "3".
     */
    protected void handleExtenalLink_uup(Pager data, int index) {
        String url = data.getLink_url();
        String jumpType = data.getWezeit_jump();

        DebugUtils.d("ad3 handleInnerLink jumpType: " + jumpType);

        if ("1".equals(jumpType)) {
            WmmNetworkUtil.openInWezeitBrowser(getActivity(), url);
        } else if ("2".equals(jumpType) || "3".equals(jumpType)) {
            jump2NewsActivity_uup(data, index);
        } else if (!"-1".equals(jumpType)) {
            WmmNetworkUtil.openInWezeitBrowser(getActivity(), url);
        }
    }


    /**
     * Same table again, with "2" or "3" opening ExternalNewsActivity; for example jumpType "5" is
     * neither 1, 2, 3 nor -1, so the url goes to the browser.
     */
    protected void handleExtenalLink(Pager data, int index) {
        String url = data.getLink_url();
        String jumpType = data.getWezeit_jump();

        DebugUtils.d("ad3 handleInnerLink jumpType: " + jumpType);

        if ("1".equals(jumpType)) {
            WmmNetworkUtil.openInWezeitBrowser(getActivity(), url);
        } else if ("2".equals(jumpType) || "3".equals(jumpType)) {
            jump2ExternalNewsActivity(data, index);
        } else if (!"-1".equals(jumpType)) {
            WmmNetworkUtil.openInWezeitBrowser(getActivity(), url);
        }
    }

    /**
     * Model "2", or model "6" with video_model 1, opens the video page; any other model, including
     * "6" with another video_model, opens youup news.
     */
    private void youup_handleInnerLink(Pager data, int index) {
        if ("2".equals(data.getModel()) || ("6".equals(data.getModel()) && data.getVideo_model() == 1)) {// 视频模式打开/视频模式和视频优先模式打开视频直接播放
            jump2VideoPage(data, index);
        } else//从本地加载文件
        {
            youup_jump2NewsActivity(data, index);
        }
    }

    private void handleInnerLink_uup(Pager data, int index) {
        if ("2".equals(data.getModel()) || ("6".equals(data.getModel()) && data.getVideo_model() == 1)) {// 视频模式打开/视频模式和视频优先模式打开视频直接播放
            jump2VideoPage(data, index);
        } else//从本地加载文件
        {
            jump2NewsActivity_uup(data, index);
        }
    }

    /**
     * Same video test as youup_handleInnerLink, with NewsActivity as the fallback.
     */
    private void handleInnerLink(Pager data, int index) {
        if ("2".equals(data.getModel()) || ("6".equals(data.getModel()) && data.getVideo_model() == 1)) {// 视频模式打开/视频模式和视频优先模式打开视频直接播放
            jump2VideoPage(data, index);
        } else//从本地加载文件
        {
            jump2NewsActivity(data, index);
        }
    }

    /**
     * Shared by every jump method, so a tap on any item within 2000 ms of the last opened page is
     * ignored whatever its target; starting at 0 lets the first tap pass, since currentTimeMillis
     * is far above 2000.
     */
    protected long mLastTime = 0;

    /**
     * Besides the index, local flag and Pager object that every news jump passes, the audio page
     * also gets the audio path, title and columns; offline it opens NetErrorActivity, still with
     * request code 106.
     */
    protected void jump2AudioPage(Pager data, int position) {

        // For example, a page opened at 10000 and a tap at 11500 gives 1500 < 2000, so nothing
        // happens; a tap at 12100 passes.
        if (System.currentTimeMillis() - mLastTime < 2000L) {// 防止快速点击，弹出多个新闻页
        } else {
            Intent intent = new Intent();
            if (WmmNetworkUtil.isNetworkAvailable(getActivity())) {
                intent.setClass(getActivity(), AudioActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("key_intent_cur_index", position);
                bundle.putBoolean("key_intent_is_from_local", true);
                bundle.putParcelable("key_intent_obj", data);
                bundle.putString("path",data.getAudio());
                bundle.putString("title",data.getTitle());
                bundle.putString("column",data.getColumns());
                intent.putExtras(bundle);
            } else {// 跳转到单独的网络异常页面
                intent.setClass(getActivity(), NetErrorActivity.class);
            }
            startActivityForResult(intent, 106);
            getActivity().overridePendingTransition(R.anim.slide_in_right,
                    R.anim.donoting);
            // Stamped only after a page is started, so ignored taps do not extend the guard
            // window.
            mLastTime = System.currentTimeMillis();
        }
    }

    protected void jump2VideoPage(Pager data, int position) {
        if (System.currentTimeMillis() - mLastTime < 2000L) {// 防止快速点击，弹出多个新闻页
        } else {
            Intent intent = new Intent();
            if (WmmNetworkUtil.isNetworkAvailable(getActivity())) {
                intent.setClass(getActivity(), VideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("key_intent_cur_index", position);
                bundle.putBoolean("key_intent_is_from_local", true);
                bundle.putParcelable("key_intent_obj", data);
                intent.putExtras(bundle);
            } else {// 跳转到单独的网络异常页面
                intent.setClass(getActivity(), NetErrorActivity.class);
            }
            startActivityForResult(intent, 106);
            getActivity().overridePendingTransition(R.anim.slide_in_right,
                    R.anim.donoting);
            mLastTime = System.currentTimeMillis();
        }
    }

    /**
     * Unlike the other jumps, the online path uses request code 108 and the offline error page is
     * started without asking for a result.
     */
    protected void youup_jump2NewsActivity(Pager data, int position) {

        if (System.currentTimeMillis() - mLastTime < 2000L) {// 防止快速点击，弹出多个新闻页
            return;
        } else {
            Intent intent = new Intent();
            if (WmmNetworkUtil.isNetworkAvailable(getActivity())) {
                intent.setClass(getActivity(), YouUp_NewsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("key_intent_cur_index", position);
                bundle.putBoolean("key_intent_is_from_local", true);
                bundle.putParcelable("key_intent_obj", data);
                intent.putExtras(bundle);
                startActivityForResult(intent, 108);
            } else {// 跳转到单独的网络异常页面
                intent.setClass(getActivity(), NetErrorActivity.class);
                startActivity(intent);
            }
            getActivity().overridePendingTransition(R.anim.slide_in_right,
                    R.anim.donoting);
            mLastTime = System.currentTimeMillis();
        }
    }

    protected void jump2NewsActivity_uup(Pager data, int position) {
        if (System.currentTimeMillis() - mLastTime < 2000L) {// 防止快速点击，弹出多个新闻页
        } else {
            Intent intent = new Intent();
            if (WmmNetworkUtil.isNetworkAvailable(getActivity())) {
                intent.setClass(getActivity(), YouUp_NewsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("key_intent_cur_index", position);
                bundle.putBoolean("key_intent_is_from_local", true);
                bundle.putParcelable("key_intent_obj", data);
                intent.putExtras(bundle);
            } else {// 跳转到单独的网络异常页面
                intent.setClass(getActivity(), NetErrorActivity.class);
            }
            startActivityForResult(intent, 106);
            getActivity().overridePendingTransition(R.anim.slide_in_right,
                    R.anim.donoting);
            mLastTime = System.currentTimeMillis();
        }
    }


    //外链
    protected void jump2ExternalNewsActivity(Pager data, int position) {
        // Online it opens ExternalNewsActivity with the usual extras, offline the error page, both
        // with request code 106.
        if (System.currentTimeMillis() - mLastTime < 2000L) {// 防止快速点击，弹出多个新闻页
        } else {
            Intent intent = new Intent();
            if (WmmNetworkUtil.isNetworkAvailable(getActivity())) {
                intent.setClass(getActivity(), ExternalNewsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("key_intent_cur_index", position);
                bundle.putBoolean("key_intent_is_from_local", true);
                bundle.putParcelable("key_intent_obj", data);
                intent.putExtras(bundle);
            } else {// 跳转到单独的网络异常页面
                intent.setClass(getActivity(), ExternalNewsActivity.class == null ? null : NetErrorActivity.class);
            }
            startActivityForResult(intent, 106);
            getActivity().overridePendingTransition(R.anim.slide_in_right,
                    R.anim.donoting);
            mLastTime = System.currentTimeMillis();
        }
    }

    /**
     * Default news target, reached from handleInnerLink.
     */
    protected void jump2NewsActivity(Pager data, int position) {
        if (System.currentTimeMillis() - mLastTime < 2000L) {// 防止快速点击，弹出多个新闻页
        } else {
            Intent intent = new Intent();
            if (WmmNetworkUtil.isNetworkAvailable(getActivity())) {
                intent.setClass(getActivity(), NewsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("key_intent_cur_index", position);
                bundle.putBoolean("key_intent_is_from_local", true);
                bundle.putParcelable("key_intent_obj", data);
                intent.putExtras(bundle);
            } else {// 跳转到单独的网络异常页面
                intent.setClass(getActivity(), NetErrorActivity.class);
            }
            startActivityForResult(intent, 106);
            getActivity().overridePendingTransition(R.anim.slide_in_right,
                    R.anim.donoting);
            mLastTime = System.currentTimeMillis();
        }
    }

    // 注册网络状态监听广播
    protected void registerNetworkReceiver() {
        // Registered on the activity rather than the application context, so it must be paired
        // with unregisterNetworkReceiver while the same activity is attached; unregistering
        // without a prior register throws IllegalArgumentException.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(myNetReceiver, mFilter);
    }

    // 注销网络状态监听广播
    protected void unregisterNetworkReceiver() {
        getActivity().unregisterReceiver(myNetReceiver);
    }

    /**
     * On each connectivity change it looks up the active network and logs its type, or logs a bad
     * network when none is available.
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Uses getActivity(), so the fragment must be attached when the broadcast arrives.
                ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = mConnectivityManager
                        .getActiveNetworkInfo();
                if (netInfo != null && netInfo.isAvailable()) {
                    String name = netInfo.getTypeName();
                    DebugUtils.d("net2 typeName: " + name + " type: " + netInfo.getType());
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI || netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) { // WiFi网络
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) { // 3g网络
                    }
                } else {
                    DebugUtils.d("net2 bad network--------------");
                }

            }
        }
    };

}
