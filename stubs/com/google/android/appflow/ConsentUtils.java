// Stand-in for the UMP consent SDK's UserMessagingPlatform (com.google.android.ump), which is not served here.
// Only the members the app calls. It serves nothing real: consent is not required, so no form is ever shown; each
// form call reports "dismissed, no error" on the main looper.
package com.google.android.appflow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Entry points of the consent flow: the app's consent state and its two forms.
 */
public final class ConsentUtils {

    private static ConsentHelper consentHelper;

    private ConsentUtils() {
    }

    /**
     * The app-wide consent state, one per process.
     */
    public static synchronized ConsentHelper createConsentHelper(Context context) {
        if (consentHelper == null) {
            consentHelper = new ConsentHelper();
        }
        return consentHelper;
    }

    /**
     * Shows the consent form if consent is required. It never is here, so the listener hears at
     * once (on the main looper) that the form closed without error.
     */
    public static void showForm(Activity activity, ConsentForms.OnDismissedListener listener) {
        dismissLater(listener);
    }

    /**
     * Shows the privacy options form. No privacy options are required here, so there is no form:
     * the listener hears on the main looper that it closed without error.
     */
    public static void showPrivacyForm(Activity activity, ConsentForms.OnDismissedListener listener) {
        dismissLater(listener);
    }

    private static void dismissLater(final ConsentForms.OnDismissedListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDismissed(null);
            }
        });
    }
}
