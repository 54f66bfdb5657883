/*
 * Static helpers that put ad views into LinearLayout containers. They load and show one AdMob
 * interstitial, add AdMob banners, and add Amazon banners that swap in an AdMob banner when the
 * Amazon load fails. Every method checks Constants.SDK against FROYO (API 8) first. On API 8 or
 * lower it does nothing and returns null. The interstitial lives in one static field that
 * createGoogleInterstitial fills and that the default listener and displayInterstitial read back.
 * Banner helpers return the view they created, so the caller can later pass it to removeAd or
 * removeAd2, which clear the container and destroy the ad.
 */
package com.obvotra.components.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Ads {

    /**
     * Single shared interstitial; each createGoogleInterstitial call replaces it, so at most one
     * is tracked at a time.
     */
    private static InterstitialAd mInterstitialAd;

    /**
     * The listener reads mInterstitialAd when onAdLoaded fires, not when it is created, so it
     * shows whichever interstitial is current at that moment; returns null at API 8 or lower.
     */
    public static AdListener createDefaultListener() {
        if (Constants.SDK > Build.VERSION_CODES.FROYO) {
            return new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            };
        }
        return null;
    }

    public static void createGoogleInterstitial(Context context, String adId, AdListener listener) {
        if (Constants.SDK > Build.VERSION_CODES.FROYO) {
            // A new instance is built on every call, and the previous one is no longer referenced
            // here.
            mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(adId);
            // The emulator is registered as a test device; real devices receive normal requests.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .build();

            // The listener is attached before loadAd so that the load callbacks reach it.
            mInterstitialAd.setAdListener(listener);
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shows only an interstitial that has finished loading; if it is still loading, nothing is
     * shown and nothing is queued for later.
     */
    public static void displayInterstitial() {
        if (Constants.SDK > Build.VERSION_CODES.FROYO) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }

    /**
     * Adds a SMART_BANNER to the LinearLayout with id resource_layout and makes that container
     * visible; nothing here catches errors, so the id must name a LinearLayout in the activity's
     * current view hierarchy.
     */
    public static AdView showAd(Activity activity, String adId, int resource_layout) {
        AdView adView = null;

        if (Constants.SDK > Build.VERSION_CODES.FROYO) {
            adView = new AdView(activity);
            adView.setAdUnitId(adId);
            adView.setAdSize(AdSize.SMART_BANNER);

            LinearLayout layout = (LinearLayout) activity.findViewById(resource_layout);
            layout.setVisibility(View.VISIBLE);
            layout.addView(adView);

            AdRequest.Builder adRequest = new AdRequest.Builder();
            adView.loadAd(adRequest.build());
        }
        return adView;
    }

    /**
     * Same as removeAd, but the container is passed directly as a View, which must be a
     * LinearLayout; every child is removed, not only the ad, and either argument may be null.
     */
    public static void removeAd2(Activity activity, View resource_layout, AdView adview) {
        if (Constants.SDK > Build.VERSION_CODES.FROYO) {
            LinearLayout layout = (LinearLayout) resource_layout;
            if (layout != null) layout.removeAllViews();
            if (adview != null) adview.destroy();
        }
    }

    /**
     * Looks the container up by id, removes all of its children, then destroys adview; a null
     * layout or a null adview is skipped.
     */
    public static void removeAd(Activity activity, int resource_layout, AdView adview) {
        if (Constants.SDK > Build.VERSION_CODES.FROYO) {
            LinearLayout layout = (LinearLayout) activity.findViewById(resource_layout);
            if (layout != null) layout.removeAllViews();
            if (adview != null) adview.destroy();
        }
    }

    /**
     * width and screenWidth are only logged. Both exceptions and NoClassDefFoundError thrown while
     * adding or loading are logged and swallowed, so the view is still returned.
     */
    public static AdView showAdGoogle(Activity activity, int resource_layout, String adId, AdSize size) {
        // Returns null at API 8 or lower; otherwise it returns the view even if adding or loading
        // failed.
        AdView adView = null;
        if (Constants.SDK > Build.VERSION_CODES.FROYO) {
            adView = new AdView(activity);
            adView.setAdUnitId(adId);
            adView.setAdSize(size);
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            // On an Amazon device in landscape the view is rebuilt with only its unit id, and the
            // size is applied inside the try block below.
            if (Utils.isLandscape(activity.getApplicationContext()) && Utils.isAmazon()) {
                width = metrics.widthPixels;
                adView = new AdView(activity);
                adView.setAdUnitId(adId);
            }

            // This lookup and the setVisibility call sit outside the try block, so a missing or
            // non-LinearLayout container is not caught here.
            LinearLayout layout = (LinearLayout) activity.findViewById(resource_layout);
            layout.setVisibility(View.VISIBLE);
            int screenWidth = Utils.getWidthOverrided(activity.getWindowManager().getDefaultDisplay());
            Utils.log_i("showAd", "ad width " + width + " screen size " + screenWidth);
            try {
                layout.addView(adView);
                AdRequest.Builder adRequest = new AdRequest.Builder();
                adView.loadAd(adRequest.build());
                adView.setAdSize(size);
            } catch (Exception e) {
                Utils.log_e("GoogleShowAd", "exception showing ad3");
                Utils.log_printStackTrace(e);
            } catch (NoClassDefFoundError e) {
                Utils.log_e("GoogleShowAd", "new Google admob error");
                Utils.log_printStackTrace(e);
            }
        }

        return adView;
    }

    /**
     * View-based form of showAdGoogle, used by the showAdAmazon2 fallback; the container cast
     * happens inside the try block, so a ClassCastException is logged rather than thrown.
     */
    public static AdView showAdGoogle2(Activity activity, View view_resource, View resource_layout, String adId) {
        AdView adView = null;
        if (Constants.SDK > Build.VERSION_CODES.FROYO) {
            adView = new AdView(activity);
            adView.setAdUnitId(adId);
            adView.setAdSize(AdSize.SMART_BANNER);
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            // && binds tighter than ||, so this reads (landscape and Amazon) or tablet; for
            // example, a portrait tablet on a non-Amazon device takes this branch.
            if (Utils.isLandscape(activity.getApplicationContext()) && Utils.isAmazon() || Utils.isTablet(activity)) {
                adView = new AdView(activity);
                adView.setAdUnitId(adId);
                // The branch replaces the smart banner with a FULL_BANNER whose layout width is
                // the display width, e.g. a 1280-pixel-wide display gives params of 1280 by
                // MATCH_PARENT.
                adView.setAdSize(AdSize.FULL_BANNER);
                LinearLayout.LayoutParams adViewParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                Utils.log_d("Show_ads", "width: " + width);
                adView.setLayoutParams(adViewParams);
                adView.invalidate();
            }
            int screenWidth = Utils.getWidthOverrided(activity.getWindowManager().getDefaultDisplay());
            Utils.log_i("showAd", "ad width " + width + " screen size " + screenWidth);
            try {
                ((LinearLayout) resource_layout).addView(adView);

                AdRequest.Builder adRequest = new AdRequest.Builder();
                adView.loadAd(adRequest.build());

            } catch (Exception e) {
                Utils.log_e("GoogleShowAd", "exception showing ad1");
                Utils.log_printStackTrace(e);
            } catch (NoClassDefFoundError e) {
                Utils.log_e("GoogleShowAd", "new google admob error");
                Utils.log_printStackTrace(e);
            }

            // Runs after the try block, so the container becomes visible even when adding or
            // loading failed.
            resource_layout.setVisibility(View.VISIBLE);
        }
        return adView;
    }

    /**
     * Starts from the display width but uses the width of the view with id view_resource when that
     * view exists; getWidth returns 0 before the first layout pass, so an early call yields 0.
     */
    public static AdView showAdGoogle(Activity activity, int view_resource, int resource_layout, String adId) {
        AdView adView = null;
        if (Constants.SDK > Build.VERSION_CODES.FROYO) {
            adView = new AdView(activity);
            adView.setAdUnitId(adId);
            adView.setAdSize(AdSize.SMART_BANNER);
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            View view = activity.findViewById(view_resource);
            if (view != null)
                width = view.getWidth();
            // Unlike showAdGoogle2, only landscape on an Amazon device switches to FULL_BANNER,
            // e.g. a 720-wide view gives params of 720 by MATCH_PARENT.
            if (Utils.isLandscape(activity.getApplicationContext()) && Utils.isAmazon()) {
                adView = new AdView(activity);
                adView.setAdUnitId(adId);
                adView.setAdSize(AdSize.FULL_BANNER);
                LinearLayout.LayoutParams adViewParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                adView.setLayoutParams(adViewParams);
                adView.invalidate();
            }
            LinearLayout layout = (LinearLayout) activity.findViewById(resource_layout);
            int screenWidth = Utils.getWidthOverrided(activity.getWindowManager().getDefaultDisplay());
            Utils.log_i("showAd", "ad width " + width + " screen size " + screenWidth);
            // Only Exception is caught here, so a NoClassDefFoundError from the ads library
            // propagates to the caller.
            try {
                layout.addView(adView);

                AdRequest.Builder adRequest = new AdRequest.Builder();
                adView.loadAd(adRequest.build());

            } catch (Exception e) {
                Utils.log_e("GoogleShowAd", "exception showing ad1");
                Utils.log_printStackTrace(e);
            }

            // Visibility is set after the try block; a null layout still throws here.
            layout.setVisibility(View.VISIBLE);
        }
        return adView;
    }

    /**
     * Adds a SMART_BANNER without changing the container's visibility; the cast is outside the try
     * block, but a null layout fails at addView inside it and is logged.
     */
    public static AdView showAdGoogleSmallCenter(Activity activity, int view_resource,
                                                 int resource_layout, String adId) {
        AdView adView = null;

        if (Constants.SDK > Build.VERSION_CODES.FROYO) {
            adView = new AdView(activity);
            adView.setAdUnitId(adId);
            adView.setAdSize(AdSize.SMART_BANNER);


            LinearLayout layout = (LinearLayout) activity.findViewById(resource_layout);
            try {
                layout.addView(adView);
                AdRequest.Builder adRequest = new AdRequest.Builder();
                adView.loadAd(adRequest.build());

            } catch (Exception e) {
                Utils.log_e("GoogleShowAd", "exception showing ad2");
                Utils.log_printStackTrace(e);
            }
        }
        return adView;
    }

    public static void registerAmazonApp(Activity activity, String amazon_app_id) {
        if (Constants.SDK > Build.VERSION_CODES.FROYO) {
            Utils.log_i("Amazon Mobile", "entering ad registration");
            // Constants.DEBUG is a mutable static, so it must be set before this call to enable
            // test mode and logging.
            if (Constants.DEBUG) {
                AdRegistration.enableTesting(true);
                AdRegistration.enableLogging(true);
            }
            // The app key is set before registerApp.
            AdRegistration.setAppKey(amazon_app_id);
            AdRegistration.registerApp(activity.getApplicationContext());
        }
    }

    /**
     * Requests 728x90 in landscape and 300x50 otherwise; in portrait the first AdLayout is built
     * and then discarded.
     */
    public static AdLayout showAdAmazon2(Activity activity, View view_res, View resource_layout,
                                         String id) {
        AdLayout addAmazonMobile = null;
        if (Constants.SDK > Build.VERSION_CODES.FROYO) {
            addAmazonMobile = new AdLayout(activity, com.amazon.device.ads.AdSize.SIZE_728x90);
            if (!Utils.isLandscape(activity.getApplicationContext())) {
                addAmazonMobile = new AdLayout(activity, com.amazon.device.ads.AdSize.SIZE_300x50);
            }

            // Final copies let the local listener class capture the arguments.
            final Activity act = activity;
            final String adId = id;
            final View resource_layout2 = resource_layout;
            final View view_resource = view_res;

            // Falls back to a Google banner when the Amazon ad fails to load
            class AdAmazonListener implements com.amazon.device.ads.AdListener {
                /**
                 * Holds the fallback banner between failures, so a later failure removes and
                 * destroys the previous one before adding a new one.
                 */
                public AdView googlead = null;

                @Override
                public void onAdCollapsed(AdLayout arg0) {
                }

                @Override
                public void onAdExpanded(AdLayout arg0) {
                }

                @Override
                public void onAdFailedToLoad(AdLayout arg0, AdError arg1) {
                    // removeAd2 empties the whole container, including the Amazon AdLayout, before
                    // the Google banner is added in its place.
                    Ads.removeAd2(act, resource_layout2, googlead);
                    googlead = Ads.showAdGoogle2(act, view_resource, resource_layout2, adId);
                }

                @Override
                public void onAdLoaded(AdLayout arg0, AdProperties arg1) {
                }

            }

            com.amazon.device.ads.AdListener listener = new AdAmazonListener();
            addAmazonMobile.setListener(listener);

            // The container must be a LinearLayout, and this cast is not guarded.
            LinearLayout layout = (LinearLayout) resource_layout;
            layout.setVisibility(View.VISIBLE);
            layout.addView(addAmazonMobile);
            // The load starts only after the listener is set and the layout is attached, so a
            // failure callback finds the AdLayout already in the container.
            addAmazonMobile.loadAd(new AdTargetingOptions());
        }
        return addAmazonMobile;
    }

    /**
     * Id-based form of showAdAmazon2; its fallback uses showAdGoogle with view_resource, which
     * takes the banner width from that view.
     */
    public static AdLayout showAdAmazon(Activity activity, int view_res, int resource_layout,
                                        String id) {
        AdLayout addAmazonMobile = null;
        if (Constants.SDK > Build.VERSION_CODES.FROYO) {
            addAmazonMobile = new AdLayout(activity, com.amazon.device.ads.AdSize.SIZE_728x90);
            if (!Utils.isLandscape(activity.getApplicationContext())) {
                addAmazonMobile = new AdLayout(activity, com.amazon.device.ads.AdSize.SIZE_300x50);
            }

            final Activity act = activity;
            final int rlayout = resource_layout;
            final String adId = id;
            final int view_resource = view_res;

            // Falls back to a Google banner when the Amazon ad fails to load
            class AdAmazonListener implements com.amazon.device.ads.AdListener {
                public AdView googlead = null;

                @Override
                public void onAdCollapsed(AdLayout arg0) {
                }

                @Override
                public void onAdExpanded(AdLayout arg0) {
                }

                @Override
                public void onAdFailedToLoad(AdLayout arg0, AdError arg1) {
                    // Clears the container looked up by rlayout, removing the Amazon layout and
                    // any earlier fallback, then adds a fresh Google banner.
                    Ads.removeAd(act, rlayout, googlead);
                    googlead = Ads.showAdGoogle(act, view_resource, rlayout, adId);
                }

                @Override
                public void onAdLoaded(AdLayout arg0, AdProperties arg1) {
                }

            }

            com.amazon.device.ads.AdListener listener = new AdAmazonListener();
            addAmazonMobile.setListener(listener);

            LinearLayout layout = (LinearLayout) activity.findViewById(resource_layout);
            layout.setVisibility(View.VISIBLE);
            layout.addView(addAmazonMobile);
            addAmazonMobile.loadAd(new AdTargetingOptions());
        }
        return addAmazonMobile;
    }
}
