/*
 * Wraps one private SharedPreferences file behind a single eagerly created instance; every getter
 * and setter goes through the prefs field, which stays null, and so throws, until initPrefs has
 * set it.
 */
package com.talsavia.common.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. initPrefs must run (in the
 * application's onCreate) before any value is read or written.
 */
public class Preferences {
    private static final String PREFS_NAME = "talsavia_prefs";
    private static final Preferences INSTANCE = new Preferences();
    private SharedPreferences prefs;

    public static Preferences getInstance() {
        return INSTANCE;
    }

    public void initPrefs(Context context) {
        // The application context is used so the preferences do not keep the caller's activity
        // alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A key that was never written reads as null.
        return prefs.getString(key, null);
    }

    public void setString(String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public void setFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
