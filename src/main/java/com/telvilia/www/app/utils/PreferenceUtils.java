/*
 * Reads and writes string values in the app's default SharedPreferences, and clears whichever
 * preferences object is passed in.
 */
package com.telvilia.www.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Fuction:SharedPreferences工具类
 */
public class PreferenceUtils {
    public static String getPrefString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void setPrefString(Context context, String key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void clearPreference(Context context, SharedPreferences p) {
        p.edit().clear().apply();
    }
}
