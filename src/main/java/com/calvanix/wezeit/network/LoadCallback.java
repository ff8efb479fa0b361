package com.calvanix.wezeit.network;

import com.calvanix.wezeit.entity.Pager;

import java.util.ArrayList;

/**
 * Result of an ArticleLoader request: the articles of one column page (mode 100 first load, 101
 * refresh, 102 next page) or of one article looked up by id.
 */
public interface LoadCallback {

    void onLoadSuccess(ArrayList<Pager> pagers, int mode);

    void onLoadFailed(String msg, int mode);

    /** The server had nothing (more) for the request. */
    void onNoData(int mode);
}
