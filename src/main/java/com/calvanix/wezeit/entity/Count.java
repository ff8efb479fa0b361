package com.calvanix.wezeit.entity;

/**
 * Comment counts of an article, as text: hot comments and new comments.
 */
public class Count {
    private String hots;
    private String news;

    /**
     * Both counts are text, so parse them before doing arithmetic.
     */
    public Count() {
    }

    public String getHots() {
        return hots;
    }

    public String getNews() {
        return news;
    }
}
