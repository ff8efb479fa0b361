// Stand-in for the load-more fork of StickyListHeaders' StickyListHeadersListView: the served
// se.emilsjolander:stickylistheaders 2.7.0 has no OnLoadMoreListener / loadMoreCompleat, which
// fragment.CommentFragment calls. A plain ListView that shows each section's header above the
// first row of the section and asks its OnLoadMoreListener for more rows when scrolled to the end.
package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * Unlike the library's list, which keeps the current section's header pinned at the top while rows
 * scroll beneath it, this one puts each section header inside the first row of its section through
 * HeaderAdapter.getView, so headers scroll away with their rows. Once the last row is visible it
 * asks OnLoadMoreListener once; a true answer shows the footer spinner and blocks further asks
 * until loadMoreCompleat.
 */
public class StickyListHeadersListView extends ListView {

    /** Asked for the next page; returns false when there is nothing more to load. */
    public interface OnLoadMoreListener {
        boolean onLoadMore();
    }

    private OnLoadMoreListener mOnLoadMoreListener;
    private OnScrollListener mOnScrollListener;
    private boolean mIsLoadingMore;
    private LinearLayout mFooter;

    public StickyListHeadersListView(Context context) {
        super(context);
        init();
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mFooter = new LinearLayout(getContext());
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setPadding(0, 20, 0, 20);
        mFooter.addView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall));
        mFooter.setVisibility(View.GONE);
        addFooterView(mFooter, null, false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                boolean atEnd = totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                        && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (atEnd && !mIsLoadingMore && mOnLoadMoreListener != null) {
                    mIsLoadingMore = mOnLoadMoreListener.onLoadMore();
                    mFooter.setVisibility(mIsLoadingMore ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /** Ends the running load-more; the next scroll to the end asks again. */
    public void loadMoreCompleat() {
        mIsLoadingMore = false;
        mFooter.setVisibility(View.GONE);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        super.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
    }

    /** Puts the section header above each row that starts a section. */
    private static class HeaderAdapter implements ListAdapter {
        private final StickyListHeadersAdapter mDelegate;

        HeaderAdapter(StickyListHeadersAdapter delegate) {
            mDelegate = delegate;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            View oldItem = null;
            View oldHeader = null;
            if (convertView instanceof SectionRow) {
                row = (LinearLayout) convertView;
                oldHeader = row.getChildCount() > 1 ? row.getChildAt(0) : null;
                oldItem = row.getChildAt(row.getChildCount() - 1);
                row.removeAllViews();
            } else {
                row = new SectionRow(parent.getContext());
            }
            if (position == 0 || mDelegate.getHeaderId(position) != mDelegate.getHeaderId(position - 1)) {
                row.addView(mDelegate.getHeaderView(position, oldHeader, row));
            }
            row.addView(mDelegate.getView(position, oldItem, row));
            return row;
        }

        @Override public boolean areAllItemsEnabled() { return mDelegate.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return mDelegate.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { mDelegate.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { mDelegate.unregisterDataSetObserver(observer); }
        @Override public int getCount() { return mDelegate.getCount(); }
        @Override public Object getItem(int position) { return mDelegate.getItem(position); }
        @Override public long getItemId(int position) { return mDelegate.getItemId(position); }
        @Override public boolean hasStableIds() { return mDelegate.hasStableIds(); }
        @Override public int getItemViewType(int position) { return mDelegate.getItemViewType(position); }
        @Override public int getViewTypeCount() { return mDelegate.getViewTypeCount(); }
        @Override public boolean isEmpty() { return mDelegate.isEmpty(); }
    }

    private static class SectionRow extends LinearLayout {
        SectionRow(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }
}
