package com.google.android.appflow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List helpers.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /**
     * A new, modifiable list of the array's items in order; a null array gives an empty list.
     */
    @SafeVarargs
    public static <T> List<T> fromArray(T... items) {
        if (items == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(items));
    }
}
