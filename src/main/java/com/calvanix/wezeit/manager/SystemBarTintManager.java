/*
 * Puts a coloured view behind the status and navigation bars when the window already asks for
 * translucent bars. The constructor reads the window flags once, builds a SystemBarConfig of
 * framework sizes, and adds a hidden tint view to the decor view for each available bar. The
 * setters then show or colour those views and leave unavailable bars alone, so flags changed after
 * construction are never seen.
 */
package com.calvanix.wezeit.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Tints the system status bar and navigation bar of an activity whose window asks for translucent
 * bars (FLAG_TRANSLUCENT_STATUS / FLAG_TRANSLUCENT_NAVIGATION, KitKat and later): a coloured view
 * of the bar's size is put behind each bar in the window's decor view. getConfig() reports the
 * bar sizes, which screens use to size their own fake status bar views.
 */
public class SystemBarTintManager {

    private final SystemBarConfig mConfig;
    private boolean mStatusBarAvailable;
    private boolean mNavBarAvailable;
    private boolean mStatusBarTintEnabled;
    private boolean mNavBarTintEnabled;
    private View mStatusBarTintView;
    private View mNavBarTintView;

    /**
     * The translucent flags must be set before this runs, since they are read only here; before
     * KitKat both bars stay unavailable and no view is added.
     */
    @TargetApi(19)
    public SystemBarTintManager(Activity activity) {
        Window win = activity.getWindow();
        ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int flags = win.getAttributes().flags;
            mStatusBarAvailable = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
            mNavBarAvailable = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
        }

        // The config gets the raw flag values, so its translucent-navigation value can be true
        // even after the next check turns the bar off.
        mConfig = new SystemBarConfig(activity, mStatusBarAvailable, mNavBarAvailable);
        // A device without a navigation bar gets no navigation tint view, whatever the window flag
        // says.
        if (!mConfig.hasNavigtionBar()) {
            mNavBarAvailable = false;
        }
        // Set up after mNavBarAvailable is final, because the status view's right margin depends
        // on it.
        if (mStatusBarAvailable) {
            setupStatusBarView(activity, decorViewGroup);
        }
        if (mNavBarAvailable) {
            setupNavBarView(activity, decorViewGroup);
        }
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintEnabled = enabled;
        // For an unavailable bar the view is null, so only the flag is recorded; the guard keeps
        // the call from failing.
        if (mStatusBarAvailable) {
            mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        mNavBarTintEnabled = enabled;
        if (mNavBarAvailable) {
            mNavBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarTintColor(int color) {
        if (mStatusBarAvailable) {
            mStatusBarTintView.setBackgroundColor(color);
        }
    }

    public void setStatusBarTintResource(int res) {
        if (mStatusBarAvailable) {
            mStatusBarTintView.setBackgroundResource(res);
        }
    }

    public void setNavigationBarTintResource(int res) {
        if (mNavBarAvailable) {
            mNavBarTintView.setBackgroundResource(res);
        }
    }

    public SystemBarConfig getConfig() {
        return mConfig;
    }

    private void setupStatusBarView(Context context, ViewGroup decorViewGroup) {
        mStatusBarTintView = new View(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mConfig.getStatusBarHeight());
        params.gravity = Gravity.TOP;
        // In landscape the navigation bar sits on the right, so the status tint stops before it: a
        // 48 px wide bar gives a 48 px right margin.
        if (mNavBarAvailable && !mConfig.isNavigationAtBottom()) {
            params.rightMargin = mConfig.getNavigationBarWidth();
        }
        mStatusBarTintView.setLayoutParams(params);
        // Starts hidden; setStatusBarTintEnabled(true) shows it.
        mStatusBarTintView.setVisibility(View.GONE);
        decorViewGroup.addView(mStatusBarTintView);
    }

    private void setupNavBarView(Context context, ViewGroup decorViewGroup) {
        mNavBarTintView = new View(context);
        FrameLayout.LayoutParams params;
        // Bottom placement follows portrait orientation alone; landscape gets a full-height strip
        // of the bar's width on the right.
        if (mConfig.isNavigationAtBottom()) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    mConfig.getNavigationBarHeight());
            params.gravity = Gravity.BOTTOM;
        } else {
            params = new FrameLayout.LayoutParams(mConfig.getNavigationBarWidth(),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.RIGHT;
        }
        mNavBarTintView.setLayoutParams(params);
        mNavBarTintView.setVisibility(View.GONE);
        decorViewGroup.addView(mNavBarTintView);
    }

    /**
     * Sizes of the system bars for the current configuration, read from the framework dimensions.
     */
    public static class SystemBarConfig {

        private final boolean mTranslucentStatusBar;
        private final boolean mTranslucentNavBar;
        private final int mStatusBarHeight;
        private final int mActionBarHeight;
        private final boolean mHasNavigationBar;
        private final int mNavigationBarHeight;
        private final int mNavigationBarWidth;
        private final boolean mInPortrait;

        /**
         * Sizes are read once for the orientation at construction time, so a rotation needs a new
         * config.
         */
        private SystemBarConfig(Activity activity, boolean translucentStatusBar, boolean translucentNavBar) {
            Resources res = activity.getResources();
            mInPortrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            mStatusBarHeight = getInternalDimensionSize(res, "status_bar_height");
            mActionBarHeight = getActionBarHeight(activity);
            // Landscape reads its own framework dimension for the bar height.
            mNavigationBarHeight = getInternalDimensionSize(res,
                    mInPortrait ? "navigation_bar_height" : "navigation_bar_height_landscape");
            mNavigationBarWidth = getInternalDimensionSize(res, "navigation_bar_width");
            // A navigation bar counts only when its height is positive and
            // config_showNavigationBar is true or missing.
            mHasNavigationBar = mNavigationBarHeight > 0 && hasNavBarResource(res);
            mTranslucentStatusBar = translucentStatusBar;
            mTranslucentNavBar = translucentNavBar;
        }

        private static int getActionBarHeight(Context context) {
            TypedValue tv = new TypedValue();
            // With resolveRefs true, a reference is followed to the final dimension; a theme
            // without actionBarSize gives 0.
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                return TypedValue.complexToDimensionPixelSize(tv.data,
                        context.getResources().getDisplayMetrics());
            }
            return 0;
        }

        private static boolean hasNavBarResource(Resources res) {
            int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
            // An id of 0 means the resource is absent, and that case counts as the bar being
            // shown.
            return id == 0 || res.getBoolean(id);
        }

        private static int getInternalDimensionSize(Resources res, String key) {
            int resourceId = res.getIdentifier(key, "dimen", "android");
            // getIdentifier returns 0 for an unknown name, so a missing dimension reads as 0
            // pixels.
            return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
        }

        public int getStatusBarHeight() {
            return mStatusBarHeight;
        }

        public boolean hasNavigtionBar() {
            return mHasNavigationBar;
        }

        public int getNavigationBarHeight() {
            return mNavigationBarHeight;
        }

        public int getNavigationBarWidth() {
            return mNavigationBarWidth;
        }

        public boolean isNavigationAtBottom() {
            return mInPortrait;
        }

        /**
         * Top inset of the content: the status bar height when the status bar is translucent
         * (content goes under it), plus the action bar height when asked for.
         */
        public int getPixelInsetTop(boolean withActionBar) {
            // With a translucent status bar of 72 and an action bar of 168, this gives 240 with
            // the action bar and 72 without it; when the status bar is not translucent, it gives
            // 168 or 0.
            return (mTranslucentStatusBar ? mStatusBarHeight : 0) + (withActionBar ? mActionBarHeight : 0);
        }
    }
}
