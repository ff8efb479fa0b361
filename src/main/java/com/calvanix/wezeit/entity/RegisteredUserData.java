/*
 * Describes the current user, whether logged in or a tourist. The four-argument constructor builds
 * a minimal user from id, name, avatar and type. The remaining profile fields are filled through
 * setters or from received data. Several values are exposed twice under different getter names, so
 * callers written against either naming read the same fields.
 */
package com.calvanix.wezeit.entity;

/**
 * A logged-in (or tourist) user as returned by the login/register requests and kept in the
 * "user_info" preferences.
 */
public class RegisteredUserData {
    private String uid;
    private String username;
    private String avatar;
    /**
     * Account type; 1 is a tourist (not registered) account.
     */
    private int u_type;
    private String nickName;
    private String signature;
    private String email;
    private String phone;
    private String sex;
    private long birthday;
    private String mobile;
    /**
     * 1 when a mobile number is bound to the account.
     */
    private int bindMobile;
    private String invite_card;
    private String last_login_time;
    private String user_auth_sign;
    /**
     * Has only a getter. It stays false for objects built by either constructor, unless the object
     * is filled from received data that sets it.
     */
    private boolean hasLogin;

    public RegisteredUserData() {
    }

    /**
     * Every field not passed in keeps its default: strings are null, bindMobile and birthday are 0
     * and hasLogin is false.
     */
    public RegisteredUserData(String uid, String username, String avatar, int u_type) {
        this.uid = uid;
        this.username = username;
        this.avatar = avatar;
        this.u_type = u_type;
    }

    /**
     * uid has no setter. It is set only by the four-argument constructor or when the object is
     * filled from received data.
     */
    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Compare this with 1 to tell a tourist account from a registered one; getuType returns the
     * same value.
     */
    public int getU_type() {
        return u_type;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getBindMobile() {
        return bindMobile;
    }

    /**
     * Stored exactly as given; the 1-means-bound convention is not checked here.
     */
    public void setBindMobile(int bindMobile) {
        this.bindMobile = bindMobile;
    }

    public String getInvite_card() {
        return invite_card;
    }

    public void setInvite_card(String invite_card) {
        this.invite_card = invite_card;
    }

    public String getLast_login_time() {
        return last_login_time;
    }

    public String getUser_auth_sign() {
        return user_auth_sign;
    }

    public boolean isHasLogin() {
        return hasLogin;
    }

    /**
     * Same value as getUid(), under the name the HomeActivity screens use.
     */
    public String getUserId() {
        return uid;
    }

    /**
     * Same value as getUsername().
     */
    public String getName() {
        return username;
    }

    /**
     * Same value as getAvatar().
     */
    public String getHeadUrl() {
        return avatar;
    }

    /**
     * Same value as getU_type().
     */
    public int getuType() {
        return u_type;
    }
}
