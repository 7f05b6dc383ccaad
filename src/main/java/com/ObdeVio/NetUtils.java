/*
 * Reports whether the device has a connected network and whether it is Wi-Fi, working from the
 * active network that the system connectivity service gives.
 */
package com.ObdeVio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    /**
     * The connected network's kind: -1 none, 0 mobile (any network but Wi-Fi), 1 Wi-Fi.
     */
    public static int getNetWorkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        // Each of these cases counts as -1: a missing service, no active network, or a network
        // that is not yet connected.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return -1;
        }
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }
}
