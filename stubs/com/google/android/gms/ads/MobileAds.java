// Stand-in for com.google.android.gms.ads.MobileAds of the Google Mobile Ads SDK, which is not served here.
// Only the members the app calls; it serves nothing real (initialisation completes, no ad is ever served).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * SDK-wide entry point: initialisation, muting and the global request configuration.
 */
public class MobileAds {

    private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    /**
     * Starts the SDK. The listener is called later on the main looper, as the real SDK does; the
     * stand-in has no mediation adapters, so the status lists none.
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        if (listener == null) {
            return;
        }
        StandInAdService.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }

    public static void setAppMuted(boolean muted) {
        // The stand-in plays no ad, so there is no sound to mute.
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        if (configuration != null) {
            requestConfiguration = configuration;
        }
    }
}
