// Stand-in for com.android.billingclient:billing 3.x (not served here): product details. The store stand-in
// has no catalogue, so the title is the product id and the price is derived from the id.
package com.android.billingclient.api;

import java.util.Locale;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final long priceMicros;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
        // 0.99 to 9.99, fixed for a given id
        this.priceMicros = (1 + Math.floorMod(sku.hashCode(), 10)) * 1000000L - 10000L;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return String.format(Locale.US, "$%.2f", priceMicros / 1000000.0);
    }

    public long getOriginalPriceAmountMicros() {
        return priceMicros;
    }

    public String getPriceCurrencyCode() {
        // Always USD here, while the library gives the currency the store set.
        return "USD";
    }

    @Override
    public String toString() {
        return "SkuDetails: {\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"title\":\"" + sku
                + "\",\"price\":\"" + getPrice() + "\",\"price_amount_micros\":" + priceMicros
                + ",\"price_currency_code\":\"USD\"}";
    }
}
