package com.obterex.sdk.account.utils;

/**
 * Debounce for the account flows: a call within 500 ms of the previous one counts as a fast click.
 * Every call, fast or not, restarts the interval.
 */
public class FPClickUtils {
    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime = 0;

    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < MIN_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
