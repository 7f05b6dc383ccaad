package com.lorlabex.fpsharesdk.utils;

import android.os.SystemClock;

/** Drops repeated taps: a call within DELAY_MS of the last accepted one is a fast click. */
public class ClickDelayUtil {
    private static final long DELAY_MS = 1000;
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < DELAY_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
