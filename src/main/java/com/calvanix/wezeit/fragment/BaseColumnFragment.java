package com.calvanix.wezeit.fragment;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.calvanix.wezeit.activity.ArticleActivity;
import com.calvanix.wezeit.activity.NetErrorActivity;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.util.NetworkUtils;

import java.util.ArrayList;

/**
 * Base of the home column pages of the other version (NewFragment, NormalFragment, ZooFragment,
 * MepoFragment): a page shows the articles or pictures of one category, loads them when the pager
 * schedules a refresh, and tells the host once its views exist.
 */
public abstract class BaseColumnFragment extends BaseFragment {

    /** Told once a page has built its views, with the page's category. */
    public interface CategoryListener {
        void onCategoryCreated(String categoryFlag);
    }

    /** Category this page shows, given by its column. */
    protected String categoryFlag;

    protected CategoryListener categoryListener;

    @Override
    public void setFragmentListener(final FragmentListener listener) {
        super.setFragmentListener(listener);
        if (listener == null) {
            categoryListener = null;
        } else {
            categoryListener = new CategoryListener() {
                @Override
                public void onCategoryCreated(String flag) {
                    listener.onFragmentCreated(flag);
                }
            };
        }
    }

    /** Adapter of the page's list. */
    public abstract BaseAdapter getAdapter();

    public String getCategoryFlag() {
        return categoryFlag;
    }

    /** Loads (or reloads) the first page of the category. */
    public void loadData() {
    }

    /** Loads the following page of the category. */
    public void loadNextPage() {
    }

    /** Told when a load of this page has finished. */
    public void onLoadComplete() {
    }

    /** Scrolls the list back to its top when the category is this page's one. */
    public void scrollToCategoryTop(String categoryFlag) {
    }

    /** The category tab was selected again while showing. */
    public void onCategoryReselected(String categoryFlag) {
        scrollToCategoryTop(categoryFlag);
    }

    /** Pages that decide themselves whether a refresh is due override this. */
    public void refreshIfNeeded(int delay) {
    }

    @Override
    public void scheduleRefresh(int delay) {
        refreshIfNeeded(delay);
    }

    /** Refreshes the page at once, e.g. when the host jumps to it. */
    public void refresh() {
        scheduleRefresh(0);
    }

    public String getTitle() {
        return categoryFlag;
    }

    public void onEnter() {
    }

    public void onLeave() {
    }

    /** Closes a menu the page may have open. */
    public void closeMenu() {
    }

    @Override
    public void onPageHidden() {
        onLeave();
        closeMenu();
    }

    /**
     * Opens the article at this position of the page's adapter in ArticleActivity, which gets the
     * page's whole list so it can page through it; without a network the error screen opens.
     */
    public void openArticle(int position) {
        BaseAdapter adapter = getAdapter();
        if (getActivity() == null || adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        Intent intent = new Intent();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ArrayList<Pager> list = new ArrayList<Pager>();
            int index = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof Pager) {
                    if (i == position) {
                        index = list.size();
                    }
                    list.add((Pager) item);
                }
            }
            intent.setClass(getActivity(), ArticleActivity.class);
            intent.putExtra("isFromLocal", true);
            intent.putExtra("nowPosition", index);
            intent.putExtra("nowCategory", getCategoryFlag());
            intent.putParcelableArrayListExtra("intent_article_list", list);
        } else {
            intent.setClass(getActivity(), NetErrorActivity.class);
        }
        startActivity(intent);
    }
}
