/*
 * Holds direct references to the settings screen's views: the toolbar, the action and social
 * buttons and the brand logo. Each lookup runs once, in the private constructor, and the only way
 * to build an instance is inflate(). That method inflates the layout detached, so the caller has
 * to place getRoot() on screen itself.
 */
package com.google.android.appflow;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import androidx.appcompat.widget.Toolbar;

/**
 * The views of layout/settings.xml used by SettingsActivity, looked up once after inflation
 * (written by hand in the form of a generated view binding).
 */
public final class SettingsBinding {

    private final View rootView;
    public final Toolbar toolbar;
    public final Button contactButton;
    public final Button shareAppButton;
    public final Button rateButton;
    public final Button removeAdsButton;
    public final Button promotedAppsButton;
    public final Button similarAppsButton;
    public final Button moreAppsButton;
    public final Button premiumAppButton;
    public final Button facebookButton;
    public final Button instagramButton;
    public final Button twitterButton;
    public final Button emailButton;
    public final ImageView brandLogo;

    /**
     * findViewById returns null for an id the layout does not contain, and the matching field then
     * stays null.
     */
    private SettingsBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.contactButton = rootView.findViewById(R.id.contactButton);
        this.shareAppButton = rootView.findViewById(R.id.shareAppButton);
        this.rateButton = rootView.findViewById(R.id.rateButton);
        this.removeAdsButton = rootView.findViewById(R.id.removeAdsButton);
        this.promotedAppsButton = rootView.findViewById(R.id.promotedAppsButton);
        this.similarAppsButton = rootView.findViewById(R.id.similarAppsButton);
        this.moreAppsButton = rootView.findViewById(R.id.moreAppsButton);
        this.premiumAppButton = rootView.findViewById(R.id.premiumAppButton);
        this.facebookButton = rootView.findViewById(R.id.facebookButton);
        this.instagramButton = rootView.findViewById(R.id.instagramButton);
        this.twitterButton = rootView.findViewById(R.id.twitterButton);
        this.emailButton = rootView.findViewById(R.id.emailButton);
        this.brandLogo = rootView.findViewById(R.id.brandLogo);
    }

    /** Inflates the layout without a parent. */
    public static SettingsBinding inflate(LayoutInflater inflater) {
        // With no parent, the layout's root is not attached to any view yet.
        return new SettingsBinding(inflater.inflate(R.layout.settings, null, false));
    }

    /** The root view of the layout. */
    public View getRoot() {
        return rootView;
    }
}
