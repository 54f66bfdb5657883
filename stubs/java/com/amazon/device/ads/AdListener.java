package com.amazon.device.ads;

/**
 * Stand-in for Amazon Mobile Ads' listener (com.amazon.device.ads.AdListener, not served), called on the main thread.
 */
public interface AdListener {

    void onAdCollapsed(AdLayout layout);

    void onAdExpanded(AdLayout layout);

    void onAdFailedToLoad(AdLayout layout, AdError error);

    void onAdLoaded(AdLayout layout, AdProperties properties);
}
