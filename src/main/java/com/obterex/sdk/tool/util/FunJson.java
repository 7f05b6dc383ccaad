/*
 * Null-tolerant helpers around org.json. The JSONObject getters return a fixed default (false, 0,
 * empty string, a new empty JSONObject or JSONArray, or a caller default) instead of throwing when
 * the object is null, the key is null or empty, or the value is missing. The parsing helpers turn
 * null, empty or malformed text into empty containers and log the failure through FunLog. put is
 * the shared write path: mergeNewJObject writes every entry through it, and it logs errors instead
 * of throwing them. All members are static, and the private constructor stops the class from being
 * instantiated.
 */
package com.obterex.sdk.tool.util;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json工具类
 */
public final class FunJson {

    private FunJson() {
    }

    /**
     * 克隆JSON对象
     *
     * @param oldJsonObject 原JSONObject对象
     * @return 新克隆的JSONObject对象
     */
    public static JSONObject clone(JSONObject oldJsonObject) {

        // The result is always a new object, even when the source is null, so callers never get
        // null back. Only top-level keys are copied: nested JSONObject or JSONArray values go in
        // as the same references, so changing them also changes the source.
        JSONObject newJsonObject = new JSONObject();

        try {
            if (oldJsonObject != null) {
                Iterator<String> iterator = oldJsonObject.keys();
                while (iterator.hasNext()) {
                    String oldKey = iterator.next();
                    Object oldValue = oldJsonObject.get(oldKey);
                    newJsonObject.put(oldKey, oldValue);
                }
            }
        } catch (Exception e) {
            // If get or put throws partway through, the keys copied so far stay, and that partial
            // copy is returned.
            FunLog.w("[FunJson|clone] clone JSONObject failed", e);
        }

        return newJsonObject;
    }

    /**
     * 合并JSON对象
     *
     * @param baseJsonObject json对象, 待合并
     * @param srcJsonObject  json对象, 数据源
     * @return 合并后的json对象
     */
    public static JSONObject mergeNewJObject(JSONObject baseJsonObject, JSONObject srcJsonObject) {

        // Base entries go in first and source entries second, so the source value wins on a shared
        // key. For example, base {a:1,b:2} with src {b:3} gives {a:1,b:3}. Neither input is
        // modified.
        JSONObject newJsonObject = new JSONObject();

        if (baseJsonObject != null) {
            Iterator<String> baseIterator = baseJsonObject.keys();
            while (baseIterator.hasNext()) {
                String baseKey = baseIterator.next();
                // For a key taken from keys(), opt does not return null, so every entry reaches
                // put. A JSON null is carried over as JSONObject.NULL.
                Object baseValue = baseJsonObject.opt(baseKey);
                put(newJsonObject, baseKey, baseValue);
            }
        }

        if (srcJsonObject != null) {
            Iterator<String> srcIterator = srcJsonObject.keys();
            while (srcIterator.hasNext()) {
                String srcKey = srcIterator.next();
                Object srcValue = srcJsonObject.opt(srcKey);
                put(newJsonObject, srcKey, srcValue);
            }
        }

        return newJsonObject;
    }

    /**
     * 从JSON数组中获取元素
     *
     * @param jsonArray JSON数组
     * @param index     索引位置
     * @param <T>       返回的对象类型
     * @return 索引处的元素
     */
    public static <T> T opt(JSONArray jsonArray, int index) {

        // Returns null when the array is null or the index is out of range, because get throws
        // there and the exception is caught. The cast to T is unchecked, so a wrong type is not
        // caught here; it fails with ClassCastException where the caller assigns the result.
        T value = null;

        try {
            if (jsonArray != null) {
                value = (T) jsonArray.get(index);
            }
        } catch (Exception e) {
            FunLog.w("[FunJson|opt] get value failed from JSONArray", e);
        }

        return value;
    }

