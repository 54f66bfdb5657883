package com.amazon.device.ads;

import android.content.Context;

/**
 * Stand-in for Amazon Mobile Ads' registration (com.amazon.device.ads.AdRegistration, not served): registerApp
 * registers the app key set before it; without a registered key no ad loads.
 */
public final class AdRegistration {

    private static String appKey;
    private static String registeredKey;
    static boolean logging;

    private AdRegistration() {
    }

    /**
     * Nothing is fetched, so every ad is a test ad already.
     */
    public static void enableTesting(boolean enable) {
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void registerApp(Context context) {
        registeredKey = appKey;
    }

    static boolean isRegistered() {
        return registeredKey != null && !registeredKey.equals("");
    }
}
