package com.google.android.appflow;

/**
 * Told once, after the consent flow of AdmobAdsModule.initConsent, whether ads may be requested.
 */
public interface ConsentCallback {
    void onComplete(boolean isSuccess);
}
