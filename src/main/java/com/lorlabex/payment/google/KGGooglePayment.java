/*
 * Wraps one lazily built BillingClient for buying and consuming in-app products. initProductList
 * must run first: it stores the callback and fills the products map, which pay needs to find a
 * product's details. Without a callback, pay and consumePurchase only log and return. connect
 * builds the client on first use and runs the request at once when the client is ready; otherwise
 * it connects first and sends a setup failure to the request's failure handler. Each purchase flow
 * ends in onPurchasesUpdated, which tags its answers with the ids stored by the last pay call.
 */
package com.lorlabex.payment.google;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play billing of one-time products. initProductList connects to the store, asks for the products and keeps
 * the callback that hears every later answer: the product list, each purchase flow's end and each consume.
 * <p>
 * The payload of pay goes to the store as the purchase's obfuscated account id, orderNo4CP as its obfuscated
 * profile id, and both come back in the pay answer.
 */
public class KGGooglePayment implements PurchasesUpdatedListener {

    private static final String TAG = "[sdk-log-gp-pay]";

    /**
     * An eager singleton: the client, callback, product map and current purchase fields are shared
     * by every caller.
     */
    private static final KGGooglePayment INSTANCE = new KGGooglePayment();

    private BillingClient billingClient;
    private KGGooglePayCallback callback;
    /** Products the store listed, by id; only these can be bought. */
    private final Map<String, ProductDetails> products = new HashMap<>();
    /** The purchase flow under way: product id, payload, orderNo4CP. */
    private String payItemId, payPayload, payOrderNo4CP;

    public static KGGooglePayment Instance() {
        return INSTANCE;
    }

