package com.amazon.device.ads;

/**
 * Stand-in for Amazon Mobile Ads' properties of a loaded ad (com.amazon.device.ads.AdProperties, not served):
 * the code reads none.
 */
public class AdProperties {

    AdProperties() {
    }
}
