package com.evdenia;

import android.app.Application;

/**
 * The application: keeps itself reachable for the helpers that need a Context outside any
 * activity (AppServices, the ObjectBox store).
 */
public class AppController extends Application {

    private static AppController instance;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
