package com.lorlabex.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 一个工具类，它通过调用Context.getSharedPreferences(java.lang.String,int)来获取SharedPreferences。
 * <p>
 * 为了不和客户的 SP 冲突，使用独立的文件名 {@link #FILE_NAME}，并通过 Context.getApplicationContext() 获取 sp 实例
 * */
public final class SPUtil {

    public static final String FILE_NAME = "com.lorlabex.sdk.tools.kg_pref";
    /**
     * Set to false the first time apply() is missing. From then on every write in this process
     * commits synchronously.
     */
    private static boolean useApply = true;

    /** 调用 SharedPreferences.Editor.apply()<p>
     * 如果设备不支持 apply，则改用 commit
     * @param editor 被调用者
     * */
    private static void apply(SharedPreferences.Editor editor) {
        // apply() writes asynchronously with no result. The boolean from commit() is dropped, so
        // write failures are never reported to callers.
        try {
            if (useApply) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (NoSuchMethodError noSuchMethodError) {
            useApply = false;
            editor.commit();
        }
    }

    /**
     * 将提供的 preference 文件中的所有值清除。
     */
    public static void clear(Context mContext, String PREF_NAME) {
        // Unlike every other method, this clears the file named by PREF_NAME rather than
        // FILE_NAME, so any preference file of the app can be cleared.
        SharedPreferences.Editor editor = mContext.getApplicationContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear();
        SPUtil.apply(editor);
    }

    /**
     * 判断 SPUtil 的系统选项中是否存在一个特定的键
     *
     * @param key 要检查的键
     * @return 如果 SPUtil 存在这个 key, 则返回 true, 否则返回 false
     */
    public static boolean contains(Context mContext, String key) {
        // All reads and writes other than clear go to FILE_NAME through the application context.
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /** 通过 key 来获取 bool 型选项信息
     * @param key 要获取的选项的名称
     * @return boolean 获取到对应值, 默认返回 false
     * */
    public static boolean getBool(Context mContext, String key) {
        return getBool(mContext, key, false);
    }

    /**
     * 以boolean值 的形式检索系统选项。
     *
     * @param key 要检索的键。
     * @param defValue 默认值，如果这个键不存在就返回。
     * @return 系统选项的值，如果不存在就返回 defValue。
     */
    public static boolean getBool(Context mContext, String key, boolean defValue) {
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // SharedPreferences throws ClassCastException when the key holds a value of another type,
        // for example an int stored under this key.
        return sp.getBoolean(key, defValue);
    }

    /**
     * 通过 key 来获取整型选项信息
     *
     * @param key 要获取的选项的名称
     *
     * @return int 获取的选项的值，默认返回 0
     */
    public static int getInt(Context mContext, String key) {
        return getInt(mContext, key, 0);
    }

    /** 通过 key 来获取整型选项信息
     * @param key 要获取的选项的键
     * @param defValue 不存在时的默认值
     * */
    public static int getInt(Context mContext, String key, int defValue) {
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }

    /**
     * 通过 key 来获取长整型选项信息
     *
     * @param key 要获取的选项的名称
     * @return long 获取的选项的值, 默认返回 0
     */
    public static long getLong(Context mContext, String key) {
        return getLong(mContext, key, 0);
    }

    /**
     * 通过 key 来获取长整型选项信息
     *
     * @param key 要获取的选项的键
     * @param defValue 不存在时的默认值
     */
    public static long getLong(Context mContext, String key, long defValue) {
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, defValue);
    }

    /**
     * 通过 key 来获取字符串选项信息
     *
     * @param key 要获取的选项的名称
     *
     * @return String 获取的选项的值，默认返回 null
     */
    public static String getStr(Context mContext, String key) {
        // A missing key yields null, not "".
        return getStr(mContext, key, null);
    }

    /** 通过 key 来获取字符串选项信息
     * @param key 要获取的选项的键
     * @param defValue 默认返回值
     * */
    public static String getStr(Context mContext, String key, String defValue) {
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    /**
     * 通过 key 来设置 bool 型选项信息
     *
     * @param key 要更改或添加的选项的名称
     * @param value 选项的新值
     */
    public static void putBool(Context mContext, String key, boolean value) {
        SharedPreferences.Editor editor = mContext.getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value);
        SPUtil.apply(editor);
    }

    /** 通过 key 来设置整型选项信息
     * @param value 选项的新值
     * */
    public static void putInt(Context mContext, String key, int value) {
        SharedPreferences.Editor editor = mContext.getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putInt(key, value);
        SPUtil.apply(editor);
    }

    /**
     * 通过 key 来设置长整型选项信息
     *
     * @param key 要更改或添加的选项的名称
     * @param value 选项的新值
     */
    public static void putLong(Context mContext, String key, long value) {
        SharedPreferences.Editor editor = mContext.getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putLong(key, value);
        SPUtil.apply(editor);
    }

    /** 通过 key 来设置字符串选项信息
     * @param value 选项的新值
     * */
    public static void putStr(Context mContext, String key, String value) {
        SharedPreferences.Editor editor = mContext.getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value);
        SPUtil.apply(editor);
    }

    /**
     * 同步更新 sp 中存储的值
     *
     * @param key 要更改或添加的选项的名称
     * @param value 选项的新值
     */
    public static boolean putSync(Context context, String key, Object value) {
        // Only String, Integer, Boolean, Long and Float values are written. Any other value, null
        // included, writes nothing and does not remove the key, yet commit() still runs, so the
        // result does not show the skip.
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        // commit() blocks the calling thread until the file is written.
        return editor.commit();
    }

    /**
     * 删除SP中的一些偏好
     *
     * @param key 要删除的选项名称。
     */
    public static void remove(Context mContext, String key) {
        SharedPreferences.Editor editor = mContext.getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().remove(key);
        SPUtil.apply(editor);
    }
}
