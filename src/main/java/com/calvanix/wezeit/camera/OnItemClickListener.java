/*
 * Callback that reports a tapped item by its adapter position.
 */
package com.calvanix.wezeit.camera;

public interface OnItemClickListener {
    public void onItemClick(int position);
}
