// Stand-in for SwipeBackLayout's SwipeBackActivity (me.imid.swipebacklayout.lib.app), which no
// registry serves: a plain FragmentActivity without the edge-drag gesture; finishing "by swipe"
// simply finishes the activity.
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

public class SwipeBackActivity extends FragmentActivity {

    private boolean mSwipeBackEnable = true;

    /** Turns the (absent) swipe-back gesture on or off; scrollToFinishActivity still finishes. */
    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }

    /** Closes the activity as the completed swipe would. */
    public void scrollToFinishActivity() {
        finish();
    }
}
