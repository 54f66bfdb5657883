package com.amazon.device.ads;

/**
 * Stand-in for Amazon Mobile Ads' targeting options (com.amazon.device.ads.AdTargetingOptions, not served): the
 * code sets none.
 */
public class AdTargetingOptions {
}
