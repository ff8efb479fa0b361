/*
 * Holds one message-centre entry and the post it refers to, and passes it between components as a
 * Parcel. Every field is a string kept as received, so callers must parse or compare numeric flags
 * such as is_read and show_detail as text. is_read is the only field that can change after
 * creation, which lets a message be marked read locally. writeToParcel and the Parcel constructor
 * handle the fields in the same order.
 */
package com.calvanix.wezeit.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message of the message centre (comment reply, like, notice) and the post it points to.
 */
public class Message implements Parcelable {
    private String id;
    private String type;
    private String model;
    private String post_id;
    private String title;
    private String content;
    private String thumbnail;
    private String avatar;
    private String from_username;
    private String create_time;
    /**
     * "1" once read, "0" unread.
     */
    private String is_read;
    /**
     * A number above 0 when the post may be opened from the message.
     */
    private String show_detail;

    public Message() {
    }

    /**
     * Reads the twelve strings in the order writeToParcel writes them. Because every field is a
     * String, a mismatch in order would not fail; it would put values into the wrong fields.
     */
    public Message(Parcel in) {
        id = in.readString();
        type = in.readString();
        model = in.readString();
        post_id = in.readString();
        title = in.readString();
        content = in.readString();
        thumbnail = in.readString();
        avatar = in.readString();
        from_username = in.readString();
        create_time = in.readString();
        is_read = in.readString();
        show_detail = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getModel() {
        return model;
    }

    public String getPost_id() {
        return post_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getFrom_username() {
        return from_username;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getIs_read() {
        return is_read;
    }

    /**
     * The only setter, used to change the read state locally. The "1"/"0" convention is not
     * checked here, so any string, including null, is stored as given.
     */
    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    /**
     * Returned as text. Deciding whether the post can be opened needs a numeric comparison with 0,
     * so the caller must deal with null or non-numeric values when converting.
     */
    public String getShow_detail() {
        return show_detail;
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
        dest.writeString(type);
        dest.writeString(model);
        dest.writeString(post_id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(thumbnail);
        dest.writeString(avatar);
        dest.writeString(from_username);
        dest.writeString(create_time);
        dest.writeString(is_read);
        dest.writeString(show_detail);
    }

    /**
     * Factory Android calls to rebuild a Message, or an array of them, from a Parcel.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {

        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
