package com.lormebex.sdk.passport;

/**
 * Set as current to end the token of its type.
 */
public class EmptyAccessToken extends BaseAccessToken {
    public EmptyAccessToken(CacheType cacheType) {
        // The null expiry makes isExpired() false. The null token means it must never be sent.
        super(cacheType, null, null);
    }
}
