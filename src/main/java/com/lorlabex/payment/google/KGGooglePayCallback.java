package com.lorlabex.payment.google;

import org.json.JSONObject;

/**
 * Answers of KGGooglePayment, each a JSON object with "code" (a Play Billing response code, 0 = OK) and "message".
 */
public interface KGGooglePayCallback {
    void onGetProductList(JSONObject result);

    void onPayResult(JSONObject result);

    void onConsumeResult(JSONObject result);
}
