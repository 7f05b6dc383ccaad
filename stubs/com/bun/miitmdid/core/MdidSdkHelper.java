// Stand-in for the MSA OAID SDK (not on any registry here). No device ID service runs on this
// host: the device's OAID is the field deviceOaid, null (unsupported device) unless set.
package com.bun.miitmdid.core;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    /** Codes InitSdk returns. */
    public static final int INIT_INFO_RESULT_OK = 1008610;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /** The OAID the device's ID service would give; null for a device without one. */
    public static String deviceOaid;

    /** The app's certificate is not checked here: 1 when one is given, else 0. */
    public static int InitCert(Context context, String cert) {
        return TextUtils.isEmpty(cert) ? 0 : 1;
    }

    /** Answers the listener with the device's OAID when there is one, on the calling thread. */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (deviceOaid == null) {
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
        final String oaid = deviceOaid;
        listener.onSupport(() -> oaid);
        return INIT_INFO_RESULT_OK;
    }
}
