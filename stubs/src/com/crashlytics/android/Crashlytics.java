// Stand-in for com.crashlytics.android.Crashlytics, the Fabric crash-reporting kit, which is not
// served by the package registry. Nothing is reported anywhere: it only keeps the keys it is given.
package com.crashlytics.android;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Crashlytics {

    private static final Map<String, String> keys = new LinkedHashMap<>();

    public static void setString(String key, String value) {
        synchronized (keys) {
            keys.put(key, value);
        }
    }

    public static Map<String, String> getKeys() {
        synchronized (keys) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(keys));
        }
    }
}
