/*
 * Exercises the Unity payment bridge under Robolectric. Each call goes into UnityBridge, and its
 * reply is read back as the newest message to UnityPlayer, which must target the "PayGo" game
 * object. setUp registers one product, t_gold, at 1,990,000 micros, which is 1.99 USD. tearDown
 * calls pays(false), so a paying test does not carry over. The asserted codes follow Play
 * Billing's response codes: 0 OK, 1 user canceled, 4 item unavailable, 5 developer error, 8 item
 * not owned.
 */
package com.lorlabex.payment.google.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lorlabex.standin.PlayStore;
import com.lorlabex.standin.PlayStoreBuyer;
import com.lorlabex.tools.KGTools;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Play billing through the payment bridge, against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentBridgeTest {

    @Before
    public void setUp() {
        // The bridge works through KGTools' current activity, so a started activity is set first.
        KGTools.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        PlayStore.addProduct("t_gold", "Gold", "A bag of gold", 1_990_000, "USD");
        UnityBridge.setGameObject("PayGo");
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void tearDown() {
        PlayStoreBuyer.pays(false);
    }

    private static JSONObject answer(String func) throws Exception {
        // Idling first lets posted callbacks send their replies; only the newest message is read,
        // so each call must be followed by its own answer().
        shadowOf(Looper.getMainLooper()).idle();
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("PayGo", last[0]);
        assertEquals(func, last[1]);
        return new JSONObject(last[2]);
    }

    @Test
    public void productListHoldsTheStoresProducts() throws Exception {
        // t_unknown is not in the store, so only t_gold comes back in products.
        UnityBridge.paymentInit("[\"t_gold\",\"t_unknown\"]");
        JSONObject list = answer("nativeInitFinishCallback");
        assertEquals(0, list.getInt("code"));
        assertEquals(1, list.getJSONArray("products").length());
        assertEquals(1_990_000, list.getJSONArray("products").getJSONObject(0).getLong("priceAmountMicros"));

        // An empty string is not a JSON array and is answered with code 5.
        UnityBridge.paymentInit("");
        assertEquals("bad JSON: developer error", 5, answer("nativeInitFinishCallback").getInt("code"));
    }

    @Test
    public void purchaseEndsUnpaidOrUnknown() throws Exception {
        UnityBridge.paymentInit("[\"t_gold\"]");
        answer("nativeInitFinishCallback");
        // The third argument comes back as orderNo4CP even when the purchase is cancelled; a
        // cancelled reply carries no purchaseToken.
        UnityBridge.pay("t_gold", "player-7", "CP-1");
        JSONObject cancelled = answer("nativePayFinishCallback");
        assertEquals("user cancelled", 1, cancelled.getInt("code"));
        assertEquals("CP-1", cancelled.getString("orderNo4CP"));
        assertFalse(cancelled.has("purchaseToken"));

        UnityBridge.pay("t_nothing", "player-7");
        assertEquals("item unavailable", 4, answer("nativePayFinishCallback").getInt("code"));
    }

    @Test
    public void paidPurchaseIsConsumedOnce() throws Exception {
        PlayStoreBuyer.pays(true);
        UnityBridge.paymentInit("[\"t_gold\"]");
        answer("nativeInitFinishCallback");
        UnityBridge.pay("t_gold", "player-7");
        JSONObject paid = answer("nativePayFinishCallback");
        assertEquals(0, paid.getInt("code"));
        assertEquals("player-7", new JSONObject(paid.getString("originalJson")).getString("obfuscatedAccountId"));

        // The whole pay reply is passed back as consume input; a second consume of the same
        // purchase finds it no longer owned.
        UnityBridge.consumePurchase(paid.toString());
        assertEquals(0, answer("nativeConsumeFinishCallback").getInt("code"));
        UnityBridge.consumePurchase(paid.toString());
        assertEquals("item not owned", 8, answer("nativeConsumeFinishCallback").getInt("code"));
    }
}
