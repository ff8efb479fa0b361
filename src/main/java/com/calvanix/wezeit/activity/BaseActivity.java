/*
 * Serves as the base for swipe-back screens. It sizes a fake status-bar view from system-bar
 * insets, wires title-bar back buttons and slide-out exits, watches every touch for flings, and
 * offers analytics hooks that subclasses call from their own lifecycle. It also runs a login
 * prompt: showLoginNoticeDialog either starts tourist registration through AddUsertAsynTask or
 * opens LoginDialogActivity under request 102. Both outcomes reach the listener set by
 * setLoginRegisterInterface. Inset, navigation-bar and title-view fields are shared with
 * subclasses and are only filled once the matching init method has run after setContentView.
 */
package com.calvanix.wezeit.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.dialog.LoginNoticeDialog;
import com.calvanix.wezeit.fragment.BaseFragment;
import com.calvanix.wezeit.interfac.LoginRegisterInterface;
import com.calvanix.wezeit.manager.SystemBarTintManager;
import com.calvanix.wezeit.network.AddUsertAsynTask;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmUiUtil;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.ums.UmsAgent;

import java.util.HashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Activities of WEZEIT extend this class. <br/>
 * Provides following common actions for its subclasses. <br/>
 * - set the status bar color, dependent on theme color. <br/>
 * - provide a return image button, and handle the action after it's
 * clicked. <br/>
 */
