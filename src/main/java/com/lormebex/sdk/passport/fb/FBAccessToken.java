package com.lormebex.sdk.passport.fb;

import com.lormebex.sdk.passport.BaseAccessToken;

import java.util.Date;

/**
 * A Facebook access token with the Facebook user id it was issued for.
 */
public class FBAccessToken extends BaseAccessToken {
    /**
     * Sent as the uid in verifyThirdToken.
     */
    public final String userId;

    public FBAccessToken(String token, String userId, Date expires) {
        super(CacheType.FB_TOKEN, token, expires);
        this.userId = userId;
    }
}
