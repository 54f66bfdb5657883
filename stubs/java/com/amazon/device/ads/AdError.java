package com.amazon.device.ads;

/**
 * Stand-in for Amazon Mobile Ads' load error (com.amazon.device.ads.AdError, not served): the code reads none
 * of its details.
 */
public class AdError {

    AdError() {
    }
}
