// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd of the Google Mobile Ads SDK, which is not
// served here. Only the members the app calls. It serves nothing real: every load fails with "no fill", delivered
// later on the main looper (StandInAdService.NO_FILL_DELAY_MS), never on the caller's stack.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.StandInAdService;

/**
 * A full-screen ad. Instances come only from a successful load, which the stand-in never has.
 */
public abstract class InterstitialAd {

    /**
     * Loads an interstitial. The stand-in server has no ad: the callback gets a "no fill" error
     * after a delay, on the main looper.
     */
    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        if (callback == null) {
            return;
        }
        StandInAdService.answerLater(adUnitId + " (interstitial)", new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(StandInAdService.noFill());
            }
        });
    }

    public abstract void show(Activity activity);

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
}
