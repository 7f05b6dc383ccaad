/*
 * Wraps the private SharedPreferences file FILE_NAME with typed getters that take defaults and
 * setters that save through apply(). apply() prefers the asynchronous Editor.apply() and switches
 * to commit() for the rest of the process once apply is missing at runtime. putSync always commits
 * and reports whether the write succeeded. clear is the only method that takes a file name instead
 * of using FILE_NAME.
 */
package com.milavia.sdk.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * <p>pref 操作类</p>
 */
public final class FunSPref {

    /**
     * Preferences file used by every method except clear, which uses the name passed to it.
     */
    public static final String FILE_NAME = "fun_sdk__base_pref";

    /**
     * Process-wide switch; once set to false it stays false, and every later write commits
     * synchronously.
     */
    private static boolean useApply = true;

    /**
     * apply() writes to disk in the background and returns at once, while commit() blocks until
     * the write finishes.
     */
    private static void apply(SharedPreferences.Editor editor) {
        try {
            if (useApply) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (NoSuchMethodError error) {
            useApply = false;
            editor.commit();
        }
    }

    /**
     * 清除所有内容
     *
     * @param context 源
     */
    @SuppressLint("ApplySharedPref")
    public static void clear(@NonNull Context context, @NonNull String file) {
        // Clears whichever file is named, not only FILE_NAME.
        SharedPreferences pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        SharedPreferences.Editor et = pref.edit();
        et.clear();
        apply(et);
    }

    /**
     * 判断是否存在对应key
     *
     * @param ctx 源
     * @param key key
     * @return 是否存在对应key
     */
    public static boolean contains(@NonNull Context ctx, @NonNull String key) {
        SharedPreferences pref = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // True whenever the key exists, whatever type of value it holds.
        return pref.contains(key);
    }

    /**
     * 获取 key 对应的布尔值数据, 默认走false
     *
     * @param context 源
     * @param key     key
     * @return not null
     */
    public static boolean getBool(@NonNull Context context, @NonNull String key) {
        // Defaults to false, so a stored false and a missing key look the same; use contains to
        // tell them apart.
        return getBool(context, key, false);
    }

    public static boolean getBool(@NonNull Context context, @NonNull String key, boolean defValue) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // SharedPreferences throws ClassCastException if the key holds a value of another type,
        // and the default does not prevent that.
        return pref.getBoolean(key, defValue);
    }

    public static int getInt(@NonNull Context context, @NonNull String key) {
        // Defaults to 0; a stored 0 and a missing key give the same result.
        return getInt(context, key, 0);
    }

    public static int getInt(@NonNull Context context, @NonNull String key, int defValue) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.getInt(key, defValue);
    }

    public static long getLong(@NonNull Context context, @NonNull String key) {
        // Defaults to 0L; the same ambiguity with a missing key applies.
        return getLong(context, key, 0L);
    }

    public static long getLong(@NonNull Context context, @NonNull String key, long defValue) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.getLong(key, defValue);
    }

    public static String getStr(@NonNull Context context, @NonNull String key) {
        // Defaults to null, so a missing key returns null.
        return getStr(context, key, null);
    }

    public static String getStr(@NonNull Context context, @NonNull String key, String defValue) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.getString(key, defValue);
    }

    /**
     * 布尔值添加
     *
     * @param context 源
     * @param key     key
     * @param value   value
     */
    @SuppressLint("ApplySharedPref")
    public static void putBool(@NonNull Context context, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor et = pref.edit();
        // The change is saved by apply(), which may return before the data reaches disk.
        et.putBoolean(key, value);
        apply(et);
    }

    @SuppressLint("ApplySharedPref")
    public static void putInt(@NonNull Context context, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor et = pref.edit();
        et.putInt(key, value);
        apply(et);
    }

    @SuppressLint("ApplySharedPref")
    public static void putLong(@NonNull Context context, String key, long value) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor et = pref.edit();
        et.putLong(key, value);
        apply(et);
    }

    @SuppressLint("ApplySharedPref")
    public static void putStr(@NonNull Context context, String key, String str) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor et = pref.edit();
        et.putString(key, str);
        apply(et);
    }

    /**
     * 同步添加通用类型的数据
     *
     * @param context 源
     * @param key     key
     * @param value   value
     */
    @SuppressLint("ApplySharedPref")
    public static boolean putSync(@NonNull Context context, String key, Object value) {
        // Unlike the put methods above, this commits synchronously and returns commit()'s result.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor et = pref.edit();
        // Only String, Integer, Boolean, Long and Float are stored. A Double or a null value adds
        // nothing, yet commit still runs and can return true.
        if (value instanceof String) {
            et.putString(key, (String) value);
        } else if (value instanceof Integer) {
            et.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            et.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            et.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            et.putFloat(key, (Float) value);
        }
        return et.commit();
    }

    /**
     * 删除key标识
     *
     * @param context 源
     * @param key     key
     */
    @SuppressLint("ApplySharedPref")
    public static void remove(@NonNull Context context, @NonNull String key) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor et = pref.edit();
        // Removing a missing key changes nothing but still goes through apply().
        et.remove(key);
        apply(et);
    }
}
