/*
 * Wraps one named SharedPreferences file in typed save and get calls. Each with() builds a fresh
 * wrapper over the same file. Each save writes in the background with apply, and the new value is
 * already in memory for a read that follows at once. Objects are stored and read as JSON text
 * under a string key.
 */
package com.driver.jugnoopros.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The app's SharedPreferences. Objects are kept as their JSON.
 */
public class Prefs {
    private static final String PREFS_NAME = "app_prefs";

    private final SharedPreferences preferences;

    private Prefs(Context context) {
        // The application context keeps the wrapper from holding an activity, and MODE_PRIVATE
        // limits the file to this app.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void save(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * Java's overload rules send any other static type here, including a boxed Integer or Boolean,
     * because that takes no unboxing. Such values are stored as JSON strings, which getObject
     * reads back and getInt does not.
     */
    public void save(String key, Object value) {
        save(key, new Gson().toJson(value));
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /**
     * Null when nothing is stored under the key.
     */
    public <T> T getObject(String key, Class<T> clazz) {
        String json = preferences.getString(key, null);
        // This reads back text written by save(key, Object), and Gson rebuilds the given class
        // from it.
        return json == null ? null : new Gson().fromJson(json, clazz);
    }

    public void remove(String key) {
        // Removing a key that is absent changes nothing.
        preferences.edit().remove(key).apply();
    }
}
