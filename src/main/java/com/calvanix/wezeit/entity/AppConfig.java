package com.calvanix.wezeit.entity;

/**
 * App configuration sent by the server: current welcome ad id, news loading image id and
 * update status ("1" forces an update).
 */
public class AppConfig {
    private String advertise_id;
    private String loading_id;
    private String update_status;

    /**
     * No setters exist, so every field stays null unless filled from the server reply.
     */
    public AppConfig() {
    }

    public String getAdvertise_id() {
        return advertise_id;
    }

    public String getLoading_id() {
        return loading_id;
    }

    public String getUpdate_status() {
        return update_status;
    }

    /**
     * Null fields print as the text "null".
     */
    @Override
    public String toString() {
        return "AppConfig [advertise_id=" + advertise_id + ", loading_id=" + loading_id + ", update_status="
                + update_status + "]";
    }
}
