/*
 * Builds the about screen as a single padded TextView. It fills the info_text string with the
 * activity's app name, the installed version name and the share link from the app flow helper, and
 * auto-linking makes any web URL in that text tappable.
 */
package com.google.android.appflow;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * About the app: its title, the installed version name and the link it is shared with.
 */
public class InfoFragment extends Fragment {

    public static InfoFragment newInstance(Bundle args) {
        InfoFragment fragment = new InfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseAdActivity activity = (BaseAdActivity) getActivity();
        // The version stays empty when the package info can't be read, so the screen still shows,
        // just without a version; the failure is logged rather than thrown.
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            AppServices.getInstance().getLogger().log("InfoFragment", "versionName not readable: " + e.getMessage());
        }
        TextView text = new TextView(activity);
        // Converts 24 dp to pixels; at a density of 2.0 this gives 48 px of padding on every side.
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setTextSize(18);
        text.setAutoLinkMask(Linkify.WEB_URLS);
        text.setText(getString(R.string.info_text, activity.getAppName(), version,
                AppServices.getInstance().getAppFlowHelper().getShareUrl(activity)));
        return text;
    }
}
