/*
 * Reads typed values from a Map<String, Object> and falls back to the caller's default when the
 * map is null or empty, the key is missing or the value cannot be converted. The number getters
 * accept their exact boxed type or parse the value's toString(). The JSON getters accept the JSON
 * type itself, a String holding JSON text, or a List or Map to wrap. put creates a HashMap when
 * given null and ignores null keys.
 */
package com.milavia.sdk.base.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunMapUtil {

    /**
     * The generic cast is unchecked because of erasure, so a value of the wrong type is returned
     * here and fails with ClassCastException only where the caller assigns it; the default is used
     * only for a null map, empty map or null value.
     */
    public static <T> T getData(Map<String, Object> map, String key, T defVal) {
        if (map == null || map.isEmpty()) {
            return defVal;
        }
        Object obj = map.get(key);
        if (obj != null) {
            return (T) obj;
        }
        return defVal;
    }

    public static Double getDouble(Map<String, Object> map, String key, Double defVal) {
        if (map == null || map.isEmpty()) {
            return defVal;
        }
        Object obj = map.get(key);
        // Only an exact Double is returned as is; an Integer 3 becomes "3" and parses to 3.0,
        // while a non-numeric value such as a Boolean fails parsing and yields defVal.
        if (obj instanceof Double) {
            return (Double) obj;
        } else if (obj == null) {
            return defVal;
        } else {
            try {
                String val = obj.toString();
                return Double.parseDouble(val);
            } catch (Exception e) {
                return defVal;
            }
        }
    }

    public static Integer getInt(Map<String, Object> map, String key, Integer defVal) {
        if (map == null || map.isEmpty()) {
            return defVal;
        }
        Object obj = map.get(key);
        // A Double 2.0 becomes "2.0", which parseInt rejects, so defVal is returned; a Long
        // 3000000000 overflows int and also yields defVal.
        if (obj instanceof Integer) {
            return (Integer) obj;
        } else if (obj == null) {
            return defVal;
        } else {
            try {
                String val = obj.toString();
                return Integer.parseInt(val);
            } catch (Exception e) {
                return defVal;
            }
        }
    }

    public static JSONArray getJSONArray(Map<String, Object> map, String key, JSONArray defVal) {
        if (map == null || map.isEmpty()) {
            return defVal;
        }
        Object obj = map.get(key);
        // A String is parsed as JSON array text and a List is wrapped; any other type, such as a
        // Map, gives defVal.
        if (obj instanceof JSONArray) {
            return (JSONArray) obj;
        } else if (obj == null) {
            return defVal;
        } else if (obj instanceof String) {
            try {
                String val = obj.toString();
                return new JSONArray(val);
            } catch (Exception e) {
                return defVal;
            }
        } else if (obj instanceof List) {
            try {
                return new JSONArray((List) obj);
            } catch (Exception e) {
                return defVal;
            }
        } else {
            return defVal;
        }
    }

    public static JSONObject getJSONObject(Map<String, Object> map, String key, JSONObject defVal) {
        if (map == null || map.isEmpty()) {
            return defVal;
        }
        Object obj = map.get(key);
        // A String is parsed as JSON object text and a Map is wrapped; any other type, such as a
        // List, gives defVal.
        if (obj instanceof JSONObject) {
            return (JSONObject) obj;
        } else if (obj == null) {
            return defVal;
        } else if (obj instanceof String) {
            try {
                String val = obj.toString();
                return new JSONObject(val);
            } catch (Exception e) {
                return defVal;
            }
        } else if (obj instanceof Map) {
            try {
                return new JSONObject((Map) obj);
            } catch (Exception e) {
                return defVal;
            }
        } else {
            return defVal;
        }
    }

    public static Long getLong(Map<String, Object> map, String key, Long defVal) {
        if (map == null || map.isEmpty()) {
            return defVal;
        }
        Object obj = map.get(key);
        // An Integer 7 becomes "7" and parses to 7L; a Double 7.0 fails parsing and gives defVal.
        if (obj instanceof Long) {
            return (Long) obj;
        } else if (obj == null) {
            return defVal;
        } else {
            try {
                String val = obj.toString();
                return Long.parseLong(val);
            } catch (Exception e) {
                return defVal;
            }
        }
    }

    public static String getString(Map<String, Object> map, String key, String defVal) {
        if (map == null || map.isEmpty()) {
            return defVal;
        }
        Object obj = map.get(key);
        // Any other non-null value is returned through toString(), so defVal is used only when the
        // value is missing.
        if (obj instanceof String) {
            return (String) obj;
        } else if (obj == null) {
            return defVal;
        } else {
            return obj.toString();
        }
    }

    /**
     * Callers must use the returned map, because a null argument is replaced by a new HashMap that
     * the caller's variable never sees; a null key stores nothing but the map is still returned.
     */
    public static <T, V> Map<T, V> put(Map<T, V> map, T key, V value) {
        if (map == null) {
            map = new HashMap<>();
        }
        if (key != null) {
            map.put(key, value);
        }
        return map;
    }
}
