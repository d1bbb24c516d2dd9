package com.lormebex.sdk;

import com.lormebex.sdk.bean.GumpUser;

/**
 * The SDK's shared state: the settings the calling game hands in, the signed-in user id and the
 * listener that receives each successful login.
 */
public class GumpSDK {
    public static int vkAppId;
    public static String uid;
    /**
     * May be null; ThirdLoginDialog checks for null before calling it.
     */
    public static LoginListener loginListener;
    private static GumpSettings settings;

    /**
     * Null until setSettings is called. ApiClient.getInstance reads it without a null check.
     */
    public static GumpSettings getSettings() {
        return settings;
    }

    public static void setSettings(GumpSettings gumpSettings) {
        settings = gumpSettings;
    }

    public interface LoginListener {
        void onLoginSuccess(GumpUser user);
    }
}
