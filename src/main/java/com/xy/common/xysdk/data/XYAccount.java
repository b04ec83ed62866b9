/*
 * Holds an account name with its password, the plain answer of getRegAccount.
 */
package com.xy.common.xysdk.data;

/**
 * 账号密码
 */
public class XYAccount {
    public String account;
    public String password;

    public XYAccount(String account, String password) {
        this.account = account;
        this.password = password;
    }
}
