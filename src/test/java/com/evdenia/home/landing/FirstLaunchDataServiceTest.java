/*
 * Checks how the app stores its startup data and switches its domain. FirstLaunchDataService and
 * NetworkModule.fetchAppStartupData write backend settings into ImageShareHelper prefs and clear
 * cached menus depending on the stored app-updated date. updateTzAppsConfig switches the base
 * domain at most once a day, and MainActivity does its first-start work only once. setUp saves one
 * menu for app "app" so each test can tell whether the cache was cleared.
 */
package com.evdenia.home.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evdenia.dtos.entity.Menu;
import com.evdenia.dtos.entity.Quote;
import com.google.android.appflow.AppServices;
import com.google.android.appflow.AppTestSupport;
import com.google.android.appflow.FavoritesStore;
import com.google.android.appflow.ImageShareHelper;
import com.google.android.appflow.LoadingCallback;
import com.google.android.appflow.NetworkModule;
import com.google.android.appflow.ObjectBoxStoreProvider;
import com.google.android.appflow.R;
import com.google.android.appflow.ResultCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchDataServiceTest {

    /**
     * The app-updated date the backend reports; the first test asserts that this is the value
     * stored.
     */
    private static final long SERVER_DATE = 1726358400000L;
    /**
     * The domain the served config switches to; a switch is detected as the base-domain pref equal
     * to this.
     */
    private static final String SWITCHED = "https://backend.example.com";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The domain from AppTestSupport.setUp, written back to undo a switch.
     */
    private String domain;
    private ImageShareHelper prefs;
    private FavoritesStore store;
    private NetworkModule network;

    @Before
    public void setUp() throws Exception {
        domain = AppTestSupport.setUp();
        prefs = AppServices.getInstance().getImageShareHelper();
        store = AppServices.getInstance().getFavoritesStore();
        network = AppServices.getInstance().getNetworkModule();
        Menu menu = new Menu();
        menu.setUuid("cached-menu");
        menu.setAppUuid("app");
        store.saveMenus(Collections.singletonList(menu));
    }

    @Test
    public void startupDataIsStoredAndTheDomainRefreshed() throws Exception {
        // Calls onHandleWork directly on the created service, so the work starts without going
        // through a job queue.
        Robolectric.buildService(FirstLaunchDataService.class).create().get().onHandleWork(new Intent());

        // Waits for all three prefs, because they are written as the background results arrive.
        assertTrue(AppTestSupport.runLooperUntil(() -> prefs.getStringPref(context, "PREFKEY_popupAdsThreshold") != null
                && prefs.getStringPref(context, "PREFKEY_TZAPPS_TIMESTAMP") != null
                && prefs.getStringPref(context, "PREFKEY_APP_VERSION_NAME") != null, 5000));
        assertEquals("1.1.0", prefs.getStringPref(context, "PREFKEY_APP_VERSION_NAME"));
        assertEquals("60000", prefs.getStringPref(context, "PREFKEY_popupAdsThreshold"));
        assertEquals("com.example.greetings.premium", prefs.getStringPref(context, "PREFKEY_primiumAppPackage"));
        assertEquals(SERVER_DATE, prefs.getLongPref(context, "PREFKEY_appUpdatedDate"));
        // With no date stored beforehand, the cached menu from setUp has been cleared.
        assertTrue(store.getMenus("app", null).isEmpty());
        // With a 0 ms budget, the domain switch must already have happened by the time the other
        // prefs landed.
        assertTrue(switched(0));
    }

    private ResultCode fetchStartupData(long lastDate) throws InterruptedException {
        // Written as a string but read back with getLongPref, so the store accepts both forms for
        // this key.
        prefs.putStringPref(context, "PREFKEY_appUpdatedDate", String.valueOf(lastDate));
        ResultCode[] code = new ResultCode[1];
        network.fetchAppStartupData(new LoadingCallback() {
            @Override
            public void onLoadingStarted() {
            }

            @Override
            public void onLoadingFinished(boolean success, Object value, String message, ResultCode resultCode) {
                // The callback must arrive on the main thread.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                code[0] = resultCode;
            }
        });
        // The one-element array lets the callback hand its result out of the anonymous class; null
        // means it has not been called yet.
        assertTrue(AppTestSupport.runLooperUntil(() -> code[0] != null, 5000));
        return code[0];
    }

    @Test
    public void onlyANewerAppUpdatedDateClearsTheCache() throws Exception {
        // A stored date equal to the server's succeeds, and the next line shows that a newer
        // stored date leaves the cache in place too.
        assertEquals(ResultCode.SUCCESS, fetchStartupData(SERVER_DATE));
        fetchStartupData(SERVER_DATE + 1);
        assertFalse(store.getMenus("app", null).isEmpty());
        // Only a stored date older than the server's clears the menus, and the stored date is then
        // replaced by the server's.
        fetchStartupData(SERVER_DATE - 1);
        assertTrue(store.getMenus("app", null).isEmpty());
        assertEquals(SERVER_DATE, prefs.getLongPref(context, "PREFKEY_appUpdatedDate"));
    }

    private boolean switched(long millis) throws InterruptedException {
        return AppTestSupport.runLooperUntil(() -> SWITCHED.equals(prefs.getStringPref(context, "PREFKEY_BASE_DOMAIN")), millis);
    }

    @Test
    public void theDomainSwitchesAtMostOnceADay() throws Exception {
        // The first update switches the domain, and its timestamp is kept for the later rewind.
        network.updateTzAppsConfig();
        assertTrue(switched(5000));
        long stamp = prefs.getLongPref(context, "PREFKEY_TZAPPS_TIMESTAMP");

        prefs.putStringPref(context, "PREFKEY_BASE_DOMAIN", domain);
        // A second update on the same day leaves the restored domain alone; the short budget
        // suffices because no switch is expected.
        network.updateTzAppsConfig();
        assertFalse(switched(500));

        // a day later, from the config URL setting
        prefs.putStringPref(context, "PREFKEY_TZAPPS_TIMESTAMP", String.valueOf(stamp - 24 * 60 * 60 * 1000));
        prefs.putStringPref(context, "PREFKEY_TZAPPS_CONFIG_URL", domain + "/apps_config.json");
        // With the base domain pointed at port 1 on loopback, a switch can only come through the
        // config URL written above.
        prefs.putStringPref(context, "PREFKEY_BASE_DOMAIN", "http://127.0.0.1:1");
        network.updateTzAppsConfig();
        assertTrue(switched(5000));

        // With no active network, the update shows the no-connection toast.
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        network.updateTzAppsConfig();
        assertEquals(context.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onFirstLaunchRunsOnlyOnTheFirstStart() throws Exception {
        AppTestSupport.grantLicence();
        Quote quote = new Quote();
        quote.setUuid("quote-w1");
        quote.setLiked(true);
        // A liked quote is saved before the first start, and that start empties the Quote box and
        // sets the section flag.
        store.saveFavorite(quote);

        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, ObjectBoxStoreProvider.getBoxStore().boxFor(Quote.class).count());
        assertTrue(prefs.getBooleanPref(context, "PREFKEY_ENTITY_FLAG_section"));

        store.saveFavorite(quote);
        // A second start keeps the newly saved quote, which shows the first-start work does not
        // run again.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, ObjectBoxStoreProvider.getBoxStore().boxFor(Quote.class).count());
    }
}
