package com.milavia.sdk.base.utils;

import android.os.Build;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Static holder for device and install identifiers. The two UUIDs, the deprecated device id and
 * the oaid are kept in FunSPref under the keys below. Every other value lives only in memory and
 * starts out unset in each new process.
 */
@SuppressWarnings("unused")
public final class FunDevice {
    /**
     * Changing any key string loses access to values already stored, and the UUID getters would
     * then generate new ones.
     */
    private static final String KEY_PLAYER_UUID = "FP_SDK__PLAYER_UUID";
    private static final String KEY_DEVICE_UUID = "FP_SDK__DEVICE_UUID";
    private static final String KEY_DEVICE_ID = "FP_SDK__DEVICE_ID";
    private static final String KEY_DEVICE_OAID = "KEY_DEVICE_OAID";
    private static String sFpDeviceId;
    private static String sFpDeviceToken;
    private static String sAppInstanceId;
    private static String sAppsflyerId;
    private static String sAdPackageLabel;
    private static String sOaid;

    /**
     * 获取设备 ID (随机 UUID 的 MD5 值, 首次读取时生成并存储)
     *
     * @return 设备 ID
     */
    @SuppressWarnings("all")
    @Deprecated
    public static String getDeviceId() {
        // An absent or empty stored value counts as unset, so the id is generated on first read
        // and stays stable until app data is cleared. MD5 of a random UUID gives 32 lowercase hex
        // characters.
        String deviceId = FunSPref.getStr(FunSdk.getAppContext(), KEY_DEVICE_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = FunEncrypt.md5(UUID.randomUUID().toString());
            // Storing it is what keeps later calls returning this id rather than a new random one.
            FunSPref.putSync(FunSdk.getAppContext(), KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    /**
     * 获取设备类型
     *
     * @return 设备类型
     */
    public static String getDeviceType() {
        return Build.MODEL;
    }

    /**
     * 获取玩家生成的 UUID
     *
     * @return Player UUID
     */
    public static String getPlayerUUID() {
        String playerUUID = FunSPref.getStr(FunSdk.getAppContext(), KEY_PLAYER_UUID);
        if (TextUtils.isEmpty(playerUUID)) {
            playerUUID = UUID.randomUUID().toString();
            FunSPref.putSync(FunSdk.getAppContext(), KEY_PLAYER_UUID, playerUUID);
        }
        return playerUUID;
    }

    /**
     * 获取设备生成的 UUID;
     * 请注意此值为首次读取时生成并存储，因此该值可能在 App 重装或清空数据后改变
     *
     * @return 设备 UUID
     */
    public static String getDeviceUUID() {
        String deviceUUID = FunSPref.getStr(FunSdk.getAppContext(), KEY_DEVICE_UUID);
        if (TextUtils.isEmpty(deviceUUID)) {
            deviceUUID = UUID.randomUUID().toString();
            FunSPref.putSync(FunSdk.getAppContext(), KEY_DEVICE_UUID, deviceUUID);
        }
        return deviceUUID;
    }

    /**
     * 使用 {@link UUID#randomUUID()} 生成新的设备 ID
     */
    public static void resetDeviceUUID() {
        // Overwrites unconditionally; the next getDeviceUUID call returns this value.
        String newDeviceUUID = UUID.randomUUID().toString();
        FunSPref.putSync(FunSdk.getAppContext(), KEY_DEVICE_UUID, newDeviceUUID);
    }

    /**
     * 使用 {@link UUID#randomUUID()} 生成新的玩家 ID
     */
    public static void resetPlayerUUID() {
        String newPlayerUUID = UUID.randomUUID().toString();
        FunSPref.putSync(FunSdk.getAppContext(), KEY_PLAYER_UUID, newPlayerUUID);
    }

    /**
     * 获取 FP Device Token; 尚未设置则返回空字符串
     *
     * @return FP Device Token
     */
    public static String getFpDeviceToken() {
        // The setters ignore empty input, so once the token and id are set they cannot be cleared
        // back to "" through them.
        return TextUtils.isEmpty(sFpDeviceToken) ? "" : sFpDeviceToken;
    }

    /**
     * 设置 FP Device Id; 空值将被忽略
     *
     * @param token FP Device Id
     */
    public static void setFpDeviceId(String token) {
        if (!TextUtils.isEmpty(token)) {
            sFpDeviceId = token;
        }
    }

    public static String getFpDeviceId() {
        return TextUtils.isEmpty(sFpDeviceId) ? "" : sFpDeviceId;
    }

    public static void setFpDeviceToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            sFpDeviceToken = token;
        }
    }


    /**
     * 获取 App Instance Id.
     *
     * @return 已设置的 App Instance Id; 尚未设置则返回空字符串
     */
    public static String getAppInstanceId() {
        // A null check is enough here because the setter never stores an empty string.
        return sAppInstanceId == null ? "" : sAppInstanceId;
    }

    /**
     * 设置 App Instance Id.
     *
     * @param instanceId App Instance Id; 空值将被忽略
     */
    public static void setAppInstanceId(String instanceId) {
        if (!TextUtils.isEmpty(instanceId)) {
            sAppInstanceId = instanceId;
        }
    }

    /**
     * 获取 Appsflyer Id.
     *
     * @return 已设置的 Appsflyer Id; 尚未设置则返回空字符串
     */
    public static String getAppsflyerId() {
        return sAppsflyerId == null ? "" : sAppsflyerId;
    }

    /**
     * 设置 Appsflyer Id.
     *
     * @param appsflyerId Appsflyer Id; 空值将被忽略
     */
    public static void setAppsflyerId(String appsflyerId) {
        if (!TextUtils.isEmpty(appsflyerId)) {
            sAppsflyerId = appsflyerId;
        }
    }

    /**
     * 获取 广告账号投放标识
     *
     * @return 已设置的广告账号投放标识; 尚未设置则返回空字符串
     */
    public static String getAdPackageLabel() {
        return sAdPackageLabel == null ? "" : sAdPackageLabel;
    }

    /**
     * 设置 广告账号投放标识
     *
     * @param label 广告账号投放标识; 空值将被忽略
     */
    public static void setAdPackageLabel(String label) {
        if (!TextUtils.isEmpty(label)) {
            sAdPackageLabel = label;
        }
    }

    /**
     * 获取 oaid
     *
     * @return 已设置或已存储的 oaid; 均没有则返回空字符串
     */
    public static String getOaid() {

        // While no oaid is known, storage is read again on every call. Once a non-empty value is
        // cached, it is returned without touching storage.
        if (sOaid == null || TextUtils.isEmpty(sOaid)) {
            sOaid = FunSPref.getStr(FunSdk.getAppContext(), KEY_DEVICE_OAID, "");
        }

        return !TextUtils.isEmpty(sOaid) ? sOaid : "";
    }

    /**
     * 设置 oaid 并持久化存储
     *
     * @param oaid oaid 标识; 空值将被忽略
     */
    public static void setOaid(String oaid) {
        if (!TextUtils.isEmpty(oaid)) {
            sOaid = oaid;
            FunSPref.putSync(FunSdk.getAppContext(), KEY_DEVICE_OAID, sOaid);
        }
    }

    /**
     * Returns {"os":"android"} as a JSON string.
     */
    public static String obtainApiDeviceInfo() {
        JSONObject ret = new JSONObject();
        FunJson.put(ret, "os", "android");
        return ret.toString();
    }

}
