/*
 * Carries a comment that is about to be posted: post id, user id, model, parent comment id and
 * text. It can pass between components as a Parcel. Callers fill it through the setters.
 * writeToParcel and the Parcel constructor move the five strings in one fixed order, so a field
 * added to one of them must be added to the other at the same position.
 */
package com.calvanix.wezeit.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a new comment is posted with: post, user, model, parent comment and text.
 */
public class CommentParam implements Parcelable {
    private String post_id;
    private String uid;
    private String model;
    /**
     * Parent comment id. It stays null when setPid is never called.
     */
    private String pid;
    private String content;

    public CommentParam() {
    }

    /**
     * Reads the five strings in the order writeToParcel wrote them. Because all five are strings,
     * a mismatch in order would not fail; it would silently swap values between fields.
     */
    public CommentParam(Parcel in) {
        post_id = in.readString();
        uid = in.readString();
        model = in.readString();
        pid = in.readString();
        content = in.readString();
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(post_id);
        dest.writeString(uid);
        dest.writeString(model);
        dest.writeString(pid);
        dest.writeString(content);
    }

    /**
     * Factory Android calls to rebuild a CommentParam, or an array of them, when unparceling.
     */
    public static final Creator<CommentParam> CREATOR = new Creator<CommentParam>() {

        @Override
        public CommentParam createFromParcel(Parcel in) {
            return new CommentParam(in);
        }

        @Override
        public CommentParam[] newArray(int size) {
            return new CommentParam[size];
        }
    };
}
