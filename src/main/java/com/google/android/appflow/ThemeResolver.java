package com.google.android.appflow;

/**
 * Maps the App's theme type to a theme style.
 */
public final class ThemeResolver {

    private ThemeResolver() {
    }

    /**
     * Type 1 is the green palette; 15 and every unknown type give the default app theme.
     */
    public static int getThemeResId(long themeType) {
        if (themeType == 1L) {
            return R.style.AppTheme1;
        }
        return R.style.AppTheme15;
    }
}
