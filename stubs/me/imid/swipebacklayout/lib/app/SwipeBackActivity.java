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
        // Finishes at once, whereas the library's version first slides the content off screen and
        // then finishes.
        finish();
    }

    // Lifecycle steps of the app's copy (obfuscated b..e), called by subclasses from onCreate,
    // onResume, onPause and onDestroy. Without the gesture there is no edge helper to attach,
    // so they only keep the swipe state in step with the activity.

    private boolean mAttached;

    /** After onCreate: the (absent) swipe helper is attached. */
    public void b() {
        mAttached = true;
    }

    /** onResume: the gesture listens again when enabled. */
    public void c() {
        mAttached = mSwipeBackEnable;
    }

    /** onPause: the gesture stops listening. */
    public void d() {
        mAttached = false;
    }

    /** onDestroy: the helper is dropped. */
    public void e() {
        mAttached = false;
    }
}
