/*
 * String helpers: hex and byte conversion through BigInteger, phone number masking, two
 * placeholder formatters, a null-safe length, number parsing that returns defaults on failure, and
 * toString variants that handle null. format(String, Object...) fills each {...} pair in order
 * with the next argument. format(pattern, replaceStrs, args) replaces literal markers with the
 * argument at the same index.
 */
package com.milavia.sdk.base.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.milavia.sdk.base.log.FunLog;

import java.math.BigInteger;

/**
 * <p>String splicing helpers and format string methods</p>
 */
public final class FunStrUtil {

    public static byte[] decodeUsingBigInteger(String hexString) {
        // toByteArray adds a zero sign byte when the top bit is set, and that byte is dropped.
        // Example: "ff" gives [0x00, 0xff], which becomes [0xff]. Leading zeros in the input are
        // lost ("00ff" also gives [0xff]), and "0" gives an empty array.
        byte[] byteArray = new BigInteger(hexString, 16).toByteArray();
        if (byteArray[0] == 0) {
            byte[] output = new byte[byteArray.length - 1];
            System.arraycopy(
                    byteArray, 1, output, 0, output.length);
            return output;
        }
        return byteArray;
    }

    public static String encodeUsingBigIntegerToString(byte[] bytes) {
        // Signum 1 reads the bytes as unsigned. The result has no leading zeros, so [0x00, 0x0a]
        // gives "a", not "000a".
        BigInteger bi = new BigInteger(1, bytes);
        return bi.toString(16);
    }

    /**
     * <p>Client phone number encryption</p>
     * * Note: The call party number is not necessarily an 11-digit mobile number.
     *
     * @param phone_numbers phone numbers
     * @return Encrypted phone number string 153****1234
     */
    public static @NonNull
    String encryptPhoneNumber(String phone_numbers) {
        if (phone_numbers == null) {
            return "";
        }
        StringBuilder phoneNum = new StringBuilder();
        int length = phone_numbers.length();
        // Example: "13812345678" has length 11, so index is 3 and the result is "138****5678". A
        // length under 8 returns "", and a length of exactly 8 masks the first four characters.
        int index = length - 8; //mask the 4 digits before the last 4
        if (index < 0) {
            FunLog.w("[FunStrUtil|encryptPhoneNumber] phone number error");
            return "";
        }
        return phoneNum.append(phone_numbers, 0, index).append("****")
                .append(phone_numbers, index + 4, length).toString();
    }

    public static @NonNull
    String format(@NonNull String str, Object... args) {
        try {
            // An empty pattern or no arguments returns the pattern unchanged.
            if (TextUtils.isEmpty(str) || args.length == 0) {
                return str;
            }
            StringBuilder stringBuilder = new StringBuilder(str.length() * 2);
            int prevEndIndex = 0;//已处理文本的结束位置
            int rightCount = 0;//右侧标识数量
            int rightIndex = 0;//最近的 '}' 位置
            int leftIndex = 0;//最近的 '{' 位置
            int argIndex = 0;//下一个参数的下标
            int length = str.length();
            for (int i = 0; i < length; i++) {
                char charVal = str.charAt(i);
                if (charVal == '{') {
                    leftIndex = i;
                } else if (charVal == '}') {
                    rightCount++;
                    rightIndex = i;
                }
                //匹配到一对 {} 时替换为参数
                if (rightCount > 0 && rightIndex > leftIndex) {
                    stringBuilder.append(str, prevEndIndex, leftIndex);
                    stringBuilder.append(args[argIndex]);
                    argIndex++;
                    prevEndIndex = rightIndex + 1;
                    rightCount = 0;
                }
            }
            // Appends the text after the last placeholder.
            str = stringBuilder.append(str, prevEndIndex, str.length()).toString();
        } catch (Exception e) {
            // 这里应尽量减少内存分配
            StringBuilder stringBuilder = new StringBuilder(str.length() * 2);
            stringBuilder.append(str).append('#');
            for (Object obj : args) {
                stringBuilder.append(obj).append('|');
            }
            FunLog.w("[StrUtil|format] str format failed: {0}", stringBuilder, e);
            // Any failure, such as more placeholders than arguments (which overruns args), logs
            // the pattern and arguments and returns "".
            return "";//格式错误时，非空返回
        }
        return str;
    }

    public static String format(String pattern, String[] replaceStrs, String... args) {
        // An empty pattern or mismatched array lengths returns the pattern as is, and a null
        // pattern stays null through toString.
        if (TextUtils.isEmpty(pattern) || args.length == 0 || replaceStrs.length != args.length) {
            return toString(pattern);
        }
        StringBuilder builder = new StringBuilder();
        int end = 0;
        for (int index = 0; index < replaceStrs.length; index++) {

            String replaceStr = replaceStrs[index];

            // Each marker is searched from the end of the previous replacement, so markers must
            // appear in the pattern in array order. A marker that is not found is skipped.
            int location = pattern.indexOf(replaceStr, end);
            if (location >= 0) {
                builder.append(pattern, end, location);
                end = location + replaceStr.length();
                builder.append(args[index]);
            }
        }
        // Example: "Hi #n, #d" with markers ["#n", "#d"] and args ["A", "B"] gives "Hi A, B".
        return builder.append(pattern, end, pattern.length()).toString();
    }

    public static int length(CharSequence charSequence) {
        // Null counts as length 0 instead of throwing.
        return charSequence == null ? 0 : charSequence.length();
    }

    public static float toFloat(String str) {
        // Null, empty and unparseable input all give 0f; only a parse failure is logged.
        float result = 0f;
        if (!TextUtils.isEmpty(str)) {
            try {
                result = Float.parseFloat(str);
            } catch (NumberFormatException e) {
                FunLog.w("[FunStrUtil|toFloat] parse failed, str:[{0}]", str, e);
            }
        }
        return result;
    }

    public static int toInt(String str) {
        // Non-integer text such as "12.5", or a value beyond int range such as "3000000000", gives
        // 0 with a warning.
        int result = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                result = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                FunLog.w("[FunStrUtil|toInt] parse failed, str:[{0}]", str, e);
            }
        }
        return result;
    }

    public static long toLong(String decString, long def) {
        // def is returned for null, empty or unparseable input.
        long result = def;
        if (!TextUtils.isEmpty(decString)) {
            try {
                result = Long.parseLong(decString);
            } catch (NumberFormatException e) {
                FunLog.w("[FunStrUtil|toLong] parse failed, str:[{0}]", decString, e);
            }
        }
        return result;
    }

    public static long toLong(String str) {
        // Same as toLong(str, 0L), including the warning when parsing fails.
        long result = 0L;
        if (!TextUtils.isEmpty(str)) {
            try {
                result = Long.parseLong(str);
            } catch (NumberFormatException e) {
                FunLog.w("[FunStrUtil|toLong] parse failed, str:[{0}]", str, e);
            }
        }
        return result;
    }

    /**
     * 把对象转成字符串，当且仅当目标为Null时才会返回null
     *
     * @param object 待转化的对象
     */
    public static String toString(Object object) {
        // Every null input is logged at debug level before null is returned.
        if (object == null) {
            FunLog.d("[FunStrUtil|toString] obj is null");
            return null;
        }
        return object.toString();
    }

    /**
     * 把对象转成字符串，若对象为null则返回defValue
     *
     * @param object   待转化的对象
     * @param defValue 默认值
     */
    public static String toString(Object object, String defValue) {
        String result;
        // Unlike the one-argument version, a null input is not logged.
        if (object == null) {
            result = defValue;
        } else {
            result = object.toString();
        }
        return result;
    }
}
