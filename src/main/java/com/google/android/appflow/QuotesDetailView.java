package com.google.android.appflow;

import com.evdenia.dtos.entity.Quote;

/**
 * The screen showing one quote.
 */
public interface QuotesDetailView {
    /**
     * Shows the quote; null when there is none.
     */
    void setQuote(Quote quote);

    void updateLikeIcon(boolean isLiked, int position);
}
