// Stand-in for com.google.android.gms.ads.initialization.OnInitializationCompleteListener of the Google Mobile Ads
// SDK, which is not served here. Serves nothing real.
package com.google.android.gms.ads.initialization;

/**
 * Called on the main thread once MobileAds.initialize has finished.
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
