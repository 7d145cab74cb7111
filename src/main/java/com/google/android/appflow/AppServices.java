/*
 * Holds one process-wide set of helpers (image sharing, favorites, logging, ads, analytics,
 * app-flow logic, notifications and networking), each built once from the application context the
 * first time getInstance is called. Callers reach every helper through the singleton's getters
 * rather than constructing their own, so all of them share the process's lifetime. getApp looks up
 * the app's own record in the ObjectBox store by a fixed uuid and caches a found record in
 * cachedApp. When no record is found it hands back a freshly built default App carrying the same
 * uuid.
 */
package com.google.android.appflow;

import android.content.Context;

import com.evdenia.AppController;
import com.evdenia.dtos.entity.App;
import com.evdenia.dtos.entity.App_;

import io.objectbox.query.Query;

public class AppServices {

    private final ImageShareHelper imageShareHelper;

    private final FavoritesStore favoritesStore;

    private final Logger logger;

    private final AdmobAdsModule adManager;

    private final AnalyticsLogger tracker;

    private final AppFlowHelper appFlowHelper;

    private final Notifier notifier;

    private final NetworkModule networkModule;

    /**
     * Set only when the store query finds a record; the default App built in getApp is never
     * stored here, so later calls query the store again until a record exists.
     */
    private App cachedApp;
    //-----------------------------------------------------------------------------------
    // Create an instance lazily
    //-----------------------------------------------------------------------------------
    private static volatile AppServices instance = null;

    /**
     * Private so that construction only happens through getInstance; it needs AppController's
     * application context to be available, and it passes that context, not an activity, to every
     * helper.
     */
    private AppServices() {
        Context context = AppController.getInstance().getApplicationContext();
        imageShareHelper = new ImageShareHelper(context);
        favoritesStore = new FavoritesStore(context);
        logger = new Logger(context);
        adManager = new AdmobAdsModule(context);
        tracker = new AnalyticsLogger(context);
        appFlowHelper =  new AppFlowHelper(context);
        notifier = new Notifier(context);
        networkModule = new NetworkModule(context);
    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, the second test inside the lock stops two threads that both saw null from building
     * two instances, and the volatile field publishes the finished object to other threads.
     */
    public static AppServices getInstance() {
        if (instance == null) {
            synchronized(AppServices.class) {
                if (instance == null) instance = new AppServices();
            }
        }
        return instance;
    }

    //-----------------------------------------------------------------------------------
    // Getters

    public AdmobAdsModule getAdManager() {
        return adManager;
    }

    public App getApp(){
        if(cachedApp != null)
            return cachedApp;

        // Any exception from the store lookup is caught without logging and falls through to the
        // default App below.
        try {
            Query<App> q = ObjectBoxStoreProvider.getBoxStore().boxFor(App.class)
                    .query(App_.uuid.equal("edff1df9-e717-40ab-abff-b8ce7c001de3"))
                    .build();
            cachedApp = q.findFirst();
            // The query is built anew on each uncached call, so it is closed right after
            // findFirst.
            q.close();

            if(cachedApp != null)
                return cachedApp;
        }
        catch (Exception ex) {}

        // Fallback when nothing is stored or the lookup threw: each call returns a new App with
        // the fixed uuid, item count 2, theme type 15 and the app's title.
        App myApp = new App();
        myApp.setUuid("edff1df9-e717-40ab-abff-b8ce7c001de3");
        myApp.setItemCount(2);
        myApp.setThemeType(15L);
        myApp.setTitle("Engineers Day Greeting Quotes");
        return myApp;
    }

    public AppFlowHelper getAppFlowHelper() {
        return appFlowHelper;
    }

    public FavoritesStore getFavoritesStore(){
        return favoritesStore;
    }

    public AnalyticsLogger getTracker(){
        return  tracker;
    }

    public Logger getLogger() { return logger; }

    public Notifier getNotifier() { return notifier; }

    public NetworkModule getNetworkModule() { return networkModule; }

    public ImageShareHelper getImageShareHelper() {return imageShareHelper; }
}
