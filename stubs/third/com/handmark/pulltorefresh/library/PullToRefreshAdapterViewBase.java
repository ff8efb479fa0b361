/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, copied into the app as
 * third.com.handmark.pulltorefresh.library), which no registry serves under this name: the
 * pull-to-refresh wrapper of a list or grid. It forwards the adapter and item clicks to the
 * wrapped view, tells OnLastItemVisibleListener when the last item comes into view, passes scroll
 * events on to a caller's OnScrollListener and reports each scroll to
 * MyPullToRefreshListViewScrollChangedListener.
 */
package third.com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
        implements AbsListView.OnScrollListener {

    /** Told on every scroll of the wrapped view; t is the first visible position. */
    public interface MyPullToRefreshListViewScrollChangedListener {
        void ScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private AbsListView.OnScrollListener mOnScrollListener;
    private MyPullToRefreshListViewScrollChangedListener mScrollChangedListener;
    private boolean mLastItemVisible;
    private int mLastFirstVisible;

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
        getRefreshableView().setOnScrollListener(this);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(this);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    public void setOnMyPullToRefreshListViewScrollChangedListener(MyPullToRefreshListViewScrollChangedListener listener) {
        mScrollChangedListener = listener;
    }

    /** Obfuscated name of setAdapter in the app's copy. */
    public final void a(ListAdapter adapter) {
        setAdapter(adapter);
    }

    /** Obfuscated name of setOnItemClickListener in the app's copy. */
    public final void a(AdapterView.OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    /** Obfuscated name of setOnScrollListener in the app's copy. */
    public final void a(AbsListView.OnScrollListener listener) {
        setOnScrollListener(listener);
    }

    /** Obfuscated name of setOnRefreshListener in the app's copy. */
    public final void a(OnRefreshListener2<T> listener) {
        setOnRefreshListener(listener);
    }

    /** Obfuscated name of setOnLastItemVisibleListener in the app's copy. */
    public final void a(OnLastItemVisibleListener listener) {
        setOnLastItemVisibleListener(listener);
    }

    /** Obfuscated name of setOnMyPullToRefreshListViewScrollChangedListener in the app's copy. */
    public final void a(MyPullToRefreshListViewScrollChangedListener listener) {
        setOnMyPullToRefreshListViewScrollChangedListener(listener);
    }

    /** Obfuscated name of getRefreshableView in the app's copy. */
    public final T k() {
        return getRefreshableView();
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last item counts as visible when the visible rows reach the end of the data.
        mLastItemVisible = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (mScrollChangedListener != null) {
            mScrollChangedListener.ScrollChanged(0, firstVisibleItem, 0, mLastFirstVisible);
        }
        mLastFirstVisible = firstVisibleItem;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int state) {
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mOnLastItemVisibleListener != null
                && mLastItemVisible) {
            mOnLastItemVisibleListener.onLastItemVisible();
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, state);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        T view = getRefreshableView();
        if (view.getCount() == 0 || view.getChildCount() == 0) {
            return true;
        }
        View first = view.getChildAt(0);
        return view.getFirstVisiblePosition() == 0 && first.getTop() >= view.getPaddingTop();
    }
}
