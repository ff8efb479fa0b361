/*
 * A tag's name and colour that can be passed between Android components as a Parcelable.
 * writeToParcel writes the name and then the colour as strings, and CREATOR rebuilds a Tag through
 * the Parcel constructor, which reads them back in that same order.
 */
package com.calvanix.wezeit.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named tag with its colour.
 */
public class Tag implements Parcelable {
    private String name;
    private String color;

    public Tag() {
    }

    /**
     * Leaves color null; only the two-argument constructor sets it, since there is no setColor.
     */
    public Tag(String name) {
        this.name = name;
    }

    public Tag(String name, String color) {
        this.name = name;
        this.color = color;
    }

    public Tag(Parcel in) {
        name = in.readString();
        color = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Field order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(color);
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {

        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            // Returns an array of nulls for the Parcel framework to fill.
            return new Tag[size];
        }
    };
}
