/*
 * Stores one in-app purchase record for Realm: token, order id, sku, user and package name, plus
 * an int state for which the class defines four constants. The getters and setters read and write
 * fields directly with no checks.
 */
package com.talmelin.core.database.realm.models;

import io.realm.RealmObject;

public class RealmInAppPurchase extends RealmObject {

    /**
     * State codes 0 to 3; a newly built object has state 0, which equals PURCHASE_TO_VALIDATE
     * because int fields default to 0.
     */
    public static final int PURCHASE_TO_VALIDATE = 0;
    public static final int PURCHASE_VALIDATED = 1;
    public static final int PURCHASE_FAILED = 2;
    public static final int PURCHASE_REFUND = 3;

    private String purchaseToken;
    private String orderId;
    private String sku;
    private String user;
    private String packageName;

    private int state;

    public RealmInAppPurchase() {
    }

    // <editor-fold desc="GETTER">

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

    public int getState() {
        return state;
    }

    public String getUser() {
        return user;
    }

    // </editor-fold>
    // <editor-fold desc="SETTER">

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
     * Stores any int as given; only 0 to 3 are named by the constants above.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void setUser(String user) {
        this.user = user;
    }

    // </editor-fold>

}
