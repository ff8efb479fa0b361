package com.calvanix.wezeit.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of the media store as the photo picker lists it; the first item of the list is the
 * "take a photo" entry (isCamera == 1, no path). Parcelable so lists travel in intents and saved
 * state.
 */
public class ImageItem implements Parcelable {

    /**
     * Null for the camera entry.
     */
    private String path;
    private long time;
    /**
     * Stored as an int, 1 or 0, and written to the parcel with writeInt.
     */
    private int isCamera;

    public ImageItem() {
    }

    /**
     * Read order must match writeToParcel: path, time, isCamera.
     */
    protected ImageItem(Parcel in) {
        path = in.readString();
        time = in.readLong();
        isCamera = in.readInt();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Date added to the media store, in seconds. */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** 1 for the camera entry, 0 for a picture. */
    public int getIsCamera() {
        return isCamera;
    }

    public void setIsCamera(int isCamera) {
        this.isCamera = isCamera;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(time);
        dest.writeInt(isCamera);
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
