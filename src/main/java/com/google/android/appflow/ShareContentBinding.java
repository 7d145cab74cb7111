/*
 * Holds direct references to the share screen's views: the header, the share and download buttons,
 * the body text, the preview image and the container for the native ad. The only way to build an
 * instance is inflate(). It inflates share_content detached and looks up every view once, so
 * callers use the fields instead of repeated lookups.
 */
package com.google.android.appflow;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

/**
 * The views of layout/share_content.xml used by ShareContentActivity, looked up once after inflation
 * (written by hand in the form of a generated view binding).
 */
public final class ShareContentBinding {

    private final View rootView;
    public final Toolbar toolbar;
    public final View headerContainer;
    public final Button whatsappButton;
    public final Button facebookButton;
    public final Button instagramButton;
    public final Button shareButton;
    public final Button downloadButton;
    public final Button setAsButton;
    public final TextView bodyText;
    public final ImageView previewImage;
    public final LinearLayout nativeAdContainer;

    /**
     * An id missing from the layout leaves its field null, since findViewById returns null.
     */
    private ShareContentBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.headerContainer = rootView.findViewById(R.id.headerContainer);
        this.whatsappButton = rootView.findViewById(R.id.whatsappButton);
        this.facebookButton = rootView.findViewById(R.id.facebookButton);
        this.instagramButton = rootView.findViewById(R.id.instagramButton);
        this.shareButton = rootView.findViewById(R.id.shareButton);
        this.downloadButton = rootView.findViewById(R.id.downloadButton);
        this.setAsButton = rootView.findViewById(R.id.setAsButton);
        this.bodyText = rootView.findViewById(R.id.bodyText);
        this.previewImage = rootView.findViewById(R.id.previewImage);
        this.nativeAdContainer = rootView.findViewById(R.id.nativeAdContainer);
    }

    /** Inflates the layout without a parent. */
    public static ShareContentBinding inflate(LayoutInflater inflater) {
        // The root is inflated detached, so it has to be added to a window or view to appear.
        return new ShareContentBinding(inflater.inflate(R.layout.share_content, null, false));
    }

    /** The root view of the layout. */
    public View getRoot() {
        return rootView;
    }
}
