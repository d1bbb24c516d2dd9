package com.lormebex.sdk.constant;

/**
 * Field names of the account server's requests.
 */
public class ArgumentKeys {
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
}
