/*
 * Parses strings into float, int or long, returning 0 for null, empty or unparsable input, and
 * logging a warning only when parsing throws.
 */
package com.lorlabex.tools;

import android.text.TextUtils;

public class NumberUtil {

    /** 将字符串转为浮点型, 失败返回 0.0f
     * @param str 需要转换的字符串
     * @return 转换后的值
     * */
    public static float toFloat(String str) {
        float result = 0.0f;
        if (!TextUtils.isEmpty(str)) {
            try {
                // Float.parseFloat trims surrounding whitespace and accepts exponents, so " 1e3 "
                // gives 1000.0.
                result = Float.parseFloat(str);
            } catch (NumberFormatException e) {
                KGLog.w("[sdk-log-tools]", "[NumberUtil | toFloat] ==> parse failed: str=" + str, e);
            }
        }
        return result;
    }

    /** 将字符串转为整型, 失败返回 0
     * @param str 需要转换的字符串
     * @return 转换后的值
     * */
    public static int toInt(String str) {
        int result = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                // A value outside the int range, such as "3000000000", throws, and the result is
                // 0. A result of 0 cannot be told apart from "0".
                result = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                KGLog.w("[sdk-log-tools]", "[NumberUtil | toInt] ==> parse failed: str=" + str, e);
            }
        }
        return result;
    }

    /** 将字符串转为长整型, 失败返回 0
     * @param str 需要转换的字符串
     * @return 转换后的值
     * */
    public static long toLong(String str) {
        long result = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                // Surrounding spaces are not trimmed, so " 5" fails and yields 0.
                result = Long.parseLong(str);
            } catch (NumberFormatException e) {
                KGLog.w("[sdk-log-tools]", "[NumberUtil | toLong] ==> parse failed: str=" + str, e);
            }
        }
        return result;
    }
}
