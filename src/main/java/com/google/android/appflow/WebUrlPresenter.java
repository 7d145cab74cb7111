/*
 * Gives WebUrlView a single web URL and handles liking and sharing it. load shows the URL passed
 * at construction if there is one, and otherwise fetches by id from DataRepository and shows the
 * first result, or null if there is none. toggleFavourite flips the liked flag, updates the view,
 * saves it to the favourites store, tracks the event and shows a toast.
 */
package com.google.android.appflow;

import com.evdenia.dtos.entity.WebUrl;
import com.evdenia.dtos.models.ShareActivityPayloadDto;

import java.util.List;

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
     * The error string is not used; a null or empty list shows null, and with several results only
     * the first is shown.
     */
    private void handleResult(List urls, String error) {
        if (urls != null && urls.size() > 0) {
            this.view.showWebUrl((WebUrl) urls.get(0));
        } else {
            this.view.showWebUrl(null);
        }
    }

    public void load(String pid) {
        if (this.webUrl != null) {
            this.view.showWebUrl(this.webUrl);
        } else {
            DataRepository.getInstance().getWebUrls(this.activity, pid, null, (url, error) -> handleResult((List) url, error));
        }

    }

    public void toggleFavourite(WebUrl webUrl) {
        // The flag is flipped before saving, so the stored entry and the toast both reflect the
        // new state.
        webUrl.setLiked(!webUrl.isLiked());
        this.view.setLiked(webUrl.isLiked());
        AppServices.getInstance().getFavoritesStore().saveWebUrl(webUrl);

        String message = null;
        if (webUrl.isLiked()) {
            AppServices.getInstance().getTracker().trackEvent(this.activity, "WebUrl->add in fav", "Id=" + webUrl.getUuid());
            message = "Added in your favourites.";
        } else {
            AppServices.getInstance().getTracker().trackEvent(this.activity, "WebUrl->remove from fav", "Id=" + webUrl.getUuid());
            message = "Removed from your favourites.";
        }
        this.activity.showToast(message);

    }

    public void share(WebUrl webUrl) {
        AppServices.getInstance().getTracker().trackEvent(this.activity, "WebUrl->share", "Id=" + webUrl.getUuid());
        // The shared text is the title, a CRLF, the file path and two more CRLFs.
        String sharingText = webUrl.getTitle() + "\r\n";
        sharingText += webUrl.getFilepath() + "\r\n\r\n";

        ShareActivityPayloadDto payloadDto = new ShareActivityPayloadDto("Share via:", "Shared by " + "Engineers Day Greeting Quotes App", sharingText, null, "text/plain", null, null);
        AppServices.getInstance().getImageShareHelper().shareActivityPayload(this.activity, payloadDto);
    }
}
