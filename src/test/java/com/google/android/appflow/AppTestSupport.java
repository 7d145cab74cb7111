package com.google.android.appflow;

import android.content.Context;
import android.os.Looper;

import com.evdenia.backend.BackendServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Shared set-up for the Robolectric tests: the app's singletons are rebuilt for each test's application (Robolectric
 * keeps static state between tests), the ObjectBox store starts empty, and the backend stand-in runs on loopback with
 * the app pointed at it through its PREFKEY_BASE_DOMAIN setting.
 */
public final class AppTestSupport {

    private static BackendServer server;

    private AppTestSupport() {
    }

    /** Call from @Before. Returns the backend's base domain. */
    public static String setUp() throws Exception {
        if (server == null) {
            server = new BackendServer(new File("stubs/backend/data.json")).start(0);
        }
        if (ObjectBoxStoreProvider.getBoxStore() != null) {
            ObjectBoxStoreProvider.getBoxStore().closeThreadResources();
            ObjectBoxStoreProvider.getBoxStore().close();
        }
        for (Class<?> type : new Class<?>[]{ObjectBoxStoreProvider.class, AppServices.class, NetworkModule.class,
                DataRepository.class, FragmentFactory.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()
                        && !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Android-side caches that outlive a test's application: activities a night-mode change recreates, an earlier
        // test's job scheduler, FileProvider roots in an earlier test's data folder.
        clear(androidx.appcompat.app.AppCompatDelegate.class, "sActivityDelegates");
        clear(androidx.core.app.JobIntentService.class, "sClassWorkEnqueuer");
        clear(androidx.core.content.FileProvider.class, "sCache");
        AppIntegrity.cachedResult = null;
        String domain = "http://127.0.0.1:" + server.getPort();
        Context context = RuntimeEnvironment.getApplication();
        AppServices.getInstance().getImageShareHelper().putStringPref(context, "PREFKEY_BASE_DOMAIN", domain);
        return domain;
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        if (value instanceof java.util.Map) ((java.util.Map<?, ?>) value).clear();
        else ((java.util.Collection<?>) value).clear();
    }

    /** Behind the licence gate: a granted verdict in AppIntegrity's cache, as only a test may put it. */
    public static void grantLicence() {
        AppIntegrity.cachedResult = Boolean.TRUE;
    }

    /** Lets real time pass for background work while the main looper runs what it posts. */
    public static void runLooper(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 20) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean runLooperUntil(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis && !condition.getAsBoolean(); waited += 20) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
