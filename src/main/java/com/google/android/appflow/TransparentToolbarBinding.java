package com.google.android.appflow;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;

/**
 * The views of layout/transparent_toolbar.xml used by TransparentToolbarChildActivity, looked up once after inflation
 * (written by hand in the form of a generated view binding).
 */
public final class TransparentToolbarBinding {

    private final View rootView;
    public final Toolbar toolbar;
    public final LinearLayout bannerContainer;
    public final View bannerLayout;

    private TransparentToolbarBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.bannerContainer = rootView.findViewById(R.id.bannerContainer);
        this.bannerLayout = rootView.findViewById(R.id.bannerLayout);
    }

    /** Inflates the layout without a parent. */
    public static TransparentToolbarBinding inflate(LayoutInflater inflater) {
        return new TransparentToolbarBinding(inflater.inflate(R.layout.transparent_toolbar, null, false));
    }

    /** The root view of the layout. */
    public View getRoot() {
        return rootView;
    }
}
