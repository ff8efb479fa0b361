package com.calvanix.wezeit.net;

import android.content.Context;
import android.util.SparseArray;

import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.network.ArticleLoader;
import com.calvanix.wezeit.network.LoadCallback;

import java.util.ArrayList;

/**
 * Articles of ArticleActivity by id, fetched from the server (article/detail through
 * network.ArticleLoader) and kept, so that the page's fresh data (e.g. its comment count)
 * reaches the listener.
 */
public class PagerCache {

    /** Told the article, from the cache or just loaded. */
    public interface PagerListener {
        void onPagerLoaded(Pager pager);
    }

    private final ArticleLoader loader;
    private final SparseArray<Pager> pagers = new SparseArray<Pager>();
    private PagerListener listener;

    public PagerCache(Context context) {
        loader = new ArticleLoader(context);
    }

    public void setListener(PagerListener listener) {
        this.listener = listener;
    }

    /** Gives the listener the kept article with this id at once, then the server's fresh one. */
    public void load(final int articleId) {
        Pager cached = pagers.get(articleId);
        if (cached != null) {
            if (listener != null) {
                listener.onPagerLoaded(cached);
            }
        }
        loader.loadArticle(articleId, new LoadCallback() {
            @Override
            public void onLoadSuccess(ArrayList<Pager> list, int mode) {
                Pager pager = list.get(0);
                pagers.put(articleId, pager);
                if (listener != null) {
                    listener.onPagerLoaded(pager);
                }
            }

            @Override
            public void onLoadFailed(String msg, int mode) {
            }

            @Override
            public void onNoData(int mode) {
            }
        });
    }
}
