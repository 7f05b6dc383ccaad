// Stand-in for Play Billing's ConsumeResponseListener: hears the store's answer to a consume.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
