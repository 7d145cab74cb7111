package com.google.android.appflow;

import android.graphics.Bitmap;
import android.net.Uri;

import com.evdenia.dtos.models.ShareActivityPayloadDto;

import java.io.File;

/**
 * "Share as image" of the quote detail screen: captures the quote's text view as a bitmap, writes
 * it to a PNG file and opens the share screen with that image.
 */
public class ShareQuoteImageTask implements Runnable {

    private final QuotesDetailFragment fragment;

    public ShareQuoteImageTask(QuotesDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final BaseAdActivity activity = fragment.activity;
        if (activity == null || fragment.binding == null) {
            return;
        }
        activity.showProgress();
        AppServices.getInstance().getImageShareHelper().captureViewBitmap(activity, fragment.binding.quoteText, new ImageCallback() {
            @Override
            public void onSuccess(Object result) {
                AppServices.getInstance().getImageShareHelper().shareBitmap(activity, (Bitmap) result, Bitmap.CompressFormat.PNG, file -> onImageSaved(activity, file));
            }

            @Override
            public void onError(String message, Throwable cause) {
                activity.hideProgress();
                AppServices.getInstance().getLogger().log("ShareQuoteImageTask", "capture failed: " + message);
            }
        });
    }

    /**
     * The file is null when the storage permission was denied; nothing is shared then.
     */
    private void onImageSaved(BaseAdActivity activity, Object file) {
        activity.hideProgress();
        if (!(file instanceof File)) {
            return;
        }
        Uri imageUri = FileHelper.getUriForFile(activity, (File) file);
        if (imageUri != null) {
            ShareActivityPayloadDto payload = new ShareActivityPayloadDto("Share via:", "Shared by Engineers Day Greeting Quotes App",
                    null, imageUri.toString(), "image/*", null, null);
            AppServices.getInstance().getImageShareHelper().shareActivityPayload(activity, payload);
        }
    }
}
