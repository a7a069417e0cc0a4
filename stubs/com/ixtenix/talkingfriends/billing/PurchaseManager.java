// Stand-in for the app store billing service (Google Play billing is not reachable here). The store answers unpaid:
// prices are unknown, billing is unavailable, no purchase screen opens and a purchase ends as ERROR; only a test's
// own call to answerNextPurchase can make it answer otherwise (CANCELED, or PURCHASED to test the consume path).
// Each outcome goes out on the EventBus under PURCHASE_STATE_CHANGED with a PurchaseStateChangeData.
package com.ixtenix.talkingfriends.billing;

import android.content.Intent;

import com.ixtenix.talkingfriends.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManager {

    public static final int PURCHASE_STATE_CHANGED = -202;

    public enum PurchaseState {
        PURCHASED, CANCELED, ERROR
    }

    private final List<String> consumed = new ArrayList<>();
    private PurchaseState nextAnswer = PurchaseState.ERROR;

    /** A test's own call: how the store answers the next purchase. */
    public void answerNextPurchase(PurchaseState state) {
        nextAnswer = state;
    }

    /** Billing needs the store, which is not reachable: it stays unavailable for every product. */
    public void checkBillingSupported(List<String> skus) {
    }

    public boolean isBillingAvailable() {
        return false;
    }

    /** The store's price of the product; unknown here. */
    public String getPrice(String sku) {
        return null;
    }

    public void buy(String sku) {
        PurchaseState answer = nextAnswer;
        nextAnswer = PurchaseState.ERROR;
        EventBus.getInstance().fireEvent(PURCHASE_STATE_CHANGED, new PurchaseStateChangeData(sku, answer));
    }

    /** The result of a purchase screen; this store opens none, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consume(String sku) {
        consumed.add(sku);
    }

    public List<String> getConsumed() {
        return new ArrayList<>(consumed);
    }
}
