package com.google.android.appflow;

import com.evdenia.dtos.entity.HtmlTemplatePage;

/**
 * The screen showing one HTML template page.
 */
public interface HtmlTemplateView {
    /**
     * Shows the page, or the empty state for null.
     */
    void showPage(HtmlTemplatePage page);

    void onLikeChanged(boolean isLiked);
}
