// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here.
// Not part of the real SDK: the shared "ad server" of the stand-in classes. It serves nothing real: every request
// is answered with "no fill".
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The ad server of the stand-in SDK. No ad can be had, so every request is answered with a "no
 * fill" error. Answers are posted to the main looper after NO_FILL_DELAY_MS, never delivered on the
 * caller's stack, so a caller that reloads on a failure (as AdmobAdsModule does, a few times in a
 * row, with interstitials) makes one request per delay instead of spinning.
 */
public final class StandInAdService {

    /** The delay of every answer; a stand-in choice (the real SDK answers after a network round trip). */
    public static final long NO_FILL_DELAY_MS = 5000L;

    private static final String TAG = "Ads";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandInAdService() {
    }

    /**
     * The error every request gets.
     */
    public static LoadAdError noFill() {
        return new LoadAdError("No fill.");
    }

    /**
     * Answers a request later on the main looper; the answer is logged the way the SDK logs it.
     * Returns the posted task, which cancel drops.
     */
    public static Runnable answerLater(final String adUnitId, final Runnable answer) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Ad failed to load for " + adUnitId + ": 3 No fill.");
                if (answer != null) {
                    answer.run();
                }
            }
        };
        MAIN.postDelayed(task, NO_FILL_DELAY_MS);
        return task;
    }

    /**
     * Runs a callback on the main looper as soon as it is free (used for completion callbacks).
     */
    public static void post(Runnable callback) {
        MAIN.post(callback);
    }

    /**
     * Drops an answer not yet delivered (a paused or destroyed ad view gets no answer).
     */
    public static void cancel(Runnable task) {
        if (task != null) {
            MAIN.removeCallbacks(task);
        }
    }
}
