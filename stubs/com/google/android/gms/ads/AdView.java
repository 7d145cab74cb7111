// Stand-in for com.google.android.gms.ads.AdView of the Google Mobile Ads SDK, which is not served here.
// Only the members the app calls. It serves nothing real: a banner view that stays empty, since every request is
// answered with "no fill" (see StandInAdService).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner slot. It is a real view that the app adds to its layout; no ad ever fills it, so it
 * shows nothing.
 */
public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private boolean paused = false;
    private boolean destroyed = false;
    /** True while a request waits for its answer. */
    private boolean loading = false;
    /** The posted answer of the pending request, if any. */
    private Runnable pendingTask;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Requests a banner. The answer (no fill) comes later on the main looper and leaves the view
     * empty. A destroyed view makes no request; a paused one gets its answer once resumed.
     */
    public void loadAd(AdRequest request) {
        if (destroyed) {
            return;
        }
        loading = true;
        askServer();
    }

    public void pause() {
        paused = true;
        StandInAdService.cancel(pendingTask);
        pendingTask = null;
    }

    public void resume() {
        paused = false;
        askServer();
    }

    /**
     * Releases the view: a pending answer is dropped and later requests are ignored.
     */
    public void destroy() {
        destroyed = true;
        loading = false;
        StandInAdService.cancel(pendingTask);
        pendingTask = null;
        removeAllViews();
    }

    private void askServer() {
        if (!loading || paused || destroyed) {
            return;
        }
        StandInAdService.cancel(pendingTask);
        pendingTask = StandInAdService.answerLater(adUnitId + " (" + adSize + ")", new Runnable() {
            @Override
            public void run() {
                // No fill: the slot keeps showing nothing.
                pendingTask = null;
                loading = false;
                removeAllViews();
            }
        });
    }
}
