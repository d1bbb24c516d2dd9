package com.lormebex.sdk;

public class SdkConstants {
    /**
     * Argument names of the web and payment pages.
     */
    public static class ArgumentKeys {
        /**
         * These are page arguments. The account server's field names are in constant.ArgumentKeys.
         */
        public static final String KEY_URL = "url";
        public static final String KEY_CARD_CODE = "card_code";
    }
}
