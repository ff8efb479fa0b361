/*
 * Describes one image by its local path, an upload flag and its tag list, with key and widthHeight
 * filled in later through setters. It can travel both as a Parcelable and through Java
 * serialization. Parceling moves only the path, the flag and the tags, in the order writeToParcel
 * writes them and the Parcel constructor reads them back.
 */
package com.calvanix.wezeit.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class ImagePathAndStatus implements Parcelable, Serializable {
    /**
     * Fixed, so that serialized instances still match this class after compatible changes to its
     * members.
     */
    private static final long serialVersionUID = 8060411101043540154L;
    
    private String imagePath;
    /**
     * Stored as an int rather than a boolean, and its values are not checked here.
     */
    private int isUploaded;
    private ArrayList<MepoTag> mepoTagList;
    private String key;
    private String widthHeight;

    public ImagePathAndStatus(String imagePath, int isUploaded, ArrayList<MepoTag> mepoTagList) {
        this.imagePath = imagePath;
        this.isUploaded = isUploaded;
        this.mepoTagList = mepoTagList;
    }
    
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getWidthHeight() {
        return widthHeight;
    }

    public void setWidthHeight(String widthHeight) {
        this.widthHeight = widthHeight;
    }

    public ArrayList<MepoTag> getMepoTagList() {
        return mepoTagList;
    }

    public void setMepoTagList(ArrayList<MepoTag> mepoTagList) {
        this.mepoTagList = mepoTagList;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeInt(isUploaded);
        // key and widthHeight are not written, so a copy rebuilt from a parcel has both set to
        // null.
        dest.writeTypedList(mepoTagList);
    }
    
    /**
     * This form leaves every field null or 0 until the setters are used.
     */
    public ImagePathAndStatus() {
        
    }

    public ImagePathAndStatus(Parcel in) {
        imagePath = in.readString();
        isUploaded = in.readInt();
        // A new list is created before readTypedList fills it, so the rebuilt copy never shares
        // the sender's list, and each tag is recreated through MepoTag.CREATOR.
        mepoTagList = new ArrayList<MepoTag>();
        in.readTypedList(mepoTagList, MepoTag.CREATOR);
    }

    public static final Creator<ImagePathAndStatus> CREATOR = new Creator<ImagePathAndStatus>() {

        @Override
        public ImagePathAndStatus createFromParcel(Parcel source) {
            return new ImagePathAndStatus(source);
        }

        @Override
        public ImagePathAndStatus[] newArray(int size) {
            return new ImagePathAndStatus[size];
        }
    };

}
