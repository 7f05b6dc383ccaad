/*
 * Public static facade over the FPDeviceFingerInternal singleton, with each method delegating to
 * it. Loading the class logs the module's version details once.
 */
package com.obterex.device.fingerprint;

import com.milavia.sdk.base.log.FunLog;

/**
 * obterex device finger
 **/
public class FPDeviceFinger {
    public static void initDeviceFinger(String smConf, DeviceFingerCallback deviceFingerCallback) {
        FPDeviceFingerInternal.INSTANCE.initDeviceFinger(smConf, deviceFingerCallback);
    }

    public static void registerCallback(DeviceFingerCallback deviceFingerCallback) {
        // Any current id and token are replayed to the new callback right away.
        FPDeviceFingerInternal.INSTANCE.registerCallback(deviceFingerCallback);
    }

    public static String getFpDeviceId() {
        return FPDeviceFingerInternal.INSTANCE.getFpDeviceId();
    }

    static {
        FunLog.logVersion("fp.device-finger", "2.2.0", "2.17.1", "e36e88aeb4965b453ba9c37a6a033f16f734dd0d");
    }
}
