/*
 * Presenter for a single HTML template page. It shows a page passed in directly or fetches one by
 * path from DataRepository, flips the page's liked state and saves it to the favorites store, and
 * shares the page title as plain text. The view receives every result, and the activity supplies
 * resources, snackbar messages and the analytics context.
 */
package com.google.android.appflow;

import com.evdenia.dtos.entity.HtmlTemplatePage;
import com.evdenia.dtos.models.ShareActivityPayloadDto;

import java.util.List;

public class HtmlTemplatePresenter extends BasePresenter
{
    HtmlTemplateView view;
    HtmlTemplatePage page;
    BaseAdActivity activity;

    public HtmlTemplatePresenter(BaseAdActivity activity, HtmlTemplateView view, HtmlTemplatePage page){
        super(activity, view);

        this.view = view;
        this.page = page;
        this.activity = activity;
    }

    /**
     * Only the first fetched page is shown; a null or empty list passes null to the view, and
     * errorMsg is not used.
     */
    private void onTemplateLoaded(List<HtmlTemplatePage> list, String errorMsg){
        if(list != null && list.size() > 0)
            view.showPage(list.get(0));
        else
            view.showPage(null);
    }

    public void loadTemplate(String pagePath){
        // A page given at construction takes priority, and pagePath is then ignored.
        if(page != null){
            view.showPage(page);
        }
        else{
            //Fetch the template page
            DataRepository.getInstance().fetchPages(activity, pagePath, null, this::onTemplateLoaded);
        }
    }

    public void toggleLike(HtmlTemplatePage page){
        // The new state is passed to the view before the page is saved; the snackbar text and the
        // analytics event then follow the new liked value.
        page.setLiked(!page.isLiked());
        view.onLikeChanged(page.isLiked());
        AppServices.getInstance().getFavoritesStore().updateHtmlTemplatePage(page);

        String snackbarMsg = activity.getResources().getString(StringResources.removedFromFavorites);
        if(page.isLiked()) {
            snackbarMsg = activity.getResources().getString(StringResources.addedToFavorites);
            AppServices.getInstance().getTracker().trackEvent(activity, "HtmlPage->add in fav", "Id=" + page.getUuid() + ", title=" + page.getTitle());
        }
        else
            AppServices.getInstance().getTracker().trackEvent(activity, "HtmlPage->remove from fav", "Id=" + page.getUuid() + ", title=" + page.getTitle());

        activity.showMessage(snackbarMsg);
    }

    public void sharePage(HtmlTemplatePage page){
        AppServices.getInstance().getTracker().trackEvent(activity, "HtmlPage->share", "Id=" + page.getUuid() + ", title=" + page.getTitle());
        // Only the title, followed by CRLF, goes into the shared text.
        String shareText = page.getTitle() + "\r\n";
        ShareActivityPayloadDto shareActivityPayload = new ShareActivityPayloadDto("Share via:",
                "Shared by Engineers Day Greeting Quotes App", shareText, null, "text/plain", null, null);
        AppServices.getInstance().getImageShareHelper().shareActivityPayload(activity, shareActivityPayload);
    }
}
