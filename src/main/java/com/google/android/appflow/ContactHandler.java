package com.google.android.appflow;

/**
 * The contacts screen that a contacts controller serves. The controller only keeps it; it calls
 * nothing on it.
 */
public interface ContactHandler {
}
