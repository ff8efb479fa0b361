package com.calvanix.wezeit.net;

/**
 * Told by SyncManager how many unread messages the logged-in user has.
 */
public interface LoginListener {

    void onUnreadCount(int count);

    void onSyncFailed(String msg);
}
