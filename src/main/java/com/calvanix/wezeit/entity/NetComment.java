/*
 * Groups a Count object with two lists of CommentInfo, news and hots, as plain fields with getters
 * and setters. None of them is initialised, so each is null until set, and the getters return the
 * stored lists themselves.
 */
package com.calvanix.wezeit.entity;

import java.util.ArrayList;

public class NetComment {
    private Count count;
    private ArrayList<CommentInfo> news;
    private ArrayList<CommentInfo> hots;

    public Count getCount() {
        return count;
    }

    public void setCount(Count count) {
        this.count = count;
    }

    public ArrayList<CommentInfo> getNews() {
        return news;
    }

    public void setNews(ArrayList<CommentInfo> news) {
        this.news = news;
    }

    public ArrayList<CommentInfo> getHots() {
        return hots;
    }

    public void setHots(ArrayList<CommentInfo> hots) {
        this.hots = hots;
    }
}
