package com.google.android.appflow;

/**
 * Outcome of a backend request.
 */
public enum ResultCode {
    SUCCESS,
    SERVER_ERROR,
    INTERNET_OFFLINE
}
