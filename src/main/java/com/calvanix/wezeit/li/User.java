/*
 * Mutable holder of the account fields as strings, each null until its setter is called. Every
 * field has a plain getter and setter, and nothing here checks, trims or derives a value, so any
 * format rules for phone, password or code belong to the screens that fill it or the request that
 * reads it.
 */
package com.calvanix.wezeit.li;

/**
 * The account fields that the registration, password and phone-binding screens collect and
 * hand to RegisterFindpwdDataRequest.
 */
public class User {
    /**
     * uid and account are independent fields; setting one never sets or clears the other.
     */
    private String uid;
    private String account;
    private String phone;
    private String nickname;
    private String pwd;
    /**
     * verify and verifyCode are two separate fields with nothing linking them, so a caller must
     * set the one its request reads.
     */
    private String verify;
    private String verifyCode;
    /**
     * A step that reads requestId before setRequestId was called gets null.
     */
    private String requestId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
