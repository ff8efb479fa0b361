/*
 * Holds one article comment and its nested replies, and passes it between components as a Parcel.
 * The Parcel constructor and writeToParcel handle the same fields in the same order, ending with
 * the reply list, so a whole comment tree travels as one object. Only some fields have setters:
 * id, content, the author fields, the like count and the like state can be changed locally, while
 * pid, under_id, to_author_name and update_time keep the values they were filled with.
 */
package com.calvanix.wezeit.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One comment of an article, with its replies in child.
 */
public class CommentInfo implements Parcelable {
    private String id;
    private String pid;
    private String under_id;
    /**
     * 1 when the comment is the target of a reply, so its id is sent as pid.
     */
    private int isParent;
    private String content;
    private String nickname;
    private String username;
    private String avatar;
    private String to_author_name;
    private String update_time;
    private String good;
    /**
     * Whether the current user has liked this comment.
     */
    private boolean hasZan;
    /**
     * Index (0..3) of the default avatar shown when the comment has none; picked once per object.
     */
    private int radomIndex = (int) (Math.random() * 4);
    /**
     * Replies to this comment.
     */
    private ArrayList<CommentInfo> child;

    /**
     * The empty constructor leaves every field null, 0 or false except radomIndex, which its field
     * initializer has already drawn.
     */
    public CommentInfo() {
    }

    /**
     * Rebuilds a comment from data written by writeToParcel. Field initializers run first, so
     * radomIndex is drawn at random and then overwritten by the stored value; the copy therefore
     * shows the same default avatar as the sender.
     */
    public CommentInfo(Parcel in) {
        id = in.readString();
        pid = in.readString();
        under_id = in.readString();
        isParent = in.readInt();
        content = in.readString();
        nickname = in.readString();
        username = in.readString();
        avatar = in.readString();
        to_author_name = in.readString();
        update_time = in.readString();
        good = in.readString();
        // Booleans travel as ints: 1 restores true, and any other value gives false.
        hasZan = in.readInt() == 1;
        radomIndex = in.readInt();
        // Replies are read through this class's own CREATOR, so each reply is rebuilt by this same
        // constructor, however deep the tree goes. A list that was written as null comes back as
        // null.
        child = in.createTypedArrayList(CommentInfo.CREATOR);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public String getUnder_id() {
        return under_id;
    }

    public int getIsParent() {
        return isParent;
    }

    public void setIsParent(int isParent) {
        this.isParent = isParent;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTo_author_name() {
        return to_author_name;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getGood() {
        return good;
    }

    public void setGood(String good) {
        this.good = good;
    }

    public boolean isHasZan() {
        return hasZan;
    }

    public void setHasZan(boolean hasZan) {
        this.hasZan = hasZan;
    }

    public int getRadomIndex() {
        return radomIndex;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in this
     * comment and in any later parceling.
     */
    public ArrayList<CommentInfo> getChild() {
        return child;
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
        dest.writeString(id);
        dest.writeString(pid);
        dest.writeString(under_id);
        dest.writeInt(isParent);
        dest.writeString(content);
        dest.writeString(nickname);
        dest.writeString(username);
        dest.writeString(avatar);
        dest.writeString(to_author_name);
        dest.writeString(update_time);
        dest.writeString(good);
        // Writes 1 or 0 so that the reader's comparison with 1 recovers the flag.
        dest.writeInt(hasZan ? 1 : 0);
        dest.writeInt(radomIndex);
        // Replies go last, each one written by its own writeToParcel. The reader must call
        // createTypedArrayList at this same point in the sequence.
        dest.writeTypedList(child);
    }

    /**
     * Factory Android uses to rebuild comments and arrays of comments from a Parcel; the reply
     * list is read through it as well.
     */
    public static final Creator<CommentInfo> CREATOR = new Creator<CommentInfo>() {

        @Override
        public CommentInfo createFromParcel(Parcel in) {
            return new CommentInfo(in);
        }

        @Override
        public CommentInfo[] newArray(int size) {
            return new CommentInfo[size];
        }
    };
}
