package com.talmelin.core.database.core;

import com.talmelin.core.models.inapp.PurchaseInfos;

import java.util.ArrayList;

/**
 * Purchases are tracked by productId once they are added, through to validated, failed or
 * refunded.
 */
@DBInterface(category = "InAppPurchase")
public interface IDatabaseInAppPurchase {

    /**
     * Save a new order / transaction to local datas
     *
     * @param purchase PurchaseInfos
     */
    void addPurchaseToValidate(String pref, PurchaseInfos purchase);

    /**
     * Indicates whether there are any transactions to validate
     *
     * @return true if there are transactions to validate
     */
    boolean hasPurchaseToValidate(String pref);

    /**
     * Retrieves all orders / transactions to validate
     *
     * @return ArrayList<PurchaseInfos> of purchases to validate
     */
    ArrayList<PurchaseInfos> getPurchasesToValidate(String pref);

    /**
     * Mark a purchase as validated
     *
     * @param productId IAP productId
     */
    void validatePurchase(String pref, String productId);

    /**
     * Mark a purchase as failed
     *
     * @param productId IAP productId
     */
    void purchaseFailed(String pref, String productId);

    /**
     * Mark a purchase as refunded
     *
     * @param productId IAP productId
     */
    void purchaseRefunded(String pref, String productId);

}
