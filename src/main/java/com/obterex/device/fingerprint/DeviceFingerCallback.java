package com.obterex.device.fingerprint;

/**
 * Hears the device token, the device id the server makes of it, and errors.
 */
public interface DeviceFingerCallback {
    void onDeviceId(String deviceId);

    void onDeviceToken(String deviceToken);

    void onError(String errorMsg);
}
