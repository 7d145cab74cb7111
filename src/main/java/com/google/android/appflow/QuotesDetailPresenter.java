package com.google.android.appflow;

import com.evdenia.dtos.entity.Quote;

/**
 * Drives the quote detail screen: shows its quote and runs the like and share actions on it.
 * The like state goes back to the view's like icon.
 */
public class QuotesDetailPresenter extends QuoteItemActions {

    private final QuotesDetailView view;
    private final Quote quote;

    public QuotesDetailPresenter(BaseAdActivity activity, QuotesDetailView view, Quote quote) {
        super(activity, (isLiked, position) -> view.updateLikeIcon(isLiked, position));
        this.view = view;
        this.quote = quote;
    }

    /**
     * Shows the quote the screen was opened with; with none there is nothing to show and the view
     * gets null.
     */
    public void load(String sectionUuid) {
        if (quote == null) {
            AppServices.getInstance().getLogger().log("QuotesDetailPresenter", "No quote given for section " + sectionUuid);
        }
        view.setQuote(quote);
    }

    public void shareAsText(Quote item) {
        shareQuote(item);
    }
}
