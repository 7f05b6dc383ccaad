package com.ObdeVio;

/**
 * Unity's listener for headset changes (an AndroidJavaProxy): 0 Bluetooth, 1 wired.
 */
public interface IHeadsetChange {
    void headsetChange(int type);
}
