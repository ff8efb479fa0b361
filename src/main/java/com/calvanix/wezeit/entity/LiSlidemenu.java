package com.calvanix.wezeit.entity;

/**
 * One entry of the slide menu column list.
 */
public class LiSlidemenu {
    private String id;
    private String title;

    /**
     * No setters exist, so id and title stay null unless filled from the server reply.
     */
    public LiSlidemenu() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
