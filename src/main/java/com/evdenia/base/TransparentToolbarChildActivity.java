/*
 * Shows one fragment under a toolbar that gets its navigation icon from AppDrawables. readExtras
 * reads a screen title and the banner flag. onCreate then either sets up the banner or hides its
 * views, and sets the icon. It installs the toolbar as the action bar and loads the fragment named
 * by the intent's id. Up from the toolbar acts as a back press.
 */
package com.evdenia.base;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.appflow.AppServices;
import com.google.android.appflow.BaseAdActivity;
import androidx.core.content.res.ResourcesCompat;
import com.google.android.appflow.AppDrawables;
import com.google.android.appflow.FragmentFactory;
import com.google.android.appflow.TransparentToolbarBinding;
import com.google.android.appflow.IdResources;

public class TransparentToolbarChildActivity extends BaseAdActivity {
    /**
     * Stays null when the intent carries no extras, because readExtras returns before setting it.
     */
    private String title = null;
    /**
     * False when there are no extras; with extras but no banner key, readExtras sets it true.
     */
    private boolean showBottomBanner;

    TransparentToolbarBinding binding;

    @Override
    public String getAppName() {
        return "Engineers Day Greeting Quotes";
    }

    public void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            AppServices.getInstance().getLogger().log("TransparentToolbarChildActivity", "Bundle is null");
            return;
        }

        title = extras.getString("BUNDLE_KEY_SCREEN_TITLE", "");
        showBottomBanner = extras.getBoolean("BUNDLE_KEY_SHOW_BOTTOM_BANNER", true);
    }

    public void loadFragment() {
        // No -1 check here: the factory is called with whatever id the intent holds, or -1 when it
        // has none.
        int fragmentId = getIntent().getIntExtra("BUNDLE_KEY_FRAGMENT_ID", -1);
        Bundle bundle = getIntent() != null && getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        Fragment fragment = FragmentFactory.getInstance().createFragment(this, fragmentId, bundle);
        AppServices.getInstance().getAppFlowHelper().replaceFragment(this, IdResources.fragmentContainer, fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = TransparentToolbarBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        readExtras();

        if (showBottomBanner) {
            setUpToolbarAndBanner(binding.toolbar, binding.bannerContainer, binding.bannerLayout, null);
        } else {
            // Both banner views are set to GONE so they take no layout space before the base setup
            // receives nulls in their place.
            binding.bannerContainer.setVisibility(View.GONE);
            binding.bannerLayout.setVisibility(View.GONE);
            setUpToolbarAndBanner(binding.toolbar, null, null, null);
        }

        // The drawable is loaded without a theme and set after the base setup, so it replaces any
        // icon that setup gave the toolbar.
        binding.toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), AppDrawables.navigationIcon, null));

        setSupportActionBar(binding.toolbar);
        // Runs last, after setContentView, so the fragment container from the inflated layout
        // already exists.
        loadFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
