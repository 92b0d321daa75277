/*
 * Wraps the "business" preferences file in one process-wide object that stores long values. The
 * context of the first caller creates the instance.
 */
package com.elnenex.sandbox.business.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The business screens' own preferences file.
 */
public class SpHelper {
    private static SpHelper instance;
    private final SharedPreferences sp;

    private SpHelper(Context context) {
        // The application context is kept, so holding the singleton never keeps an activity alive.
        sp = context.getApplicationContext().getSharedPreferences("business", Context.MODE_PRIVATE);
    }

    public static synchronized SpHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SpHelper(context);
        }
        return instance;
    }

    public long get(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void put(String key, long value) {
        // apply updates memory at once and writes to disk in the background.
        sp.edit().putLong(key, value).apply();
    }
}
