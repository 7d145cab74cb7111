package com.google.android.appflow;

/**
 * The certificate sets a downloadable-font provider must be signed with.
 */
public final class FontCertificates {

    private FontCertificates() {
    }

    /** Array resource holding one string-array per certificate set (development, production). */
    public static final int SETS = R.array.com_google_android_gms_fonts_certs;
}
