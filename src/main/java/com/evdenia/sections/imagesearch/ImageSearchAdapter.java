/*
 * Keeps one growing list of results that callers extend a page at a time with addImages or empty
 * with clearImages. RecyclerView reads that list by position through getItemCount and
 * onBindViewHolder. Each bind fills the title, loads the picture for image files, fixes the tap
 * handler and sets up the row's own ad slot. A tap reports the item found at the row's position at
 * tap time, so rows inserted by later pages cannot make a tap report the wrong item.
 */
package com.evdenia.sections.imagesearch;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdenia.dtos.entity.MediaFile;
import com.google.android.appflow.AdmobAdsModule;
import com.google.android.appflow.AppDrawables;
import com.google.android.appflow.AppServices;
import com.google.android.appflow.BaseAdActivity;
import com.google.android.appflow.MediaDetailsFragment;
import com.google.android.appflow.MenuAdapter;
import com.google.android.appflow.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the image search results: the image, loaded with Glide, and its title. With ads on, a
 * native ad of the given size follows every fifth row (MenuAdapter.bindAdSlot); ads never count as items, so
 * getItemCount stays the paging offset.
 */
public class ImageSearchAdapter extends RecyclerView.Adapter<ImageSearchAdapter.ImageViewHolder> {

    /**
     * Told when an image row is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, MediaFile mediaFile);
    }

    /**
     * Used as the inflater context, as the Glide owner and for turning relative image names into
     * full URLs.
     */
    private final BaseAdActivity activity;
    private final boolean showAds;
    private final AdmobAdsModule.AdSizeType adSizeType;
    /**
     * Owned by the adapter and never handed out, so only addImages and clearImages change it, and
     * each change is followed by a notify call.
     */
    private final List<MediaFile> images = new ArrayList<>();
    /**
     * May stay null; taps are then ignored rather than failing.
     */
    private OnItemClickListener listener;

    public ImageSearchAdapter(BaseAdActivity activity, boolean showAds, AdmobAdsModule.AdSizeType adSizeType) {
        this.activity = activity;
        this.showAds = showAds;
        this.adSizeType = adSizeType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Appends a page of results.
     */
    public void addImages(List<MediaFile> newImages) {
        // A null or empty page returns before any notify, so no empty range is reported to
        // RecyclerView.
        if (newImages == null || newImages.isEmpty()) {
            return;
        }
        // The start is read before addAll: with 20 rows and a page of 10, rows 20 to 29 are
        // reported as inserted and rows 0 to 19 are left alone.
        int start = images.size();
        images.addAll(newImages);
        notifyItemRangeInserted(start, newImages.size());
    }

    public void clearImages() {
        // Every row goes, so the whole data set is reported changed rather than a range.
        images.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Ad slots live inside rows, so the count is the number of results alone.
        return images.size();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(activity).inflate(R.layout.row_image_search, parent, false);
        return new ImageViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        MediaFile mediaFile = images.get(position);
        holder.title.setText(mediaFile.getTitle());
        // A title that is null or only spaces hides the view, so the row keeps no empty text gap.
        holder.title.setVisibility(mediaFile.getTitle() != null && mediaFile.getTitle().trim().length() > 0 ? View.VISIBLE : View.GONE);

        // Relative image names resolve against the server; full URLs stay as they are. Sounds
        // and PDFs show their title only.
        holder.image.setVisibility(MediaDetailsFragment.isImage(mediaFile) ? View.VISIBLE : View.GONE);
        // Only image files start a Glide load; other rows keep their image view gone.
        if (MediaDetailsFragment.isImage(mediaFile)) {
            String imageUrl = AppServices.getInstance().getImageShareHelper().getImageUrl(activity, mediaFile.getUrl());
            Glide.with(activity).load(imageUrl).placeholder(AppDrawables.PLACEHOLDER).centerCrop().into(holder.image);
        }

        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the row was bound, because
                // later inserts may have moved the row.
                int adapterPosition = holder.getAdapterPosition();
                // NO_POSITION comes back while the row is being removed or laid out again, and
                // such a tap is dropped.
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, images.get(adapterPosition));
                }
            }
        });

        // Called on every bind with the result position, so a reused holder gets its ad slot set
        // up again for its new position.
        MenuAdapter.bindAdSlot(holder.adContainer, position, showAds, adSizeType);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        final View content;
        final ImageView image;
        final TextView title;
        final LinearLayout adContainer;

        /**
         * Views are looked up once per holder; row_image_search must contain all four ids.
         */
        ImageViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.row_image_content);
            image = itemView.findViewById(R.id.row_image_view);
            title = itemView.findViewById(R.id.row_image_title);
            adContainer = itemView.findViewById(R.id.row_image_ad_container);
        }
    }
}
