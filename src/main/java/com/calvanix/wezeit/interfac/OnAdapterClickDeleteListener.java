/*
 * Callbacks for a list item's delete action or item click, by position.
 */
package com.calvanix.wezeit.interfac;

public interface OnAdapterClickDeleteListener {
    void onDeleteClick(int position);
    void onItemClick(int position);
}
