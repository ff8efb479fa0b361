/*
 * Holds an int id, a card_id string, a red string and an int type, and can be passed as a
 * Parcelable. writeToParcel and readFromParcel both use the order id, red, type, card_id. Equality
 * compares only red.
 */
package com.calvanix.wezeit.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UupLikedRecord implements Parcelable {

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public int getId() {
        return id;
    }

    public String getRed() {
        return red;
    }

    public void setRed(String red) {
        this.red = red;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private int id;
    private String card_id;
    private String red;
    private int type;

    @Override
    public int describeContents() {
        return 0;
    }

    public UupLikedRecord(Parcel in) {
        readFromParcel(in);
    }

    public UupLikedRecord() {
    }

    /**
     * Order and types must match writeToParcel exactly (int, string, int, string); reading card_id
     * before type would misread every value that follows.
     */
    private void readFromParcel(Parcel in) {
        id = in.readInt();
        red = in.readString();
        type = in.readInt();
        card_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(red);
        dest.writeInt(type);
        dest.writeString(card_id);
    }

    public static final Creator<UupLikedRecord> CREATOR = new Creator<UupLikedRecord>() {
        public UupLikedRecord createFromParcel(Parcel in) {
            return new UupLikedRecord(in);
        }

        public UupLikedRecord[] newArray(int size) {
            return new UupLikedRecord[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Only red is compared. Records with ids 1 and 2 but red "5" in both are equal, and two
        // records whose red is null are equal, while null against "5" is not. Any object that is
        // not a UupLikedRecord, including null, gives false.
        boolean result = false;
        if (o instanceof UupLikedRecord) {
            UupLikedRecord data = (UupLikedRecord) o;
            if (red == null ? data.getRed() == null : red.equals(data.getRed())) {
                result = true;
            }
        }
        return result;
    }

}
