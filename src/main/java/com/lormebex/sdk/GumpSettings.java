package com.lormebex.sdk;

/**
 * Settings handed in by the calling game. thirdSupportSpec holds the third-party platform flags:
 * 1 Facebook, 2 VK, 8 Google, 16 LINE.
 */
public class GumpSettings {
    private final String serverUrl;
    private final int thirdSupportSpec;
    private final boolean screenLandscape;

    public GumpSettings(String serverUrl, int thirdSupportSpec, boolean screenLandscape) {
        this.serverUrl = serverUrl;
        this.thirdSupportSpec = thirdSupportSpec;
        this.screenLandscape = screenLandscape;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public int getThirdSupportSpec() {
        return thirdSupportSpec;
    }

    /**
     * How many of the third-party platforms are on.
     */
    public int getThirdSupportSum() {
        // Bits outside 1, 2, 8 and 16 are masked off. For example, 31 (1+2+4+8+16) counts 4,
        // because 4 is not a platform flag.
        return Integer.bitCount(thirdSupportSpec & (1 | 2 | 8 | 16));
    }

    public boolean isFbEnable() {
        return (thirdSupportSpec & 1) != 0;
    }

    public boolean isVkEnable() {
        return (thirdSupportSpec & 2) != 0;
    }

    public boolean isGoogleEnable() {
        return (thirdSupportSpec & 8) != 0;
    }

    public boolean isLineEnable() {
        return (thirdSupportSpec & 16) != 0;
    }

    /**
     * Fixed at construction, like the other settings.
     */
    public boolean isScreenLandscape() {
        return screenLandscape;
    }
}
