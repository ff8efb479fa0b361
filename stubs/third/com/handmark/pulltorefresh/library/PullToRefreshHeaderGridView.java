/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, copied into the app as
 * third.com.handmark.pulltorefresh.library), which no registry serves under this name: a
 * pull-to-refresh grid that can have full-width header rows (com.calvanix.wezeit.view.HeaderGridView).
 */
package third.com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.calvanix.wezeit.view.HeaderGridView;

public class PullToRefreshHeaderGridView extends PullToRefreshAdapterViewBase<HeaderGridView> {

    public PullToRefreshHeaderGridView(Context context) {
        super(context);
    }

    public PullToRefreshHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
        HeaderGridView gv = new HeaderGridView(context, attrs);
        gv.setId(android.R.id.list);
        return gv;
    }
}
