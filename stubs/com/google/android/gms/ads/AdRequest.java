// Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK, which is not served here.
// Only the members the app calls; it serves nothing real.
package com.google.android.gms.ads;

/**
 * One ad request. The app only builds plain requests (no keywords, no extras).
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
