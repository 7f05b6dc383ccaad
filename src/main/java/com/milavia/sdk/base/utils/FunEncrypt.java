package com.milavia.sdk.base.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.milavia.sdk.base.log.FunLog;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密相关工具类
 */
@SuppressWarnings("unused")
public final class FunEncrypt {

    /**
     * Returns the digest as lowercase hex, e.g. 64 characters for "SHA-256". Any failure,
     * including an unknown algorithm or null input, is logged and yields "".
     */
    public static String hash(String algorithm, String input) {
        String sign = "";
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(input.getBytes(FunIOUtil.UTF8_CHARSET));
            byte[] rawStr = digest.digest();
            sign = bytes2HexStr(rawStr);
        } catch (Exception e) {
            FunLog.w("[FunEncrypt|hash] calculate failure; algorithm: " + algorithm + " & input: " + input, e);
        }
        return sign;
    }

    /**
     * 对一个字符串生成其相应的 MD5 值
     *
     * @param str 原字符串值
     * @return 其 MD5 值
     */
    public static String md5(String str) {
        // Null or empty input returns "" directly, so md5("") is "" and not the digest of the
        // empty string.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String digestInHex = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes(FunIOUtil.UTF8_CHARSET));
            digestInHex = bytes2HexStr(digest);
        } catch (Exception e) {
            FunLog.w("[FunEncrypt|md5] create md5 failed: " + str, e);
        }
        return digestInHex;
    }

    /**
     * 计算 HmacSHA256(base64)
     *
     * @param key  秘钥
     * @param data 原值
     * @return HmacSHA256(base64)
     */
    public static String hmacSHA256Encrypt(String key, String data) {
        return base64Encode(hmacSHA256EncryptToBytes(key, data));
    }

    /**
     * 计算 HmacSHA256(bytes)
     *
     * @param key  秘钥
     * @param data 原值
     * @return HmacSHA256(bytes)
     */
    public static byte[] hmacSHA256EncryptToBytes(String key, String data) {
        // An empty array marks failure, e.g. an empty key, which SecretKeySpec rejects;
        // hmacSHA256Encrypt then returns "". A successful result is 32 bytes, or 44 characters in
        // Base64.
        byte[] signed = new byte[0];
        try {
            Mac sha256Hmac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(FunIOUtil.UTF8_CHARSET), "HmacSHA256");
            sha256Hmac.init(secretKey);
            signed = sha256Hmac.doFinal(data.getBytes(FunIOUtil.UTF8_CHARSET));
        } catch (Exception e) {
            FunLog.w("[FunEncrypt|encodeHmacSHA256Bytes] calculate failure: " + data, e);
        }
        return signed;
    }

    /**
     * Base64 编码字节数组
     *
     * @param data 字节数组
     * @return Base64 编码后字符串
     */
    public static String base64Encode(byte[] data) {
        // NO_WRAP keeps the output on one line with no trailing newline.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Base64 解码
     *
     * @param data Base64 编码后的字节数组
     * @return Base64 解码后字符串
     */
    public static String base64Decode(byte[] data) {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not caught
        // here.
        return new String(Base64.decode(data, Base64.NO_WRAP), FunIOUtil.UTF8_CHARSET);
    }

    /**
     * 计算 AesCBC(bytes)
     *
     * @param key  秘钥
     * @param iv   iv码
     * @param data 原值
     * @return AesCBC(bytes)
     */
    public static byte[] aesCBCEncryptToBytes(String key, byte[] iv, String data) {
        byte[] ret = new byte[0];
        try {
            // The key's UTF-8 bytes must number 16, 24 or 32 and the iv must be 16 bytes, or init
            // throws and an empty array comes back. PKCS5 padding rounds output up to the next
            // 16-byte block: 20 bytes of text give 32, and empty text gives 16.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(FunIOUtil.UTF8_CHARSET), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
            ret = cipher.doFinal(data.getBytes(FunIOUtil.UTF8_CHARSET));
        } catch (Exception e) {
            FunLog.w("[FunEncrypt|encodeAesCBCBytes] failure: " + data, e);
        }
        return ret;
    }

    /**
     * 计算 AesCBC(base64)
     *
     * @param key  秘钥
     * @param iv   iv码
     * @param data 原值
     * @return AesCBC(base64)
     */
    public static String aesCBCEncrypt(String key, byte[] iv, String data) {
        return base64Encode(aesCBCEncryptToBytes(key, iv, data));
    }

    /**
     * AesCBC 解密(bytes)
     *
     * @param key  秘钥
     * @param iv   iv码
     * @param data 密文
     * @return 解密后的字节数组
     */
    public static byte[] aesCBCDecryptToBytes(String key, byte[] iv, byte[] data) {
        // A wrong key or iv usually fails the padding check and yields an empty array, which
        // callers cannot tell apart from an empty plaintext.
        byte[] ret = new byte[0];
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(FunIOUtil.UTF8_CHARSET), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
            ret = cipher.doFinal(data);
        } catch (Exception e) {
            FunLog.w("[FunEncrypt|encodeAesCBCBytes] failure: " + new String(data, FunIOUtil.UTF8_CHARSET), e);
        }
        return ret;
    }

    /**
     * 对字节数组 AesCBC 解密
     *
     * @param key  秘钥
     * @param iv   iv码
     * @param data Base64 编码的密文
     * @return AesCBC 解密后字符串
     */
    public static String aesCBCDecrypt(String key, byte[] iv, byte[] data) {
        // Base64 decoding happens outside any try, so malformed input throws from here.
        byte[] valueDecoded = Base64.decode(data, Base64.NO_WRAP);
        byte[] value = aesCBCDecryptToBytes(key, iv, valueDecoded);
        return new String(value, FunIOUtil.UTF8_CHARSET);
    }

    private static final String hex_char = "0123456789abcdef";

    /**
     * 字节数组转16进制字符串
     *
     * @param inBytes 字节数组
     * @return 16进制表示字符串
     */
    public static String bytes2HexStr(byte[] inBytes) {
        // The 0x0F mask after the shift removes sign extension: byte 0xAB (-85) >> 4 is -6, masked
        // to 10, giving "ab".
        StringBuilder builder = new StringBuilder(inBytes.length * 2);
        for (byte b : inBytes) {
            builder.append(hex_char.charAt((b >> 4) & 0x0F));
            builder.append(hex_char.charAt(b & 0x0F));
        }
        return builder.toString();
    }
}
