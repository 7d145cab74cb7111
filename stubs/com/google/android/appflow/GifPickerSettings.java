// Stand-in for the Giphy UI SDK's GPHSettings (com.giphy.sdk.ui), which is not served here.
// Only what the app and the stand-in picker use; it serves nothing real.
package com.google.android.appflow;

import java.io.Serializable;

/**
 * Options of the GIF picker. The app uses the defaults: GIF content.
 */
public class GifPickerSettings implements Serializable {

    private final GifContentType selectedContentType = GifContentType.GIF;

    public GifPickerSettings() {
    }

    public GifContentType getSelectedContentType() {
        return selectedContentType;
    }
}
