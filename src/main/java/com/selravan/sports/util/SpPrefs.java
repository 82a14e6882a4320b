/*
 * Reads and writes int values in one private SharedPreferences file chosen by name;
 * SettingsActivity_ keeps the watch's notice counts this way.
 */
package com.selravan.sports.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrapper around one named SharedPreferences file.
 */
public class SpPrefs {
    private final SharedPreferences prefs;

    private SpPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static SpPrefs open(Context context, String name) {
        return new SpPrefs(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        // apply() makes the value visible to getInt at once and writes it to disk in the
        // background.
        prefs.edit().putInt(key, value).apply();
    }
}
