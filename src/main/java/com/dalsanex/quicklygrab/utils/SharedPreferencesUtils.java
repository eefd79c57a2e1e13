/*
 * getParam and setParam pick the typed preferences accessor from the runtime class of the value
 * they are given, so a key must be written and read with the same kind of value. An int written by
 * setParam is read back only through an Integer default. Writes go through apply, which updates
 * memory at once and writes to disk later.
 */
package com.dalsanex.quicklygrab.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one preferences file. A value is read back typed as its default.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "quicklygrab";

    @SuppressWarnings("unchecked")
    public static <T> T getParam(Context context, String key, T defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        Object value;
        if (defaultObject instanceof Integer) {
            value = sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            value = sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            value = sp.getFloat(key, (Float) defaultObject);
        } else {
            // Any other default, null included, is cast to String; a non-null default of another
            // class throws ClassCastException here.
            value = sp.getString(key, (String) defaultObject);
        }
        return (T) value;
    }

    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Any other object, null included, is stored as its String.valueOf text, so it reads
            // back only through a String default.
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }
}
