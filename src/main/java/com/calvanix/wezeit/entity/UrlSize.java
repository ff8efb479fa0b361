package com.calvanix.wezeit.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image url plus the on-screen size and position of the view that showed it, so the image
 * detail page can zoom in from there.
 */
public class UrlSize implements Parcelable {
    private String url;
    /**
     * With the url-only constructor, the size and position stay 0. isAnim also stays 0, so the
     * detail page gets no zoom start.
     */
    private int width;
    private int height;
    private int locationX;
    private int locationY;
    /**
     * 1 when the detail page should play the zoom-in animation from this position.
     */
    private int isAnim;

    public UrlSize() {
    }

    public UrlSize(String url) {
        this.url = url;
    }

    /**
     * Reads the six values in the order writeToParcel writes them: url, width, height, locationX,
     * locationY, isAnim. A new field has to go at the same place in both, or every later value is
     * read into the wrong field.
     */
    public UrlSize(Parcel in) {
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
        locationX = in.readInt();
        locationY = in.readInt();
        isAnim = in.readInt();
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLocationX() {
        return locationX;
    }

    public void setLocationX(int locationX) {
        this.locationX = locationX;
    }

    public int getLocationY() {
        return locationY;
    }

    public void setLocationY(int locationY) {
        this.locationY = locationY;
    }

    public int getIsAnim() {
        return isAnim;
    }

    public void setIsAnim(int isAnim) {
        this.isAnim = isAnim;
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
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(locationX);
        dest.writeInt(locationY);
        dest.writeInt(isAnim);
    }

    public static final Creator<UrlSize> CREATOR = new Creator<UrlSize>() {

        @Override
        public UrlSize createFromParcel(Parcel in) {
            return new UrlSize(in);
        }

        @Override
        public UrlSize[] newArray(int size) {
            return new UrlSize[size];
        }
    };
}
