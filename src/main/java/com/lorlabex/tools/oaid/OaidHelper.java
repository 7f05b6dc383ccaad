/*
 * Gets the device advertising identifier (OAID) and reports it through an OaidCallback, keeping
 * the first non-empty value in a static cache so later requests are answered at once on the
 * caller's thread. getOaid tries, in order, the cache, the Huawei client (when a boolean resource
 * enables it and its class loads), a sticky failure flag, and finally the MSA library: it loads
 * the native library, registers the asset certificate, then calls MdidSdkHelper.InitSdk on a
 * worker thread. Results from both the Huawei and MSA paths reach the callback from background
 * threads. All state is static and shared by every caller.
 */
package com.lorlabex.tools.oaid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.oaid.internal.OaidCallback;
import com.milavia.sdk.base.utils.FunFileUtil;

public class OaidHelper {

    private static final String LOG_TAG = "sdk-log-oaid";

    /**
     * Set after the first registration attempt whether it succeeded or threw, so the certificate
     * is read at most once.
     */
    private static boolean isLoadedCert   = false;
    /**
     * Set to true on both success and failure, so the native library load is attempted only once.
     */
    private static boolean isInit2_1_0    = false;
    /**
     * Once true it is never cleared here, so every later MSA request fails immediately.
     */
    private static boolean isGetOaidException  = false;
    /**
     * Three states: 0 means not yet computed, 1 means use the Huawei client, -1 means do not.
     */
    private static int     useHuaweiOaid  = 0;
    /**
     * Cache shared by all paths; an empty or null value counts as absent because callers test it
     * with TextUtils.isEmpty.
     */
    private static String  oaid           = null;

    // 在application最早启动的时机调用，注册cert证书信息json字符串
    public static void ApplicationInit(Context context) {
        // Repeated calls are cheap because the inner method returns early once its flag is set.
        oaid2_1_0ApplicationInit(context);
    }

