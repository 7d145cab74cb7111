// Stand-in for com.google.android.gms.ads.LoadAdError of the Google Mobile Ads SDK, which is not served here.
// Only the members the app calls; it serves nothing real (the stand-in SDK only ever reports "no fill").
package com.google.android.gms.ads;

/**
 * Why an ad request failed.
 */
public class LoadAdError {

    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
