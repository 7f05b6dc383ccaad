package com.lorlabex.standin;

/** Among the tests only: makes the store's buyer pay in the purchase flow, or not. */
public final class PlayStoreBuyer {
    public static void pays(boolean pays) {
        PlayStore.buyerPays = pays;
    }
}
