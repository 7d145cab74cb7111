package com.google.android.appflow;

/**
 * Told when the like flag of the quote at a position changes.
 */
public interface QuoteListener {
    void onLikeToggled(boolean isLiked, int position);
}
