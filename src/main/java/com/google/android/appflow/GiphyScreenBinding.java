package com.google.android.appflow;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

/**
 * The views of layout/giphy_screen.xml used by GiphyActivity, looked up once after inflation
 * (written by hand in the form of a generated view binding).
 */
public final class GiphyScreenBinding {

    private final View rootView;
    public final Toolbar toolbar;
    public final LinearLayout bannerContainer;
    public final View bannerPlaceholder;
    public final Button pickButton;
    public final TextView emptyView;
    public final Button shareButton;
    public final ImageView gifImage;

    private GiphyScreenBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.bannerContainer = rootView.findViewById(R.id.bannerContainer);
        this.bannerPlaceholder = rootView.findViewById(R.id.bannerPlaceholder);
        this.pickButton = rootView.findViewById(R.id.pickButton);
        this.emptyView = rootView.findViewById(R.id.emptyView);
        this.shareButton = rootView.findViewById(R.id.shareButton);
        this.gifImage = rootView.findViewById(R.id.gifImage);
    }

    /** Inflates the layout without a parent. */
    public static GiphyScreenBinding inflate(LayoutInflater inflater) {
        return new GiphyScreenBinding(inflater.inflate(R.layout.giphy_screen, null, false));
    }

    /** The root view of the layout. */
    public View getRoot() {
        return rootView;
    }
}
