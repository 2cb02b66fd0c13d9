// Stand-in for com.android.billingclient:billing 3.x (not served here): a store that answers unpaid. It
// connects, gives details for the product ids asked, owns nothing, and every billing flow ends with
// USER_CANCELED, unless a test has called approveNextPurchaseForTest(). Answers arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final String TAG = "BillingClient";
    // The store's side: purchases made in this process (only through a test's approval).
    private static final List<Purchase> owned = new ArrayList<>();
    private static int approvedPurchases;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** For tests only: the next billing flow launched ends paid instead of cancelled. */
    public static synchronized void approveNextPurchaseForTest() {
        approvedPurchases++;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Setup always succeeds at once and onBillingServiceDisconnected is never called here, unlike
     * the library, which reports a lost connection to the Play service through it.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    /**
     * The skuType is ignored, so owned purchases of both types come back, whereas the library
     * lists only those of the type asked.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected)
            return new Purchase.PurchasesResult(disconnected(), new ArrayList<>());
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), new ArrayList<>(owned));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        if (connected)
            for (String sku : params.skus)
                details.add(new SkuDetails(sku, params.type));
        BillingResult r = connected ? result(BillingResponseCode.OK, "") : disconnected();
        main.post(() -> detailsListener.onSkuDetailsResponse(r, details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected)
            return disconnected();
        String sku = params.skuDetails.getSku();
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            if (find(sku, null) != null)
                return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned: " + sku);
            if (approvedPurchases > 0) {
                approvedPurchases--;
                purchase = new Purchase(sku, context.getPackageName());
                owned.add(purchase);
            }
        }
        Log.d(TAG, "billing flow for " + sku + (purchase != null ? ": paid (test approval)" : ": not paid"));
        Purchase paid = purchase;
        main.post(() -> {
            if (paid != null) {
                List<Purchase> list = new ArrayList<>();
                list.add(paid);
                listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), list);
            } else {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Purchase not completed: no store on this device"), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        BillingResult r;
        synchronized (BillingClient.class) {
            Purchase p = connected ? find(null, params.purchaseToken) : null;
            if (p != null)
                p.acknowledged = true;
            r = !connected ? disconnected() : p != null ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token");
        }
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(r));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        BillingResult r;
        synchronized (BillingClient.class) {
            Purchase p = connected ? find(null, params.purchaseToken) : null;
            if (p != null)
                owned.remove(p);
            r = !connected ? disconnected() : p != null ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token");
        }
        main.post(() -> consumeListener.onConsumeResponse(r, params.purchaseToken));
    }

    private static Purchase find(String sku, String token) {
        for (Purchase p : owned)
            if (p.getSku().equals(sku) || p.getPurchaseToken().equals(token))
                return p;
        return null;
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing client is not connected");
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Has no effect here, while the library's build() throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Accepts a null listener, which the library's build() rejects with an exception.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
