// Stand-in for the Google Play store's side of billing (the billing library's stand-in asks it): the app's products
// as listed in the store, the purchases each buyer owns and the store's key that signs them. The buyer here never
// pays; only a test (PlayStoreBuyer, among the tests) may make it pay. Examples list the products with addProduct.
package com.lorlabex.standin;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStore {
    /** Whether the buyer pays when a purchase flow opens; false: the buyer closes it (user cancelled). */
    static boolean buyerPays;

    /** product id -> title, description, price in micros, currency */
    private static final Map<String, String[]> catalog = new LinkedHashMap<>();
    /** purchase token -> product id, for purchases owned and not consumed */
    private static final Map<String, String> owned = new HashMap<>();
    private static KeyPair key;
    private static long orders;

    public static synchronized void addProduct(String id, String title, String description, long priceMicros, String currency) {
        catalog.put(id, new String[]{title, description, String.valueOf(priceMicros), currency});
    }

    /** The product as listed, or null if the store has no such product. */
    public static synchronized String[] product(String id) {
        return catalog.get(id);
    }

    public static boolean buyerPays() {
        return buyerPays;
    }

    /** Records a paid purchase; answers its JSON and the store's signature of it (SHA1withRSA, Base64). */
    public static synchronized String[] buy(String packageName, String productId, String accountId, String profileId)
            throws JSONException, GeneralSecurityException {
        String token = UUID.randomUUID().toString();
        JSONObject json = new JSONObject()
                .put("orderId", String.format("GPA.%04d-%04d", System.currentTimeMillis() % 10000, ++orders))
                .put("packageName", packageName)
                .put("productIds", new JSONArray().put(productId))
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", token)
                .put("quantity", 1)
                .put("acknowledged", false);
        if (accountId != null) json.put("obfuscatedAccountId", accountId);
        if (profileId != null) json.put("obfuscatedProfileId", profileId);
        owned.put(token, productId);
        if (key == null) key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key.getPrivate());
        signer.update(json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return new String[]{json.toString(), Base64.getEncoder().encodeToString(signer.sign())};
    }

    /** Consumes an owned purchase; false if the token names none. */
    public static synchronized boolean consume(String token) {
        return owned.remove(token) != null;
    }
}
