/*
 * Event payload map whose typed getters return a stored value only when its boxed type matches,
 * and otherwise the given default (false or zero when none is given). getFloat also reads Double
 * and getLong also reads Integer, but getInt ignores Long, and getDouble ignores Float and
 * Integer. For example, after put("n", 5), getLong("n") is 5 while getDouble("n") is 0.0.
 */
package com.milavia.sdk.base.event_dispatch;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件数据
 */
public final class FunEventData extends HashMap<String, Object> {

    @SuppressWarnings("unchecked")
    public <V> V get(String key) {
        // Unchecked cast: a wrong target type shows up as a ClassCastException where the caller
        // assigns the result, not here.
        return (V) super.get(key);
    }

    public boolean getBool(String key) {
        return getBool(key, false);
    }

    public boolean getBool(String key, boolean defaultVal) {
        Object obj = super.get(key);
        if (obj instanceof Boolean) {
            return (boolean) obj;
        }
        return defaultVal;
    }

    public double getDouble(String key) {
        return getDouble(key, 0);
    }

    public double getDouble(String key, double defaultVal) {
        Object obj = super.get(key);
        if (obj instanceof Double) {
            return (double) obj;
        }
        return defaultVal;
    }

    public float getFloat(String key) {
        return getFloat(key, 0);
    }

    public float getFloat(String key, float defaultVal) {
        Object obj = super.get(key);
        if (obj instanceof Float || obj instanceof Double) {
            // A stored Double is narrowed, so any precision beyond float is lost.
            return ((Number) obj).floatValue();
        }
        return defaultVal;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultVal) {
        Object obj = super.get(key);
        if (obj instanceof Integer) {
            return (int) obj;
        }
        return defaultVal;
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultVal) {
        Object obj = super.get(key);
        if (obj instanceof Long || obj instanceof Integer) {
            return ((Number) obj).longValue();
        }
        return defaultVal;
    }

    public String getStr(String key) {
        // An absent key gives null, but a non-String value throws ClassCastException.
        return (String) super.get(key);
    }

    @Override
    public void putAll(Map<? extends String, ?> m) {
        // A null map is ignored, where HashMap.putAll would throw.
        if (m == null) {
            // do nothing
            return;
        }
        super.putAll(m);
    }

}
