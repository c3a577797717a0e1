// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config): the real one needs the
// maker's project keys and Google's servers. In place of the server, fetchAndActivate activates the
// values set for this machine as Java system properties named after the keys (for example
// -Dshould_show_share_app=true); every other value is the default that the app set (false and ""
// for a key without default).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();
    private Properties activated = new Properties();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        synchronized (defaults) {
            defaults.clear();
            for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
                defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** The system properties as they stand now take the place of the server's values. */
    public Task<Boolean> fetchAndActivate() {
        synchronized (defaults) {
            activated = (Properties) System.getProperties().clone();
        }
        return Tasks.forResult(true);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public String getString(String key) {
        synchronized (defaults) {
            return activated.getProperty(key, defaults.getOrDefault(key, ""));
        }
    }
}
