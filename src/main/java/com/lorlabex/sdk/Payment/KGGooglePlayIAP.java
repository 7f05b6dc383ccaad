/*
 * Accepts the payment init, pay and consume calls through one shared instance and answers each
 * only by logging an error. No handler is ever called back, so callers waiting for payment results
 * receive none.
 */
package com.lorlabex.sdk.Payment;

import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.KGLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: no google pay stub 
 */
public class KGGooglePlayIAP {

    public static final String TAG = "sdk-log-google";
    private static KGGooglePlayIAP INSTANCE = new KGGooglePlayIAP();

    public static KGGooglePlayIAP getInstance() {
        return INSTANCE;
    }

    public void consumePurchase(final JSONObject purchaseData) {
        KGLog.e(TAG, "no google pay");
    }

    /**
     * The handler is dropped, so none of its initFinish, payFinish or consumePuchaseFinish methods
     * fire from here.
     */
    public void googlePlayIAPInit(JSONArray jsonArray, KGSDK.PaymentHandler handler) {
        KGLog.e(TAG, "no google pay");
    }

    public void pay(String prodId, String extraJson) {
        KGLog.e(TAG, "no google pay");
    }
}
