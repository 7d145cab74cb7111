package com.google.android.appflow;

/**
 * Which list of other apps the app-list screen shows.
 */
public enum AppListType {
    PROMOTED,
    SIMILAR
}
