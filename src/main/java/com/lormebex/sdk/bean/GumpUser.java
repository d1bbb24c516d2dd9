/*
 * Holds the signed-in user that ThirdPartyLogin builds and ThirdLoginDialog passes to
 * GumpSDK.loginListener: the server user id, the session key and the account type.
 */
package com.lormebex.sdk.bean;

import com.lormebex.sdk.passport.GumpSessionKey;

/**
 * The signed-in user handed to GumpSDK.loginListener.
 */
public class GumpUser {
    private String uid;
    private GumpSessionKey sessionKey;
    private int accountType;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public GumpSessionKey getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(GumpSessionKey sessionKey) {
        this.sessionKey = sessionKey;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    @Override
    public String toString() {
        // Prints the session key's token, or null when no key is set.
        return "GumpUser{uid=" + uid + ", sessionKey=" + (sessionKey == null ? null : sessionKey.token) + ", accountType=" + accountType + "}";
    }
}
