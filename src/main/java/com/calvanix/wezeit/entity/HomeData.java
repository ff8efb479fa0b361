/*
 * Pairs two lists of Pager items, list and top, with plain accessors; neither list is created
 * here, so both are null until set.
 */
package com.calvanix.wezeit.entity;

import java.util.ArrayList;

public class HomeData {
    private ArrayList<Pager> list;
    private ArrayList<Pager> top; // 置顶数据List

    public ArrayList<Pager> getList() {
        return list;
    }

    public void setList(ArrayList<Pager> list) {
        this.list = list;
    }

    public ArrayList<Pager> getTop() {
        return top;
    }

    public void setTop(ArrayList<Pager> top) {
        this.top = top;
    }
}
