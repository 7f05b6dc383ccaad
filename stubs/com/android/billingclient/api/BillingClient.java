// Stand-in for Play Billing's BillingClient (the billing library is not served here), the called members only. It
// asks the store stand-in (com.lorlabex.standin.PlayStore): the connection succeeds, a product query lists the
// store's products that were asked for, a purchase flow ends unpaid (user cancelled) unless a test made the buyer
// pay, and consuming a purchase that isn't owned answers ITEM_NOT_OWNED. Answers come on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorlabex.standin.PlayStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; Play Billing's build() throws IllegalArgumentException when this was
         * not called or no listener was set, and this stub checks neither.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context.getApplicationContext(), listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    /**
     * Does not check isReady(); Play Billing answers SERVICE_DISCONNECTED before the connection is
     * set up.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            String[] listed = PlayStore.product(p.productId);
            if (listed != null) {
                found.add(new ProductDetails(p.productId, listed[0], listed[1], Long.parseLong(listed[2]), listed[3]));
            }
        }
        main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /** Opens the store's purchase screen; the buyer's answer comes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
        ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
        main.post(() -> {
            if (!PlayStore.buyerPays()) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase"), null);
                return;
            }
            try {
                String[] bought = PlayStore.buy(context.getPackageName(), product.getProductId(),
                        params.obfuscatedAccountId, params.obfuscatedProfileId);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                        Collections.singletonList(new Purchase(bought[0], bought[1])));
            } catch (Exception e) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR, e.toString()), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        boolean consumed = PlayStore.consume(params.purchaseToken);
        main.post(() -> consumeListener.onConsumeResponse(consumed
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.purchaseToken));
    }
}
