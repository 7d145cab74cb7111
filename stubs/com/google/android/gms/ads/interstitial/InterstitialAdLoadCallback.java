// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback of the Google Mobile Ads SDK, which
// is not served here. Only the members the app calls; it serves nothing real.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * The outcome of InterstitialAd.load. The app overrides both methods and calls super, so the base
 * methods exist as the SDK's no-op hooks.
 */
public abstract class InterstitialAdLoadCallback {

    public InterstitialAdLoadCallback() {
    }

    /** An ad was loaded. The base class takes no action. */
    public void onAdLoaded(InterstitialAd interstitialAd) {
        // A hook for subclasses: the SDK itself has nothing to do here.
    }

    /** The request failed. The base class takes no action. */
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // A hook for subclasses: the SDK itself has nothing to do here.
    }
}
