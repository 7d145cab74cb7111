// Stand-in for com.google.android.gms.ads.AdLoader of the Google Mobile Ads SDK, which is not served here.
// Only the members the app calls. It serves nothing real: every native request is answered with "no fill", which
// the real SDK reports to an AdListener only (the app registers none), so onNativeAdLoaded is never called.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Loads native ads for one ad unit and hands each one to the registered listener.
 */
public class AdLoader {

    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;

    private AdLoader(String adUnitId, NativeAd.OnNativeAdLoadedListener nativeAdListener) {
        this.adUnitId = adUnitId;
        this.nativeAdListener = nativeAdListener;
    }

    /**
     * Requests up to maxNumberOfAds ads in one call. The stand-in server answers later with no
     * fill, so the native ad listener receives nothing.
     */
    public void loadAds(AdRequest request, int maxNumberOfAds) {
        if (nativeAdListener == null || maxNumberOfAds <= 0) {
            return;
        }
        // The answer is only logged: no AdListener is registered to hear the failure.
        StandInAdService.answerLater(adUnitId + " (native x" + maxNumberOfAds + ")", null);
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, nativeAdListener);
        }
    }
}
