/*
 * Holds one tag of a mepo picture, along with its place and width in the tag grid and whether it
 * is selected. The text can come from a constructor. Color, position, spans and width are set
 * through setters. Only content, color and selected can be read back, so the layout values leave
 * this object only through the Parcel. writeToParcel and the Parcel constructor move the fields in
 * one fixed order.
 */
package com.calvanix.wezeit.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag of a mepo picture; the layout fields place it in the tag grid.
 */
public class MepoTag implements Parcelable {
    private String content;
    private String colorStr;
    private int position;
    private int rowSpan;
    private int columnSpan;
    private int width;
    private boolean selected;

    public MepoTag() {
    }

    /**
     * Creates a tag with only its text. The layout fields stay 0, colorStr stays null and selected
     * stays false until their setters are called.
     */
    public MepoTag(String content) {
        this.content = content;
    }

    /**
     * Reads the two strings, then the four ints, then the flag, in exactly the order writeToParcel
     * writes them.
     */
    public MepoTag(Parcel in) {
        content = in.readString();
        colorStr = in.readString();
        position = in.readInt();
        rowSpan = in.readInt();
        columnSpan = in.readInt();
        width = in.readInt();
        // selected is carried as an int; only 1 restores true.
        selected = in.readInt() == 1;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setColorStr(String colorStr) {
        this.colorStr = colorStr;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getColorStr() {
        return colorStr;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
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
        dest.writeString(content);
        dest.writeString(colorStr);
        dest.writeInt(position);
        dest.writeInt(rowSpan);
        dest.writeInt(columnSpan);
        dest.writeInt(width);
        // Writes 1 or 0 so that the reader's comparison with 1 recovers the flag.
        dest.writeInt(selected ? 1 : 0);
    }

    /**
     * Factory Android calls to rebuild a MepoTag, or an array of them, from a Parcel.
     */
    public static final Creator<MepoTag> CREATOR = new Creator<MepoTag>() {

        @Override
        public MepoTag createFromParcel(Parcel in) {
            return new MepoTag(in);
        }

        @Override
        public MepoTag[] newArray(int size) {
            return new MepoTag[size];
        }
    };
}
