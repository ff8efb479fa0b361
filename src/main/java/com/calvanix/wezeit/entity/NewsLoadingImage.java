/*
 * Wraps one AdImageUrl field, android_img, behind a getter and setter; it is null until set.
 */
package com.calvanix.wezeit.entity;

/**
 * news loading 大图实体类
 * 
 * 
 */

public class NewsLoadingImage {
    private AdImageUrl android_img;

    public AdImageUrl getAndroid_img() {
        return android_img;
    }

    public void setAndroid_img(AdImageUrl android_img) {
        this.android_img = android_img;
    }
}
