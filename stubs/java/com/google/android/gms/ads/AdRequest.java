package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request (com.google.android.gms.ads.AdRequest, not served). Nothing is
 * fetched, so every request is a test request already.
 */
public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
