// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus of the Google Mobile Ads SDK, which is
// not served here. The app only receives it; the stand-in SDK has no mediation adapters to report. Serves nothing real.
package com.google.android.gms.ads.initialization;

/**
 * The state of the SDK after initialisation (no mediation adapters in the stand-in).
 */
public class InitializationStatus {

    public InitializationStatus() {
    }
}
