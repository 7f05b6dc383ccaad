/*
 * A static toolbox that keeps the current activity, the application context, the package name and
 * a key/value property map for the rest of the SDK. It also provides hex-encoded hashing (MD5, and
 * a SHA-1 signer fingerprint), reflection helpers, and close helpers. Other helpers handle web
 * view teardown, the email intent, app name and version lookups, and adding views to the
 * activity's content frame. setCurrentActivity, setContext or init must run before the getters and
 * the activity-based helpers return anything useful. Most failures are logged and turned into
 * null, "" or -1.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.lorlabex.tools.widget.KGWebView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONArray;

import kg.sdk.tools.Version;

public class KGTools {
    public static final String _TAG = "[sdk-log-tools]";
    /**
     * Set by init, or by setCurrentActivity only while it is still null.
     */
    public static String pkgName;

    private static Activity currentActivity;
    private static Context appContext;

    private static String defAppName;

    /**
     * Created lazily by setProperties or setLang; setLang stores the language under "lang".
     */
    private static ArrayMap<String, Object> properties;

    static int scWidth;
    static int scHeight;

    static {
        // Runs once, when the class is first loaded.
        Version.print();
    }

    public static String bytes2HexStr(byte[] bytes) {
        String array = "0123456789abcdef";
        StringBuilder result = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The high nibble is written first, then the low one; & 0xf removes sign extension.
            // For b = -1 (0xFF), b >> 4 is -1, -1 & 0xf is 15, and the result is "ff".
            result.append(array.charAt((b >> 4) & 0xf)).append(array.charAt(b & 0xf));
        }
        return result.toString();
    }

    public static void closeIO(Closeable... closeables) {
        if (closeables == null)
            return;

        // The try wraps the whole loop, so the first IOException ends it and the closeables after
        // it are left unclosed.
        try {
            for (Closeable closeable : closeables) {
                if (closeable != null)
                    closeable.close();
            }
        } catch (IOException e) {
            KGLog.w(_TAG, "[KGTools|closeIO]" + "==> close stream failed", e);
        }
    }

    public static void closeRes(AutoCloseable... closeables) {
        if (closeables == null)
            return;

        // Same loop as closeIO, but any Throwable ends it.
        try {
            for (AutoCloseable closeable : closeables) {
                if (closeable != null)
                    closeable.close();
            }
        } catch (Throwable e) {
            Log.w(_TAG, "[KGTools|closeRes]" + "==> close resource failed", e);
        }
    }

    public static Object create(String className) {
        try {
            // Needs an accessible no-argument constructor; any failure, including a missing class,
            // yields null.
            return Class.forName(className).newInstance();
        } catch (Throwable e) {
            KGLog.w(_TAG, "[KGTools|create]" + "==> create instance failed: " + className, e);
        }
        return null;
    }

    public static KGWebView destroyWebView(ViewGroup viewGroup, KGWebView webView) {
        // Both teardown steps are handed to ThreadUtil.runOnUI so the views are touched on the UI
        // thread. The method always returns null.
        try {
            if (viewGroup != null)
                ThreadUtil.runOnUI(viewGroup::removeAllViews);
            if (webView != null)
                ThreadUtil.runOnUI(() -> {
                    // Loading is stopped and the view paused before history and children are
                    // cleared. destroy comes last.
                    webView.stopLoading();
                    webView.onPause();
                    webView.clearHistory();
                    webView.destroyDrawingCache();
                    webView.removeAllViews();
                    webView.destroy();
                });
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGTools | destroyWebView]"
                    + " ==> destroy webview failed", e);
        }
        return null;
    }

    public static void exitApp() {
        // Throws if setCurrentActivity was never called. Otherwise it finishes the activity and
        // then kills its own process.
        currentActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Nullable
    public static Activity getActivity() {
        return currentActivity;
    }

    @Nullable
    public static ViewGroup getActivityContentView(@NonNull Activity activity) {
        // android.R.id.content is the frame that holds the activity's content view.
        return activity.findViewById(android.R.id.content);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * get application name
     *
     * @param context Context
     * @return App name
     */
    public static String getAppName(Context context) {
        try {
            // labelRes is 0 when the label is a literal rather than a resource. getString then
            // throws, and null is returned.
            int labelRes = context.getApplicationInfo().labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * get app name in the default language, ignoring the current locale
     *
     * @param context Context
     * @return App name
     */
    public static String getDefAppName(Context context) {
        // Only a successful lookup is cached, so failures are retried on the next call.
        if (defAppName != null) {
            return defAppName;
        }

        try {
            Configuration config = new Configuration();
            // With no locale in the configuration, the label resolves from the default,
            // unqualified string resources rather than the device language.
            config.locale = null;
            Resources res = new Resources(context.getResources().getAssets(),
                    context.getResources().getDisplayMetrics(),
                    config);
            return defAppName = res.getString(context.getApplicationInfo().labelRes);
        } catch (Exception e) {
        }

        return null;
    }

    public static Object getField(String clsName, String fieldName) {
        try {
            // Finds only public fields, and get(null) works only for static ones; anything else
            // yields null.
            return Class.forName(clsName).getField(fieldName).get(null);
        } catch (Throwable e) {
            KGLog.w(_TAG, "[KGTools|getField]" + "==> getField failed: className=" + clsName + " ;fieldName=" + fieldName, e);
        }
        return null;
    }

    public static Object getProperties(String key) {
        if (properties == null) {
            return null;
        }
        return properties.get(key);
    }

    /**
     * default: koa__ ; gog__ for some game ids
     *
     * @param gameId String
     * @return resource prefix
     */
    @Deprecated
    public static String getResPrefix(String gameId) {
        // A null gameId throws NullPointerException, because switching on a null String does.
        switch (gameId) {
            case "2064":
            case "2065":
            case "2067":
            case "2070":
            case "2071":
                return "gog__";
            default:
                return "koa__";
        }
    }

    /**
     * Get app signature (SHA-1 of the first signer)
     */
    public static String getSignature(@NonNull Context context, @Nullable String charset) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pkgInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo signingInfo = pkgInfo.signingInfo;
                // With several signers the current APK signers are used. With one, the rotation
                // history is used, whose index 0 is the original certificate, so the fingerprint
                // stays the same across key rotation.
                if (signingInfo.hasMultipleSigners()) {
                    signatures = signingInfo.getApkContentsSigners();
                } else {
                    signatures = signingInfo.getSigningCertificateHistory();
                }
            } else {
                signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            }
            // Returns a 40-character lowercase hex SHA-1 of the first signature, or "" when there
            // is none or the lookup fails.
            if (signatures.length > 0) {
                return hash("SHA-1", signatures[0].toByteArray());
            }
        } catch (Throwable e) {
            Log.e(_TAG, "KGTools.getSignature fail", e);
        }
        return "";

    }

    public static String hash(@NonNull String algorithm, @NonNull String stringBase64) {
        // The string is not decoded; its UTF-8 bytes are hashed as they are.
        return hash(algorithm, stringBase64.getBytes(StandardCharsets.UTF_8));
    }

    public static String hash(String algorithm, byte[] source) {
        try {
            MessageDigest sha = MessageDigest.getInstance(algorithm);
            sha.update(source);
            return bytes2HexStr(sha.digest());
        } catch (NoSuchAlgorithmException e) {
            KGLog.w(_TAG, "[KGTools|hash]" + " calculate fai; algorithm: " + algorithm, e);
        }
        return "";
    }

    public static void init(Context context) {
        pkgName = context.getPackageName();
    }

    public static void init(Context context, String language) {
        init(context);
        setLang(language);
    }

    private static Object invokeMethod(Class clazz, String methodName, Object objTarget, Class[] params, Object... args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // getMethod finds only public methods, inherited ones included; objTarget is null for
        // static calls.
        return clazz.getMethod(methodName, params).invoke(objTarget, args);
    }

    public static Object invokeStaticMethod(String clazsName, String methodName, Class[] params, Object... args) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        final Class clazz = Class.forName(clazsName);
        return invokeMethod(clazz, methodName, null, params, args);
    }

    /**
     * MD5 of the file content, "" on failure.
     */
    public static String md5(File file) {
        FileInputStream in = null;

        try {
            in = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");

            int len;
            // Reads in 1024-byte chunks, so a large file is never held in memory whole. closeIO in
            // finally also accepts a null stream if opening failed.
            byte[] buffer = new byte[1024];
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return bytes2HexStr(md.digest());
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGTools|md5]"
                    + "==> The build file md5 failed", e);
        } finally {
            closeIO(in);
        }
        return "";
    }

    /**
     * MD5 of the string, the original string on failure.
     */
    public static String md5(String original) {
        // Null or empty input returns "" without hashing. Otherwise the result is 32 lowercase hex
        // characters.
        if (TextUtils.isEmpty(original))
            return "";
        String des = original;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] b = md.digest(original.getBytes(StandardCharsets.UTF_8));
            des = bytes2HexStr(b);
        } catch (NoSuchAlgorithmException e) {
            KGLog.w(_TAG, "[KGTools|md5]" + "==> create md5 failed: " + original, e);
        }
        return des;
    }

    @Nullable
    public static Object removeProperties(String key) {
        if (properties == null) {
            return null;
        }

        return properties.remove(key);
    }

    @Deprecated
    public static void resetAndRecycle(Context context) {
    }

    public static boolean sendEmail(String emailsJson, String subject, String content) {
        JSONArray array = JsonUtil.buildJSONArray(emailsJson);

        List emails = JsonUtil.toList(array);
        String[] to = new String[emails.size()];
        // Every element is cast to String outside the try, so a non-string entry throws
        // ClassCastException to the caller.
        for (int i = 0; i < emails.size(); i++) {
            to[i] = ((String) emails.get(i));
        }
        Intent email = new Intent(Intent.ACTION_SENDTO);
        // The mailto: data limits the chooser to email apps.
        email.setData(Uri.parse("mailto:"));

        email.putExtra(Intent.EXTRA_EMAIL, to);
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Turns the two-character sequence backslash-n into real line breaks.
        email.putExtra(Intent.EXTRA_TEXT, content.replace("\\n", "\n"));
        try {
            // A missing activity (NullPointerException) or no app to handle the intent is caught
            // and reported as false.
            getActivity().startActivity(email);
            return true;
        } catch (Throwable e) {
            KGLog.w(_TAG, "[KGTools|sendEmail]" + "==> sendEmail failed!", e);
        }
        return false;
    }

    public static void setContext(@NonNull Context context) {
        // Stores the application context rather than the one passed in, so an activity is not held
        // here.
        KGTools.appContext = context.getApplicationContext();
    }

    public static void setCurrentActivity(@NonNull Activity activity) {
        currentActivity = activity;
        // The application context is overwritten on every call; the package name only on the
        // first.
        appContext = activity.getApplicationContext();
        if (pkgName == null) {
            pkgName = activity.getPackageName();
        }
    }

    public static void setLang(String lang) {
        if (properties == null) {
            properties = new ArrayMap<>();
        }
        properties.put("lang", lang);

        //it need to reset CURRENT_LOCAL
        UIUtil.CURRENT_LOCAL = null;
        // The cached language context is dropped as well, so the next lookup uses the new
        // language.
        UIUtil.sLanguageContextSoftRef = null;
    }

    public static void setProperties(String key, Object value) {
        if (properties == null) {
            properties = new ArrayMap<>();
        }
        properties.put(key, value);
    }

    @Deprecated
    public static void showKGView(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }

        ViewGroup contentView = getActivityContentView(activity);

        // This older variant writes MATCH_PARENT into the view's own layout params. The newer
        // overload keeps the caller's sizes.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // set default params
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            contentView.addView(view, lp);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            contentView.addView(view, params);
        }
    }

    /**
     * Adds the view to the content view of the current activity.
     *
     * @param view to be shown
     */
    public static void showKGView(View view) {
        if (currentActivity == null || view == null) {
            return;
        }

        ViewGroup contentView = getActivityContentView(currentActivity);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // -1 is MATCH_PARENT for both width and height.
        params = params == null ? new ViewGroup.LayoutParams(-1, -1) : params;

        contentView.addView(view, params);
    }

    /**
     * @return versionCode of current app, -1 if get version fail
     */
    public static long versionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // On P+ the long code also carries versionCodeMajor in its upper 32 bits; older
            // versions return only the int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return info.getLongVersionCode();
            } else {
                return info.versionCode;
            }
        } catch (Throwable e) {
            Log.e(_TAG, "KGTools.versionCode get fail", e);
        }
        return -1;
    }

    /**
     * @return versionName of current app, "Null" if get version fail
     */
    public static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            Log.e(_TAG, "KGTools.versionName get fail", e);
        }
        // On failure it returns the four-letter string "Null", not a null reference.
        return "Null";
    }

}
