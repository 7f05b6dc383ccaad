package com.milavia.sdk.base.utils;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers that log JSON errors and fall back to empty containers or defaults rather than throwing
 * or returning null.
 */
@SuppressWarnings("unused")
public final class FunJson {

    /**
     * 可与 JSONObject 相互转换的对象;
     * 一般的 Entity 类应该实现此接口
     *
     * @param <T> 泛型
     */
    public interface JsonSerialization<T> {

        /**
         * 将当前对象序列化为 JSONObject
         *
         * @return JSONObject 或者 null
         */
        JSONObject toJson();

        /**
         * 将 json 反序列化为当前对象或其子类
         *
         * @param json JSONObject
         * @return T or null
         */
        T fromJson(JSONObject json);

        /**
         * 判断当前 {@link JsonSerialization} 子类是否合法(不一定是判断所有字段,而是否造成影响)
         *
         * @return true 表示合法
         */
        boolean isLegal();
    }

    private FunJson() {
        super();
    }

    /**
     * 将 List 转换为 JSONArray String
     *
     * @param list List
     * @param <T>  泛型
     * @return String
     */
    public static <T extends JsonSerialization<T>> String toString(List<T> list) {
        // A null list gives "[]". Items whose toJson is null or an empty object are dropped, so
        // the array can be shorter than the list.
        JSONArray jsonArray = new JSONArray();
        if (list != null) {
            for (T item : list) {
                JSONObject jsonObject = item.toJson();
                if (jsonObject != null && jsonObject.length() > 0) {
                    jsonArray.put(jsonObject);
                }
            }
        }
        return jsonArray.toString();
    }

    /**
     * 将 jsonDataArray String 类型的 JSONArray 转为指定类型的 List;
     * 要想将所有的 String 都指定类型 T, 这要求泛型 T 为 {@link JsonSerialization} 的子类;
     * <p>
     * <b>使用方法: </b><br/>
     * 如果传 null 或者 "" 或者 "[]" 或无法解析的字符串, 将返回 size = 0 的 List 对象.
     *
     * @param jsonDataArray JSONArray String
     * @param t             所需转为的类型
     * @param <T>           泛型
     * @return List
     */
    public static <T extends JsonSerialization<T>> List<T> toList(String jsonDataArray, T t) {
        JSONArray jsonArray = toJArray(jsonDataArray);
        return toList(jsonArray, t);
    }

