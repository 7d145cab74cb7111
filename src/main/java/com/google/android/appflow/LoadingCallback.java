package com.google.android.appflow;

/**
 * Progress of an asynchronous NetworkModule fetch: started, then finished with the value (or
 * null), a user message and the ResultCode.
 */
public interface LoadingCallback {

    void onLoadingStarted();

    void onLoadingFinished(boolean success, Object value, String message, ResultCode code);
}
