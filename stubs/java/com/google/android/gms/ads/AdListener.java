package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener (com.google.android.gms.ads.AdListener, not served): called on the
 * main thread when an ad has loaded.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
