/*
 * Holds static helpers: an MD5 hex digest of a string, a Uri parse that falls back to a given
 * default, and two deprecated methods that store and restore one Java-serialized object as a
 * string in preferences through FunSPref. readObject only returns what saveObject wrote under the
 * same key, and failures in either method are printed and swallowed rather than thrown.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FunTools {

    /**
     * 用给定的字符串计算MD5
     *
     * @param str 原字符串
     * @return md5
     */
    public static String getMd5ByString(String str) {
        // Null and empty input both give "", the same value returned when MD5 is unavailable, so
        // callers cannot tell these cases apart from the result.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // 定义数字签名方法, 可用:MD5, SHA-1
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            // getBytes() with no argument uses the platform default charset, so the digest of
            // non-ASCII text depends on that charset.
            messageDigest.update(str.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            FunLog.e("BaseInfoHelper", "Failed to getMD5!", e);
            return "";
        }
        byte[] byteArray = messageDigest.digest();
        char[] hexDigits = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        StringBuilder md5StrBuff = new StringBuilder(byteArray.length * 2);
        // Each digest byte becomes two lowercase hex characters, high nibble first, giving 32
        // characters for MD5's 16 bytes; e.g. byte -89 is 0xA7, (0xA7 & 0xf0) >>> 4 = 10 gives 'a'
        // and 0xA7 & 0xf = 7 gives '7'. Masking before the shift drops the sign-extended bits of
        // negative bytes.
        for (byte byteItem : byteArray) {
            md5StrBuff.append(hexDigits[(byteItem & 0xf0) >>> 4]);
            md5StrBuff.append(hexDigits[byteItem & 0xf]);
        }
        return md5StrBuff.toString();
    }

    /**
     * 解析成URL
     *
     * @param url        字符串
     * @param defaultUri 默认的uri
     * @return Uri
     */
    public static Uri parseUrl(String url, Uri defaultUri) {
        // Any exception thrown by Uri.parse yields defaultUri instead of propagating.
        try {
            return Uri.parse(url);
        } catch (Exception e) {
            return defaultUri;
        }
    }

    @Deprecated
    public static Object readObject(Context context, String saveKey) {
        try {
            final String baseStr = FunSPref.getStr(context, saveKey);
            // A missing or empty stored string returns null, as do the IO and class-loading
            // failures caught below.
            if (TextUtils.isEmpty(baseStr)) return null;
            byte[] base64Bytes = FunStrUtil.decodeUsingBigInteger(baseStr);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois;
            ois = new ObjectInputStream(bais);
            return ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Deprecated
    public static void saveObject(Context context, String saveKey, Object saveObject) {
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bao);
            // Any exception, including one for an object that cannot be serialized, is printed and
            // skips putStr, leaving the stored value unchanged.
            oos.writeObject(saveObject);
            String base64 = FunStrUtil.encodeUsingBigIntegerToString(bao.toByteArray());
            FunSPref.putStr(context, saveKey, base64);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
