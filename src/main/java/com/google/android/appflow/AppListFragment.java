/*
 * Builds a ListView in code and returns it at once; the list is filled later, when DataRepository
 * delivers the links. The arguments decide which fetch is used and whether only type-2 links are
 * kept. Titles feed an ArrayAdapter, and a parallel list of links turns a tapped position into a
 * package name.
 */
package com.google.android.appflow;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evdenia.dtos.entity.AppLink;

import java.util.ArrayList;
import java.util.List;

/**
 * Other apps from the backend: similar apps are the publisher's own (getAppLinks), promoted apps
 * the links of type 2, more apps all links. A tap opens the app's store page.
 */
public class AppListFragment extends Fragment {

    public static AppListFragment newInstance(Bundle args) {
        AppListFragment fragment = new AppListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = requireActivity();
        ListView list = new ListView(activity);
        Bundle args = requireArguments();
        // A missing list type string gives false, so that list is not treated as promoted.
        boolean promoted = AppListType.PROMOTED.name().equals(args.getString(FragmentFactory.BUNDLE_KEY_APP_LIST_TYPE));
        // Promoted and more-apps lists fetch all links; any other list fetches getAppLinks.
        boolean all = promoted || args.getInt(FragmentFactory.BUNDLE_KEY_FRAGMENT_ID) == FragmentFactory.FRAGMENT_MORE_APPS;
        DataRepository.getInstance().fetch(activity, all ? NetworkSource::getAllAppLinks : NetworkSource::getAppLinks, (result, error) -> {
            List<AppLink> links = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            // A null result counts as empty, so a failed fetch still sets an empty adapter after
            // the toast.
            for (Object o : result != null ? (List) result : new ArrayList<>()) {
                AppLink link = (AppLink) o;
                // equals on Long.valueOf(2) drops a link with a null type instead of throwing
                // while unboxing it.
                if (!promoted || Long.valueOf(2).equals(link.getLinkType())) {
                    // Links and titles are added together, so position i in the adapter is
                    // links.get(i) in the tap handler.
                    links.add(link);
                    titles.add(link.getTitle());
                }
            }
            if (error != null) {
                ((BaseActivity) activity).showToast(error);
            }
            list.setAdapter(new ArrayAdapter<>(activity, R.layout.row_menu, R.id.row_menu_title, titles));
            list.setOnItemClickListener((parent, view, position, id) ->
                    FragmentFactory.getInstance().openStorePage(activity, links.get(position).getPackageName()));
        });
        // Returned while still empty; the callback sets the adapter and the tap handler once the
        // links arrive.
        return list;
    }
}
