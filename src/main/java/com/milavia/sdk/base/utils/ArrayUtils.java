/*
 * Null-tolerant helpers for arrays: fixNull swaps a null array for a shared zero-length constant,
 * and isEmpty treats null and length zero alike.
 */
package com.milavia.sdk.base.utils;

public final class ArrayUtils {

    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    public static final String[] EMPTY_STR_ARRAY = new String[0];

    /**
     * Null gives the shared EMPTY_BYTE_ARRAY, so callers can read .length or loop without a null
     * check; a non-null array is returned as the same reference.
     */
    public static byte[] fixNull(byte[] bytes) {
        if (bytes == null) {
            return EMPTY_BYTE_ARRAY;
        } else {
            return bytes;
        }
    }

    public static String[] fixNull(String[] bytes) {
        if (bytes == null) {
            return EMPTY_STR_ARRAY;
        } else {
            return bytes;
        }
    }

    public static boolean isEmpty(Object[] objs) {
        return objs == null || objs.length == 0;
    }

}
