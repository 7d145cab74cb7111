/*
 * Adapts a list of Menu items to rows that show each title, and reports taps through
 * OnItemClickListener. setItems and clear replace the rows and addAll appends them, each notifying
 * the RecyclerView of the change. Every row holds an ad container. The static bindAdSlot fills it
 * with a native ad from the ad manager at every AD_INTERVAL-th position when ads are on, and other
 * lists can call it too.
 */
package com.google.android.appflow;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdenia.dtos.entity.Menu;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the menu list, one per Menu. With ads on, a native ad of the given size follows every
 * AD_INTERVAL-th row; ads never count as items.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    /**
     * Because position + 1 must be a multiple of this, ad slots fall at positions 4, 9, 14 and so
     * on.
     */
    private static final int AD_INTERVAL = 5;

    /**
     * Told when a menu row is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, Menu menu);
    }

    private final BaseAdActivity activity;
    private final boolean showAds;
    private final AdmobAdsModule.AdSizeType adSizeType;
    private final List<Menu> items = new ArrayList<>();
    private OnItemClickListener listener;

    /**
     * Defaults to no ads, so the SMALL size is never used here.
     */
    public MenuAdapter(BaseAdActivity activity) {
        this(activity, false, AdmobAdsModule.AdSizeType.SMALL);
    }

    public MenuAdapter(BaseAdActivity activity, boolean showAds, AdmobAdsModule.AdSizeType adSizeType) {
        this.activity = activity;
        this.showAds = showAds;
        this.adSizeType = adSizeType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces all rows.
     */
    public void setItems(List<Menu> menus) {
        items.clear();
        if (menus != null) {
            items.addAll(menus);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<Menu> menus) {
        // Null or empty input returns early, so no empty insert is notified.
        if (menus == null || menus.isEmpty()) {
            return;
        }
        // The old size is taken before appending so that only the new range is announced. With 3
        // existing rows and 2 new ones, positions 3 and 4 are notified.
        int start = items.size();
        items.addAll(menus);
        notifyItemRangeInserted(start, menus.size());
    }

    /**
     * Makes sure the list shows this adapter and starts at its first row.
     */
    public void bindRecyclerView(SuperRecyclerView recyclerView) {
        // Setting the same adapter again would rebind every row, so it is set only when different;
        // the scroll to the top happens in both cases.
        if (recyclerView.getAdapter() != this) {
            recyclerView.setAdapter(this);
        }
        recyclerView.getRecyclerView().scrollToPosition(0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(activity).inflate(R.layout.row_menu, parent, false);
        return new MenuViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final MenuViewHolder holder, int position) {
        Menu menu = items.get(position);
        holder.title.setText(menu.getTitle());
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time from the holder, because the bound position can
                // be stale after inserts. NO_POSITION means the holder has no adapter position,
                // and the tap is then ignored.
                int adapterPosition = holder.getAdapterPosition();
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, items.get(adapterPosition));
                }
            }
        });

        bindAdSlot(holder.adContainer, position, showAds, adSizeType);
    }

    /**
     * The native-ad slot under a row: shown with an ad after every AD_INTERVAL-th row when ads are
     * on, otherwise hidden. Shared with the image search list.
     */
    public static void bindAdSlot(LinearLayout adContainer, int position, boolean showAds, AdmobAdsModule.AdSizeType adSizeType) {
        // Containers are reused between rows, so old ad views are removed first; otherwise a
        // recycled row could keep showing an earlier ad.
        adContainer.removeAllViews();
        // With AD_INTERVAL 5, position 4 gives (4+1)%5 == 0 and shows an ad, while position 5
        // gives 1 and hides the slot.
        if (showAds && (position + 1) % AD_INTERVAL == 0) {
            adContainer.setVisibility(View.VISIBLE);
            AdmobAdsModule adManager = AppServices.getInstance().getAdManager();
            // The manager receives the row position along with the size it converts from the
            // AdSizeType.
            adManager.showNativeAd(adContainer, position, adManager.toNativeAdSize(adSizeType));
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final LinearLayout adContainer;

        MenuViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.row_menu_title);
            adContainer = itemView.findViewById(R.id.row_menu_ad_container);
        }
    }
}
