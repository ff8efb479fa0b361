package com.calvanix.wezeit.entity;

import java.util.ArrayList;

/**
 * Search result: the matching items and the tags.
 */
public class SearchData {
    /**
     * Both lists stay null until set from outside; this class never fills them, so callers must
     * check for null.
     */
    private ArrayList<Pager> lists;
    private ArrayList<Tag> tags;

    public SearchData() {
    }

    public ArrayList<Pager> getLists() {
        return lists;
    }

    public ArrayList<Tag> getTags() {
        return tags;
    }
}
