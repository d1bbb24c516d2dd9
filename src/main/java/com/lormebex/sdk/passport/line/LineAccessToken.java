package com.lormebex.sdk.passport.line;

import com.lormebex.sdk.passport.BaseAccessToken;

import java.util.Date;

/**
 * A LINE access token with the LINE user id it was issued for.
 */
public class LineAccessToken extends BaseAccessToken {
    /**
     * Sent as the uid in verifyThirdToken.
     */
    public final String userId;

    public LineAccessToken(String token, String userId, Date expires) {
        super(CacheType.LINE_TOKEN, token, expires);
        this.userId = userId;
    }
}
