package com.google.android.appflow;

import android.view.View;

import com.evdenia.dtos.entity.Menu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Loads the app's menus for the menu list, filters them for a search and opens a tapped menu.
 */
public class MenuListPresenter extends BasePresenter<MenuListView> {

    private final String tag = "MenuListPresenter";
    private String appUuid = null;
    /**
     * The menus of the last load; searches filter these.
     */
    private List<Menu> loadedMenus = null;

    public MenuListPresenter(BaseAdActivity activity, MenuListView view) {
        super(activity, view);
    }

    /**
     * Loads the top-level menus of the app and shows them all.
     */
    public void loadMenus(String appUuid) {
        this.appUuid = appUuid;
        DataRepository.getInstance().loadMenus(activity, appUuid, null, (result, error) -> {
            onMenusLoaded((List<Menu>) result, error);
            view.onDataLoaded(loadedMenus != null ? new ArrayList<>(loadedMenus) : null, false);
        });
    }

    /**
     * Shows the menus whose title contains the query, ignoring case. Before any load it loads
     * the menus first.
     */
    public void search(String query) {
        if (loadedMenus == null && appUuid != null) {
            DataRepository.getInstance().loadMenus(activity, appUuid, null, (result, error) -> {
                onMenusLoaded((List<Menu>) result, error);
                view.onDataLoaded(filter(query), true);
            });
        } else {
            view.onDataLoaded(filter(query), true);
        }
    }

    /**
     * Opens the tapped menu's sections as a new screen.
     */
    public void onMenuClicked(View view, Menu menu) {
        if (menu != null) {
            FragmentFactory.getInstance().openMenu(activity, menu, true, null);
        }
    }

    private void onMenusLoaded(List<Menu> menus, String error) {
        if (error != null) {
            AppServices.getInstance().getLogger().log(tag, "loadMenus error: " + error);
        }
        if (menus != null) {
            loadedMenus = new ArrayList<>(menus);
        }
    }

    private List<Menu> filter(String query) {
        List<Menu> matches = new ArrayList<>();
        if (loadedMenus == null) {
            return matches;
        }
        String needle = query != null ? query.trim().toLowerCase(Locale.getDefault()) : "";
        for (Menu menu : loadedMenus) {
            String title = menu.getTitle();
            if (needle.length() == 0 || (title != null && title.toLowerCase(Locale.getDefault()).contains(needle))) {
                matches.add(menu);
            }
        }
        return matches;
    }
}
