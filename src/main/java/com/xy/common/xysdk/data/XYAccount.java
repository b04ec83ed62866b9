package com.xy.common.xysdk.data;

/**
 * A saved or suggested account name and password.
 */
public class XYAccount {
    public String account;
    public String password;

    public XYAccount(String account, String password) {
        this.account = account;
        this.password = password;
    }
}
