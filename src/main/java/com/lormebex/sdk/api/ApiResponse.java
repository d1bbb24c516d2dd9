package com.lormebex.sdk.api;

/**
 * The account server's answer to a login, registration or session request.
 */
public class ApiResponse extends SimpleApiResponse {
    /**
     * Gson fills these fields from the JSON names. A field absent from the reply stays null or 0.
     */
    private String userId;
    private String sessionKey;
    private long expiresIn;
    private String account;

    public String getUserId() {
        return userId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * Seconds the session stays valid.
     */
    public long getExpiresIn() {
        return expiresIn;
    }

    public String getAccount() {
        return account;
    }
}