    /**
     * 从json对象中获取布尔类型数据, 默认:false
     *
     * @param jsonObject json对象
     * @param key        数据对应的key
     * @return 布尔类型数据
     */
    public static boolean optBool(JSONObject jsonObject, String key) {
        // org.json also accepts the strings "true" and "false" here. Any other value, a missing
        // key, a null object or an empty key gives false.
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            return jsonObject.optBoolean(key);
        } else {
            return false;
        }
    }

    /**
     * 从json对象中获取int类型数据, 默认:0
     *
     * @param jsonObject json对象
     * @param key        数据对应的key
     * @return int类型数据
     */
    public static int optInt(JSONObject jsonObject, String key) {
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            // org.json coerces numbers and numeric strings, so 3.9 or "3.9" both yield 3 after
            // truncation. Non-numeric values give 0.
            return jsonObject.optInt(key);
        } else {
            return 0;
        }
    }

    /**
     * 从json对象中获取int类型数据
     *
     * @param jsonObject   json对象
     * @param key          数据对应的key
     * @param defaultValue 默认值
     * @return int类型数据
     */
    public static int optInt(JSONObject jsonObject, String key, int defaultValue) {
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            // Uses the same coercion as the two-argument form, but the caller's default replaces
            // 0, both for a missing key and for a null object or empty key.
            return jsonObject.optInt(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * 从json对象中获取jsonarray类型数据
     *
     * @param jsonObject json对象
     * @param key        对应的key
     * @return 返回的result
     */
    public static JSONArray optJArray(JSONObject jsonObject, String key) {
        JSONArray result = null;
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            result = jsonObject.optJSONArray(key);
        }
        // Never returns null. When the key is missing or holds something other than an array, a
        // detached empty array is returned, so adding elements to it does not change jsonObject.
        return result == null ? new JSONArray() : result;
    }

    /**
     * 从json对象中获取jsonobject类型数据
     *
     * @param jsonObject json对象
     * @param key        对应的key
     * @return json对象
     */
    public static JSONObject optJObject(JSONObject jsonObject, String key) {
        JSONObject result = null;
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            result = jsonObject.optJSONObject(key);
        }
        // Follows the same rule as optJArray: a fresh empty object stands in for a missing or
        // non-object value and is not attached to jsonObject.
        return result == null ? new JSONObject() : result;
    }

    /**
     * 从json对象中获取long整数类型数据
     *
     * @param jsonObject json对象
     * @param key        数据对应的Key
     * @return long类型数据
     */
    public static long optLong(JSONObject jsonObject, String key) {
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            // Numeric strings are coerced as in optInt; missing or non-numeric values give 0.
            return jsonObject.optLong(key);
        } else {
            return 0;
        }
    }

    /**
     * 从json对象中获取long整数类型数据
     *
     * @param jsonObject   json对象
     * @param key          数据对应的Key
     * @param defaultValue 默认值
     * @return long类型数据
     */
    public static long optLong(JSONObject jsonObject, String key, long defaultValue) {
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            return jsonObject.optLong(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * 从json对象中获取字符串类型数据
     *
     * @param jsonObject json对象
     * @param key        数据对应的Key
     * @return 字符串类型数据
     */
    public static String optString(JSONObject jsonObject, String key) {
        String result = null;
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            // org.json turns non-string values into text (5 becomes "5") and returns "" for a
            // missing key. The null check below therefore only matters for the null-object or
            // empty-key path.
            result = jsonObject.optString(key);
        }
        return result == null ? "" : result;
    }

    /**
     * 从json对象中获取字符串类型数据
     *
     * @param jsonObject   json对象
     * @param key          数据对应的Key
     * @param defaultValue 默认值
     * @return 字符串类型数据
     */
    public static String optString(JSONObject jsonObject, String key, String defaultValue) {
        String result = null;
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            result = jsonObject.optString(key, defaultValue);
        }
        // result is null only when the guard fails, so a null object or empty key returns
        // defaultValue. A missing key already gets defaultValue from optString.
        return result == null ? defaultValue : result;
    }

    /**
     * 存储key value到json对象中
     *
     * @param jsonObject json对象
     * @param key        存储key
     * @param value      存储value
     * @return 存入后的json对象
     */
    public static JSONObject put(JSONObject jsonObject, String key, Object value) {
        try {
            if (jsonObject == null) {
                // A null object is replaced by a new one, so callers must use the return value to
                // keep the entry.
                jsonObject = new JSONObject();
            }
            // putOpt skips the write when key or value is null. A non-finite double makes it
            // throw; that is logged and the object is left unchanged.
            jsonObject.putOpt(key, value);
        } catch (Exception e) {
            FunLog.w("[FunJson|put] key:[{0}], value:[{1}]", key, value, e);
        }
        return jsonObject;
    }

    /**
     * jsonArray to list
     */
    public static <T> ArrayList<T> toArrayList(String dataJsonArray) {
        // The whole string is parsed before the loop, so malformed text yields an empty list
        // rather than a partial one.
        ArrayList<T> dataList = new ArrayList<>();
        if (TextUtils.isEmpty(dataJsonArray)) {
            return dataList;
        }
        try {
            JSONArray jsonArray = new JSONArray(dataJsonArray);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Elements are added as org.json holds them (String, Number, Boolean, JSONObject,
                // JSONArray or JSONObject.NULL). The cast is unchecked, so a type mismatch only
                // surfaces when callers read the list.
                T value = (T) jsonArray.opt(i);
                dataList.add(value);
            }

        } catch (Exception e) {
            FunLog.w("[FunJson|toList] dataJsonArray to list failed: {0}", dataJsonArray, e);
        }

        return dataList;
    }

    /**
     * 字符串转JSONArray
     *
     * @param jsonString json字符串
     * @return JSONArray
     */
    public static JSONArray toJArray(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                // Empty text and parse failures both end in an empty array, so the result alone
                // cannot tell them apart.
                return new JSONArray(jsonString);
            } catch (Exception e) {
                FunLog.w("[FunJson|toJArray] build jsonArray failed: {0}", jsonString, e);
            }
        }
        return new JSONArray();
    }

    /**
     * 字符串转JSONObject
     *
     * @param jsonString json字符串
     * @return JSONObject
     */
    public static JSONObject toJObject(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                // Empty text and parse failures both end in an empty object, so the result alone
                // cannot tell them apart.
                return new JSONObject(jsonString);
            } catch (Exception e) {
                FunLog.w("[FunJson|toJObject] build jsonObject failed: {0}", jsonString, e);
            }
        }
        return new JSONObject();
    }
}
