package com.milavia.sdk.base.interfaces;

/**
 * Receives the SDK's BI events; set on FunSdk by the host.
 */
public interface BIInterface {
    void onBiCallback(String eventName, String json);
}
