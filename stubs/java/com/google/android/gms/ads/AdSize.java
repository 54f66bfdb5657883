package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' banner sizes (com.google.android.gms.ads.AdSize, not served).
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
    public static final AdSize FULL_BANNER = new AdSize();

    private AdSize() {
    }
}
