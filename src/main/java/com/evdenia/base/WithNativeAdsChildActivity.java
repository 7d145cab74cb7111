/*
 * Hosts one fragment under a toolbar with a navigation icon from AppDrawables and a bottom banner.
 * onCreate inflates WithNativeAdsBinding, checks the intent for extras, and sets up the toolbar
 * with the banner views. It then sets the icon, makes the toolbar the action bar and calls
 * loadFragment.
 */
package com.evdenia.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.appflow.AppServices;
import com.google.android.appflow.BaseAdActivity;
import androidx.core.content.res.ResourcesCompat;
import com.google.android.appflow.AppDrawables;
import com.google.android.appflow.FragmentFactory;
import com.google.android.appflow.IdResources;
import com.google.android.appflow.WithNativeAdsBinding;

/**
 * The banner is always set up here, because no extra controls it. This class has no options
 * handler, so Up handling is left to BaseAdActivity.
 */
public class WithNativeAdsChildActivity extends BaseAdActivity {
    WithNativeAdsBinding binding;

    @Override
    public String getAppName() {
        return "Engineers Day Greeting Quotes";
    }

    public void readExtras() {
        Bundle extras = getIntent().getExtras();
        // The bundle is only checked and logged when absent; nothing is read from it, so there is
        // no early return.
        if (extras == null) {
            AppServices.getInstance().getLogger().log("WithNativeAdsChildActivity", "Bundle is null");
        }
    }

    public void loadFragment() {
        // The id is passed on unchecked, so without the extra the factory gets -1. The whole
        // extras bundle goes to the factory as the fragment's input, or an empty Bundle when there
        // is none.
        int fragmentId = getIntent().getIntExtra("BUNDLE_KEY_FRAGMENT_ID", -1);
        Bundle bundle = getIntent() != null && getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        Fragment fragment = FragmentFactory.getInstance().createFragment(this, fragmentId, bundle);
        AppServices.getInstance().getAppFlowHelper().replaceFragment(this, IdResources.fragmentContainer, fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = WithNativeAdsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        readExtras();
        setUpToolbarAndBanner(binding.toolbar, binding.bannerContainer, binding.bannerLayout, null);
        // Set after the base setup, so this icon replaces any the setup put on the toolbar.
        binding.toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), AppDrawables.navigationIcon, null));
        setSupportActionBar(binding.toolbar);
        loadFragment();
    }
}
