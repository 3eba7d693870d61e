/*
 * Wraps one private SharedPreferences file so screens can store strings, booleans, ints and longs
 * under keys, and checks for an active network. Every write uses apply, which updates the
 * in-memory values at once and writes to disk later. A load right after a save in the same process
 * therefore sees the new value.
 */
package com.zalvezo.free.rrnk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads and writes the app's settings in one SharedPreferences file, and tells whether the device
 * is online.
 */
public class Utils {

    Context context;
    SharedPreferences prefs;

    public Utils(Context context) {
        this.context = context;
        // Every Utils instance opens the same file by name, so values saved through one instance
        // are read by any other, as the tests do with a fresh Utils.
        prefs = context.getSharedPreferences("rrnk_prefs", Context.MODE_PRIVATE);
    }

    public void savePreferences(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String loadPreferences(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void saveBoolPreferences(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean loadBoolPreferences(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void saveIntPreferences(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * Unlike the other loaders, this one takes no default: a missing key reads as 0.
     */
    public int loadIntPreferences(String key) {
        return prefs.getInt(key, 0);
    }

    public void saveLongPreferences(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public long loadLongPreferences(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public boolean isConnectedToInternet() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active. The null check turns that
        // case into offline instead of a NullPointerException.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
