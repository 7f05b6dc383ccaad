/*
 * Null-tolerant helpers over org.json that parse strings into objects or arrays, read typed values
 * with defaults, write keys, and convert arrays and objects into Java arrays, lists and maps.
 * Parse and write failures are caught and logged through KGLog rather than thrown, so the build
 * and put methods always return a usable object. Each two-argument opt method delegates to its
 * three-argument form with a fixed default: false, 0, 0L, "" or null.
 */
package com.lorlabex.tools;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Null, empty or unparseable input yields a new empty JSONArray, never null, so callers can
     * iterate without a check; the parse failure is only logged.
     */
    public static JSONArray buildJSONArray(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONArray(json);
            } catch (JSONException e) {
                KGLog.w("[sdk-log-tools]", "[JsonUtil|buildJSONObject]==> build jsonArray failed:", e);
            }
        }
        return new JSONArray();
    }

    /**
     * Each element is added as-is and in order, so a null element becomes a null slot; a null
     * array gives an empty JSONArray.
     */
    public static <T> JSONArray buildJSONArray(T[] array) {
        JSONArray jsonArray = new JSONArray();
        if (array != null) {
            for (T t : array) {
                jsonArray.put(t);
            }
        }
        return jsonArray;
    }

    /**
     * Same contract as the array parser: empty, null or malformed text returns an empty
     * JSONObject.
     */
    public static JSONObject buildJSONObject(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                KGLog.w("[sdk-log-tools]", "[JsonUtil|buildJSONObject]==> build jsonObject failed:", e);
            }
        }
        return new JSONObject();
    }

    public static boolean optBool(JSONObject jsonObject, String key) {
        return optBool(jsonObject, key, false);
    }

    /**
     * A null object returns defVal. Otherwise org.json coerces the value, so a string "true" reads
     * as true, and a missing or non-boolean key gives defVal.
     */
    public static boolean optBool(JSONObject jsonObject, String key, boolean defVal) {
        if (jsonObject != null) {
            defVal = jsonObject.optBoolean(key, defVal);
        }
        return defVal;
    }

    public static double optDouble(JSONObject jsonObject, String key, double defVal) {
        if (jsonObject != null) {
            defVal = jsonObject.optDouble(key, defVal);
        }
        return defVal;
    }

    public static int optInt(JSONObject jsonObject, String key) {
        return optInt(jsonObject, key, 0);
    }

    /**
     * org.json converts numbers and numeric strings, so 3.9 and "3" both read as 3; anything else
     * returns defVal.
     */
    public static int optInt(JSONObject jsonObject, String key, int defVal) {
        if (jsonObject != null) {
            defVal = jsonObject.optInt(key, defVal);
        }
        return defVal;
    }

    public static JSONArray optJArray(JSONObject jsonObject, String key) {
        return optJArray(jsonObject, key, null);
    }

    /**
     * def is returned both when the source object is null and when the key is missing or holds a
     * value that is not an array.
     */
    public static JSONArray optJArray(JSONObject jsonObject, String key, JSONArray def) {
        JSONArray array;
        if (jsonObject == null) {
            array = def;
        } else {
            array = jsonObject.optJSONArray(key);
            if (array == null) {
                array = def;
            }
        }
        return array;
    }

    public static JSONObject optJObject(JSONObject jsonObject, String key) {
        return optJObject(jsonObject, key, null);
    }

    public static JSONObject optJObject(JSONObject jsonObject, String key, JSONObject def) {
        JSONObject object;
        if (jsonObject == null) {
            object = def;
        } else {
            object = jsonObject.optJSONObject(key);
            if (object == null) {
                object = def;
            }
        }
        return object;
    }

    public static long optLong(JSONObject jsonObject, String key) {
        return optLong(jsonObject, key, 0L);
    }

    public static long optLong(JSONObject jsonObject, String key, long defVal) {
        if (jsonObject != null) {
            defVal = jsonObject.optLong(key,defVal);
        }
        return defVal;
    }

    public static Object optObj(JSONObject jsonObject, String key) {
        return optObj(jsonObject, key, null);
    }

    /**
     * opt returns null only for a missing key; an explicit JSON null comes back as JSONObject.NULL
     * and is not replaced by def.
     */
    public static Object optObj(JSONObject jsonObject, String key, Object def) {
        Object object;
        if (jsonObject == null) {
            object = def;
        } else {
            object = jsonObject.opt(key);
            if (object == null) {
                object = def;
            }
        }
        return object;
    }

    public static String optStr(JSONObject jsonObject, String key) {
        return optStr(jsonObject, key, "");
    }

    public static String optStr(JSONObject jsonObject, String key, String def) {
        if (jsonObject != null) {
            def = jsonObject.optString(key, def);
        }
        return def;
    }

    @Deprecated
    public static JSONObject put(String key, Object value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(key, value);
        } catch (JSONException e) {
            KGLog.w_F(KGLog._TAG, "[JsonUtil|put|2]==> key:{0} ,value:{1}", key, value);
        }
        return jsonObject;
    }

    /**
     * putOpt skips the write when key or value is null. A JSONException, such as one for a
     * non-finite double, is logged and the object is returned without the key. A null target is
     * replaced by a new object, so callers must use the returned reference.
     */
    public static JSONObject put(JSONObject jsonObject, String key, Object value) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.putOpt(key, value);
        } catch (JSONException e) {
            KGLog.w_F(KGLog._TAG, "[JsonUtil|put|3]==> key:{0} ,value:{1}", key, value);
        }
        return jsonObject;
    }

    @Deprecated
    public static JSONObject putType(String type) {
        return putType(new JSONObject(), type);
    }

    @Deprecated
    public static JSONObject putType(JSONObject jsonObject, String type) {
        if (jsonObject == null) jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("type", type);
        } catch (JSONException e) {
            KGLog.w(KGLog._TAG, "[JsonUtil|putType]==> type: " + type);
        }
        return jsonObject;
    }

    /**
     * out must hold at least jsonArray.length() slots. Elements are copied by index with an
     * unchecked cast, and a JSONException leaves the slots copied so far in place.
     */
    public static <T> void toArray(JSONArray jsonArray, T[] out) {
        try {
            for(int i = 0; i < jsonArray.length(); out[i] = (T) jsonArray.get(i) , i++){
                //ignore
            }
        } catch (JSONException e) {
            KGLog.w(KGLog._TAG, "[JsonUtil|toArray]==> jsonArray to array failed: " + jsonArray, e);
        }
    }

    /**
     * Any Exception is caught, so a failure partway returns the elements gathered so far. The cast
     * to E is unchecked, so a wrong E shows up only when the caller uses an element.
     */
    public static <E> List<E> toList(JSONArray jsonArray) {
        List<E> lists = new ArrayList<>(jsonArray.length());
        try {
            for(int i = 0; i < jsonArray.length() ; lists.add((E) jsonArray.get(i)),i++){
                //ignore
            }
        } catch (Exception e) {
            KGLog.w(KGLog._TAG, "[JsonUtil|toList]==> jsonArray to list failed: " + jsonArray, e);
        }
        return lists;
    }

    /**
     * Null or empty input gives a new empty map. Values are stored as returned by get, so nested
     * JSONObject and JSONArray values stay as org.json types.
     */
    public static <V> HashMap<String,V> toMap(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.length() != 0) {
            HashMap<String,V> maps = new HashMap<>();
            try {
                Iterator<String> iterator  = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    maps.put(key, (V) jsonObject.get(key));
                }
            } catch (JSONException e) {
                KGLog.w(KGLog._TAG, "[JsonUtil|toMap]==> jsonObject to map failed: " + jsonObject, e);
            }
            return maps;
        }
        return new HashMap<>();
    }
}
