/*
 * Describes one publisher shown on the discovery and subscription lists, and lets it pass between
 * components as a Parcel. Counts are kept as text, exactly as received. type is the only int
 * field, and it separates real publishers from the special subscriptions entry. writeToParcel and
 * the Parcel constructor handle the seven strings and then the int in the same order.
 */
package com.calvanix.wezeit.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A publisher (author/media) of the discovery and subscription pages.
 */
public class Discovery implements Parcelable {
    private String uid;
    private String nickname;
    private String avatar;
    private String excerpt;
    private String invite_card;
    /**
     * Number of subscribers, as text.
     */
    private String fellow_all;
    /**
     * Number of articles, as text.
     */
    private String post_all;
    /**
     * 0 for a publisher; the non-zero "my subscriptions" entry holds its new-follow count here.
     */
    private int type;

    public Discovery() {
    }

    /**
     * Reads the seven strings and then the int, in the order writeToParcel writes them. Since the
     * strings share one type, reading them out of order would only shift values between fields and
     * would raise no error.
     */
    public Discovery(Parcel in) {
        uid = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        excerpt = in.readString();
        invite_card = in.readString();
        fellow_all = in.readString();
        post_all = in.readString();
        type = in.readInt();
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getInvite_card() {
        return invite_card;
    }

    public String getFellow_all() {
        return fellow_all;
    }

    /**
     * Stores the subscriber count text exactly as given, with no parsing or range check, so a
     * caller that updates it must format the number itself.
     */
    public void setFellow_all(String fellow_all) {
        this.fellow_all = fellow_all;
    }

    public String getPost_all() {
        return post_all;
    }

    public int getType() {
        return type;
    }

    /**
     * A non-zero value turns this object into the subscriptions entry and is read as its
     * new-follow count; 0 marks an ordinary publisher.
     */
    public void setType(int type) {
        this.type = type;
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
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(excerpt);
        dest.writeString(invite_card);
        dest.writeString(fellow_all);
        dest.writeString(post_all);
        // type is written last, so an entry rebuilt from the Parcel keeps both its kind and its
        // new-follow count.
        dest.writeInt(type);
    }

    /**
     * Factory Android calls to rebuild a Discovery, or an array of them, from a Parcel.
     */
    public static final Creator<Discovery> CREATOR = new Creator<Discovery>() {

        @Override
        public Discovery createFromParcel(Parcel in) {
            return new Discovery(in);
        }

        @Override
        public Discovery[] newArray(int size) {
            return new Discovery[size];
        }
    };
}
