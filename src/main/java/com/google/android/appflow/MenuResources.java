/*
 * Collects menu resource ids from R.menu as named constants so callers refer to them through this
 * class; it has no instances.
 */
package com.google.android.appflow;

/**
 * The app's menu resource ids.
 */
public final class MenuResources {

    public static final int IMAGE_SEARCH = R.menu.image_search;
    public static final int baseMenu = R.menu.base_menu;
    public static final int main = R.menu.main;
    public static final int moreOptionsPopup = R.menu.more_options_popup;
    public static final int searchMenu = R.menu.search_menu;

    private MenuResources() {
    }
}
