/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, copied into the app as
 * third.com.handmark.pulltorefresh.library), which no registry serves under this name. A plain
 * working view: a vertical layout holding a text indicator at the top, the wrapped scrolling view
 * (getRefreshableView) and a text indicator at the bottom.
 *  - Pull from the start: when the wrapped view is scrolled to its top, dragging down shows the top
 *    indicator (the listener hears onPullingDown) and releasing far enough starts a refresh
 *    (onPullDownToRefresh). setRefreshing() starts one from code.
 *  - Pull from the end: the screens call smoothScrollFromBottom() when their last item shows;
 *    that shows the bottom indicator and calls onPullUpToRefresh.
 *  - onRefreshComplete() ends either; smotthScrollBackBottom() hides the bottom indicator.
 */
package third.com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends of the view can start a refresh. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Refresh callbacks for both ends. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);

        /** Called repeatedly while the user drags the top indicator down. */
        void onPullingDown(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private static final float FRICTION = 2.0f;
    private static final String TEXT_PULL = "\u4e0b\u62c9\u5237\u65b0";       // pull to refresh
    private static final String TEXT_RELEASE = "\u677e\u5f00\u5237\u65b0";    // release to refresh
    private static final String TEXT_REFRESHING = "\u6b63\u5728\u5237\u65b0..."; // refreshing...
    private static final String TEXT_LOADING = "\u52a0\u8f7d\u4e2d...";       // loading...

    private final T mRefreshableView;
    private final TextView mHeaderTv;
    private final TextView mFooterTv;
    private final int mTouchSlop;
    private final int mRefreshThreshold;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private boolean mRefreshingFromEnd;
    private boolean mVerticalScrollEnabled = true;
    private boolean mIsBeingDragged;
    private float mInitialY;
    private float mLastY;
    private CharSequence mLastUpdatedLabel;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mHeaderTv = createIndicator(context);
        mFooterTv = createIndicator(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeaderTv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterTv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterTv.setVisibility(View.GONE);
        // ptrMode in the layout (disabled 0, pullFromStart 1, pullFromEnd 2, both 3), as in the library
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("ptrMode".equals(attrs.getAttributeName(i))) {
                    // The library also has manualOnly (4); with no such Mode here, & 3 turns it
                    // into DISABLED.
                    mMode = Mode.values()[attrs.getAttributeIntValue(i, 1) & 3];
                }
            }
        }
    }

    private static TextView createIndicator(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        return tv;
    }

    /** Builds the wrapped scrolling view. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its first row at the top. */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode == null ? Mode.DISABLED : mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Stops or restores vertical scrolling of the wrapped view (e.g. while a carousel in the list
     * is dragged sideways).
     */
    public void setIsVerticleScrollEnable(boolean enable) {
        mVerticalScrollEnabled = enable;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                mLastUpdatedLabel = label;
                updateIndicators();
            }
        };
    }

    /** Starts a refresh from the top, as if the user had pulled, and tells the listener. */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * doScroll is ignored: the top indicator opens and the listener is told at once, whereas the
     * library, with doScroll true, first scrolls the indicator into view.
     */
    public final void setRefreshing(boolean doScroll) {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mRefreshingFromEnd = false;
        setHeaderHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        updateIndicators();
        if (mOnRefreshListener2 != null) {
            mOnRefreshListener2.onPullDownToRefresh(this);
        }
    }

    /** Ends the current refresh and hides the top indicator. */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mRefreshingFromEnd = false;
        // The bottom indicator stays until smotthScrollBackBottom, whereas completing a refresh in
        // the library resets both ends.
        setHeaderHeight(0);
        updateIndicators();
    }

    /**
     * Starts loading from the end (the next page): shows the bottom indicator and calls
     * onPullUpToRefresh, once until the refresh completes.
     */
    public void smoothScrollFromBottom() {
        if (mRefreshing || !mMode.permitsPullFromEnd()) {
            return;
        }
        mRefreshing = true;
        mRefreshingFromEnd = true;
        mFooterTv.setVisibility(View.VISIBLE);
        updateIndicators();
        if (mOnRefreshListener2 != null) {
            mOnRefreshListener2.onPullUpToRefresh(this);
        }
    }

    /** Hides the bottom indicator after loading from the end. */
    public void smotthScrollBackBottom() {
        if (mRefreshingFromEnd) {
            mRefreshing = false;
            mRefreshingFromEnd = false;
        }
        mFooterTv.setVisibility(View.GONE);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderTv.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            mHeaderTv.setLayoutParams(lp);
        }
    }

    private void updateIndicators() {
        String main;
        if (mRefreshing && !mRefreshingFromEnd) {
            main = TEXT_REFRESHING;
        } else if (mHeaderTv.getLayoutParams().height >= mRefreshThreshold) {
            main = TEXT_RELEASE;
        } else {
            main = TEXT_PULL;
        }
        // The label shows only on the top indicator; the library's proxy also labels the bottom
        // one when the mode allows pulls from the end.
        mHeaderTv.setText(mLastUpdatedLabel == null ? main : main + "\n" + mLastUpdatedLabel);
        mFooterTv.setText(TEXT_LOADING);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mVerticalScrollEnabled) {
            return false;
        }
        if (!mMode.permitsPullFromStart() || mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                if (dy > mTouchSlop && isReadyForPullStart()) {
                    mIsBeingDragged = true;
                    mLastY = ev.getY();
                }
                break;
            default:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsBeingDragged) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mLastY = event.getY();
                int height = (int) Math.max(0, (mLastY - mInitialY) / FRICTION);
                setHeaderHeight(height);
                updateIndicators();
                if (mOnRefreshListener2 != null) {
                    mOnRefreshListener2.onPullingDown(this);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                if (mHeaderTv.getLayoutParams().height >= mRefreshThreshold
                        && event.getAction() == MotionEvent.ACTION_UP) {
                    setRefreshing(true);
                } else {
                    setHeaderHeight(0);
                    updateIndicators();
                }
                return true;
            default:
                return true;
        }
    }
}
