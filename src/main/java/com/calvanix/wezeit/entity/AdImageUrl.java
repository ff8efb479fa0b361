package com.calvanix.wezeit.entity;

/**
 * One image in three sizes, picked by screen density.
 */
public class AdImageUrl {
    /**
     * Any size may be null; none falls back to another size here.
     */
    private String small;
    private String medium;
    private String large;

    public AdImageUrl() {
    }

    public String getSmall() {
        return small;
    }

    public String getMedium() {
        return medium;
    }

    public String getLarge() {
        return large;
    }
}
