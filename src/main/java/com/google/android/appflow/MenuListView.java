package com.google.android.appflow;

import com.evdenia.dtos.entity.Menu;

import java.util.List;

/**
 * The menu list screen.
 */
public interface MenuListView {
    /**
     * Menus loaded (isSearchResult false) or filtered by a search (true); null when none came.
     */
    void onDataLoaded(List<Menu> result, boolean isSearchResult);
}
