// Stand-in for the UMP consent SDK's ConsentInformation (com.google.android.ump), which is not served here.
// Only the members the app calls. It serves nothing real: no consent server is reached; consent is "not required"
// here, so ads may be requested and no privacy options entry point is needed.
package com.google.android.appflow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's consent state. A request refreshes it on every launch; in this stand-in the answer is
 * always "consent not required".
 */
public class ConsentHelper {

    /**
     * Whether the app must offer an entry point to change the privacy choices.
     */
    public enum PrivacyOptionsRequirement {
        UNKNOWN,
        NOT_REQUIRED,
        REQUIRED
    }

    /** Called when the consent state was refreshed. */
    public interface OnUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    /** Called when the consent state could not be refreshed. */
    public interface OnUpdateFailureListener {
        void onConsentInfoUpdateFailure(ConsentFormError error);
    }

    /**
     * The parameters of a consent request (the app uses the defaults).
     */
    public static class RequestParams {

        private RequestParams() {
        }

        public static class Builder {

            public Builder() {
            }

            public RequestParams build() {
                return new RequestParams();
            }
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PrivacyOptionsRequirement privacyOptionsRequirement = PrivacyOptionsRequirement.UNKNOWN;

    ConsentHelper() {
    }

    /**
     * Refreshes the consent state. The answer ("not required") is delivered later on the main
     * looper, as the real SDK delivers it; the stand-in reaches no server, so it never fails.
     */
    public void requestConsent(Activity activity, RequestParams params, final OnUpdateSuccessListener onSuccess,
                               final OnUpdateFailureListener onFailure) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                privacyOptionsRequirement = PrivacyOptionsRequirement.NOT_REQUIRED;
                if (onSuccess != null) {
                    onSuccess.onConsentInfoUpdateSuccess();
                }
            }
        });
    }

    /**
     * Consent is not required where the stand-in runs, so ads may always be requested.
     */
    public boolean canRequestAds() {
        return true;
    }

    /**
     * UNKNOWN until the first request has been answered, then NOT_REQUIRED.
     */
    public PrivacyOptionsRequirement getPrivacyOptionsRequirement() {
        return privacyOptionsRequirement;
    }
}
