/*
 * Gives a Unity game static entry points into the native SDK and sends asynchronous results back
 * as Unity messages to the game object named by setGameObjectName. Most methods forward directly
 * to KGDevice, KGUtils or the KGSDK singleton and return a string or number, and some log the
 * call. Payment, social login, deep links and SDK logs wrap handlers that call
 * KGUnityHelper.sendToUnity with fixed method names. Those handlers read gameObject when they
 * fire, not when they are created, so setGameObjectName should run before any of them report, and
 * renaming it redirects pending callbacks. Payment calls go to KGGooglePlayIAP, whose methods only
 * log an error.
 */
package com.lorlabex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.util.Log;

import com.lorlabex.sdk.Payment.KGGooglePlayIAP;
import com.lorlabex.sdk.Social.KGDiscordHelper;
import com.lorlabex.sdk.Social.KGGooglePlusHelper;
import com.lorlabex.sdk.Social.KGPlayGamesHelper;
import com.lorlabex.sdk.Social.KGTwitterHelper;
import com.lorlabex.sdk.Social.KGVKHelper;
import com.lorlabex.sdk.Social.KGVKNewHelper;
import com.lorlabex.sdk.Utils.KGDevice;
import com.lorlabex.sdk.Utils.KGUtils;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.unity.KGUnityHelper;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnityBridge {
    private final static String LOG_TAG = "sdk-log-core";
    /**
     * Null until setGameObjectName runs, and read each time a callback fires.
     */
    private static String gameObject = null;

    public static boolean checkGooglePlayServices() {
        boolean flag = KGDevice.checkPlayServices(KGSDK.getInstance().getContext());
        KGLog.i(LOG_TAG, "[from-unity] checkGooglePlayServices: ", flag);
        return flag;
    }

    /**
     * 消耗已购买的物品
     * @param purchaseJSON 待消耗物品信息
     */
    public static void consumePurchase(final String purchaseJSON) {
        // Malformed JSON is printed to stderr and dropped, and Unity gets no callback.
        KGLog.i(LOG_TAG, "[from-unity] consumePurchase: ", purchaseJSON);
        try {
            JSONObject purchaseData = new JSONObject(purchaseJSON);
            KGGooglePlayIAP.getInstance().consumePurchase(purchaseData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAndroidGAID() {
        return KGDevice.getGooglePlayAdId(KGSDK.getInstance().getContext());
    }

    public static String getAndroidIMEI() {
        return KGDevice.getAndroidIMEI(KGSDK.getInstance().getContext());
    }

    public static String getAndroidId() {
        return KGDevice.getAndroidId(KGSDK.getInstance().getContext());
    }

    public static String getAndroidKeyStoreMD5() {
        return KGDevice.getAndroidKeyStoreMD5();
    }

    public static int getAndroidVersion() {
        int version = Build.VERSION.SDK_INT;
        KGLog.i(LOG_TAG, "[from-unity] getAndroidVersion: ", version);
        return version;
    }

    public static String getAssetsJsonConfig(String fileName) {
        // A null file name returns null without reading assets.
        if(null != fileName) {
            return KGUtils.getAssetsJsonConfig(fileName);
        }

        return null;
    }

    public static String getBatteryInfo() {
        // Reads a static field, so the result is whatever KGDevice last stored there. The same
        // holds for the client IP, display size, network, resolution and ROM values below.
        return KGDevice.BATTERY_INFO;
    }

    public static String getCPUMaxFreqKHz() {
        return Integer.toString(KGDevice.getCPUMaxFreqKHz());
    }

    public static String getClientIp() {
        return KGDevice.CLIENT_IP;
    }

    public static String getCountryCode() {
        return KGDevice.getCountryCode(Locale.getDefault());
    }

    public static String getCpuType() {
        return KGDevice.getCpuType();
    }

    public static String getCurrentTimeZone() {
        return KGDevice.getCurrentTimeZone();
    }

    public static String getDeviceId() {
        return KGDevice.getDeviceUUID(KGSDK.getInstance().getContext());
    }

    public static String getDeviceLanguage() {
        return KGDevice.getLanguage(Locale.getDefault());
    }

    public static String getDeviceName() {
        return KGDevice.getDeviceName();
    }

    public static String getDeviceType() {
        return KGDevice.getDeviceType();
    }

    public static String getDisplaySize() {
        return KGDevice.DISPLAY_SIZE;
    }

    public static String getGpuType() {
        return KGDevice.getGPUType();
    }

    public static String getHardWare() {
        return KGDevice.getHardWare();
    }

    public static String getMacAddress() {
        return KGDevice.getMacAddress(KGSDK.getInstance().getContext());
    }

    public static String getNetworkInfo() {
        return KGDevice.NETWORK_INFO;
    }

    public static int getNotchWidth() {
        int notchWidth = KGUtils.getNotchWidth(KGSDK.getInstance().getContext());
        KGLog.i(LOG_TAG, "[from-unity] getNotchWidth: ", notchWidth);
        return notchWidth;
    }

    public static String getOsName() {
        return KGDevice.getOsName();
    }

    public static String getOsVersion() {
        return KGDevice.getOsVersion();
    }

    public static String getProductName() {
        return KGDevice.getBrand();
    }

    public static String getRamMB() {
        // Divides by 1024 twice with integer division, so 3,221,225,472 gives 3072 and any
        // remainder is dropped.
        return Long.toString(KGDevice.getTotalMemory() / 1024 / 1024);
    }

    public static long getRemainingStorageMB() {
        return KGDevice.getRemainingStorageMB();
    }

    public static String getResolutionInfo() {
        return KGDevice.RESOLUTION_INFO;
    }

    public static String getRomGB() {
        return Integer.toString(KGDevice.ROM_GB);
    }

    public static void initNativeSDK(String initJSON) {
        KGSDK.getInstance().initWithConfig(initJSON);
    }

    public static boolean isMiuiPreinstallApp() {
        return KGUtils.isMiuiPreinstallApp(KGSDK.getInstance().getContext().getPackageName());
    }

    public static boolean isNotchScreen() {
        boolean isNotchScreen = KGUtils.isNotchScreen(KGSDK.getInstance().getContext());
        KGLog.i(LOG_TAG, "[from-unity] isNotchScreen: ", isNotchScreen);
        return isNotchScreen;
    }

    public static boolean isNotificationEnable() {
        return KGUtils.isNotificationEnable(KGSDK.getInstance().getContext());
    }

    public static int judgeDeviceLevel() {
        return KGDevice.judgeDeviceLevel();
    }

    public static void openNotificationSetting() {
        KGUtils.goToSetting(KGSDK.getInstance().getContext());
    }

    /**
     * 支付接口
     * @param prodId 支付物品ID
     * @param extraJSON 额外信息
     */
    public static void pay(final String prodId, final String extraJSON) {
        KGLog.i_F(LOG_TAG, "[from-unity] pay: {0} & {1}", prodId, extraJSON);
        // KGGooglePlayIAP.pay only logs an error, so no payFinishCallback follows this call.
        KGGooglePlayIAP.getInstance().pay(prodId, extraJSON);
    }

    public static void paymentInit(String paymentJSON) {
        KGLog.i(LOG_TAG, "[from-unity] paymentInit: ", paymentJSON);
        // Null or empty input returns before any handler is built, so no paymentInitFinishCallback
        // is sent.
        if(paymentJSON == null || paymentJSON.isEmpty())
            return;

        // Each callback passes its string unchanged to Unity under its own method name.
        KGSDK.PaymentHandler paymentHandler = new KGSDK.PaymentHandler() {
            /**
             * 消耗购买物品回调
             * @param object 待消耗的物品
             */
            @Override
            public void consumePuchaseFinish(String object) {
                KGLog.i(LOG_TAG, "[to-unity] payment consumePuchaseFinish: ", object);
                KGUnityHelper.sendToUnity(gameObject, "consumePuchaseFinishCallback", object);
            }

            /**
             * 支付初始化完成回调
             * @param result payment 信息
             */
            @Override
            public void initFinish(String result) {
                KGLog.i(LOG_TAG, "[to-unity] payment initFinish: ", result);
                KGUnityHelper.sendToUnity(gameObject, "paymentInitFinishCallback", result);
            }

            /**
             * 支付结果回调
             * @param orderData 订单信息
             */
            @Override
            public void payFinish(String orderData) {
                KGLog.i(LOG_TAG, "[to-unity] payment payFinish: ", orderData);
                KGUnityHelper.sendToUnity(gameObject, "payFinishCallback", orderData);
            }
        };

        // Input that is not a JSON array is printed to stderr and dropped.
        try {
            JSONArray paymentData = new JSONArray(paymentJSON);
            KGGooglePlayIAP.getInstance().googlePlayIAPInit(paymentData, paymentHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置 DeepLink 监听
     * <p>
     * UnityMessage : receiveDeepLinkMessage
     */
    public static void setDeepLinkHandler() {
        KGLog.i(LOG_TAG, "[from-unity] setDeepLinkHandler");
        KGSDK.getInstance().setDeepLinkHandler(new KGSDK.DeepLinkHandler() {
            @Override
            public void receiveDeepLinkMessage(String deepLinkMessage) {
                KGLog.i(LOG_TAG, "[to-unity] receiveDeepLinkMessage deepLinkMessage = " + deepLinkMessage);
                // The message is passed on as received, with gameObject read at this moment.
                KGUnityHelper.sendToUnity(gameObject, "receiveDeepLinkMessage", deepLinkMessage);
            }
        });
    }

    public static void setGameObjectName(String name) {
        gameObject = name;
    }

    /**
     * 设置 SDK Log 监听
     * <p>
     * UnityMessage : nativeSDKLogCallback
     */
    public static void setKGSDKLogHandler() {
        KGLog.i(LOG_TAG, "[from-unity] setKGSDKLogHandler");
        KGSDK.getInstance().setKGSDKLogHandler(new KGSDK.KGSDKLogHandler() {
            @Override
            public void sdkLogCallback(String sdkLogMessage) {
                KGLog.i(LOG_TAG, "[to-unity] sdkLogCallback sdKLogMessage = " + sdkLogMessage);
                KGUnityHelper.sendToUnity(gameObject, "nativeSDKLogCallback", sdkLogMessage);
            }
        });
    }

    public static void setLogEnable(boolean enable) {
        KGSDK.getInstance().setLogEnable(enable);
    }

    /**
     * An AlertDialog must be built and shown on the UI thread, so it is posted through
     * runOnUiThread. The positive button only dismisses the dialog.
     */
    public static void showMessageBox(String title, String message, String btnText,  String cancelText) {
        final Activity activity = KGSDK.getInstance().getContext();
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(btnText, (dialog, which) -> {
              dialog.dismiss();
            }).show());
    }

    public static void socialAuth(String socialIdentity) {
        KGLog.i(LOG_TAG, "[from-unity] socialAuth: ", socialIdentity);
        // A fresh handler is made for each call, so every provider reports through
        // socialAuthCallback.
        final KGSDK.SocialAuthHandler socialAuthHandler = new KGSDK.SocialAuthHandler() {
            @Override
            public void socialAuthFinish(String socialJSON) {
                // the result carries the auth token, so it is not logged
                KGLog.i(LOG_TAG, "[to-unity] socialAuthResult");
                KGUnityHelper.sendToUnity(gameObject, "socialAuthCallback", socialJSON);
            }
        };
        // A null or empty identity returns with no callback. The apple and wechat cases and
        // unknown names also send nothing, so Unity receives no socialAuthCallback for them.
        if (socialIdentity == null || socialIdentity.isEmpty()) {
            return;
        }
        switch (socialIdentity) {
            case "apple":
                Log.e(LOG_TAG, "[from-unity] not apple impl");
                break;

            case "vk":
                // KGVKNewHelper is tried first, and KGVKHelper is used only when its vkLogin
                // returns false.
                if (!KGVKNewHelper.getInstance().vkLogin(socialAuthHandler)) {
                    KGVKHelper.getInstance().vkLogin(socialAuthHandler);
                }
                break;

            case "twitter":
                KGTwitterHelper.getInstance().auth(socialAuthHandler);
                break;
            case "wechat":
                Log.e(LOG_TAG, "[from-unity] not wechat impl");
                break;

            case "discord":
                // Discord answers 40101 at once when its config lacks values, and a repeat call
                // within 800 ms gets no answer.
                KGDiscordHelper.get().auth(socialAuthHandler);
                break;

            case "google":
                // Needs googlePlusHelperInit to have built the client; otherwise the handler gets
                // 42001.
                KGGooglePlusHelper.getInstance().googleLogin(socialAuthHandler);
                break;

            case "play_games":
                KGPlayGamesHelper.getInstance().playGamesLogin(socialAuthHandler);
                break;

            default:
                break;
        }
    }
}
