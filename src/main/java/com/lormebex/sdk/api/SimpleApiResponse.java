package com.lormebex.sdk.api;

/**
 * The account server's answer that carries only a result code; 100000 is success.
 */
public class SimpleApiResponse {
    /**
     * A reply without a code leaves 0, which does not count as success.
     */
    private int code;

    public int getCode() {
        return code;
    }
}
