package com.torvero.jialebangyuangong.utils.baseutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of the app on one SharedPreferences file. Missing strings read as "" and missing
 * ints as 0.
 */
public class MyShare {
    private static final String NAME = "MyShare";
    private SharedPreferences sp;

    private MyShare(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Every instance reads the same file, so values written through one are seen by all.
     */
    public static MyShare get(Context context) {
        return new MyShare(context);
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
