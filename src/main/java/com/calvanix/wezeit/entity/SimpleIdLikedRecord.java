package com.calvanix.wezeit.entity;

/**
 * A post the user liked, stored by DBManager through FinalDb. id is the table's primary key (set by
 * FinalDb on save); postId is the liked post id and type the DBManager TYPE_ constant of the record.
 */
public class SimpleIdLikedRecord {
    /**
     * All three default to 0, so a record built here has id 0 until FinalDb saves it and gives it
     * a table row.
     */
    private int id;
    private int postId;
    private int type;

    public SimpleIdLikedRecord() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
