/*
 * Adds success and empty callbacks for a separate list of top Pager items to the page-data
 * callbacks.
 */
package com.calvanix.wezeit.interfac;

import com.calvanix.wezeit.entity.Pager;

import java.util.ArrayList;

public interface OnHomePageDataRequestListener extends OnPageDataRequestListener {
    void onLoadTopDataSuccess(ArrayList<Pager> pagersList);
    void onHasNoTopData();
}
