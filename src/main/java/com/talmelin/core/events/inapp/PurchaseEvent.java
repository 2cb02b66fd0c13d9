/*
 * Event wrapping one Google Play Billing Purchase, stored as given and never replaced.
 */
package com.talmelin.core.events.inapp;

import com.android.billingclient.api.Purchase;

public class PurchaseEvent {

    private final Purchase purchase;

    public PurchaseEvent(Purchase purchase) {
        this.purchase = purchase;
    }

    public Purchase getPurchase() {
        return this.purchase;
    }

}
