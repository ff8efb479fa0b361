package com.calvanix.wezeit.camera;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * An album of the photo picker: the pictures of one media-store bucket (folder display name).
 * PhotoAsyncTask fills the fields directly; count is kept in step with dataList by it.
 */
public class ImageBucket implements Parcelable {

    public String name;
    /**
     * Not derived from dataList; whoever changes the list must update count with it.
     */
    public int count;
    public ArrayList<ImageItem> dataList;

    public ImageBucket() {
    }

    /**
     * Read order must match writeToParcel: name, count, dataList.
     */
    protected ImageBucket(Parcel in) {
        name = in.readString();
        count = in.readInt();
        // A null list written with writeTypedList comes back as null.
        dataList = in.createTypedArrayList(ImageItem.CREATOR);
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<ImageItem> getDataList() {
        return dataList;
    }

    @Override
    public int describeContents() {
        // No file descriptors inside.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeTypedList(dataList);
    }

    public static final Creator<ImageBucket> CREATOR = new Creator<ImageBucket>() {
        @Override
        public ImageBucket createFromParcel(Parcel in) {
            return new ImageBucket(in);
        }

        @Override
        public ImageBucket[] newArray(int size) {
            return new ImageBucket[size];
        }
    };
}
