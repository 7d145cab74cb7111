package com.google.android.appflow;

import android.graphics.Typeface;

/**
 * Builds the query string of a downloadable-font request. With only a family name, the query is
 * the family name itself, which the provider reads as "name=<family>".
 */
public class FontQueryBuilder {

    private final String familyName;

    public FontQueryBuilder(String familyName) {
        this.familyName = familyName;
    }

    public String build() {
        return familyName;
    }

    /**
     * Result of AppFlowHelper.loadFont: ok with the typeface, or false with null.
     */
    public interface Callback {
        void onResult(boolean ok, Typeface typeface);
    }
}
