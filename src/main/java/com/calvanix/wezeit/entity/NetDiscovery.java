/*
 * Holds an int follow value that defaults to 0, and a list of Discovery items that stays null
 * until set.
 */
package com.calvanix.wezeit.entity;

import java.util.ArrayList;

public class NetDiscovery {
    private int follow = 0;
    private ArrayList<Discovery> data;

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public ArrayList<Discovery> getData() {
        return data;
    }

    public void setData(ArrayList<Discovery> data) {
        this.data = data;
    }
}