public class BaseActivity extends SwipeBackActivity {
    /**
     * Height in pixels of the fake status bar. It is filled by initStatusBar or
     * initFakeStatusBarHeight and stays 0 until one of them finds the fake bar view.
     */
    protected int mPixelInsetTop;
    protected TextView statusbarBgLayout;
    protected RelativeLayout titleContainer;
    protected RelativeLayout mTitleBarRl;
    protected TextView mTitleTypeTv;
    protected final int CODE_REQUEST_TO_FAVORITE_DETAIL_PAGE = 200;
    /**
     * The navigation-bar height and presence are set only by initStatusBar. Until then
     * hasNavigtionBar and getNavigtionBarHeight report false and 0.
     */
    private int mNavigtionBarHeight;
    private boolean mHasNavigBar = false;
    /**
     * Created on first use by showLoginNoticeDialog and reused for later prompts.
     */
    private LoginNoticeDialog mLoginNoticeDialog;
    /**
     * Receives the login and tourist outcomes. While it is null, those outcomes are only logged.
     */
    private LoginRegisterInterface mOnLoginRegisterInterface;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Every subclass clears this static flag on BaseFragment when created, so it describes
        // whichever screen was created last.
        BaseFragment.isMainFragment = false;
    }

    // Hide the screen bottom row of navigation keys
    protected void showFullScreen(boolean full) {
        // Passing false does not undo the layout flags. Content stays laid out behind the bars and
        // only the navigation bar comes back.
        if (full) {
            hideNavigationBar();
        } else {
            showNavigationBar();
        }
    }

    public void hideNavigationBar() {
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE keeps the content from jumping when the bars appear
        // or hide.
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
        // IMMERSIVE_STICKY exists only from KITKAT on, so older systems just dim the bars with
        // LOW_PROFILE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; // keep navigation bar hidden
        } else {
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        // The new flags replace the decor view's earlier visibility flags as a whole.
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    private void showNavigationBar() {
        // HIDE_NAVIGATION is left out so the bar shows again, while LAYOUT_HIDE_NAVIGATION keeps
        // content drawn beneath it.
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    /**
     * Both ids are looked up in the current layout, so this must run after setContentView. If a
     * layout has neither id, nothing is bound.
     */
    public void initReturnButton() {
        if (findViewById(R.id.ic_back) != null) {
            findViewById(R.id.ic_back).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // handleDataWhenClickBack runs before finish so a subclass can still
                            // set a result or save data while the activity is alive.
                            handleDataWhenClickBack();
                            finish();
                            // Placed right after finish, this replaces the default exit animation
                            // with a slide out to the right.
                            overridePendingTransition(R.anim.donoting, R.anim.slide_out_right);
                        }
                    });
        }
        if (findViewById(R.id.lili_llback) != null) {
            findViewById(R.id.lili_llback).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleDataWhenClickBack();
                            finish();
                            overridePendingTransition(R.anim.donoting, R.anim.slide_out_right);
                        }
                    });
        }
    }

    /**
     * Called when click the return button of title bar. Sub-class overrides
     * this method, and handle the data if needed.
     */
    protected void handleDataWhenClickBack() {
    }

    /**
     * For the other version's screens, right after setContentView: the title bar views and the
     * back button of the layout.
     */
    protected void initBase() {
        initCommonView();
        initReturnButton();
    }

    /** Same as initBase, under the names other screens of the other version call it by. */
    protected void initBaseViews() {
        initBase();
    }

    protected void initActionbar() {
        initBase();
    }

    // Analytics hooks of the other version's screens (as BaseNormalActivity's onBase*), called
    // from the matching lifecycle step under the names each screen uses.

    protected void onCreateFinished() {
        UmsAgent.postClientData(this);
    }

    protected void afterCreate() {
        onCreateFinished();
    }

    /**
     * BaseActivity overrides neither onResume nor onPause, so these agents hear of a screen only
     * if the subclass calls one of these hooks itself.
     */
    protected void onBaseResume() {
        MobclickAgent.onResume(this);
        UmsAgent.onResume(this);
    }

    protected void onPageResume() {
        onBaseResume();
    }

    protected void onPageResumed() {
        onBaseResume();
    }

    protected void onBasePause() {
        MobclickAgent.onPause(this);
        UmsAgent.onPause(this);
    }

    protected void onPagePause() {
        onBasePause();
    }

    protected void onPagePaused() {
        onBasePause();
    }

    // The agents keep nothing per screen, so there is nothing to release.
    protected void onBaseDestroy() {
    }

    protected void onPageDestroy() {
        onBaseDestroy();
    }

    protected void onPageDestroyed() {
        onBaseDestroy();
    }

    /**
     * Both title fields depend on the ids in the current layout and must be read only after this
     * has run.
     */
    protected void initCommonView() {
        mTitleTypeTv = (TextView) WmmUiUtil.findViewById(this, R.id.title_type_tv);
        mTitleBarRl = (RelativeLayout) WmmUiUtil.findViewById(this, R.id.title_container);
    }

    // Initiate the fake status bar layout size
    protected void initStatusBar(int colorResId) {
        // Get status_bar_bg_layout
        statusbarBgLayout = (TextView) findViewById(R.id.statusbar_bg_layout);

        // Without a statusbar_bg_layout view nothing here runs, and the inset and navigation-bar
        // fields keep their old values.
        if (statusbarBgLayout != null) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);

            // enable navigation bar tint
            tintManager.setNavigationBarTintEnabled(true);

            // Set the navigation bar color
            tintManager.setNavigationBarTintResource(R.color.black);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            // This inset is kept so subclasses can push their content down by the status-bar
            // height.
            mPixelInsetTop = config.getPixelInsetTop(false);
            mHasNavigBar = config.hasNavigtionBar();
            mNavigtionBarHeight = config.getNavigationBarHeight();


            DebugUtils.d("status2 version: " + Build.VERSION.SDK_INT + " mPixelInsetTop: " + mPixelInsetTop);
            // Only from KITKAT on can the window draw under the status bar, so only then is the
            // fake bar shown. On older systems it would just take up space, so it is hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                statusbarBgLayout.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = statusbarBgLayout.getLayoutParams();
                // For example, a 50 px inset gives a 50 px tall view painted with colorResId.
                params.height = mPixelInsetTop;
                statusbarBgLayout.setLayoutParams(params);
                statusbarBgLayout.setBackgroundResource(colorResId);
            } else {
                statusbarBgLayout.setVisibility(View.GONE);
            }
            DebugUtils.d("status2 mPixelInsetTop: " + mPixelInsetTop);
        }
    }

    // Set the title bar background
    protected void initTitleBarBg(int titleBg) {
        // This finds the same id as mTitleBarRl in initCommonView, but stores it in
        // titleContainer.
        titleContainer = (RelativeLayout) findViewById(R.id.title_container);
        if (titleContainer != null) {
            titleContainer.setBackgroundResource(titleBg);
        }
    }

    protected void initFakeStatusBarHeight() {
        // Get status_bar_bg_layout
        statusbarBgLayout = (TextView) findViewById(R.id.statusbar_bg_layout);

        if (statusbarBgLayout != null) {
            // The height comes from CommonUtils rather than the tint manager, and visibility and
            // colour are left as the layout set them. The cast below requires the view's parent to
            // be a RelativeLayout.
            mPixelInsetTop = CommonUtils.getStatusbarHeight(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusbarBgLayout.getLayoutParams();
            params.height = mPixelInsetTop;
            statusbarBgLayout.setLayoutParams(params);
        }
    }

    protected boolean hasNavigtionBar() {
        return mHasNavigBar;
    }

    protected int getNavigtionBarHeight() {
        return mNavigtionBarHeight;
    }

    // Set the status bar translucent
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only the translucent-status bit is set or cleared, and all other window flags are kept.
        // The flag needs API 19, which is what @TargetApi marks.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onBackPressed() {
        // The back key closes the screen with the same animation, but handleDataWhenClickBack is
        // not called on this path.
        finish();
        overridePendingTransition(R.anim.donoting, R.anim.slide_out_right);
    }

    private GestureDetector mFlingDetector;

    /**
     * Watches every touch for a fling: a mostly horizontal one towards the left calls
     * onFlingFromRight, a mostly vertical one calls onFlingUpDown. Touches still go on as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector is built on the first touch, when resources are ready. The 80 dp threshold
        // scales with density, so at density 2.0 minDistance is 160 px.
        if (mFlingDetector == null) {
            final float minDistance = 80 * getResources().getDisplayMetrics().density;
            mFlingDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // e1 can be null when the detector did not see the down event of the gesture.
                    if (e1 == null || e2 == null) {
                        return false;
                    }
                    float dx = e2.getX() - e1.getX();
                    float dy = e2.getY() - e1.getY();
                    // For example, with minDistance 160 a fling of dx -200 and dy 50 is mostly
                    // horizontal, and since -dx = 200 exceeds 160 it calls onFlingFromRight. A
                    // rightward fling of dx 200 does nothing.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        if (-dx > minDistance) {
                            onFlingFromRight();
                        }
                    } else if (Math.abs(dy) > minDistance) {
                        onFlingUpDown();
                    }
                    // Returning false and always passing the event to super means flings never
                    // consume touches meant for the views.
                    return false;
                }
            });
        }
        mFlingDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /** A leftward fling across the screen; screens with a next step (comments) override it. */
    public void onFlingFromRight() {
    }

    /** A vertical fling across the screen; screens that hide bars while scrolling override it. */
    public void onFlingUpDown() {
    }

    /**
     * Formats the current moment with abbreviated date and time. It returns an empty string if
     * formatting throws.
     */
    protected String getRefreshTimeByFormat() {
        String label = "";
        try {
            label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Only one listener is kept, so a new one replaces the previous one.
     */
    public void setLoginRegisterInterface(LoginRegisterInterface l) {
        this.mOnLoginRegisterInterface = l;
    }

    private void dismissLoginNoticeDialog() {
        if (mLoginNoticeDialog != null && mLoginNoticeDialog.isShowing()) {
            mLoginNoticeDialog.dismiss();
        }
    }

    protected void showLoginNoticeDialog(int actionType) {
        // The dialog is reused, but its listener and action type are set again on every call, so
        // callbacks report the latest actionType. show is skipped if the dialog is already up.
        if (mLoginNoticeDialog == null) {
            mLoginNoticeDialog = new LoginNoticeDialog(this);
        }
        setLoginNoticeListener(mLoginNoticeDialog);
        mLoginNoticeDialog.setCurActionType(actionType);
        if (!mLoginNoticeDialog.isShowing()) {
            mLoginNoticeDialog.show();
        }
    }

    private void setLoginNoticeListener(LoginNoticeDialog dialog) {
        dialog.setLoginNoticeListener(new LoginNoticeDialog.ILoginNoticeDialog() {
            @Override
            public void onClickTouristPlay(int actionType) {
                // The prompt closes before tourist registration starts, so the dialog is no longer
                // showing while the request runs.
                dismissLoginNoticeDialog();
                DebugUtils.d("login2 favorite click tourist play, actionType: " + actionType);
                clickTouristPlayBtn();
            }

            @Override
            public void onClickLoginRegister(int actionType) {
                DebugUtils.d("login2 onclick l");
                showLoginActivityDialog(actionType);
                dismissLoginNoticeDialog();
            }
        });
    }

    /**
     * Request code 102 and this extra key are matched in onActivityResult, which reads the action
     * type back from the returned data.
     */
    protected void showLoginActivityDialog(int actionType) {
        Intent intent = new Intent(this, LoginDialogActivity.class);
        intent.putExtra("key_intent_login_register_target", actionType);
        startActivityForResult(intent, 102);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102:
                if (data != null) {
                    // Only non-null data is acted on. If the extra is missing, the action target
                    // defaults to 5.
                    int actionTarget = data.getIntExtra("key_intent_login_register_target", 5);
                    DebugUtils.d("login3 login ok, action: " + actionTarget);
                    if (mOnLoginRegisterInterface != null) {
                        mOnLoginRegisterInterface.onLoginRegisterSuccess(actionTarget);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a signed tourist registration from the time in seconds (12,345 ms gives "12") and the
     * device id. The parameter map is signed, the signature is added to the request map, and the
     * request is sent to the tourist URL by AddUsertAsynTask under code 103. The outcome goes to
     * mOnLoginRegisterInterface.
     */
    private void clickTouristPlayBtn() {
        // Get timestamp
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        // Get device id
        String deviceId = CommonUtils.getDeviceId(BaseActivity.this);
        // Get parameters
        HashMap<String, String> parammap = WezeitAPI.getTouristUrlMd5Map(
                timestamp, deviceId);
        // Get unique signature
        String signature = CommonUtils.getSignature(parammap);
        // Get URL parameter tourist in network request
        HashMap<String, String> touristMap = WezeitAPI.getTouristUrlMap(
                timestamp, deviceId, signature);
        // Get tourist url
        String url = WezeitAPI.getTouristUrl();

        // Add user
        new AddUsertAsynTask(BaseActivity.this, touristMap, 103, url, new AddUsertAsynTask.IRegisterLogin() {

            @Override
            public void onRegisterSuccess() {
                DebugUtils.d("login3 tourist register ok");
                if (mOnLoginRegisterInterface != null) {
                    mOnLoginRegisterInterface.onTouristRegisterSuccess();
                }
            }

            // Tourist registration only reports registration or failure, so a login callback has
            // nothing to forward.
            @Override
            public void onLoginSuccess() {
                //nothing todo
            }

            @Override
            public void onLoginRegisterFailed(String error) {
                DebugUtils.d("login3 tourist register failed");
                if (mOnLoginRegisterInterface != null) {
                    // A tourist failure is always passed on with code 0 together with the task's
                    // error text.
                    mOnLoginRegisterInterface.onTouristRegisterFailed(0, error);
                }
            }
        }).execute();
    }
}
