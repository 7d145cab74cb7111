package com.google.android.appflow;

import com.evdenia.AppController;
import com.evdenia.dtos.entity.MyObjectBox;

import io.objectbox.BoxStore;

/**
 * Holds the app's one ObjectBox store, opened on first use in the application's files directory.
 */
public class ObjectBoxStoreProvider {

    private static BoxStore boxStore;

    public static synchronized BoxStore getBoxStore() {
        if (boxStore == null) {
            boxStore = MyObjectBox.builder().androidContext(AppController.getInstance()).build();
        }
        return boxStore;
    }
}
