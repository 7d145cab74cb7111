/*
 * Base class for ad-showing screens. It shows a banner through the shared ad manager and pauses,
 * resumes and destroys that banner along with the activity lifecycle. It also builds the common
 * options menu and routes its items to FragmentFactory screens, and it offers helpers for
 * screen-view tracking and empty-list messages. The menu has two forms: under the KIDS greeting
 * tag, the promoted, similar and more-apps items are hidden in whatever menu subclasses already
 * built; otherwise the base menu is inflated and the favorites item is shown as the app-flow
 * helper decides. onPrepareOptionsMenu then pads the menu icons each time the menu is shown.
 */
package com.google.android.appflow;

import android.content.Context;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public abstract class BaseAdActivity extends BaseActivity {

    /**
     * Assigned by showBannerAd when a layout is given and cleared in onDestroy; onPause, onResume
     * and onDestroy forward to it only while it is non-null.
     */
    public AdView bannerAd = null;

    /**
     * Shows icons in overflow menus and pads every icon by 2 dp on its left and right. Only
     * MenuBuilder menus are changed, and items without an icon or already padded are skipped.
     */
    public static void insetMenuIcons(Menu menu) {
        if (menu instanceof MenuBuilder) {
            MenuBuilder menuBuilder = (MenuBuilder) menu;
            menuBuilder.setOptionalIconsVisible(true);
            for (MenuItem item : menuBuilder.getVisibleItems()) {
                // The pixel size of 2 dp is 2 × density, truncated to int; for example, at density
                // 2.625 this gives 5.25, which becomes 5 px.
                int leftOffset = dpToPx(menuBuilder.getContext());

                // Skipping icons that are already InsetDrawables stops repeated
                // onPrepareOptionsMenu calls from wrapping the same icon again and adding more
                // padding.
                if (item.getIcon() == null || item.getIcon() instanceof InsetDrawable) {
                    continue;
                }

                if(Build.VERSION.SDK_INT > 21) {
                    item.setIcon(new InsetDrawable(item.getIcon(), leftOffset, 0, leftOffset, 0));
                }
                else{
                    // On API 21 and below the wrapper reports its width as its height plus both
                    // side insets, for example 24 + 2 × 5 = 34 px, so the added padding is counted
                    // in the icon's width.
                    item.setIcon(new InsetDrawable(item.getIcon(), leftOffset, 0, leftOffset, 0) {
                        @Override
                        public int getIntrinsicWidth() {
                            return getIntrinsicHeight() + leftOffset * 2;
                        }
                    });
                }
            }
        }
    }

    /**
     * Converts the fixed value of 2 dp into pixels using the display density of the given context.
     */
    private static int dpToPx(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void trackScreenView() {
        // The logged screen name is the fixed app uuid, then a colon, then the subclass's screen
        // title.
        AppServices.getInstance().getTracker().logScreenView(this, "edff1df9-e717-40ab-abff-b8ce7c001de3:"+getScreenTitle());
    }

    /**
     * Either argument may be null. A null layout leaves bannerAd as it was and creates no banner,
     * and a null separator skips colouring it.
     */
    public void showBannerAd(LinearLayout bannerLayout, View bannerSeparator, AdSize adSize){
        if(bannerLayout != null) {
            bannerAd = AppServices.getInstance().getAdManager().createBanner(bannerLayout, adSize);
        }

        if(bannerSeparator != null) {
            setBannerAdsSeparatorColor(bannerSeparator);
        }
    }

    /*=========================================================================
     * This will show text in place of list which is empty
     *========================================================================= */
    public void showEmptyMessage(SuperRecyclerView superRecyclerView, String message){
        // Returns without change when there is no list or it has no empty view; a null message
        // hides the empty view instead of showing text.
        if(superRecyclerView == null || superRecyclerView.getEmptyView() == null)
            return;

        View emptyView = superRecyclerView.getEmptyView();
        if(message == null) {
            emptyView.setVisibility(View.GONE);
            return;
        }

        View txtEmptyText = emptyView.findViewById(IdResources.emptyListText);
        View imgEmptyState = emptyView.findViewById(IdResources.emptyListImage);

        // Text is set only when the empty view contains both the text and the image children; the
        // image is made invisible, so it keeps its space, while the text shows the message.
        if(txtEmptyText != null && imgEmptyState != null){
            imgEmptyState.setVisibility(View.INVISIBLE);
            txtEmptyText.setVisibility(View.VISIBLE);
            ((TextView) txtEmptyText).setText(message);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In KIDS mode the base menu is not inflated, so each of the three lookups may find
        // nothing, and each result is null-checked before it is hidden.
        if(AppServices.getInstance().getAppFlowHelper().isGreetingTag("KIDS")) {
            MenuItem promotedAppsMenuItem = menu.findItem(IdResources.actionPromotedApps);
            if(promotedAppsMenuItem != null)
                promotedAppsMenuItem.setVisible(false);

            MenuItem similarAppsMenuItem = menu.findItem(IdResources.actionSimilarApps);
            if(similarAppsMenuItem != null)
                similarAppsMenuItem.setVisible(false);

            MenuItem moreAppsMenuItem = menu.findItem(IdResources.actionMoreApps);
            if(moreAppsMenuItem != null)
                moreAppsMenuItem.setVisible(false);
        }
        else {
            // favItem is used without a null check, so the base menu must define the favorites
            // item.
            getMenuInflater().inflate(MenuResources.baseMenu, menu);
            MenuItem favItem = menu.findItem(IdResources.actionFavorites);
            boolean isVisible = AppServices.getInstance().getAppFlowHelper().isFavSectionVisible();
            favItem.setVisible(isVisible);
        }

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here still reach the superclass call at the end, and its result is what
        // gets returned.
        if(item.getItemId() == android.R.id.home)
            onBackPressed();
        else if(item.getItemId() == IdResources.actionInfo)
            FragmentFactory.getInstance().openInfo(this);
        else if(item.getItemId() == IdResources.actionShareApp)
            AppServices.getInstance().getAppFlowHelper().shareApp(this, false);
        else if(item.getItemId() == IdResources.actionSimilarApps)
            FragmentFactory.getInstance().openAppList(this, AppListType.SIMILAR);
        else if(item.getItemId() == IdResources.actionMoreApps)
            FragmentFactory.getInstance().openMoreApps(this);
        else if(item.getItemId() == IdResources.actionPromotedApps)
            FragmentFactory.getInstance().openAppList(this, AppListType.PROMOTED);
        else if(item.getItemId() == IdResources.actionFavorites)
            FragmentFactory.getInstance().openFavorites(this);
        else if(item.getItemId() == IdResources.actionSettings)
            FragmentFactory.getInstance().openSettings(this);
        else if(item.getItemId() == IdResources.actionImageSearch)
            FragmentFactory.getInstance().openImageSearch(this);
        else if(item.getItemId() == IdResources.actionGifs)
            FragmentFactory.getInstance().openGiphy(this);

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if(bannerAd != null){
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(menu != null)
            insetMenuIcons(menu);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if(bannerAd != null){
            bannerAd.destroy();
        }

        // Cleared after destroy so that later lifecycle callbacks skip the banner that was already
        // destroyed.
        bannerAd = null;

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if(bannerAd != null){
            bannerAd.resume();
        }

        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
