/*
 * Colour resource ids gathered in one place; the private constructor prevents instances.
 */
package com.google.android.appflow;

/**
 * The app's colour resource ids.
 */
public final class ColorResources {

    public static final int BG_ALT = R.color.bg_alt;
    public static final int BG_DEFAULT = R.color.bg_default;
    public static final int BG_MENU = R.color.bg_menu;
    public static final int snackbarAction = R.color.snackbar_action;

    private ColorResources() {
    }
}
