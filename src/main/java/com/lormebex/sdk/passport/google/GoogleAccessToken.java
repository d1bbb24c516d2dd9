package com.lormebex.sdk.passport.google;

import com.lormebex.sdk.passport.BaseAccessToken;

import java.util.Date;

/**
 * A Google access token with the Google user id it was issued for.
 */
public class GoogleAccessToken extends BaseAccessToken {
    /**
     * Sent as the uid in verifyThirdToken.
     */
    public final String userId;

    public GoogleAccessToken(String token, String userId, Date expires) {
        super(CacheType.GOOGLE_TOKEN, token, expires);
        this.userId = userId;
    }
}
