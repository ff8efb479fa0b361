package com.calvanix.wezeit.entity;

/**
 * The like count last seen for a post, stored by DBManager through FinalDb. id is the table's primary key (set by
 * FinalDb on save); postId is the post id and type the DBManager TYPE_ constant of the record.
 * num is the like count.
 */
public class SimpleLikedNumRecord {
    private int id;
    private int postId;
    private int type;
    /**
     * num is the count as last stored, not a live value. It defaults to 0, so a fresh record reads
     * as having no likes.
     */
    private int num;

    public SimpleLikedNumRecord() {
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

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
