package com.google.android.appflow;

import com.evdenia.dtos.entity.WebUrl;

/**
 * The screen showing one web link.
 */
public interface WebUrlView {
    /**
     * Shows the link, or the empty state for null.
     */
    void showWebUrl(WebUrl url);

    void setLiked(boolean isLiked);
}
