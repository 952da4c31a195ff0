// Stand-in for Firebase Remote Config (not served here): nothing is fetched, so every value is its default.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    // Defaults kept as text, as the real SDK keeps them.
    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    // Replaces all defaults with a copy of the given map (tests call it again to set values).
    public synchronized void setDefaultsAsync(Map<?, ?> newDefaults) {
        defaults.clear();
        for (Map.Entry<?, ?> entry : newDefaults.entrySet()) {
            if (entry.getValue() != null) {
                defaults.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        return new FirebaseRemoteConfigValue(defaults.get(key));
    }

    public long getLong(String key) {
        return getValue(key).asLong();
    }
}
