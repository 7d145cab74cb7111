package com.google.android.appflow;

import android.content.Context;
import android.util.Log;

/**
 * Thin wrapper over android.util.Log. Built by AppServices, so its constructor only keeps the
 * context and never calls back into AppServices.
 */
public class Logger {

    private final Context context;

    public Logger(Context context) {
        this.context = context;
    }

    /** An informational line. */
    public void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    /** A debug line. */
    public void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /** An error line with the throwable's stack trace (the throwable may be null). */
    public void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
