/*
 * Hosts one fragment on a screen with a toolbar and an optional bottom banner. onCreate inflates
 * the layout and calls readExtras, which reads the banner flag from the launching intent. It then
 * hands the toolbar, and the banner views if the flag allows, to the base class and makes the
 * toolbar the action bar. Last, loadFragment asks FragmentFactory for the fragment whose id came
 * in the intent and places it in the fragment container.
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

public class ChildActivity extends BaseAdActivity {
    /**
     * Stays false when the intent has no extras, because readExtras returns before assigning it;
     * with extras but no banner key it becomes true.
     */
    private boolean showBottomBanner;

    ChildActivityBinding binding;

    @Override
    public String getAppName() {
        return "Engineers Day Greeting Quotes";
    }

    public void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            AppServices.getInstance().getLogger().log("ChildActivity", "Bundle is null");
            return;
        }

        showBottomBanner = extras.getBoolean("BUNDLE_KEY_SHOW_BOTTOM_BANNER", true);
    }

    public void loadFragment() {
        int fragmentId = getIntent().getIntExtra("BUNDLE_KEY_FRAGMENT_ID", -1);
        // -1 is the getIntExtra default, so without the id extra no fragment is created or placed.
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
        // Must run before the branch below, which reads the flag this call sets.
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
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up is treated as a back press and reported as handled.
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
