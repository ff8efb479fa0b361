/*
 * Stand-in for Umeng update's com.umeng.update.UmengUpdateListener, which no registry serves: the
 * result of an update check.
 */
package com.umeng.update;

public interface UmengUpdateListener {

    /**
     * @param updateStatus 0 update found, 1 no update, 2 not on Wi-Fi, 3 timed out
     * @param updateInfo   the update found, or null
     */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
