/*
 * Shows the one media file passed in the arguments. Glide loads it when it is an image; otherwise
 * the image view is hidden, and the title is set in both cases. The share button picks one of
 * three routes: non-image files go through the sound-file share by title, remote images are shared
 * from their URL, and local images go through a content URI. The download button appears only for
 * remote URLs.
 */
package com.google.android.appflow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.evdenia.dtos.entity.MediaFile;
import com.evdenia.dtos.models.ShareActivityPayloadDto;

import java.io.File;

/**
 * One media file: the image, or the title of a sound or PDF, with share and download. Files of
 * the app's own folder are shared as they are and have nothing to download.
 */
public class MediaDetailsFragment extends Fragment {

    public static MediaDetailsFragment newInstance(Bundle args) {
        MediaDetailsFragment fragment = new MediaDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Everything but the sounds, audio, ringtone and PDF kinds is an image.
     */
    public static boolean isImage(MediaFile file) {
        // A type inside the closed range SECTION_SOUNDS to SECTION_PDF is not an image; a type
        // below it, above it or null counts as an image.
        Long type = file.getFileType();
        return type == null || type < SectionType.SECTION_SOUNDS.getValue() || type > SectionType.SECTION_PDF.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseAdActivity activity = (BaseAdActivity) getActivity();
        MediaFile file = getArguments().getParcelable(FragmentFactory.BUNDLE_KEY_MEDIA_FILE);
        // The helper turns the stored URL into the one Glide loads, sharing uses and download
        // fetches; only a value starting with "http" counts as remote.
        String url = AppServices.getInstance().getImageShareHelper().getImageUrl(activity, file.getUrl());
        boolean remote = url != null && url.startsWith("http");
        View view = inflater.inflate(R.layout.media_details, container, false);
        ImageView image = view.findViewById(R.id.media_image);
        if (isImage(file)) {
            Glide.with(this).load(url).placeholder(AppDrawables.PLACEHOLDER).into(image);
        } else {
            image.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.media_title)).setText(file.getTitle());
        view.findViewById(R.id.media_share).setOnClickListener(v -> {
            if (!isImage(file)) {
                AppServices.getInstance().getAppFlowHelper().shareSoundFile(activity, file.getTitle(), null);
            } else if (remote) {
                // A missing size is passed as 0.
                AppServices.getInstance().getImageShareHelper().shareImageFromUrl(activity, file.getSize() != null ? file.getSize() : 0, url);
            } else {
                // A local path is shared as a FileHelper content URI rather than as the raw path,
                // and is tagged with the your-creations section name.
                String uri = String.valueOf(FileHelper.getUriForFile(activity, new File(url)));
                AppServices.getInstance().getImageShareHelper().shareActivityPayload(activity, new ShareActivityPayloadDto("Share via:", null, null, uri, "image/*", null, SectionType.SECTION_YOUR_CREATIONS_GALLERY.name()));
            }
        });
        View download = view.findViewById(R.id.media_download);
        // Only remote files get a download button; for a local path the button is hidden, though
        // its listener is still set.
        download.setVisibility(remote ? View.VISIBLE : View.GONE);
        download.setOnClickListener(v -> AppServices.getInstance().getAppFlowHelper().downloadFile(activity, url, FileHelper.getFileName(activity, url), file.getTitle(), activity.getAppName()));
        return view;
    }
}
