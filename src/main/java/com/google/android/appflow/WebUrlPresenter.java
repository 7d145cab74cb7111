package com.google.android.appflow;

import com.evdenia.dtos.entity.WebUrl;
import com.evdenia.dtos.models.ShareActivityPayloadDto;

import java.util.List;

/**
 * Gives the view a WebUrl, either the one passed in or one fetched by pid, and handles favourite
 * and share.
 */
public class WebUrlPresenter extends BasePresenter {

    WebUrlView view;
    WebUrl webUrl;
    BaseAdActivity activity;

    public WebUrlPresenter(BaseAdActivity activity, WebUrlView view, WebUrl webUrl) {
        super(activity, view);
        this.view = view;
        this.webUrl = webUrl;
        this.activity = activity;
    }

    /**
     * Only the first result is shown; a null or empty list sends null to the view.
     */
    private void handleResult(List url, String pid) {
        if (url != null && url.size() > 0) {
            this.view.showWebUrl((WebUrl) url.get(0));
        } else {
            this.view.showWebUrl(null);
        }
    }

    public void load(String pid) {
        // A WebUrl given at construction skips fetching, and pid is then ignored.
        if (this.webUrl != null) {
            this.view.showWebUrl(this.webUrl);
        } else {
            DataRepository.getInstance().getWebUrls(this.activity, pid, null, (url, error) -> handleResult((List) url, error));
        }

    }

    public void toggleFavourite(WebUrl bestQuotesCategory) {
        // Flipped and shown before saving, so the view, the store and the toast all reflect the
        // new state.
        bestQuotesCategory.setLiked(!bestQuotesCategory.isLiked());
        this.view.setLiked(bestQuotesCategory.isLiked());
        AppServices.getInstance().getFavoritesStore().saveWebUrl(bestQuotesCategory);

        String message = null;
        if (bestQuotesCategory.isLiked()) {
            AppServices.getInstance().getTracker().trackEvent(this.activity, "WebUrl->add in fav", "Id=" + bestQuotesCategory.getUuid());
            message = "Added in your favourites.";
        } else {
            AppServices.getInstance().getTracker().trackEvent(this.activity, "WebUrl->remove from fav", "Id=" + bestQuotesCategory.getUuid());
            message = "Removed from your favourites.";
        }
        this.activity.showToast(message);

    }

    public void share(WebUrl bestQuotesCategory) {
        AppServices.getInstance().getTracker().trackEvent(this.activity, "WebUrl->share", "Id=" + bestQuotesCategory.getUuid());
        // Share text is the title, CRLF, the file path, then a blank line.
        String sharingText = bestQuotesCategory.getTitle() + "\r\n";
        sharingText += bestQuotesCategory.getFilepath() + "\r\n\r\n";

        ShareActivityPayloadDto payloadDto = new ShareActivityPayloadDto("Share via:", "Shared by " + "Engineers Day Greeting Quotes App", sharingText, null, "text/plain", null, null);
        AppServices.getInstance().getImageShareHelper().shareActivityPayload(this.activity, payloadDto);
    }
}
