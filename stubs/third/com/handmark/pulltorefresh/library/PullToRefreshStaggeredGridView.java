/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, copied into the app as
 * third.com.handmark.pulltorefresh.library), which no registry serves under this name: a
 * pull-to-refresh wrapper of a staggered grid (third.com.etsy.android.grid.StaggeredGridView).
 */
package third.com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import third.com.etsy.android.grid.StaggeredGridView;

public class PullToRefreshStaggeredGridView extends PullToRefreshAdapterViewBase<StaggeredGridView> {

    public PullToRefreshStaggeredGridView(Context context) {
        super(context);
    }

    public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
        StaggeredGridView gv = new StaggeredGridView(context, attrs);
        gv.setId(android.R.id.list);
        return gv;
    }
}
