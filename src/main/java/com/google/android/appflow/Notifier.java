package com.google.android.appflow;

import android.content.Context;

/**
 * Notification helper held by AppServices. Nothing posts notifications yet, so it only keeps the
 * application context; like every helper AppServices builds, its constructor does not call back
 * into AppServices.
 */
public class Notifier {

    private final Context context;

    public Notifier(Context context) {
        this.context = context;
    }
}
