// Stand-in for com.giphy.sdk.core.models.Image of the Giphy SDK, which is not served here.
// Only the members the app calls; it serves nothing real.
package com.giphy.sdk.core.models;

import java.io.Serializable;

/**
 * One rendition of a GIF: where the file is and its size in bytes.
 */
public class Image implements Serializable {

    private final String gifUrl;
    private final int gifSize;

    public Image(String gifUrl, int gifSize) {
        this.gifUrl = gifUrl;
        this.gifSize = gifSize;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public int getGifSize() {
        return gifSize;
    }
}
