package com.ObdeVio;

/**
 * Unity's listener for network changes (an AndroidJavaProxy): 0 none, 1 mobile, 2 Wi-Fi.
 */
public interface INetChange {
    void netChangeNotify(int type);
}
