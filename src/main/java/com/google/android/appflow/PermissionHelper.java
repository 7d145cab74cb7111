package com.google.android.appflow;

/**
 * Types for BaseActivity.requestPermission.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    /**
     * Receives the answer to one permission request: whether it was granted, and the request code
     * it was asked with.
     */
    @FunctionalInterface
    public interface PermissionCallback {
        void onResult(boolean granted, int requestCode);
    }
}
