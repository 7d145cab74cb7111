// Stand-in for com.google.android.gms.ads.LoadAdError of the Google Mobile Ads SDK, which is not served here.
// Only the members the app calls; it serves nothing real (the stand-in SDK only ever reports "no fill").
package com.google.android.gms.ads;

/**
 * Why an ad request failed: a numeric code, a message and the domain that raised it.
 */
public class LoadAdError {

    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message='" + message + "', domain='" + domain + "'}";
    }
}
