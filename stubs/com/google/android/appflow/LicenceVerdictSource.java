// Stand-in for the Play licence/integrity verdict (Google Play's licensing and Play Integrity services), which can't
// be had here. It serves nothing real and ALWAYS refuses: no verdict is ever returned, whatever the key, setting,
// date, device or start command.
package com.google.android.appflow;

import android.app.Activity;

/**
 * Asks Play whether this install is licensed. Play can't be reached, so there is never a verdict.
 */
public final class LicenceVerdictSource {

    private LicenceVerdictSource() {
    }

    /**
     * The granted verdict, or null when the licence is refused. The stand-in has no Play service
     * to ask, so the answer is always null (refused).
     */
    public static Object requestVerdict(Activity activity) {
        return null;
    }
}
