/*
 * Stand-in for PreferencesManager (com.shawnlin:PreferencesManager, not served): static getters and putters on the
 * one SharedPreferences opened by new PreferencesManager(ctx).setName(..).setMode(..).init(); objects are stored
 * as Gson JSON. Before init() every getter returns its default (getObject: null) and every put does nothing.
 */
package com.shawnlin.preferencesmanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class PreferencesManager {
    private static SharedPreferences _preferences;
    private static final Gson _gson = new Gson();

    private final Context _context;
    private String _name;
    private int _mode = Context.MODE_PRIVATE;

    public PreferencesManager(Context context) {
        _context = context;
    }

    public PreferencesManager setName(String name) {
        _name = name;
        return this;
    }

    public PreferencesManager setMode(int mode) {
        _mode = mode;
        return this;
    }

    public void init() {
        String name = _name != null && !_name.isEmpty() ? _name : _context.getPackageName();
        _preferences = _context.getSharedPreferences(name, _mode);
    }

    public static String getString(String key, String defValue) {
        return _preferences == null ? defValue : _preferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        if (_preferences != null) _preferences.edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return _preferences == null ? defValue : _preferences.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        if (_preferences != null) _preferences.edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return _preferences == null ? defValue : _preferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        if (_preferences != null) _preferences.edit().putBoolean(key, value).apply();
    }

    public static <T> T getObject(String key, Class<T> type) {
        String json = getString(key, null);
        return json == null ? null : _gson.fromJson(json, type);
    }

    public static void putObject(String key, Object value) {
        putString(key, _gson.toJson(value));
    }
}
