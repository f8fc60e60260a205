/*
 * Typed key-value access to one named preference file; every getter and putter resolves the file
 * again through sp(), so the wrapper stores only the name and can be created before UtilsInitiator
 * is ready.
 */
package com.prilaren.common.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilaren.common.init.UtilsInitiator;

/**
 * Typed getters and putters over one SharedPreferences file, opened through the application
 * context held by UtilsInitiator. Each put is applied at once in memory and written to disk in the
 * background, so values survive restarts.
 */
public class SharedPreferenceWrapper {

    private final String name;

    SharedPreferenceWrapper(String name) {
        this.name = name;
    }

    /**
     * The file is looked up by name on every call; MODE_PRIVATE limits it to this app.
     */
    private SharedPreferences sp() {
        return UtilsInitiator.instance.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defValue) {
        // A missing key gives defValue back; a key stored under another type makes the platform
        // throw ClassCastException.
        return sp().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }
}
