package com.lormebex.sdk.passport;

import java.util.Date;

/**
 * The account server's session key.
 */
public class GumpSessionKey extends BaseAccessToken {
    /**
     * Stored under GUMP_SESSION, so setting a new key as current replaces the previous one.
     */
    public GumpSessionKey(String token, Date expires) {
        super(CacheType.GUMP_SESSION, token, expires);
    }

    /**
     * A key with no expiry of its own: it counts as valid until one is given.
     */
    public static GumpSessionKey createFromString(String token) {
        return new GumpSessionKey(token, null);
    }
}
