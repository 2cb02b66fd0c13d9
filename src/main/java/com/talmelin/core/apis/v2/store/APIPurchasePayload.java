/*
 * Request body for a store purchase: the project and app studio ids, with a nested Payment holding
 * the market, product, receipt, package name and transaction id.
 */
package com.talmelin.core.apis.v2.store;

public class APIPurchasePayload {
    public String project_id;
    public String app_studio_id;
    public Payment payment = new Payment();

    /**
     * An inner class, so each Payment belongs to an enclosing payload; the payload creates its own
     * so callers can fill fields directly.
     */
    public class Payment {

        public String market;
        public String product_id;
        public String receipt;
        public String package_name;
        public String transaction_id;

    }
}
