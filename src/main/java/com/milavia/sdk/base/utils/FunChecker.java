/*
 * Argument checks that throw on null, empty strings or zero and otherwise return the value, so a
 * call can wrap an expression inline.
 */
package com.milavia.sdk.base.utils;

import android.text.TextUtils;

/**
 * 校验工具
 */
public final class FunChecker {

    public static <T> T checkNotNull(T v, String msg) {
        if (v == null) {
            throw new NullPointerException(msg);
        }
        return v;
    }

    public static String checkNotEmpty(String str, String msg) {
        // TextUtils.isEmpty is true for both null and "", so either gives
        // IllegalArgumentException, not NullPointerException.
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException(msg);
        }
        return str;
    }

    public static int checkNotZero(int i, String msg) {
        if (i == 0) {
            throw new IllegalArgumentException(msg);
        }
        return i;
    }
}
