/*
 * Typed get and put over the settings preferences file, with every put committed by apply.
 * getInstance creates a new wrapper on each call. All wrappers open the same file through the
 * application Context, so a value written through one is visible through the others.
 */
package com.leaf.catchdolls.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置项存储
 */
public final class SharedPreferenceUtil {

    private final SharedPreferences mPrefs;

    private SharedPreferenceUtil(Context context) {
        // The application Context is used so the wrapper never holds on to an Activity passed in
        // by the caller.
        mPrefs = context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static SharedPreferenceUtil getInstance(Context context) {
        return new SharedPreferenceUtil(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }
}
