package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for Amazon Mobile Ads' banner view (com.amazon.device.ads.AdLayout, not served): a real, empty view.
 * Nothing is fetched: loadAd reports on the main looper that the ad loaded, or that it failed when no app key
 * was registered (AdRegistration).
 */
public class AdLayout extends FrameLayout {

    private AdListener listener;

    public AdLayout(Activity activity, AdSize size) {
        super(activity);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdTargetingOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                boolean registered = AdRegistration.isRegistered();
                if (AdRegistration.logging)
                    Log.d("AmazonAds", registered ? "ad loaded" : "ad failed: no app key registered");
                if (registered)
                    listener.onAdLoaded(AdLayout.this, new AdProperties());
                else
                    listener.onAdFailedToLoad(AdLayout.this, new AdError());
            }
        });
    }

    /**
     * A destroyed layout reports nothing more.
     */
    public void destroy() {
        listener = null;
    }
}
