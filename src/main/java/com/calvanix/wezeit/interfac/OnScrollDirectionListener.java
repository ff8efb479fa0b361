/*
 * Receives a pull-up or pull-down direction and reports whether the footer bar is visible.
 */
package com.calvanix.wezeit.interfac;

public interface OnScrollDirectionListener {
    void onScrollDirection(Direction direction);
    enum Direction{
        PULL_UP,PULL_DOWN;
    }
    boolean isFooterBarVisible();
}
