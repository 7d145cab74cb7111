// Stand-in for com.google.android.gms.ads.RequestConfiguration of the Google Mobile Ads SDK, which is not served here.
// Only the members the app calls; it serves nothing real.
package com.google.android.gms.ads;

/**
 * Global settings applied to every ad request: the maximum content rating and the child-directed
 * and under-age-of-consent tags (-1 means unspecified, 1 means true, as in the real SDK).
 */
public class RequestConfiguration {

    private final String maxAdContentRating;
    private final int tagForChildDirectedTreatment;
    private final int tagForUnderAgeOfConsent;

    RequestConfiguration(String maxAdContentRating, int tagForChildDirectedTreatment, int tagForUnderAgeOfConsent) {
        this.maxAdContentRating = maxAdContentRating;
        this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    /**
     * A builder that starts from this configuration's values.
     */
    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.maxAdContentRating = maxAdContentRating;
        builder.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
        builder.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
        return builder;
    }

    public static class Builder {
        private String maxAdContentRating = "";
        private int tagForChildDirectedTreatment = -1;
        private int tagForUnderAgeOfConsent = -1;

        public Builder() {
        }

        public Builder setMaxAdContentRating(String rating) {
            this.maxAdContentRating = rating == null ? "" : rating;
            return this;
        }

        public Builder setTagForChildDirectedTreatment(int tag) {
            this.tagForChildDirectedTreatment = tag;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(int tag) {
            this.tagForUnderAgeOfConsent = tag;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(maxAdContentRating, tagForChildDirectedTreatment, tagForUnderAgeOfConsent);
        }
    }
}
