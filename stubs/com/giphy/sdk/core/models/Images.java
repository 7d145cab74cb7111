// Stand-in for com.giphy.sdk.core.models.Images of the Giphy SDK, which is not served here.
// Only the members the app calls; it serves nothing real.
package com.giphy.sdk.core.models;

import java.io.Serializable;

/**
 * The renditions of a GIF. The stand-in knows only the original one.
 */
public class Images implements Serializable {

    private final Image original;

    public Images(Image original) {
        this.original = original;
    }

    /** The original rendition; may be null, as in the SDK. */
    public Image getOriginal() {
        return original;
    }
}
