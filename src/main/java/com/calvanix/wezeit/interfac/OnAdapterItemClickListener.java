/*
 * Single callback that receives the position of a clicked adapter item.
 */
package com.calvanix.wezeit.interfac;

public interface OnAdapterItemClickListener {
    void onItemClick(int position);
}
