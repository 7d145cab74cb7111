/*
 * Builds two-stop linear gradients whose colours come from the current theme, with fixed fallbacks
 * so a missing attribute never fails.
 */
package com.google.android.appflow;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Gradient backgrounds in the theme's colours.
 */
public final class GradientFactory {

    private GradientFactory() {
    }

    /**
     * A linear gradient from the theme's colorPrimary to its colorAccent (colorSecondary when the
     * theme has no accent) in the given direction.
     */
    public static GradientDrawable create(Context context, GradientDirection direction) {
        int start = resolveColor(context, R.attr.colorPrimary, 0xFF1565C0);
        // The end colour tries colorAccent, then colorSecondary, then the start colour; when only
        // colorPrimary resolves, both stops match and the drawable is a flat fill.
        int end = resolveColor(context, R.attr.colorAccent, resolveColor(context, R.attr.colorSecondary, start));
        // A null direction gives LEFT_RIGHT.
        GradientDrawable drawable = new GradientDrawable(
                direction != null ? direction.getOrientation() : GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{start, end});
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return drawable;
    }

    /**
     * resolveAttribute follows references (true), so the result is an inline colour int, a
     * resource id to look up, or neither, in which case the fallback is returned.
     */
    private static int resolveColor(Context context, int attr, int fallback) {
        if (context == null) {
            return fallback;
        }
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return fallback;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return fallback;
    }
}
