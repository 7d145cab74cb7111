// Stand-in for com.google.android.gms.ads.FullScreenContentCallback of the Google Mobile Ads SDK, which is not served
// here. Only the members the app calls; it serves nothing real (no full-screen ad is ever shown by the stand-in).
package com.google.android.gms.ads;

/**
 * Events of a full-screen ad. The app overrides the ones it needs; the others stay no-ops, as in
 * the real SDK.
 */
public abstract class FullScreenContentCallback {

    public FullScreenContentCallback() {
    }

    /** Called when the user closes the ad. The base class takes no action. */
    public void onAdDismissedFullScreenContent() {
        // A hook for subclasses: the SDK itself has nothing to do here.
    }
}
