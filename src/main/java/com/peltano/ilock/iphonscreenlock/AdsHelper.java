package com.peltano.ilock.iphonscreenlock;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The app's ad glue: one banner per screen that has one, and one interstitial at a time, shown
 * once when it has loaded.
 */
public class AdsHelper {
    private static final boolean ADS_ENABLED = true;
    private static final String INTERSTITIAL_UNIT_ID = "ADMOB_INTERSTITIAL_ID";
    private static InterstitialAd interstitialAd;

    /**
     * The context is not read; ads are on or off for the whole build.
     */
    public static boolean isAdsEnabled(Context context) {
        return ADS_ENABLED;
    }

    public static void loadBanner(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Requests a new interstitial; one that loads sets AppFlags.adPending.
     */
    public static void loadInterstitial(Context context) {
        if (!isAdsEnabled(context)) {
            return;
        }
        // The application context keeps the ad from holding a screen. Each call replaces the
        // previous interstitial, loaded or not.
        InterstitialAd ad = new InterstitialAd(context.getApplicationContext());
        ad.setAdUnitId(INTERSTITIAL_UNIT_ID);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppFlags.adPending = true;
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
        interstitialAd = ad;
    }

    /**
     * Shows the loaded interstitial, once; without one it does nothing.
     */
    public static void showInterstitial(Context context) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            // Dropping the reference makes each ad show once. Nothing in this class clears
            // AppFlags.adPending.
            interstitialAd = null;
        }
    }
}
