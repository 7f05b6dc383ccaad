/*
 * RSA helpers that turn Base64 text into keys and ciphertext, plus Android helpers for an activity
 * opened from a link. getParameters is the main path: it reads the "json" query parameter,
 * decrypts it with the class's PKCS#8 key through decryptByPrivate, and parses the result as JSON.
 * It then compares the "token" field with the token saved in shared preferences, and returns an
 * empty object when any step fails. setFuLLScreen hides the system bars on an activity's window,
 * and startMain starts the host app's launch activity.
 */
package com.obterex.sdk.crash.test;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class Util {
    /**
     * Base64 PKCS#8 key string, read only by getParameters.
     */
    private static final String privateKey = "YOUR_RSA_PRIVATE_KEY";

    /**
     * Both the ciphertext and the key arrive as Base64 without line wrapping, and the key must be
     * PKCS#8 DER. The ciphertext is one RSA block with PKCS#1 v1.5 padding. The method throws on
     * bad Base64, a key of the wrong type, or a padding mismatch.
     */
    public static String decryptByPrivate(String content, String key) throws Exception {
        byte[] data = content.getBytes("UTF-8");
        byte[] data64 = Base64.decode(data, Base64.NO_WRAP);

        byte[] keyBytes = Base64.decode(key.getBytes(), Base64.NO_WRAP);
        RSAPrivateKey privateKey = (RSAPrivateKey) KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(keyBytes));

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return new String(cipher.doFinal(data64));
    }


    /**
     * Reverses encryptByPrivate. The key here is X.509 SubjectPublicKeyInfo encoded as Base64.
     */
    public static String decryptByPublic(String content, String key) throws Exception {
        byte[] data = content.getBytes("UTF-8");
        byte[] data64 = Base64.decode(data, Base64.NO_WRAP);

        byte[] keyBytes = Base64.decode(key.getBytes(), Base64.NO_WRAP);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(x509KeySpec);


        // 对数据解密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);

        return new String(cipher.doFinal(data64));
    }


    /**
     * Encrypts the whole UTF-8 plaintext in one doFinal, so its length is limited by the key's
     * modulus size less the padding overhead. The "RSA" transformation leaves the mode and padding
     * to the provider's defaults. The output is Base64 with NO_WRAP, the form that
     * decryptByPrivate expects.
     */
    public static String encryptBuPublic(String data, String publicKey) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey.getBytes(), Base64.NO_WRAP);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        RSAPublicKey publicKey2 = (RSAPublicKey) keyFactory.generatePublic(x509KeySpec);

        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey2);
        String outStr = new String(Base64.encode(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP));

        return outStr;
    }


    /**
     * Output from this method is meant to be read back with decryptByPublic and the matching X.509
     * public key.
     */
    public static String encryptByPrivate(String data, String privateKey) throws Exception {
        byte[] keyBytes = Base64.decode(privateKey.getBytes(), Base64.NO_WRAP);
        RSAPrivateKey privateKey2 = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));

        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, privateKey2);
        String outStr = new String(Base64.encode(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP));

        return outStr;
    }

    /**
     * Loads the file as a JKS keystore. The second argument is used as the store password, and
     * both callers pass their storePass.
     */
    private static KeyStore getKeyStore(String keyStorePath, String alias) throws Exception {

        FileInputStream is = new FileInputStream(keyStorePath);
        KeyStore ks = KeyStore.getInstance("JKS");
        ks.load(is, alias.toCharArray());
        is.close();
        return ks;
    }

    /**
     * storePass unlocks the keystore file and keyPass unlocks the entry under alias.
     */
    private static PrivateKey getPrivateKey(String keyStorePath, String alias, String storePass,
                                            String keyPass) throws Exception {
        KeyStore ks = getKeyStore(keyStorePath, storePass);
        PrivateKey key = (PrivateKey) ks.getKey(alias, keyPass.toCharArray());
        return key;
    }

    /**
     * The public key comes from the certificate stored under alias, not from a key entry.
     */
    private static PublicKey getPublicKey(String keyStorePath, String alias, String storePass) throws Exception {
        KeyStore ks = getKeyStore(keyStorePath, storePass);
        Certificate cert = ks.getCertificate(alias);
        PublicKey publicKey = cert.getPublicKey();
        return publicKey;
    }

    // The "json" query parameter carries RSA-encrypted JSON; each token is accepted only once.
    static JSONObject getParameters(Uri uri, Application application) {
        // Starting from an empty object means a null uri or a null application returns {}
        // unchanged.
        JSONObject element = new JSONObject();
        if (uri != null && application != null) {

            String json = uri.getQueryParameter("json");
            if (!TextUtils.isEmpty(json)) {
                try {
                    String data = Util.decryptByPrivate(json, privateKey);
                    element = new JSONObject(data);
                } catch (Exception e) {
                    // A failure to decrypt or parse returns before the token check, so shared
                    // preferences are left untouched.
                    return element;
                }
            }


            // optString yields "" for a missing field, so a link with no "json" parameter also
            // ends at the empty-token branch.
            String token = element.optString("token");
            if (TextUtils.isEmpty(token)) {
                Log.e("sdk-log-crash", "token is empty");
                element = new JSONObject();
                return element;
            }
            // Mode 0 is MODE_PRIVATE.
            SharedPreferences preferences = application.getSharedPreferences("sdk-log-crash", 0);
            String saveToken = preferences.getString("token", "");
            // Only the single most recently stored token is compared. For tokens A, B, A in that
            // order, the second A is accepted because B overwrote the stored A.
            if (saveToken.equals(token)) {
                Log.e("sdk-log-crash", "token is repeat");
                element = new JSONObject();
                return element;
            }

            // apply persists the token asynchronously, after the in-memory preferences are
            // updated.
            preferences.edit().putString("token", token).apply();
        }
        return element;
    }

    /**
     * Every exception is swallowed, so a failure at any step leaves the window partly configured
     * and raises nothing to the caller.
     */
    static void setFuLLScreen(Activity activity) {
        try {
            final android.view.Window window = activity.getWindow();
            final WindowManager.LayoutParams lp = window.getAttributes();

            // From API 28 on, the short-edges mode lets content draw into a display cutout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
            final View decorView = window.getDecorView();

            try {

                // If the AndroidX class or either method is missing at runtime, the exception is
                // caught here, so the legacy visibility flags below are still applied.
                Class.forName("androidx.core.view.WindowCompat");
                if (WindowCompat.class.getMethod("setDecorFitsSystemWindows", Window.class, boolean.class) != null && WindowCompat.class.getMethod("getInsetsController", Window.class, View.class) != null) {
                    WindowCompat.setDecorFitsSystemWindows(window, false);
                    WindowCompat.getInsetsController(window, activity.findViewById(android.R.id.content)).hide(WindowInsetsCompat.Type.systemBars());
                }
            } catch (Exception e) {
            }

            int flags = decorView.getSystemUiVisibility();
            // From API 12 to 18 the current flags are replaced outright. From API 19 on, the
            // immersive-sticky set is OR-ed onto the existing flags.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                flags = 8;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            final int finalFlags = flags;


            // Reapplies the same flags every time system UI visibility changes, such as when the
            // user swipes the bars back in.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int i) {
                    decorView.setSystemUiVisibility(finalFlags);
                }
            });
            decorView.setSystemUiVisibility(flags);
        } catch (Exception ignored) {
        }
    }

    public static void startMain(Activity activity) {
        if (activity == null) {
            return;
        }
        Log.e("sdk-log-crash", "openApp start");
        // Uses the launch intent of the activity's own package, so the app's main entry activity
        // is started from the calling activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        activity.startActivity(intent);
        Log.e("sdk-log-crash", "openApp success");
    }
}
