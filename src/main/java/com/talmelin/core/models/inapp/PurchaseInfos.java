/*
 * Keeps four strings from a Google Play Billing purchase: sku, purchase token, order id and
 * package name. The no-argument constructor leaves them null for the setters to fill, and the
 * other constructor copies them from a Purchase.
 */
package com.talmelin.core.models.inapp;

import com.android.billingclient.api.Purchase;

public class PurchaseInfos {

    private String sku;
    private String purchaseToken;
    private String orderId;
    private String packageName;

    public PurchaseInfos() {

    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Reads each value from the Purchase once, at construction, and a null purchase throws
     * NullPointerException.
     */
    public PurchaseInfos(Purchase purchase) {
        this.sku = purchase.getSku();
        this.purchaseToken = purchase.getPurchaseToken();
        this.orderId = purchase.getOrderId();
        this.packageName = purchase.getPackageName();
    }

}
