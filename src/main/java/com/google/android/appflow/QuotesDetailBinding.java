package com.google.android.appflow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The views of layout/quotes_detail.xml used by QuotesDetailFragment, looked up once after inflation
 * (written by hand in the form of a generated view binding).
 */
public final class QuotesDetailBinding {

    private final View rootView;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final TextView quoteText;

    private QuotesDetailBinding(View rootView) {
        this.rootView = rootView;
        this.swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        this.quoteText = rootView.findViewById(R.id.quoteText);
    }

    /** Inflates the layout into parent, attaching it only when attachToParent is true. */
    public static QuotesDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.quotes_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new QuotesDetailBinding(root);
    }

    /** The root view of the layout. */
    public View getRoot() {
        return rootView;
    }
}
