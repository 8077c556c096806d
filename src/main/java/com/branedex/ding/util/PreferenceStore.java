/*
 * Wraps the app's private SharedPreferences file "LocalData" with typed getters and setters. Each
 * put commits synchronously, so the value can be read right after the call. Getters return fixed
 * defaults for a missing key: "" for strings, false for booleans, -1 for ints, and true from
 * getBooleanDefaultTrue.
 */
package com.branedex.ding.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    int mode = Context.MODE_PRIVATE;

    public PreferenceStore(Context context) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences("LocalData", mode);
        // One editor is created per instance and reused by every put.
        this.editor = prefs.edit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        // commit writes to storage on the calling thread before returning.
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public int getInt(String key) {
        return prefs.getInt(key, -1);
    }

    public boolean getBooleanDefaultTrue(String key) {
        return prefs.getBoolean(key, true);
    }
}
