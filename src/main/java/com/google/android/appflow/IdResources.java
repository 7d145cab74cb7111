/*
 * Re-exports R.id values as static fields so other classes reach view and menu ids through one
 * holder class with no logic.
 */
package com.google.android.appflow;

/**
 * The app's view and menu item ids, under the names the code uses.
 */
public final class IdResources {

    /**
     * The values come straight from the generated R class, so renaming an id in the layout or menu
     * XML means changing the right-hand side here.
     */
    public static final int SEARCH = R.id.search;
    public static final int actionFavorites = R.id.actionFavorites;
    public static final int actionGifs = R.id.actionGifs;
    public static final int actionImageSearch = R.id.actionImageSearch;
    public static final int actionInfo = R.id.actionInfo;
    public static final int actionMoreApps = R.id.actionMoreApps;
    public static final int actionPromotedApps = R.id.actionPromotedApps;
    /**
     * actionSearch is R.id.action_search while SEARCH is R.id.search; they are two separate ids.
     */
    public static final int actionSearch = R.id.action_search;
    public static final int actionSettings = R.id.actionSettings;
    public static final int actionShareApp = R.id.actionShareApp;
    public static final int actionSimilarApps = R.id.actionSimilarApps;
    public static final int consentSettings = R.id.consentSettings;
    public static final int emptyListImage = R.id.emptyListImage;
    public static final int emptyListText = R.id.emptyListText;
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int moreOptions = R.id.moreOptions;
    public static final int snackbarAnchor = R.id.snackbarAnchor;

    private IdResources() {
    }
}
