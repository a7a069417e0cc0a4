// Stand-in for the app store billing service (Google Play billing is not reachable here). The store answers unpaid:
// prices are unknown, a purchase ends as ERROR, or CANCELED when the purchase screen comes back cancelled; only a
// test's own call to answerNextPurchase can make it answer otherwise (PURCHASED, to test the consume path).
package com.ixtenix.talkingfriends.billing;

public class PurchaseStateChangeData {

    private final String itemId;
    private final PurchaseManager.PurchaseState purchaseState;

    public PurchaseStateChangeData(String itemId, PurchaseManager.PurchaseState purchaseState) {
        this.itemId = itemId;
        this.purchaseState = purchaseState;
    }

    public String getItemId() {
        return itemId;
    }

    public PurchaseManager.PurchaseState getPurchaseState() {
        return purchaseState;
    }
}
