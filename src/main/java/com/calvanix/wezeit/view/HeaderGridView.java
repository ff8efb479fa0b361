/*
 * Lets a GridView show full-width header rows before its items. addHeaderView wraps each header in
 * a FullWidthLayout, which measures and places it across the grid's whole inner width. When at
 * least one header exists, setAdapter wraps the caller's adapter in HeaderAdapter. HeaderAdapter
 * reserves numColumns positions per header row: the header view goes in the first, invisible
 * filler views go in the rest, and every later position is shifted down to the wrapped adapter.
 */
package com.calvanix.wezeit.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with header rows above the items: each header takes a whole row, so it fills
 * numColumns adapter positions (the header, then empty cells). Item positions in click
 * callbacks therefore start at getHeaderViewCount() * numColumns. Headers must be added before
 * setAdapter.
 */
public class HeaderGridView extends GridView {

    /**
     * Holds the FullWidthLayout wrappers rather than the views passed in; a wrapper's index in
     * this list is its header row number.
     */
    private final ArrayList<View> mHeaderViews = new ArrayList<View>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        FullWidthLayout container = new FullWidthLayout(getContext());
        container.addView(v);
        mHeaderViews.add(container);
        // Only an adapter already wrapped by HeaderAdapter is refreshed here; an adapter set
        // before any header was added stays unwrapped.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderAdapter) {
            ((HeaderAdapter) adapter).notifyDataSetChanged();
        }
    }

    public int getHeaderViewCount() {
        return mHeaderViews.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no headers, or when clearing with null, the adapter is passed through unchanged, so
        // positions match the caller's own.
        if (mHeaderViews.isEmpty() || adapter == null) {
            super.setAdapter(adapter);
        } else {
            super.setAdapter(new HeaderAdapter(adapter));
        }
    }

    private int columns() {
        // A column count of zero or below is treated as one column, so headerSlots and the % and /
        // in HeaderAdapter never divide by zero or go negative.
        int n = getNumColumns();
        return n > 0 ? n : 1;
    }

    /** Lays out its child across the full width of the grid, not just one column. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's measured width minus its horizontal padding is the width a header row may
            // use. Before the grid has been measured this is 0 or less, and the column-width spec
            // the grid passed in is kept.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Shift the child so that it starts at the grid's left edge.
            int shift = HeaderGridView.this.getPaddingLeft() - getLeft();
            // Each child is placed at its measured size, the full inner width from onMeasure; the
            // left and right arguments of this cell are ignored.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.layout(shift, 0, shift + child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }

    /** Puts the header rows in front of the wrapped adapter's items. */
    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // Changes in the wrapped adapter are forwarded, because the grid observes only this
            // wrapper.
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerSlots() {
            // Example: 2 headers on a 3-column grid reserve positions 0 to 5. Positions 0 and 3
            // are headers, 1, 2, 4 and 5 are fillers, and position 6 maps to item 0 of the wrapped
            // adapter.
            return mHeaderViews.size() * columns();
        }

        @Override
        public int getCount() {
            return headerSlots() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int slots = headerSlots();
            return position < slots ? null : mAdapter.getItem(position - slots);
        }

        @Override
        public long getItemId(int position) {
            int slots = headerSlots();
            // Header and filler slots report id -1, just as getItem reports null for them.
            return position < slots ? -1 : mAdapter.getItemId(position - slots);
        }

        @Override
        public boolean isEnabled(int position) {
            int slots = headerSlots();
            // Header slots are never enabled, so taps on them do not reach item-click callbacks;
            // this is also why areAllItemsEnabled returns false.
            return position >= slots && mAdapter.isEnabled(position - slots);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // Two extra types: header rows and the empty cells beside them.
            return mAdapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int slots = headerSlots();
            if (position < slots) {
                // Header views get IGNORE_ITEM_VIEW_TYPE, so the grid never recycles them. All
                // fillers share one extra type numbered mAdapter.getViewTypeCount(), which lies
                // just past the wrapped adapter's own types.
                return position % columns() == 0 ? IGNORE_ITEM_VIEW_TYPE : mAdapter.getViewTypeCount();
            }
            return mAdapter.getItemViewType(position - slots);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int slots = headerSlots();
            if (position < slots) {
                int cols = columns();
                if (position % cols == 0) {
                    return mHeaderViews.get(position / cols);
                }
                // Empty cell beside a header, as tall as the header so the row is even.
                View empty = convertView != null ? convertView : new View(parent.getContext());
                // Because fillers have their own view type, a non-null convertView here is a
                // recycled filler. The height copies the header's current laid-out height, which
                // is 0 until the header has been laid out.
                View header = mHeaderViews.get(position / cols);
                empty.setMinimumHeight(header.getHeight());
                empty.setVisibility(View.INVISIBLE);
                return empty;
            }
            // Positions are shifted back by the reserved slots, so the wrapped adapter sees its
            // own positions starting at 0.
            return mAdapter.getView(position - slots, convertView, parent);
        }
    }
}
