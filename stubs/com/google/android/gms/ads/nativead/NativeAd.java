// Stand-in for com.google.android.gms.ads.nativead.NativeAd of the Google Mobile Ads SDK, which is not served here.
// Only the members the app (and its TemplateView) calls. It serves nothing real: the stand-in SDK never delivers one.
package com.google.android.gms.ads.nativead;

/**
 * A native ad: the assets a template view shows.
 */
public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    /**
     * Receives each native ad an AdLoader delivers.
     */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
