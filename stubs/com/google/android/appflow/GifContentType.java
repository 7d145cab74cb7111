// Stand-in for the Giphy UI SDK's GPHContentType (com.giphy.sdk.ui), which is not served here.
// Only what the app and the stand-in picker use; it serves nothing real (the stand-in lists GIFs only).
package com.google.android.appflow;

/**
 * The kind of content a GIF picker shows.
 */
public enum GifContentType {
    GIF
}
