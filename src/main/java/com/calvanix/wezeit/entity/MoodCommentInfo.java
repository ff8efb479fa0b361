/*
 * Holds reaction tallies as strings that default to "0", seven separate integer rate fields, and
 * typed int accessors over the same strings. Each int getter parses its string through count, and
 * each int setter writes the decimal text back, so both kinds of accessor read and write one
 * shared value. The rate fields are separate from the counts and are never derived from them here.
 */
package com.calvanix.wezeit.entity;

public class MoodCommentInfo {
    /**
     * Starting at "0" rather than null makes every count getter return 0 before any value is set.
     */
    private String good = "0";
    private String bad = "0";
    private String yes = "0";
    private String ha = "0";
    private String meng = "0";
    private String cao = "0";
    private String dian = "0";
    /**
     * Plain ints that default to 0; nothing here computes them from the string counts.
     */
    private int heartRate;
    private int breakHeartRate;
    private int haRate;
    private int caoRate;
    private int mengRate;
    private int wowRate;
    private int yesRate;
    
    public int getHaRate() {
        return haRate;
    }
    public void setHaRate(int haRate) {
        this.haRate = haRate;
    }
    public int getCaoRate() {
        return caoRate;
    }
    public void setCaoRate(int caoRate) {
        this.caoRate = caoRate;
    }
    public int getMengRate() {
        return mengRate;
    }
    public void setMengRate(int mengRate) {
        this.mengRate = mengRate;
    }
    public int getWowRate() {
        return wowRate;
    }
    public void setWowRate(int wowRate) {
        this.wowRate = wowRate;
    }
    public int getYesRate() {
        return yesRate;
    }
    public void setYesRate(int yesRate) {
        this.yesRate = yesRate;
    }
    public int getHeartRate() {
        return heartRate;
    }
    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }
    public int getBreakHeartRate() {
        return breakHeartRate;
    }
    public void setBreakHeartRate(int breakHeartRate) {
        this.breakHeartRate = breakHeartRate;
    }
    public String getGood() {
        return good;
    }
    public void setGood(String good) {
        this.good = good;
    }
    public String getBad() {
        return bad;
    }
    public void setBad(String bad) {
        this.bad = bad;
    }
    public String getYes() {
        return yes;
    }
    public void setYes(String yes) {
        this.yes = yes;
    }
    public String getHa() {
        return ha;
    }
    public void setHa(String ha) {
        this.ha = ha;
    }
    public String getMeng() {
        return meng;
    }
    public void setMeng(String meng) {
        this.meng = meng;
    }
    public String getCao() {
        return cao;
    }
    public void setCao(String cao) {
        this.cao = cao;
    }
    public String getDian() {
        return dian;
    }
    public void setDian(String dian) {
        this.dian = dian;
    }

    /*
     * Counts as numbers, as the other version's mood dialogs use them: mood a to e are ha, cao,
     * meng, dian and yes, rating up and down are good and bad. A count that is not a number reads
     * as 0.
     */

    private static int count(String value) {
        // Parses after trimming, so " 12 " gives 12 and "-3" gives -3. null returns 0 without
        // parsing, while "1.5", "" or "3000000000", which lies beyond the int range, throws
        // NumberFormatException and gives 0.
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getMood_a_count() {
        return count(ha);
    }

    public void setMood_a_count(int count) {
        // String.valueOf makes the round trip exact: setting 7 stores "7", getMood_a_count reads
        // it back as 7, and getHa returns "7".
        ha = String.valueOf(count);
    }

    public int getMood_b_count() {
        return count(cao);
    }

    public void setMood_b_count(int count) {
        cao = String.valueOf(count);
    }

    public int getMood_c_count() {
        return count(meng);
    }

    public void setMood_c_count(int count) {
        meng = String.valueOf(count);
    }

    public int getMood_d_count() {
        return count(dian);
    }

    public void setMood_d_count(int count) {
        dian = String.valueOf(count);
    }

    public int getMood_e_count() {
        return count(yes);
    }

    public void setMood_e_count(int count) {
        yes = String.valueOf(count);
    }

    public int getRating_up() {
        return count(good);
    }

    /**
     * Negative input is stored as it is, so -1 becomes "-1" and reads back as -1.
     */
    public void setRating_up(int count) {
        good = String.valueOf(count);
    }

    public int getRating_down() {
        return count(bad);
    }

    public void setRating_down(int count) {
        bad = String.valueOf(count);
    }
}
