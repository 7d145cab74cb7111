// Stand-in for the Giphy UI SDK's GPHSettings (com.giphy.sdk.ui), which is not served here.
// Only what the app uses; it serves nothing real.
package com.google.android.appflow;

import java.io.Serializable;

/**
 * Options of the GIF picker. The app uses the defaults: GIF content, the only kind the stand-in picker lists.
 */
public class GifPickerSettings implements Serializable {
}
