/*
 * Stand-in for the AsymmetricGridView library's adapter (AsymmetricGridViewAdapter, obfuscated to
 * third.com.felipecsl.asymmetricgridview.library.widget.d in the app's copy), which no registry
 * serves under this name. It holds the items, packs them into rows that fit the grid's width and
 * gives the grid one view per row holding the items' own views, which a subclass makes in
 * getActualView.
 */
package third.com.felipecsl.asymmetricgridview.library.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class d<T> extends BaseAdapter {

    protected final Context context;
    protected final AsymmetricGridView listView;
    protected final List<T> items;

    /** Item positions of each row. */
    private final List<List<Integer>> rows = new ArrayList<List<Integer>>();
    /** Width in pixels of each item in its row, from the last packing. */
    private int[] itemWidths = new int[0];
    /** False until the rows are first packed, which waits until the subclass is constructed. */
    private boolean packed;

    public d(Context context, AsymmetricGridView listView, List<T> items) {
        this.context = context;
        this.listView = listView;
        this.items = items != null ? items : new ArrayList<T>();
    }

    /** Makes the view of one item, as a list adapter's getView would. */
    public abstract View getActualView(int position, View convertView, ViewGroup parent);

    /** The item at this position in the item list, or null when there is none. */
    public T a(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /** Adds the items after the current ones and lays the rows out again. */
    public void a(List<T> newItems) {
        if (newItems != null) {
            items.addAll(newItems);
        }
        c();
    }

    /** Replaces the items and lays the rows out again. */
    public void setItems(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        c();
    }

    /** Packs the items into rows again, for the grid's current width and settings, and redraws. */
    public void c() {
        notifyDataSetChanged();
    }

    /** The live item list; changes to it show after notifyDataSetChanged. */
    public List<T> d() {
        return items;
    }

    /** The live item list, the same list as d(). */
    public List<T> e() {
        return items;
    }

    /** Number of rows the items take. */
    public int g() {
        ensurePacked();
        return rows.size();
    }

    @Override
    public void notifyDataSetChanged() {
        packRows();
        super.notifyDataSetChanged();
    }

    /** Rows, not items, are the entries of the grid. */
    @Override
    public int getCount() {
        ensurePacked();
        return rows.size();
    }

    /** The items of a row. */
    @Override
    public Object getItem(int row) {
        ensurePacked();
        List<T> rowItems = new ArrayList<T>();
        for (int position : rows.get(row)) {
            rowItems.add(items.get(position));
        }
        return rowItems;
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        ensurePacked();
        LinearLayout layout;
        if (convertView instanceof LinearLayout) {
            layout = (LinearLayout) convertView;
        } else {
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
        }
        List<View> oldChildren = new ArrayList<View>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            oldChildren.add(layout.getChildAt(i));
        }
        layout.removeAllViews();
        List<Integer> positions = rows.get(row);
        int spacing = listView.getRequestedHorizontalSpacing();
        for (int i = 0; i < positions.size(); i++) {
            final int position = positions.get(i);
            View old = i < oldChildren.size() ? oldChildren.get(i) : null;
            final View child = getActualView(position, old, layout);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    itemWidths[position], ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                params.leftMargin = spacing;
            }
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.fireItemClick(child, position);
                }
            });
            layout.addView(child, params);
        }
        return layout;
    }

    private void ensurePacked() {
        if (!packed) {
            packRows();
        }
    }

    /**
     * Measures every item's view and fills each row with items while they fit the grid's width.
     * An item wider than a whole row gets a row of its own.
     */
    private void packRows() {
        packed = true;
        rows.clear();
        int count = items.size();
        itemWidths = new int[count];
        if (count == 0) {
            return;
        }
        int available = listView.getAvailableRowWidth();
        int minWidth = listView.getRequestedColumnWidth();
        int spacing = listView.getRequestedHorizontalSpacing();
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < count; i++) {
            // Widths come from measuring each item's view here; AsymmetricGridView's adapter packs
            // rows by each item's column span instead.
            View view = getActualView(i, null, listView);
            view.measure(unspecified, unspecified);
            itemWidths[i] = Math.min(Math.max(view.getMeasuredWidth(), minWidth), Math.max(available, 1));
        }

        boolean reorder = listView.isAllowReordering();
        List<Integer> pending = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            pending.add(i);
        }
        while (!pending.isEmpty()) {
            List<Integer> row = new ArrayList<Integer>();
            int used = 0;
            for (int k = 0; k < pending.size(); ) {
                int position = pending.get(k);
                int needed = row.isEmpty() ? itemWidths[position] : used + spacing + itemWidths[position];
                if (row.isEmpty() || needed <= available) {
                    row.add(position);
                    used = needed;
                    pending.remove(k);
                } else if (reorder) {
                    k++;
                } else {
                    break;
                }
            }
            rows.add(row);
        }
    }
}