    /**
     * 将 Json 转换为 ArrayList
     *
     * @param jsonArray JSONArray
     * @param t         T 对象
     * @param <T>       泛型
     * @return List
     */
    public static <T extends JsonSerialization<T>> List<T> toList(JSONArray jsonArray, T t) {
        List<T> ret = new ArrayList<>();
        // Elements that are not objects reach fromJson as null. A null result is skipped; if
        // fromJson throws, the loop stops and the items collected so far are returned.
        if (jsonArray == null || jsonArray.length() == 0) {
            return ret;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // each element is parsed by the given object t
                T item = t.fromJson(jsonObject);
                if (item != null && item.isLegal()) {
                    ret.add(item);
                }
            }
        } catch (Exception e) {
            FunLog.w("[FPJson|toList] jsonArray to list failed: " + jsonArray, e);
        }
        return ret;
    }

    /**
     * 将 jsonDataArray 转换为 list
     *
     * @param jsonDataArray 源数据
     * @param <T>           参数类型
     * @return list
     */
    public static <T> ArrayList<T> toArrayList(String jsonDataArray) {
        ArrayList<T> ret = new ArrayList<T>();
        if (TextUtils.isEmpty(jsonDataArray)) {
            return ret;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonDataArray);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Unchecked cast: elements stay as org.json produced them (String, Integer,
                // JSONObject, JSONObject.NULL), so a wrong T surfaces later where an element is
                // used. Invalid text yields an empty list.
                T t = (T) jsonArray.opt(i);
                ret.add(t);
            }
        } catch (Exception e) {
            FunLog.w("[FunJson|toList] dataJsonArray to list failed: {0}", jsonDataArray, e);
        }
        return ret;
    }

    /**
     * 构建一个新的 JSONArray
     *
     * @param json 请务必保证 json 是一个 JsonArray
     * @return 新 JSONArray, 如果传入则为原生 JSONArray, 如果解析异常或者无效则为空 (有效的 JsonArray)
     */
    public static JSONArray toJArray(String json) {
        JSONArray result = new JSONArray();
        // Empty text, invalid text and text that is not an array all give a new empty array.
        if (!TextUtils.isEmpty(json)) {
            try {
                result = new JSONArray(json);
            } catch (Exception e) {
                FunLog.w("[FunJson|toJArray] build jsonArray failed: {0}", json, e);
            }
        }
        return result;
    }

    /**
     * 构建一个新的 JSONObject
     *
     * @param json 请务必保证 json 是一个 JsonObject
     * @return 新 JSONObject, 如果传入则为原生 JSONObject, 如果解析异常或者无效则为空 (有效的 JsonObject)
     */
    public static JSONObject toJObject(String json) {
        JSONObject result = new JSONObject();
        if (!TextUtils.isEmpty(json)) {
            try {
                result = new JSONObject(json);
            } catch (Exception e) {
                FunLog.w("[FunJson|toJObject] build jsonObject failed: {0}", json, e);
            }
        }
        return result;
    }


    public static void put(JSONObject jsonObject, String key, Object object) {
        try {
            // putOpt does nothing when key or value is null, so passing null never removes an
            // existing key. Values JSONObject rejects, such as NaN, are logged and skipped.
            jsonObject.putOpt(key, object);
        } catch (Exception e) {
            FunLog.w("[FunJson|put] key:[{0}], value:[{1}]", key, object, e);
        }
    }

    public static JSONObject clone(JSONObject jsonObject) {
        // Shallow copy: nested JSONObject and JSONArray values are shared with the source.
        final JSONObject ret = new JSONObject();
        if (jsonObject != null) {
            try {
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    ret.put(key, jsonObject.get(key));
                }
            } catch (Exception e) {
                FunLog.w("[FunJson|clone] clone JSONObject failed", e);
            }
        }
        return ret;
    }

    /**
     * 安全的获取字段解析为整形
     *
     * @param jsonObject 源数据
     * @param key        关键字
     * @return 值
     */
    public static int optInt(JSONObject jsonObject, String key) {
        return optInt(jsonObject, key, 0);
    }

    public static int optInt(JSONObject jsonObject, String key, int defaultValue) {
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        // org.json coerces here: the string "12" gives 12, and 3.9 gives 3.
        return jsonObject.optInt(key, defaultValue);
    }

    /**
     * 安全的获取字段解析为长整形
     *
     * @param jsonObject 源数据
     * @param key        关键字
     * @return 值
     */
    public static long optLong(JSONObject jsonObject, String key) {
        return optLong(jsonObject, key, 0);
    }

    public static long optLong(JSONObject jsonObject, String key, long defaultValue) {
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return jsonObject.optLong(key, defaultValue);
    }

    /**
     * 安全的获取字段解析为布尔值
     *
     * @param jsonObject 源数据
     * @param key        关键字
     * @return 值
     */
    public static boolean optBool(JSONObject jsonObject, String key) {
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return false;
        }
        // True only for boolean true or the string "true" in any case.
        return jsonObject.optBoolean(key);
    }

    /**
     * 安全的获取字段解析为字符串
     *
     * @param jsonObject 源数据
     * @param key        关键字
     * @return 值
     */
    public static String optString(JSONObject jsonObject, String key) {
        return optString(jsonObject, key, "");
    }

    public static String optString(JSONObject jsonObject, String key, String defaultValue) {
        String ret = null;
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            // Non-string values come back as text, e.g. 5 as "5". An explicit JSON null comes back
            // as "null", not defaultValue.
            ret = jsonObject.optString(key, defaultValue);
        }
        return ret == null ? defaultValue : ret;
    }

    /**
     * 安全的获取 JSONObject 对象
     *
     * @param jsonObject 源数据
     * @param key        关键字
     * @return 值
     */
    public static JSONObject optJObject(JSONObject jsonObject, String key) {
        JSONObject ret = null;
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            ret = jsonObject.optJSONObject(key);
        }
        // Never null: a missing key and a non-object value both give a new empty object, so writes
        // to it do not reach jsonObject.
        if (ret != null) {
            return ret;
        } else {
            return new JSONObject();
        }
    }

    /**
     * 安全的获取 JSONArray 数组对象
     *
     * @param jsonObject 源数据
     * @param key        关键字
     * @return 值
     */
    public static JSONArray optJArray(JSONObject jsonObject, String key) {
        JSONArray ret = null;
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            ret = jsonObject.optJSONArray(key);
        }
        if (ret != null) {
            return ret;
        } else {
            return new JSONArray();
        }
    }

    /**
     * Unchecked cast, so a type mismatch throws ClassCastException in the caller, not here. An
     * out-of-range index is logged and gives null.
     */
    public static <T> T opt(JSONArray jsonArray, int i) {
        T ret = null;
        if (jsonArray != null) {
            try {
                ret = (T) jsonArray.get(i);
            } catch (Exception e) {
                FunLog.w("[FunJson|opt] get value failed from JSONArray", e);
            }
        }
        return ret;
    }

    // 两个 JSONObject 值进行合并，并生成新的 JSONObject，不是简单的 putAll
    public static JSONObject mergeNewJObject(JSONObject patch, JSONObject nativeJson) {
        // nativeJson is copied after patch, so its values win on shared keys: patch {"a":1,"b":2}
        // with nativeJson {"b":3} gives {"a":1,"b":3}. Nested values are shared, not copied.
        JSONObject newObj = new JSONObject();
        if (patch != null) {
            Iterator<String> iterator = patch.keys();
            while (iterator.hasNext()) {
                final String key = iterator.next();
                put(newObj, key, patch.opt(key));
            }
        }
        if (nativeJson != null) {
            Iterator<String> iterator = nativeJson.keys();
            while (iterator.hasNext()) {
                final String key = iterator.next();
                put(newObj, key, nativeJson.opt(key));
            }
        }
        return newObj;
    }
}
