/*
 * Holds the strings that make up an invite card, each behind a getter and setter with no checks or
 * defaults: a bgcolor string, left, middle and right top strings, a big_image string and a list of
 * further image strings.
 */
package com.calvanix.wezeit.entity;

import java.util.ArrayList;

public class InviteCard {
    private String bgcolor;
    private String left_top;
    private String middle_top;
    private String right_top;
    private String big_image;
    /**
     * Null until set; the getter returns the stored list itself, so changes made through it change
     * this card.
     */
    private ArrayList<String> images;
    
    public String getBgcolor() {
        return bgcolor;
    }
    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }
    public String getLeft_top() {
        return left_top;
    }
    public void setLeft_top(String left_top) {
        this.left_top = left_top;
    }
    public String getMiddle_top() {
        return middle_top;
    }
    public void setMiddle_top(String middle_top) {
        this.middle_top = middle_top;
    }
    public String getRight_top() {
        return right_top;
    }
    public void setRight_top(String right_top) {
        this.right_top = right_top;
    }
    public String getBig_image() {
        return big_image;
    }
    public void setBig_image(String big_image) {
        this.big_image = big_image;
    }
    public ArrayList<String> getImages() {
        return images;
    }
    public void setImages(ArrayList<String> images) {
        this.images = images;
    }
}
