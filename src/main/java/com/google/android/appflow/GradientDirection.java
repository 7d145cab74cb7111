/*
 * Names the eight gradient directions by their start and end edge or corner, each wrapping the
 * matching GradientDrawable.Orientation that GradientFactory hands to its drawable.
 */
package com.google.android.appflow;

import android.graphics.drawable.GradientDrawable;

/**
 * Directions of a GradientFactory gradient, one per GradientDrawable.Orientation.
 */
public enum GradientDirection {
    TOP_TO_BOTTOM(GradientDrawable.Orientation.TOP_BOTTOM),
    /**
     * Corner-to-corner values name the start corner first: TR_BL runs from top right to bottom
     * left.
     */
    RIGHT_TOP_TO_LEFT_BOTTOM(GradientDrawable.Orientation.TR_BL),
    RIGHT_TO_LEFT(GradientDrawable.Orientation.RIGHT_LEFT),
    RIGHT_BOTTOM_TO_LEFT_TOP(GradientDrawable.Orientation.BR_TL),
    BOTTOM_TO_TOP(GradientDrawable.Orientation.BOTTOM_TOP),
    LEFT_BOTTOM_TO_RIGHT_TOP(GradientDrawable.Orientation.BL_TR),
    LEFT_TO_RIGHT(GradientDrawable.Orientation.LEFT_RIGHT),
    LEFT_TOP_TO_RIGHT_BOTTOM(GradientDrawable.Orientation.TL_BR);

    private final GradientDrawable.Orientation orientation;

    GradientDirection(GradientDrawable.Orientation orientation) {
        this.orientation = orientation;
    }

    public GradientDrawable.Orientation getOrientation() {
        return orientation;
    }
}
