package com.google.android.appflow;

import android.view.LayoutInflater;
import android.view.View;
import androidx.appcompat.widget.Toolbar;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

/**
 * The views of layout/image_search.xml used by ImageSearchActivity, looked up once after inflation
 * (written by hand in the form of a generated view binding).
 */
public final class ImageSearchBinding {

    private final View rootView;
    public final Toolbar toolbar;
    public final SuperRecyclerView imageList;

    private ImageSearchBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.imageList = rootView.findViewById(R.id.imageList);
    }

    /** Inflates the layout without a parent. */
    public static ImageSearchBinding inflate(LayoutInflater inflater) {
        return new ImageSearchBinding(inflater.inflate(R.layout.image_search, null, false));
    }

    /** The root view of the layout. */
    public View getRoot() {
        return rootView;
    }
}
