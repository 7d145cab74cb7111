// Stand-in for com.giphy.sdk.core.models.Media of the Giphy SDK, which is not served here.
// Only the members the app (and the stand-in picker) calls. It serves nothing real: a Media only describes a GIF
// that the app's backend stand-in lists.
package com.giphy.sdk.core.models;

import java.io.Serializable;

/**
 * One GIF: its title and renditions.
 */
public class Media implements Serializable {

    private final String title;
    private final Images images;

    public Media(String title, Images images) {
        this.title = title;
        this.images = images;
    }

    public String getTitle() {
        return title;
    }

    public Images getImages() {
        return images;
    }
}
