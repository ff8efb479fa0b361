/*
 * Holds one launch advertisement's settings, plus the local path of its image, and carries them
 * between components as a Parcelable. Most fields are raw strings, with defaults for some that may
 * be absent. The four-argument constructor builds a locally kept ad and derives mode from a flag.
 * writeToParcel and readFromParcel move the same fourteen fields in one fixed order, which the
 * Parcel constructor and CREATOR rely on to rebuild a copy with the same values.
 */
package com.calvanix.wezeit.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 启动广告实体类
 * 
 * 
 */

public class AdConfig implements Parcelable {

    private String id;
    private String adv_img;
    private String jump_url;
    /**
     * Defaults: total_url and template are empty, allow_adv, start_time and end_time are "0", mode
     * is 100 and isNewsLoading is 0, while fields with no default stay null until set.
     */
    private String total_url = "";
    private String play_time;
    private String template = "";
    private String is_jump;
    private String type;
    private String allow_adv = "0";
    private String imagePath;
    private int mode = 100;
    private String start_time = "0";
    private String end_time = "0";
    private int isNewsLoading = 0;

    public AdConfig() {
    }

    /**
     * The launch ad kept on this device: the downloaded image's path, the address it opens and the
     * statistics address; a wezeit ad is shown in the launch-ad mode.
     */
    public AdConfig(String imagePath, String jumpUrl, String statisticsUrl, boolean wezeitAd) {
        this.imagePath = imagePath;
        this.jump_url = jumpUrl;
        this.total_url = statisticsUrl;
        // true gives mode 101 and false gives 100; the fields not named here keep their defaults,
        // so id and adv_img, for example, remain null.
        this.mode = wezeitAd ? 101 : 100;
    }

    /** Local path of the ad image, or null when there is none. */
    public String getAdv_mg() {
        // Both null and "" map to null, so a caller needs only a null check.
        return TextUtils.isEmpty(imagePath) ? null : imagePath;
    }

    /** The address the ad opens. */
    public String getAdv_url() {
        return jump_url;
    }

    /**
     * Used by CREATOR; readFromParcel overwrites every field, including the defaults.
     */
    public AdConfig(Parcel in) {
        readFromParcel(in);
    }

    public int getIsNewsLoading() {
        return isNewsLoading;
    }

    public void setIsNewsLoading(int isNewsLoading) {
        this.isNewsLoading = isNewsLoading;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getAdv_img() {
        return adv_img;
    }

    public void setAdv_img(String adv_img) {
        this.adv_img = adv_img;
    }

    public String getJump_url() {
        return jump_url;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }

    public String getTotal_url() {
        return total_url;
    }

    public void setTotal_url(String total_url) {
        this.total_url = total_url;
    }

    public String getPlay_time() {
        return play_time;
    }

    public void setPlay_time(String play_time) {
        this.play_time = play_time;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getIs_jump() {
        return is_jump;
    }

    public void setIs_jump(String is_jump) {
        this.is_jump = is_jump;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAllow_adv() {
        return allow_adv;
    }

    public void setAllow_adv(String allow_adv) {
        this.allow_adv = allow_adv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads must follow the exact order and types used by writeToParcel, because each read takes
     * the next value in the parcel, so swapping any two lines shifts every later value.
     */
    private void readFromParcel(Parcel in) {
        id = in.readString();
        adv_img = in.readString();
        jump_url = in.readString();
        total_url = in.readString();
        play_time = in.readString();
        template = in.readString();
        is_jump = in.readString();
        type = in.readString();
        allow_adv = in.readString();
        start_time = in.readString();
        end_time = in.readString();
        // These two are read as ints, matching writeInt, between end_time and imagePath.
        mode = in.readInt();
        isNewsLoading = in.readInt();
        imagePath = in.readString();
    }

    /**
     * imagePath is written last, so it survives parceling along with the other fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel writes a null string as null, so a field left null reads back as null and not as
        // its default.
        dest.writeString(id);
        dest.writeString(adv_img);
        dest.writeString(jump_url);
        dest.writeString(total_url);
        dest.writeString(play_time);
        dest.writeString(template);
        dest.writeString(is_jump);
        dest.writeString(type);
        dest.writeString(allow_adv);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeInt(mode);
        dest.writeInt(isNewsLoading);
        dest.writeString(imagePath);
    }

    public static final Creator<AdConfig> CREATOR = new Creator<AdConfig>() {

        @Override
        public AdConfig createFromParcel(Parcel in) {
            return new AdConfig(in);
        }

        @Override
        public AdConfig[] newArray(int size) {
            return new AdConfig[size];
        }
    };

    @Override
    public String toString() {
        return "AdConfig [id=" + id + ", adv_img=" + adv_img + ", jump_url=" + jump_url + ", total_url="
                + total_url + ", play_time=" + play_time + ", template=" + template + ", is_jump=" + is_jump
                + ", type=" + type + ", allow_adv=" + allow_adv + ", imagePath=" + imagePath + ", mode=" + mode
                + ", start_time=" + start_time + ", end_time=" + end_time + ", isNewsLoading=" + isNewsLoading + "]";
    }

}
