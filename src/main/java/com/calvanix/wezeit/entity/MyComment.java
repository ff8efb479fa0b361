/*
 * Read-only record of a comment the user wrote, together with the post id, model and thumbnail of
 * the post it belongs to. It has no setters and no constructor arguments, so its private fields
 * can only be set by reflection.
 */
package com.calvanix.wezeit.entity;

/**
 * A comment the user wrote, with the post it belongs to.
 */
public class MyComment {
    private String post_id;
    private String pid;
    private String model;
    private String content;
    private String to_author_name;
    private String thumbnail;
    private String update_time;

    public MyComment() {
    }

    public String getPost_id() {
        return post_id;
    }

    public String getPid() {
        return pid;
    }

    public String getModel() {
        return model;
    }

    public String getContent() {
        return content;
    }

    public String getTo_author_name() {
        return to_author_name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUpdate_time() {
        return update_time;
    }
}
