/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, copied into the app as
 * third.com.handmark.pulltorefresh.library), which no registry serves under this name: a
 * pull-to-refresh ObservableListView, whose scroll position a ObservableScrollViewCallbacks hears.
 */
package third.com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

public class PullToRefreshObserListView extends PullToRefreshAdapterViewBase<ObservableListView> {

    public PullToRefreshObserListView(Context context) {
        super(context);
    }

    public PullToRefreshObserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ObservableListView createRefreshableView(Context context, AttributeSet attrs) {
        ObservableListView lv = new ObservableListView(context, attrs);
        lv.setId(android.R.id.list);
        return lv;
    }
}
