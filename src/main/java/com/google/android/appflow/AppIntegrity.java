package com.google.android.appflow;

import android.app.Activity;

/**
 * The licence gate of the launcher: asks Play for a verdict once and keeps a granted one for the
 * rest of the process. A null verdict means refused.
 */
public class AppIntegrity {

    /**
     * The granted verdict, or null while none was granted. Only check fills it, and only with a
     * granted verdict (tests in this package may put one in directly).
     */
    static volatile Object cachedResult = null;

    private AppIntegrity() {
    }

    public static Object getCachedResult() {
        return cachedResult;
    }

    /**
     * Asks for a verdict now. A granted one is cached and returned; a refusal returns null and
     * leaves the cache as it was.
     */
    public static Object check(Activity activity) {
        Object verdict = LicenceVerdictSource.requestVerdict(activity);
        if (verdict != null) {
            cachedResult = verdict;
        }
        return verdict;
    }
}
