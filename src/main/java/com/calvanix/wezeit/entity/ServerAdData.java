/*
 * Holds the welcome ad exactly as the server describes it: every field, numeric ones included, is
 * a String, so callers parse show_time and show_type themselves. There are no setters, so the
 * fields are filled from outside the shown code, and any field missing from the reply stays null.
 */
package com.calvanix.wezeit.entity;

/**
 * Welcome ad as the server sends it.
 */
public class ServerAdData {
    private String id;
    private String android_img_large;
    private String adv_url;
    private String analysis_url;
    private String is_jump;
    /**
     * Seconds to show; "0" switches the ad off.
     */
    private String show_time;
    /**
     * Display mode, a number as text.
     */
    private String show_type;
    private String start_time;
    private String end_time;

    /**
     * Leaves every field null.
     */
    public ServerAdData() {
    }

    public String getId() {
        return id;
    }

    public String getAndroid_img_large() {
        return android_img_large;
    }

    public String getAdv_url() {
        return adv_url;
    }

    public String getAnalysis_url() {
        return analysis_url;
    }

    public String getIs_jump() {
        return is_jump;
    }

    public String getShow_time() {
        return show_time;
    }

    public String getShow_type() {
        return show_type;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
