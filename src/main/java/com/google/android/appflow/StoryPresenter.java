package com.google.android.appflow;

/**
 * The stories screen that a story controller serves. The controller only keeps it; it calls
 * nothing on it.
 */
public interface StoryPresenter {
}
