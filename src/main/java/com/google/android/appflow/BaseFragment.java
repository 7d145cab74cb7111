package com.google.android.appflow;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's screens shown inside a host activity's fragment container.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The title of this screen.
     */
    public abstract String getTitle();
}
