/*
 * Handles the actions on a quote list item. Toggling a like flips the quote's flag, tells the
 * listener, saves the quote to the favorites store, tracks the change and shows a toast. Sharing
 * wraps the formatted text in a plain-text payload for ImageShareHelper's share flow.
 */
package com.google.android.appflow;

import com.evdenia.dtos.entity.Quote;
import com.evdenia.dtos.models.ShareActivityPayloadDto;

public abstract class QuoteItemActions extends BaseController {

    QuoteListener listener;

    public QuoteItemActions(BaseAdActivity activity, QuoteListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void toggleLike(Quote item, int position) {
        // The flag flips first, so the listener, the favorites store and the toast all see the new
        // state; the quote is saved on both like and unlike.
        item.setLiked(!item.isLiked());
        listener.onLikeToggled(item.isLiked(), position);
        AppServices.getInstance().getFavoritesStore().saveFavorite(item);
        String msg = activity.getResources().getString(StringResources.removed_from_favourites);
        if (item.isLiked()) {
            msg = activity.getResources().getString(StringResources.added_to_favourites);
            AppServices.getInstance().getTracker().trackEvent(activity, "Quotes->add in fav", "Id=" + item.getUuid());
        } else {
            AppServices.getInstance().getTracker().trackEvent(activity, "Quotes->remove from fav", "Id=" + item.getUuid());
        }
        activity.showToast(msg);

    }


    public void shareQuote(Quote item) {
        String content = StringUtils.formatContent(item.getContent()) + "";

        AppServices.getInstance().getTracker().trackEvent(activity, "Quotes->share", "Id=" + item.getUuid());

        // Text-only payload, but it still goes through the storage permission check and the
        // interstitial before the share screen opens.
        ShareActivityPayloadDto payload = new ShareActivityPayloadDto("Share via:", "Shared by Engineers Day Greeting Quotes App", content, null, "text/plain", null, null);
        AppServices.getInstance().getImageShareHelper().shareActivityPayload(activity, payload);
    }

}
