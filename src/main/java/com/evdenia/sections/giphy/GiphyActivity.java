/*
 * Shows one GIF picked from a GIF picker dialog and shares it. The picker key comes from the app
 * config load. Once a key over 5 characters is stored, the pick button and the empty view open the
 * dialog. onGifPicked loads the GIF with Glide and sets the view tag, which hasGifSelected,
 * onSaveInstanceState and the share button read. A picker request made after state is saved is
 * marked in pickerPending and replayed in onResumeFragments.
 */
package com.evdenia.sections.giphy;

import android.os.Bundle;
import android.view.View;

import com.giphy.sdk.core.models.Media;
import com.google.android.appflow.AppServices;
import com.google.android.appflow.BaseAdActivity;
import com.google.android.appflow.DataRepository;
import com.google.android.appflow.AppDrawables;
import com.google.android.appflow.GifContentType;
import com.google.android.appflow.GifPickerDialog;
import com.google.android.appflow.GifPickerSettings;
import com.google.android.appflow.GiphyScreenBinding;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evdenia.dtos.entity.App;

/**
 * Lets the user pick a GIF and share it. The picked Media is kept as the tag of gifImage, and is
 * saved with the instance state so that a recreated screen keeps it.
 */
public class GiphyActivity extends BaseAdActivity implements GifPickerDialog.SelectionListener {
    GiphyScreenBinding binding;
    private String giphySdkKey = null;
    /**
     * Set when a picker request arrives after state is saved; cleared and acted on in
     * onResumeFragments.
     */
    private boolean pickerPending = false;

    static void onPickerButtonClicked(final GiphyActivity activity) {
        activity.showGiphyDialog();
    }

    @Override
    public String getScreenTitle() {
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = GiphyScreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setUpToolbarAndBanner(binding.toolbar, binding.bannerContainer, binding.bannerPlaceholder, null);
        updateEmptyState();
        // The saved GIF is restored before the config load starts, so onAppConfigLoaded sees a
        // selection and does not open the picker by itself.
        Media picked = savedInstanceState != null ? (Media) savedInstanceState.getSerializable("picked_gif") : null;
        if (picked != null) {
            onGifPicked(picked, null, null);
        }

        DataRepository.getInstance().loadApp(GiphyActivity.this, "YOUR_APP_ID", (result, error) -> {
            onAppConfigLoaded((App) result, error);
        });

        binding.pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPickerButtonClicked(GiphyActivity.this);
            }
        });
        binding.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPickerButtonClicked(GiphyActivity.this);
            }
        });
        binding.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object obj = binding.gifImage.getTag();
                // A missing tag or a non-Media tag means nothing is picked, so sharing does
                // nothing.
                if (obj == null || !(obj instanceof Media)) {
                    return;
                }

                Media media = (Media) binding.gifImage.getTag();
                // Shares the original rendition, passing its size and URL.
                AppServices.getInstance().getImageShareHelper().shareGif(GiphyActivity.this, media.getImages().getOriginal().getGifSize(), media.getImages().getOriginal().getGifUrl());
            }
        });
    }

    private void onAppConfigLoaded(App result, String error) {
        // The trimmed key must be longer than 5 characters. Otherwise giphySdkKey stays null and
        // both picker buttons do nothing; a failed load shows its error. The picker opens by itself
        // only while nothing is picked.
        if (null != result && null != result.getGiphySdkKey() && result.getGiphySdkKey().trim().length() > 5) {
            giphySdkKey = result.getGiphySdkKey().trim();
            if (!hasGifSelected()) {
                showGiphyDialog();
            }
        } else if (error != null) {
            showToast(error);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is stored when no GIF is picked, so a restore then leaves picked null.
        if (hasGifSelected()) {
            outState.putSerializable("picked_gif", (Media) binding.gifImage.getTag());
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (pickerPending) {
            // The flag is cleared first; if state is saved again, showGiphyDialog sets it anew.
            pickerPending = false;
            showGiphyDialog();
        }
    }

    private boolean hasGifSelected() {
        return binding.gifImage.getTag() != null;
    }

    private void updateEmptyState() {
        // Both views are hidden first, so exactly one ends up visible: the image with a selection,
        // the empty view without.
        binding.gifImage.setVisibility(View.GONE);
        binding.emptyView.setVisibility(View.GONE);
        if (hasGifSelected()) {
            binding.gifImage.setVisibility(View.VISIBLE);
        } else {
            binding.emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showGiphyDialog() {
        // Does nothing until a key has been loaded. Once the state is saved, the picker waits for
        // the screen to resume.
        if (giphySdkKey != null && getSupportFragmentManager().isStateSaved()) {
            // Showing a DialogFragment after state is saved throws IllegalStateException, so the
            // request is deferred instead.
            pickerPending = true;
        } else if (giphySdkKey != null) {
            GifPickerSettings settings = new GifPickerSettings();
            GifPickerDialog.Companion.newInstance(settings, giphySdkKey).show(getSupportFragmentManager(), "giphy_dialog");
        }
    }

    @Override
    public void onGifPicked(Media media, String searchTerm, GifContentType contentType) {
        String gifURL = media.getImages().getOriginal().getGifUrl();
        // Glide shows the placeholder drawable until the GIF loads and picks the disk cache
        // strategy itself.
        com.bumptech.glide.Glide.with(this).load(gifURL).placeholder(AppDrawables.gifPlaceholder).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(binding.gifImage);
        // The tag is set before updateEmptyState because that method reads it to decide which view
        // to show.
        binding.gifImage.setTag(media);
        updateEmptyState();
    }

    /**
     * Closing the picker without a pick leaves the current GIF and views unchanged.
     */
    @Override
    public void onPickerDismissed(GifContentType contentType) {}
}
