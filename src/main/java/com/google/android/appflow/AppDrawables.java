package com.google.android.appflow;

/**
 * The app's drawable resource ids. DEFAULT_LOGO is a bitmap, decoded with BitmapFactory.
 */
public final class AppDrawables {

    public static final int DEFAULT_LOGO = R.drawable.default_logo;
    public static final int PLACEHOLDER = R.drawable.placeholder;
    public static final int gifPlaceholder = R.drawable.gif_placeholder;
    public static final int navigationIcon = R.drawable.navigation_icon;

    private AppDrawables() {
    }
}
