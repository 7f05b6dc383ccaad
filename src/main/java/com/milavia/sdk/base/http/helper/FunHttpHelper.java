/*
 * Static entry point for URL escaping, connectivity checks and sending requests.
 * isNetworkAvailable looks for any network in the connected state and, on API 23 and above, defers
 * to isNetworkOnline's validated-capability check. send and sendSync hand every request to one
 * shared HttpClient, so all callers share its lazily created executor.
 */
package com.milavia.sdk.base.http.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.impl.HttpClient;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunHttpClient;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunStrUtil;

import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class FunHttpHelper {

    /**
     * A single client serves every static send method; its constructor binds a Handler to the main
     * looper when this class is first used.
     */
    private static final IFunHttpClient sClient = new HttpClient();

    /**
     * Any exception, such as a malformed escape like "%G1" or a null argument, is logged and
     * yields null instead of propagating.
     */
    public static String decode(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            FunLog.e("[FunHttpHelper|decode] decode failed: {0}", str, e);
        }
        return null;
    }

    public static String encode(String str) {
        try {
            // URLEncoder produces form encoding, where a space becomes '+' and a literal '+'
            // becomes %2B, so this replace only touches spaces: "a b+c" ends up as "a%20b%2Bc".
            return URLEncoder.encode(str, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            FunLog.e("[FunHttpHelper|encode] encode failed: {0}", str, e);
        }
        return null;
    }

    /**
     * 有网
     *
     * @param context Context
     * @return 有网
     */
    @SuppressLint({"MissingPermission"})
    public static boolean isNetworkAvailable(Context context) {
        // Returns on the first network found in the CONNECTED state; on API 23 and above that
        // answer is replaced by the validated check, so a connected but unvalidated network
        // reports false there.
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                for (NetworkInfo ni : connManager.getAllNetworkInfo()) {
                    if (ni.getState() == NetworkInfo.State.CONNECTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            return isNetworkOnline(context);
                        }
                        return true;
                    }
                }

            }
        } catch (Exception e) {
            FunLog.w("[FunHttpHelper|isNetworkAvailable] network status error", e);
        }

        return false;
    }

    /**
     * 确认是真的有网
     *
     * @param applicationContext Context
     * @return 有网
     */
    @TargetApi(23)
    @SuppressLint({"MissingPermission", "ObsoleteSdkInt"})
    public static boolean isNetworkOnline(Context applicationContext) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) applicationContext.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // 获取一个android.net.Network对象, 这个对象可用于boundSocketfactory
            Network nw = connManager.getActiveNetwork();
            // NET_CAPABILITY_VALIDATED is set only after the system has confirmed internet access
            // on that network, so a link behind a captive portal reads as offline.
            NetworkCapabilities actNw = connManager.getNetworkCapabilities(nw);
            return actNw != null && actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } catch (Throwable error) {
            FunLog.w("[FunHttpHelper|isNetworkOnline] check network failed", error);
            // Errors count as online here (no active network counts as offline), whereas
            // isNetworkAvailable counts its own errors as offline.
            return true;
        }
    }

    /**
     * getHeaderField gives null when the header is absent, for example on a chunked reply, and -1
     * is the fallback handed to toLong.
     */
    public static long responseContentLength(HttpURLConnection urlConnection) {
        return FunStrUtil.toLong(urlConnection.getHeaderField("Content-Length"), -1L);
    }

    public static void send(FunRequest request, FunCallback callback) {
        sClient.call(request, callback);
    }

    /**
     * Runs the whole request on the calling thread, including any retries and their sleeps, and
     * the returned response is not closed afterwards, so the caller must close it.
     */
    public static FunResponse sendSync(FunRequest request) {
        return sClient.callSync(request);
    }

    /**
     * @deprecated Use {@link #send(FunRequest, FunCallback)} instead.
     */
    @Deprecated
    public static void send(boolean ignored, FunRequest request, FunCallback callback) {
        sClient.call(request, callback);
    }

}