    // 获取华为oaid
    private static void getHuaweiOaid(OaidCallback oaidCallback) {
        // Runs on a worker thread, using the current activity as the context.
        ThreadUtil.start(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(KGTools.getActivity());
                KGLog.d("[sdk-log]", "getHuaweiOaid " + ((info == null) ? "" : info.getId()));
                if (info == null || TextUtils.isEmpty(info.getId())) {
                    oaidCallback.onFail("info.getId is null");
                } else {
                    // The assignment both caches the id and passes it to the callback.
                    oaidCallback.onSuccess(oaid = info.getId());
                }
            } catch (Throwable t) {
                // Any throwable, such as missing Huawei classes, becomes a failure, but unlike the
                // MSA path it does not set the sticky failure flag.
                oaidCallback.onFail("no support huawei oaid");
            }
        });
    }

    // 获取oaid
    public static void getOaid(OaidCallback oaidCallback) {
        // Every result is delivered only through the callback, so without one there is nothing to
        // do.
        if (oaidCallback == null) return;

        // 有缓存直接返回
        if (!TextUtils.isEmpty(oaid)) {
            oaidCallback.onSuccess(oaid);
            return;
        }

        // 配置使用华为oaid时，直接去华为获取
        if (1 == isUseHuaweiOaid()) {
            getHuaweiOaid(oaidCallback);
            return;
        }

        // 标记了获取异常就不去获取了
        if (isGetOaidException) {
            oaidCallback.onFail("get oaid fail!");
            return;
        }

        // Both calls are no-ops once their flags are set; initCert is repeated here because the
        // application init skips it when the native library fails to load.
        ApplicationInit(KGTools.getActivity());
        initCert(KGTools.getActivity());
        ThreadUtil.start(() -> {
            try {
                // The two listener methods share one body, so either entry point the SDK invokes
                // gives the same result.
                int ret = MdidSdkHelper.InitSdk(KGTools.getActivity(), true, new IIdentifierListener() {
                    // supplier 为 null 时不会有回调
                    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                        if (idSupplier != null) {
                            try {
                                // Stored even when empty, which the cache check then treats as
                                // missing, so the next call asks again.
                                oaid = idSupplier.getOAID();
                                KGLog.i(LOG_TAG, "OaidHelper.getOaid: ", oaid);
                                if (!TextUtils.isEmpty(oaid)) {
                                    oaidCallback.onSuccess(oaid);
                                } else {
                                    oaidCallback.onFail("getOaid fail!");
                                }
                            } catch (Throwable t) {
                                KGLog.w(LOG_TAG, "OaidHelper.getOaid.OnSupport idSupplier.getOAID failed", t);
                                // The failure is reported to this callback and later calls see it
                                // as well.
                                isGetOaidException = true;
                                oaidCallback.onFail("getOaid fail!");
                            }
                        }
                    }

                    public void onSupport(IdSupplier idSupplier) {
                        if (idSupplier != null) {
                            try {
                                oaid = idSupplier.getOAID();
                                KGLog.i(LOG_TAG, "OaidHelper.getOaid: ", oaid);
                                if (!TextUtils.isEmpty(oaid)) {
                                    oaidCallback.onSuccess(oaid);
                                } else {
                                    oaidCallback.onFail("getOaid fail!");
                                }
                            } catch (Throwable t) {
                                KGLog.w(LOG_TAG, "OaidHelper.getOaid.OnSupport idSupplier.getOAID failed", t);
                                isGetOaidException = true;
                                oaidCallback.onFail("getOaid fail!");
                            }
                        }
                    }
                });
                // 1008610、1008614 以外的返回码视为失败
                if (ret != 1008610 && ret != 1008614) {
                    oaidCallback.onFail("oaid error; code = " + ret);
                }
            } catch (Throwable t) {
                KGLog.w(LOG_TAG, "OaidHelper.getOaid: MdidSdkHelper.InitSdk error", t);
                // From now on getOaid fails at once unless a cached value exists or Huawei is
                // configured. This request's callback is told of the failure.
                isGetOaidException = true;
                oaidCallback.onFail("oaid init error");
            }
        });
    }

    // 注册cert证书信息
    private static void initCert(Context context) {
        try {
            if (isLoadedCert) return;

            // The certificate is read from an asset named after the package, for example
            // "com.example.app.cert.pem".
            String value = FunFileUtil.getAssetsFileContent(context, context.getPackageName() + ".cert.pem");
            if (TextUtils.isEmpty(value)) {
                Log.w(LOG_TAG, "OaidHelper.initCert: oaid 签名文件为空, 低版本");
            } else {
                int ret = MdidSdkHelper.InitCert(context, value);
                Log.d(LOG_TAG, "OaidHelper.initCert -> MdidSdkHelper.InitCert:" + ret);
            }
        } catch (Throwable t) {
            Log.w(LOG_TAG, "OaidHelper.InitCert error", t);
        }

        // Placed after the catch so a failed read or registration also counts as loaded.
        isLoadedCert = true;
    }

    // 是否使用华为oaid
    private static int isUseHuaweiOaid() {
        try {
            // The answer is computed once and reused for the life of the process.
            if (0 == useHuaweiOaid) {
                boolean isUse = UIUtil.getBool(KGTools.getActivity(), "kg_tool_use_huawei_oaid");
                if (isUse) {
                    // 检查Huawei oaid sdk是否存在
                    Class.forName("com.huawei.hms.ads.identifier.AdvertisingIdClient");
                }
                // When the flag is set but Class.forName throws, the catch below records -1
                // instead of 1.
                useHuaweiOaid = isUse ? 1 : -1;
            }
        } catch (Throwable t) {
            KGLog.d("[sdk-log]", "isUseHuaweiOaid catch", t);
            useHuaweiOaid = -1;
        }

        KGLog.d("[sdk-log]", "isUseHuaweiOaid = " + useHuaweiOaid);
        return useHuaweiOaid;
    }


    private static void oaid2_1_0ApplicationInit(Context context) {
        if (isInit2_1_0) return;

        try {
            // Runs before the library load, so the context is stored even if that load fails.
            KGTools.setContext(context);
            // 加载 library
            System.loadLibrary("msaoaidsec");
            // 在application最早启动的时机，cert证书信息json字符串来自于 assets/xxx.cert.pem 文件
            initCert(context);
            isInit2_1_0 = true;
        } catch (Throwable t) {
            Log.w("[sdk-log]", "OaidHelper.oaid2_1_0ApplicationInit error", t);
            isInit2_1_0 = true;
        }
    }
}
