/*
 * Stand-in for the AsymmetricGridView widget (com.felipecsl.asymmetricgridview, copied into the app
 * as third.com.felipecsl.asymmetricgridview.library.widget, partly obfuscated), which no registry
 * serves under this name. A plain working ListView whose rows are filled by its adapter
 * (AsymmetricGridView's adapter d) with as many items as fit the width; a tap on an item reaches
 * the OnItemClickListener with the item's own position in the adapter's item list.
 */
package third.com.felipecsl.asymmetricgridview.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AsymmetricGridView extends ListView {

    private int requestedColumnWidth;
    private int requestedHorizontalSpacing;
    private boolean allowReordering;

    public AsymmetricGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whether the adapter may move a later item up into an earlier row that still has room for it,
     * instead of keeping the items strictly in list order.
     */
    public void a(boolean allowReordering) {
        this.allowReordering = allowReordering;
        recalculate();
    }

    /** Sets the smallest width, in pixels, that an item takes in a row. */
    public void a(int requestedColumnWidth) {
        this.requestedColumnWidth = requestedColumnWidth;
        recalculate();
    }

    /** Sets the horizontal gap, in pixels, between the items of a row. */
    public void b(int requestedHorizontalSpacing) {
        this.requestedHorizontalSpacing = requestedHorizontalSpacing;
        recalculate();
    }

    /** The adapter that was set, whose count and views are the grid's rows. */
    public ListAdapter getPollTagAdapter() {
        return getAdapter();
    }

    int getRequestedColumnWidth() {
        return requestedColumnWidth;
    }

    int getRequestedHorizontalSpacing() {
        return requestedHorizontalSpacing;
    }

    boolean isAllowReordering() {
        return allowReordering;
    }

    /** Width that the items of one row may fill, in pixels. */
    int getAvailableRowWidth() {
        int width = getWidth();
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        return Math.max(0, width - getPaddingLeft() - getPaddingRight());
    }

    /** A tap on an item of a row: reports the item's position to the OnItemClickListener. */
    void fireItemClick(View view, int itemPosition) {
        OnItemClickListener listener = getOnItemClickListener();
        if (listener != null) {
            playSoundEffect(SoundEffectConstants.CLICK);
            listener.onItemClick(this, view, itemPosition, itemPosition);
        }
    }

    /**
     * Rows are not items: a tap on a row outside its items gives no position to the listener, so
     * the listener only ever gets item positions from fireItemClick.
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            post(new Runnable() {
                @Override
                public void run() {
                    recalculate();
                }
            });
        }
    }

    private void recalculate() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof d) {
            ((d<?>) adapter).c();
        }
    }
}
