package com.google.android.appflow;

/**
 * Result of an image job: onSuccess gets the Bitmap, File or null the job produced; onError gets
 * a message and, when there is one, the cause.
 */
public interface ImageCallback {
    void onSuccess(Object result);

    void onError(String message, Throwable cause);
}
