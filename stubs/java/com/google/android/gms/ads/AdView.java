package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView, not served): a real, empty
 * view the code adds to its layouts and removes. Nothing is fetched, so the banner shows nothing.
 */
public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * The ad size and unit must be set first. The code sets no listener on a banner, so there is nothing to report.
     */
    public void loadAd(AdRequest request) {
        if (adUnitId == null || adSize == null)
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
    }

    /**
     * A banner holds nothing fetched, so there is nothing to release.
     */
    public void destroy() {
    }
}
