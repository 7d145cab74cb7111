package com.google.android.appflow;

/**
 * Result hand-back of the navigation calls: an open* method that shows its screen in place gives
 * the screen's Bundle to the caller's Callback.
 */
public final class FragmentResult {

    private FragmentResult() {}

    /**
     * Receives the result of a navigation call (the Bundle naming the fragment to show).
     */
    public interface Callback {
        void onResult(Object result);
    }
}