    /**
     * @param itemIds JSON array of product ids, e.g. ["gem_60","gem_300"]
     */
    public void initProductList(String itemIds, KGGooglePayCallback callback) {
        // The callback is replaced on every call, so later pay and consume answers go to the most
        // recent caller. It is stored even when the id list then fails to parse.
        this.callback = callback;
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        try {
            // A string that is not a JSON array ends here with DEVELOPER_ERROR, before any store
            // connection.
            JSONArray ids = new JSONArray(itemIds);
            for (int i = 0; i < ids.length(); i++) {
                list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(ids.getString(i))
                        .setProductType(BillingClient.ProductType.INAPP).build());
            }
        } catch (JSONException e) {
            callback.onGetProductList(result(BillingClient.BillingResponseCode.DEVELOPER_ERROR, e.getMessage()));
            return;
        }
        connect(() -> billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(list).build(),
                (billingResult, details) -> {
                    JSONArray listed = new JSONArray();
                    for (ProductDetails d : details) {
                        // Products are added and never removed. A later call adds or refreshes
                        // entries, and pay can still buy products listed earlier.
                        products.put(d.getProductId(), d);
                        ProductDetails.OneTimePurchaseOfferDetails offer = d.getOneTimePurchaseOfferDetails();
                        JSONObject p = new JSONObject();
                        JsonUtil.put(p, "productId", d.getProductId());
                        JsonUtil.put(p, "title", d.getTitle());
                        JsonUtil.put(p, "description", d.getDescription());
                        JsonUtil.put(p, "price", offer.getFormattedPrice());
                        JsonUtil.put(p, "priceAmountMicros", offer.getPriceAmountMicros());
                        JsonUtil.put(p, "currency", offer.getPriceCurrencyCode());
                        listed.put(p);
                    }
                    // The store's code and debug message go out with whatever products came back.
                    // For example, a query for ["gem_60","gem_300"] that finds both gives code 0
                    // with two entries.
                    JSONObject json = result(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    JsonUtil.put(json, "products", listed);
                    callback.onGetProductList(json);
                }), billingResult -> callback.onGetProductList(result(billingResult.getResponseCode(), billingResult.getDebugMessage())));
    }

    public void pay(String itemId, String payload) {
        pay(itemId, payload, null);
    }

    public void pay(String itemId, String payload, String orderNo4CP) {
        if (callback == null) {
            KGLog.w(TAG, "[KGGooglePayment|pay] paymentInit has not run");
            return;
        }
        // The ids are stored before the lookup, so even an ITEM_UNAVAILABLE answer carries this
        // call's productId, payload and orderNo4CP. A new pay call overwrites them.
        payItemId = itemId;
        payPayload = payload;
        payOrderNo4CP = orderNo4CP;
        ProductDetails details = products.get(itemId);
        if (details == null) {
            callback.onPayResult(payResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "unknown product: " + itemId));
            return;
        }
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()));
        // Null ids are left unset on the flow params rather than passed to the builder.
        if (payload != null) params.setObfuscatedAccountId(payload);
        if (orderNo4CP != null) params.setObfuscatedProfileId(orderNo4CP);
        // A found product means an earlier query succeeded, so billingClient has been built by
        // this point.
        BillingResult launched = billingClient.launchBillingFlow(KGTools.getActivity(), params.build());
        // Only a launch failure is answered here. A launched flow's outcome comes later through
        // onPurchasesUpdated.
        if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            callback.onPayResult(payResult(launched.getResponseCode(), launched.getDebugMessage()));
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        KGLog.i(TAG, "[KGGooglePayment|onPurchasesUpdated]==> ", billingResult.getResponseCode());
        if (purchases == null || purchases.isEmpty()) {
            // A null or empty list gives one answer carrying the store's code and the ids stored
            // by the last pay call.
            callback.onPayResult(payResult(billingResult.getResponseCode(), billingResult.getDebugMessage()));
            return;
        }
        // Each purchase gets its own onPayResult call, so one update can bring several answers.
        for (Purchase purchase : purchases) {
            // payResult first puts in the stored productId; the next line then replaces it with
            // the first product of the purchase itself.
            JSONObject json = payResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
            JsonUtil.put(json, "productId", purchase.getProducts().get(0));
            JsonUtil.put(json, "orderId", purchase.getOrderId());
            JsonUtil.put(json, "purchaseToken", purchase.getPurchaseToken());
            JsonUtil.put(json, "originalJson", purchase.getOriginalJson());
            JsonUtil.put(json, "signature", purchase.getSignature());
            callback.onPayResult(json);
        }
    }

    /**
     * @param info JSON with the purchase's "purchaseToken", such as the pay answer
     */
    public void consumePurchase(String info) {
        if (callback == null) {
            KGLog.w(TAG, "[KGGooglePayment|consumePurchase] paymentInit has not run");
            return;
        }
        String token;
        try {
            // Only purchaseToken is read, so a whole pay answer can be passed in unchanged.
            token = new JSONObject(info).getString("purchaseToken");
        } catch (JSONException e) {
            callback.onConsumeResult(result(BillingClient.BillingResponseCode.DEVELOPER_ERROR, e.getMessage()));
            return;
        }
        connect(() -> billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), (billingResult, purchaseToken) -> {
            JSONObject json = result(billingResult.getResponseCode(), billingResult.getDebugMessage());
            // The answer echoes the token the store returns, so the caller can match it to the
            // purchase.
            JsonUtil.put(json, "purchaseToken", purchaseToken);
            callback.onConsumeResult(json);
        }), billingResult -> callback.onConsumeResult(result(billingResult.getResponseCode(), billingResult.getDebugMessage())));
    }

    /** Runs then when the client is connected to the store, else hands the failed connection's result to failed. */
    private void connect(Runnable then, Failure failed) {
        if (billingClient == null) {
            // Built once with the application context, with this object as the purchase listener
            // and pending purchases enabled.
            billingClient = BillingClient.newBuilder(KGTools.getAppContext()).setListener(this).enablePendingPurchases().build();
        }
        if (billingClient.isReady()) {
            then.run();
            return;
        }
        // Each call made while the client is not ready starts its own connection attempt and waits
        // for its own setup result.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                KGLog.i(TAG, "[KGGooglePayment|onBillingSetupFinished]==> ", billingResult.getResponseCode());
                // Only OK runs the request. Any other setup code goes to failed, carrying the
                // store's code and debug message.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) then.run();
                else failed.on(billingResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged. The next connect call that finds the client not
                // ready starts a connection again.
                KGLog.w(TAG, "[KGGooglePayment|onBillingServiceDisconnected]");
            }
        });
    }

    private interface Failure {
        void on(BillingResult billingResult);
    }

    /**
     * Pay answers are the base {code, message} plus the ids stored by the last pay call.
     */
    private JSONObject payResult(int code, String message) {
        JSONObject json = result(code, message);
        JsonUtil.put(json, "productId", payItemId);
        JsonUtil.put(json, "payload", payPayload);
        JsonUtil.put(json, "orderNo4CP", payOrderNo4CP);
        return json;
    }

    /**
     * The base answer every callback gets: the store's response code and a message.
     */
    private static JSONObject result(int code, String message) {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "code", code);
        JsonUtil.put(json, "message", message);
        return json;
    }
}
