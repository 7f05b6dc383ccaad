/*
 * Exposes static entry points that Unity calls with plain string arguments for the payment SDK.
 * Each entry point logs the call, then uses ThreadUtil.runOnUI to forward it to the
 * KGGooglePayment singleton. paymentInit registers the only callback in this bridge, and pay and
 * consumePurchase pass none of their own. That callback turns each JSONObject result into a string
 * and sends it to the Unity object named in GAME_OBJECT_NAME.
 */
package com.lorlabex.payment.google.unity;

import com.lorlabex.payment.google.KGGooglePayCallback;
import com.lorlabex.payment.google.KGGooglePayment;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.unity.KGUnityHelper;

import org.json.JSONObject;

public class UnityBridge {

    private static final String sdkLogTitle = "[sdk-log-gp-pay]";

    /**
     * Shared by all callbacks and read when each result is sent, not when paymentInit runs, so
     * setGameObject must have been called by then or results go to a null object name.
     */
    private static String GAME_OBJECT_NAME;


    public static void setGameObject(String gameObject) {
        KGLog.i(sdkLogTitle, "[from-unity|setGameObject]==> gameObject: ", gameObject);
        GAME_OBJECT_NAME = gameObject;
    }

    public static void paymentInit(String info) {
        KGLog.i(sdkLogTitle, "[from-unity|paymentInit]==> itemIdsJsonString: ", info);
        // Builds a fresh anonymous callback on every paymentInit call.
        ThreadUtil.runOnUI(() -> KGGooglePayment.Instance().initProductList(info, new KGGooglePayCallback() {
            @Override
            public void onGetProductList(JSONObject result) {
                String info = result.toString();
                KGLog.i(sdkLogTitle, "[to-unity|onGetProductList]==> ", info);
                // The second argument names the receiving method on the Unity object, so renaming
                // it on either side breaks delivery.
                KGUnityHelper.sendToUnity(GAME_OBJECT_NAME, "nativeInitFinishCallback", info);
            }

            @Override
            public void onPayResult(JSONObject result) {
                String info = result.toString();
                KGLog.i(sdkLogTitle, "[to-unity|onPayResult]==> ", info);
                KGUnityHelper.sendToUnity(GAME_OBJECT_NAME, "nativePayFinishCallback", info);
            }

            @Override
            public void onConsumeResult(JSONObject result) {
                String info = result.toString();
                KGLog.i(sdkLogTitle, "[to-unity|onConsumeResult]==> ", info);
                KGUnityHelper.sendToUnity(GAME_OBJECT_NAME, "nativeConsumeFinishCallback", info);
            }
        }));
    }

    public static void pay(String itemId, String payload) {
        KGLog.i_F(sdkLogTitle, "[from-unity|pay]==> itemId:{0}, payload:{1}", itemId, payload);
        ThreadUtil.runOnUI(() -> KGGooglePayment.Instance().pay(itemId, payload));
    }

    /**
     * Same as the two-argument pay but forwards orderNo4CP as well; the log labels that value uid.
     */
    public static void pay(String itemId, String payload, String orderNo4CP) {
        KGLog.i_F(sdkLogTitle, "[from-unity|pay]==> itemId:{0}, payload:{1}, uid:{2}", itemId, payload, orderNo4CP);
        ThreadUtil.runOnUI(() -> KGGooglePayment.Instance().pay(itemId, payload, orderNo4CP));
    }

    public static void consumePurchase(String info) {
        KGLog.i(sdkLogTitle, "[from-unity|consumePurchase]==> ", info);
        // The purchase info string is passed through untouched.
        ThreadUtil.runOnUI(() -> KGGooglePayment.Instance().consumePurchase(info));
    }
}
