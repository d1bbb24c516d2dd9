package com.lormebex.sdk.passport;

import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

/**
 * A token with an optional expiry. The current token of each CacheType is kept here.
 */
public class BaseAccessToken {
    public enum CacheType {
        GUMP_SESSION, FB_TOKEN, GOOGLE_TOKEN, LINE_TOKEN
    }

    /**
     * One slot per type, read and written only through the synchronized static methods.
     */
    private static final Map<CacheType, BaseAccessToken> currentTokens = new EnumMap<>(CacheType.class);
    /**
     * Public and mutable. It is sent as-is to the account server.
     */
    public String token;
    private final CacheType cacheType;
    private final Date expires;

    /**
     * @param expires null for a token that does not expire
     */
    protected BaseAccessToken(CacheType cacheType, String token, Date expires) {
        this.cacheType = cacheType;
        this.token = token;
        this.expires = expires;
    }

    public boolean isExpired() {
        // A null expiry never expires. An expiry equal to the current time already counts as
        // expired.
        return expires != null && !expires.after(new Date());
    }

    /**
     * Null if no token of this type was set, or it was removed.
     */
    public static synchronized BaseAccessToken getCurrentAccessToken(CacheType cacheType) {
        return currentTokens.get(cacheType);
    }

    /**
     * An EmptyAccessToken removes the current token of its type.
     */
    public static synchronized void setCurrentAccessToken(BaseAccessToken accessToken) {
        // The argument must not be null. An EmptyAccessToken is removed, not stored, so a later
        // get returns null.
        if (accessToken instanceof EmptyAccessToken) {
            currentTokens.remove(accessToken.cacheType);
        } else {
            currentTokens.put(accessToken.cacheType, accessToken);
        }
    }
}
