/*
 * Builds a plain-text share of a story (intro, optional title and author, the app name and the
 * store link) and sends it through the shared image-share helper.
 */
package com.google.android.appflow;

import com.evdenia.dtos.entity.Story;
import com.evdenia.dtos.models.ShareActivityPayloadDto;

public abstract class StoryShareAction extends BaseController {

    StoryPresenter presenter;

    public StoryShareAction(BaseAdActivity activity, StoryPresenter presenter){
        super(activity);

        this.presenter = presenter;
    }

    public void shareStory(Story story){
        String heading = activity.getResources().getString(StringResources.shareStoryIntro);

        // The quoted title and the author are each added only when non-null, so a story with
        // neither still shares the intro, the app line and the link.
        if(story.getTitle() != null)
            heading += "\"" + story.getTitle() + "\" ";

        if(story.getAuthor() != null)
            heading += ", " + activity.getResources().getString(StringResources.authorPrefix) + " " + story.getAuthor() + ", ";

        heading += "on app Engineers Day Greeting Quotes\r\n";
        // The link is the tiny URL of whichever App AppServices.getApp returns.
        heading += "App Store Link:  " + AppServices.getInstance().getApp().getTinyUrl() + "\r\n";

        String shareSubject = activity.getString(StringResources.shareSubjectFormat, "Engineers Day Greeting Quotes");

        ShareActivityPayloadDto shareActivityPayload = new ShareActivityPayloadDto(activity.getResources().getString(StringResources.shareChooserTitle),
                shareSubject, heading, null, "text/plain", null, null);

        AppServices.getInstance().getImageShareHelper().shareActivityPayload(activity, shareActivityPayload);
    }
}
