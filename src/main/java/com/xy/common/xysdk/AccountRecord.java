package com.xy.common.xysdk;

/**
 * A saved login: type "0" is an account with password, any other type a phone number that logs in
 * again with its auto token.
 */
public class AccountRecord {
    private String account;
    private String password;
    /**
     * Boxed, so it may be null; unboxing a null into a long throws.
     */
    private Long loginTime;
    private String uid;
    private String token;
    private String type;
    /**
     * Not set by the constructor, so it stays null until setAutoToken is called.
     */
    private String autoToken;

    public AccountRecord(String account, String password, Long loginTime, String uid, String token, String type) {
        this.account = account;
        this.password = password;
        this.loginTime = loginTime;
        this.uid = uid;
        this.token = token;
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public Long getLoginTime() {
        return loginTime;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public String getAutoToken() {
        return autoToken;
    }

    public void setAutoToken(String autoToken) {
        this.autoToken = autoToken;
    }
}
