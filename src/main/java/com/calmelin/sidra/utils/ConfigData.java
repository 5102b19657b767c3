/*
 * Wraps the private preferences file sidra_config as a string key-value store.
 */
package com.calmelin.sidra.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings (is_first, user_id), kept as strings in SharedPreferences.
 */
public class ConfigData {

    private SharedPreferences preferences;

    public ConfigData(Context context) {
        preferences = context.getSharedPreferences("sidra_config", Context.MODE_PRIVATE);
    }

    public String getValue(String key, String defaultValue) {
        // Returns defaultValue when the key was never set.
        return preferences.getString(key, defaultValue);
    }

    public void setValue(String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later getValue sees the new value immediately.
        preferences.edit().putString(key, value).apply();
    }
}
