// Stand-in for the UMP consent SDK's ConsentForm listener type (com.google.android.ump), which is not served here.
// Only the members the app calls; it serves nothing real.
package com.google.android.appflow;

/**
 * Holds the listener type of the consent forms shown by ConsentUtils.
 */
public final class ConsentForms {

    private ConsentForms() {
    }

    /**
     * Called once a consent or privacy options form is closed; the error is null when the form
     * closed normally.
     */
    public interface OnDismissedListener {
        void onDismissed(ConsentFormError error);
    }
}
