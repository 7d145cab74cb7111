package com.google.android.appflow;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Records user events and screen views, and reads feature switches from the remote config. Events
 * go to the device log under the tag "Analytics" (no analytics service is reachable).
 */
public class AnalyticsLogger {

    private static final String TAG = "Analytics";
    private final Context context;

    /**
     * Only keeps the context: AppServices builds this inside getInstance, so it must not call
     * AppServices here.
     */
    public AnalyticsLogger(Context context) {
        this.context = context;
    }

    /**
     * Records one event, for example ("Quotes->share", "Id=...").
     */
    public void trackEvent(Context context, String event, String details) {
        Log.i(TAG, "event: " + event + " | " + details + " | from " + sourceName(context));
    }

    /**
     * Records that a screen was shown.
     */
    public void logScreenView(Activity activity, String screenName) {
        Log.i(TAG, "screen_view: " + screenName + " | " + sourceName(activity));
    }

    public FirebaseRemoteConfig getRemoteConfig(Context context) {
        return FirebaseRemoteConfig.getInstance();
    }

    /**
     * A feature switch from the remote config, for example "isBrandLogoEnable".
     */
    public boolean isEnabled(Context context, String key) {
        return getRemoteConfig(context).getBoolean(key);
    }

    private String sourceName(Context source) {
        Context c = source != null ? source : this.context;
        return c != null ? c.getClass().getSimpleName() : "unknown";
    }
}
