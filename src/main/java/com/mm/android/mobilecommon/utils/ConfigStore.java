package com.mm.android.mobilecommon.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Small values and serializable objects kept in the "config_store" preferences.
 */
public class ConfigStore {
    private final SharedPreferences preferences;

    private ConfigStore(Context context) {
        preferences = context.getSharedPreferences("config_store", Context.MODE_PRIVATE);
    }

    public static ConfigStore getInstance(Context context) {
        return new ConfigStore(context);
    }

    public static ConfigStore obtain(Context context) {
        return context == null ? null : getInstance(context);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /** "" when nothing is kept under the key. */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** Keeps the value as text. */
    public void put(String key, Object value) {
        putString(key, String.valueOf(value));
    }

    public void saveObject(String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject((Serializable) value);
            out.close();
            putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            AppLogger.e("ConfigStore", "cannot save " + key + ": " + e);
        }
    }

    /** The object kept under the key, or fallback when there is none or it can't be read. */
    public Object readObject(String key, Object fallback) {
        String text = preferences.getString(key, null);
        if (text == null) {
            return fallback;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return fallback;
        }
    }
}
