package com.google.android.appflow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

/**
 * The views of layout/menu_list.xml used by MenuListFragment and MenuListFragment2, looked up once after inflation
 * (written by hand in the form of a generated view binding).
 */
public final class MenuListBinding {

    private final View rootView;
    public final SuperRecyclerView recyclerView;

    private MenuListBinding(View rootView) {
        this.rootView = rootView;
        this.recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    /** Inflates the layout into parent, attaching it only when attachToParent is true. */
    public static MenuListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.menu_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new MenuListBinding(root);
    }

    /** The root view of the layout. */
    public View getRoot() {
        return rootView;
    }
}
