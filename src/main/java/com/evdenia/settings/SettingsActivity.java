/*
 * Settings screen whose buttons open sharing, rating, contact, feedback and app-list screens,
 * offer ad removal, start an email and open the developer's social profiles. onCreate inflates the
 * binding, then setupViews attaches each button to its handler and decides whether the brand logo
 * and the premium-app button are shown. The social-profile openers first try the service's own app
 * package and fall back to the public web profile when no activity handles that intent.
 */
package com.evdenia.settings;

import android.content.ActivityNotFoundException;
import androidx.fragment.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.appflow.AppListType;
import com.google.android.appflow.AppServices;
import com.google.android.appflow.BaseAdActivity;
import com.google.android.appflow.DialogHelper;
import com.google.android.appflow.DialogListener;
import com.google.android.appflow.FragmentFactory;
import com.google.android.appflow.SettingsBinding;
import com.google.android.appflow.StringResources;

public class SettingsActivity extends BaseAdActivity {
    SettingsBinding binding;
    /**
     * Log tag used by validateExtras.
     */
    private final String tag = "SettingsActivity";
    private void onShareAppClick(View v) {
        FragmentFactory.getInstance().openAppShare(SettingsActivity.this);
    }

    private void onFacebookClick(View v) {
        openFacebook("brightleafapps");
    }

    private void onInstagramClick(View v) {
        openInstagram("brightleafapps");
    }

    private void onTwitterClick(View v) {
        openTwitter("BrightleafApps");
    }

    private void onShareEmailClick(View v) {
        // Builds an email to a fixed support address whose subject is a localized prefix plus the
        // app name, and whose body is the app's share text followed by a greeting line.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@brightleaf.example" });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(StringResources.emailSubjectPrefix) + "Engineers Day Greeting Quotes");
        emailIntent.putExtra(Intent.EXTRA_TEXT, AppServices.getInstance().getImageShareHelper().getAppShareText(this) + "\r\n\r\nHi Brightleaf,\r\n");
        emailIntent.setType("text/html");
        // Restricting the intent to one mail package narrows the chooser to that package's
        // activities.
        emailIntent.setPackage("com.google.android.gm");
        startActivity(Intent.createChooser(emailIntent, getString(StringResources.sendEmailChooser)));
    }

    private void onContactClick(View v) {
        FragmentFactory.getInstance().openContact(SettingsActivity.this);
    }

    private void onRateClick(View v) {
        AppServices.getInstance().getAppFlowHelper().shareApp(this,false);
    }

    private void onRemoveAdsClick(View v) {
        // Only the positive choice disables ads; the negative callback does nothing.
        DialogHelper.showConfirmDialog(this, getString(StringResources.dialogTitle), getString(StringResources.dialogMessage),getString(StringResources.dialogPositive),null,new DialogListener() {
            @Override
            public void onPositive(DialogFragment dialog) {
                AppServices.getInstance().getAppFlowHelper().disableAds(SettingsActivity.this);
            }
            @Override
            public void onNegative(DialogFragment dialog) {
            }
        });
    }

    private void onPromotedAppsClick(View v) {
        FragmentFactory.getInstance().openAppList(SettingsActivity.this, AppListType.PROMOTED);
    }

    private void onSimilarAppsClick(View v) {
        FragmentFactory.getInstance().openAppList(SettingsActivity.this, AppListType.SIMILAR);
    }

    private void onMoreAppsClick(View v) {
        FragmentFactory.getInstance().openMoreApps(SettingsActivity.this);
    }

    private void onFeedbackClick(View v) {
        FragmentFactory.getInstance().openFeedback(SettingsActivity.this);
    }

    private void openFacebook(String userName)
    {
        // Asks the Facebook app to open the profile page in its web view. If that package cannot
        // handle it, ActivityNotFoundException is caught and the plain web URL is opened without a
        // package, so any browser can take it.
        Uri uri = Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/" + userName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.facebook.katana");
        try {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + userName)));
        }
    }

    private void openInstagram(String userName) {
        // Same pattern as openFacebook: a profile URL bound to the Instagram package first, then
        // the plain profile URL for any handler.
        Uri uri = Uri.parse("http://instagram.com/_u/" + userName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.instagram.android");
        try {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + userName)));
        }
    }
    
    private void openTwitter(String userName)
    {
        // A custom-scheme user link for the Twitter app, with the web profile as the fallback.
        Uri uri = Uri.parse("twitter://user?screen_name=" + userName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.twitter.android");
        try {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + userName)));
        }
    }

    private void setupViews() {
        binding.contactButton.setOnClickListener(this::onContactClick);
        binding.shareAppButton.setOnClickListener(this::onShareAppClick);
        binding.rateButton.setOnClickListener(this::onRateClick);
        binding.removeAdsButton.setOnClickListener(this::onRemoveAdsClick);
        binding.promotedAppsButton.setOnClickListener(this::onPromotedAppsClick);
        binding.similarAppsButton.setOnClickListener(this::onSimilarAppsClick);
        binding.moreAppsButton.setOnClickListener(this::onMoreAppsClick);
        // The premium-app button opens the feedback screen.
        binding.premiumAppButton.setOnClickListener(this::onFeedbackClick);
        binding.facebookButton.setOnClickListener(this::onFacebookClick);
        binding.instagramButton.setOnClickListener(this::onInstagramClick);
        binding.twitterButton.setOnClickListener(this::onTwitterClick);
        binding.emailButton.setOnClickListener(this::onShareEmailClick);

        // The logo is shown by default and hidden unless the tracker reports the flag as enabled.
        binding.brandLogo.setVisibility(View.VISIBLE);
        if (!AppServices.getInstance().getTracker().isEnabled(this,"isBrandLogoEnable")) {
            binding.brandLogo.setVisibility(View.GONE);
        }

        // A missing stored package name, or one of five or fewer characters such as "abc", hides
        // the premium-app button.
        String premiumAppPackage = AppServices.getInstance().getImageShareHelper().getStringPref(this,"PREFKEY_primiumAppPackage");
        if (premiumAppPackage == null || premiumAppPackage.length() <= 5) {
            binding.premiumAppButton.setVisibility(View.GONE);
        }
        else {
            binding.premiumAppButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getScreenTitle() {
        return getString(StringResources.settingsTitle);
    }

    public void validateExtras() {
        // Only logs when extras are missing; nothing is read from them.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            AppServices.getInstance().getLogger().debug(tag, "Bundle is null");
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before setUpToolbarAndBanner and setupViews, which both read it.
        binding = SettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        validateExtras();
        setUpToolbarAndBanner(binding.toolbar,null,null,null);
        setupViews();
    }

}
