// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (com.google.firebase:firebase-config), which is
// not served here. Only the members the app calls. It serves nothing real: there is no config server, so every
// fetch fails and every value is Firebase's static default.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

/**
 * Remote configuration values fetched from the Firebase server and activated on the device.
 */
public class FirebaseRemoteConfig {

    /** The value of a boolean key that has no fetched value and no in-app default. */
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Fetches and activates the latest values. No config server can be reached, so the task fails
     * (it is already complete; listeners run on their executor as with any Task).
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forException(new FirebaseException("Remote config fetch failed: no config server is available."));
    }

    /**
     * The activated value of the key. Nothing is ever fetched and the app sets no defaults, so
     * every key has the static default.
     */
    public boolean getBoolean(String key) {
        return DEFAULT_VALUE_FOR_BOOLEAN;
    }
}
