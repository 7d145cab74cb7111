package com.google.android.appflow;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;

/**
 * The views of layout/main_screen.xml used by MainActivity, looked up once after inflation
 * (written by hand in the form of a generated view binding).
 */
public final class MainScreenBinding {

    private final View rootView;
    public final Toolbar toolbar;
    public final LinearLayout bannerContainer;
    public final View bannerPlaceholder;

    private MainScreenBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.bannerContainer = rootView.findViewById(R.id.bannerContainer);
        this.bannerPlaceholder = rootView.findViewById(R.id.bannerPlaceholder);
    }

    /** Inflates the layout without a parent. */
    public static MainScreenBinding inflate(LayoutInflater inflater) {
        return new MainScreenBinding(inflater.inflate(R.layout.main_screen, null, false));
    }

    /** The root view of the layout. */
    public View getRoot() {
        return rootView;
    }
}
