/*
 * Writes debug and info messages to Logcat under one fixed tag, through a lazily created shared
 * instance.
 */
package com.selravan.sports.util;

import android.util.Log;

/**
 * The app's logger; every message goes out under one tag.
 */
public class TagLogger {
    private static final String TAG = "sports";

    /**
     * Created on the first getInstance call and returned on every call after it.
     */
    private static TagLogger instance;

    public static TagLogger getInstance() {
        if (instance == null) {
            instance = new TagLogger();
        }
        return instance;
    }

    public void debug(String message) {
        // String.valueOf turns a null message into the text "null", so Log always receives a
        // string.
        Log.d(TAG, String.valueOf(message));
    }

    public void info(Object message) {
        Log.i(TAG, String.valueOf(message));
    }
}
