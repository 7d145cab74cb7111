/*
 * Follows the same flow as the plain child screen, on the same ChildActivityBinding layout.
 * onCreate inflates it, readExtras sets the banner flag, the toolbar and optional banner are set
 * up, and loadFragment places the fragment picked by the intent's id. readExtras adds one rule: a
 * menu passed as a parcelable extra can turn the banner off. It can only turn it off, never on.
 */
package com.evdenia.base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.google.android.appflow.AppServices;
import com.google.android.appflow.BaseAdActivity;
import com.google.android.appflow.ChildActivityBinding;
import com.google.android.appflow.FragmentFactory;
import com.google.android.appflow.IdResources;
import com.evdenia.dtos.entity.Menu;

public class SectionsBaseActivity extends BaseAdActivity {
    private boolean showBottomBanner;

    ChildActivityBinding binding;

    @Override
    public String getAppName() {
        return "Engineers Day Greeting Quotes";
    }

    public void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            AppServices.getInstance().getLogger().log("SectionsBaseActivity", "Bundle is null");
            return;
        }

        showBottomBanner = extras.getBoolean("BUNDLE_KEY_SHOW_BOTTOM_BANNER", true);

        // Menus with fewer than four items show no bottom banner
        Menu currentMenu = (Menu) extras.getParcelable("BUNDLE_KEY_CURRENT_MENU");
        // Example: with the banner extra true and a menu of 3 items, the flag ends false; with 4
        // items it keeps the extra's value. A missing menu leaves the flag as read above.
        if (currentMenu != null && currentMenu.getItemCount() < 4) {
            showBottomBanner = false;
        }
    }

    public void loadFragment() {
        int fragmentId = getIntent().getIntExtra("BUNDLE_KEY_FRAGMENT_ID", -1);
        if (fragmentId != -1) {
            Bundle bundle = getIntent() != null && getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            Fragment fragment = FragmentFactory.getInstance().createFragment(this, fragmentId, bundle);
            AppServices.getInstance().getAppFlowHelper().replaceFragment(this, IdResources.fragmentContainer, fragment);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ChildActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Runs before the banner branch, so the menu rule has already been applied when the flag
        // is tested.
        readExtras();

        if (showBottomBanner) {
            setUpToolbarAndBanner(binding.toolbar, binding.bannerContainer, binding.bannerLayout, null);
        } else {
            setUpToolbarAndBanner(binding.toolbar, null, null, null);
        }
        setSupportActionBar(binding.toolbar);
        loadFragment();
    }


    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up is treated as a back press and reported as handled, so the base class does not
            // see it.
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
