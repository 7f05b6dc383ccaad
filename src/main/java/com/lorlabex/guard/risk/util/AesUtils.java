/*
 * Decrypts AES-CBC payloads and computes hex digests and MD5 request signatures. decryptAndVerify
 * Base64-decodes its input and XORs it with a key. It then splits the text into a 24-character key
 * part, the ciphertext and a 24-character IV part. It passes the ciphertext, the key and the IV to
 * decrypt, then Base64-decodes the plaintext once more. The decrypt paths return null on failure,
 * and digestSign returns an empty string.
 */
package com.lorlabex.guard.risk.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class AesUtils {
    // xor 加密算法使用的数组
    private static final byte[] XOR_KEY = "XOR_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

    /**
     * Two lowercase hex digits per byte, with negative bytes shown unsigned: 0x0f gives "0f", -1
     * gives "ff", and a 16-byte MD5 digest gives 32 characters.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * The message must be Base64 and the key 16, 24 or 32 bytes; any exception, including a
     * padding mismatch, is logged and turns into null.
     */
    public static String decrypt(String message, byte[] key, byte[] iv) {
        try {
            Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            aesCipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] decodePwd = Base64.decode(message, Base64.DEFAULT);
            byte[] decryptedData = aesCipher.doFinal(decodePwd);
            return new String(decryptedData, StandardCharsets.UTF_8);
        } catch (Exception e) {
            KGLog.e("[sdk-log-guard]", "[AesUtils.decrypt|Exception]==> ", e);
            return null;
        }
    }

    public static String decryptAndVerify(String encryptedMessage, String verifyKey) {
        try {
            byte[] text = Base64.decode(encryptedMessage, Base64.DEFAULT);
            String md5MessageDigest;
            if (TextUtils.isEmpty(verifyKey)) {
                md5MessageDigest = new String(xor(text, XOR_KEY), StandardCharsets.UTF_8);
            } else {
                md5MessageDigest = new String(xor(text, verifyKey.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            }
            // The text must have at least 48 characters, or substring throws and the method
            // returns null. The 24 characters at each end are Base64, which gives 16 bytes when
            // padded with "==".
            String part1 = md5MessageDigest.substring(0, 24);
            String encryptedMessage2 = md5MessageDigest.substring(24, md5MessageDigest.length() - 24);
            String part2 = md5MessageDigest.substring(md5MessageDigest.length() - 24);

            byte[] array1 = Base64.decode(part1, Base64.DEFAULT);
            byte[] array2 = Base64.decode(part2, Base64.DEFAULT);

            byte[] realKey = new byte[16];
            // Only the first 16 decoded bytes are used; a shorter array makes arraycopy throw,
            // which is caught.
            System.arraycopy(array1, 0, realKey, 0, realKey.length);

            byte[] realIv = new byte[16];
            System.arraycopy(array2, 0, realIv, 0, realIv.length);

            String result2 = decrypt(encryptedMessage2, realKey, realIv);

            // result2 是需要再次 Base64 decode
            result2 = new String(Base64.decode(result2, Base64.DEFAULT), StandardCharsets.UTF_8);
            KGLog.i("[sdk-log-guard]", "[AesUtils.decrypted]==> ", result2);
            return result2;
        } catch (Exception e) {
            Log.e("DecryptionError", "解密失败", e);
            return null;
        }
    }

    /**
     * The algorithm is a MessageDigest name such as "SHA-256"; an unknown name gives an empty
     * string instead of an exception.
     */
    public static String digestSign(byte[] data, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(data);
            byte[] hash = digest.digest();

            return bytesToHex(hash);

        } catch (Exception e) {
            KGLog.w("[sdk-log-guard]", "[KGTools|hash] calculate fai; algorithm: " + algorithm, e);

            return "";
        }
    }

    private static byte[] md5(byte[] message) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        return md5.digest(message);
    }

    /**
     * Only the values are concatenated, in sorted key order, followed by the secret: {b:"2",
     * a:"1"} with secret "s" hashes "12s". The sort is by String natural order, so uppercase keys
     * come before lowercase ones.
     */
    public static String reportSign(JSONObject params, String appSecret) {
        TreeSet<String> keys = new TreeSet<>();
        Iterator<String> iterator = params.keys();
        while (iterator.hasNext()) {
            keys.add(iterator.next());
        }

        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(params.optString(key));
        }

        return KGTools.hash("MD5", sb.append(appSecret).toString());
    }

    /**
     * The key repeats cyclically over the data; a zero-length key would make the modulo throw
     * ArithmeticException.
     */
    private static byte[] xor(byte[] data, byte[] xorKey) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ xorKey[i % xorKey.length]);
        }
        return result;
    }
}
