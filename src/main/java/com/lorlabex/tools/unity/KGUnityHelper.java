/*
 * Delivers keyed data to Unity, holding it until a listener for that key has been registered.
 * updateData posts to the UI thread; if the key is marked in LISTENERS_STATE, it sends
 * {"callback_key": key, key: data} through UnityBridge.notifyUnityUpdateData, and otherwise it
 * stores the value in CACHE_DATA. setUpdateNativeDataHandler marks the key and flushes any cached
 * value. Both maps are created lazily on first use.
 */
package com.lorlabex.tools.unity;

import android.util.Log;

import androidx.collection.ArrayMap;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;

import org.json.JSONObject;

public final class KGUnityHelper {
    /**
     * Listener flag per key; the shown code only ever sets entries to true and never removes them.
     */
    private static ArrayMap<String, Boolean> LISTENERS_STATE;
    /**
     * Latest undelivered value per key; for example updateData("a","1") then updateData("a","2")
     * before registration delivers only "2".
     */
    private static ArrayMap<String, String>  CACHE_DATA;

    /**
     * False when the map has not been created yet or the key is absent.
     */
    private static boolean hasUpdateDataListener(String key) {
        if (LISTENERS_STATE == null)
            return false;
        Boolean state = LISTENERS_STATE.get(key);
        return state != null && state;
    }

    public static void sendToUnity(String func, String data) {
        sendToUnity(UnityBridge.sGoName, func, data);
    }

    public static void sendToUnity(String go, String func, String msg) {
        try {
            KGLog.d_F("[sdk-log]", "KGUnityHelper.sendToUnity -> func:{0}, data:{1}", func, msg);
            UnityBridge.sendMsgToUnity(go, func, msg);
        } catch (Throwable t) {
            Log.w("[sdk-log]", "[KGUnityHelper|sendToUnity] send to unity failed:" + msg, t);
        }
    }

    static void setUpdateNativeDataHandler(String key) {
        KGLog.i("[sdk-log-tools]", "[KGUnityHelper|setUpdateNativeDataHandler] key: ", key);
        if (LISTENERS_STATE == null) LISTENERS_STATE = new ArrayMap<>();
        LISTENERS_STATE.put(key, true);
        // deliver data that arrived before the listener was registered
        if (CACHE_DATA != null && CACHE_DATA.containsKey(key)) {
            final JSONObject data = new JSONObject();
            JsonUtil.put(data, "callback_key", key);
            // Removing the entry as it is sent means a cached value is delivered only once.
            JsonUtil.put(data, key, CACHE_DATA.remove(key));
            UnityBridge.notifyUnityUpdateData(data.toString());
        }
    }

    public static void updateData(final String key, final String data) {
        // Posting to the UI thread puts map access on the same thread as UnityBridge's runOnUI
        // call to setUpdateNativeDataHandler.
        ThreadUtil.runOnUI(() -> updateDataImpl(key, data));
    }

    private static void updateDataImpl(final String key, final String data) {
        if (hasUpdateDataListener(key)) {
            KGLog.i("[sdk-log-tools]", "[KGUnityHelper|updateDataImpl]==> hasUpdateDataListener is true");
            final JSONObject json = new JSONObject();
            JsonUtil.put(json, "callback_key", key);
            JsonUtil.put(json, key, data);
            UnityBridge.notifyUnityUpdateData(json.toString());
            return;
        }
        if (CACHE_DATA == null) {
            KGLog.i("[sdk-log-tools]", "[KGUnityHelper|updateDataImpl]==> CACHE_DATA is null");
            CACHE_DATA = new ArrayMap<>();
        }
        CACHE_DATA.put(key, data);
    }
}
