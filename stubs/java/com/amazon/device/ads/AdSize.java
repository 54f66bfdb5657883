package com.amazon.device.ads;

/**
 * Stand-in for Amazon Mobile Ads' banner sizes (com.amazon.device.ads.AdSize, not served).
 */
public final class AdSize {

    public static final AdSize SIZE_300x50 = new AdSize();
    public static final AdSize SIZE_728x90 = new AdSize();

    private AdSize() {
    }
}
