/*
 * Wraps the Play Billing client for one-time (INAPP) products. init stores the context and opens
 * the connection, after which the ready flag gates buying, purchase queries and SKU detail
 * requests. A purchase flow started by buy reports back through onPurchasesUpdated, which passes
 * each completed purchase to handlePurchase. Outside test mode that purchase is first written to
 * the purchase database as awaiting validation and then checked by the server API. Only a
 * successful check marks it validated, acknowledges it and posts a PurchaseEvent; failures are
 * recorded in the database and posted as PurchaseErrorEvent, and restorePurchase retries the
 * entries still awaiting validation.
 */
package com.talmelin.core.managers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.database.core.IDatabaseInAppPurchase;
import com.talmelin.core.events.inapp.PurchaseErrorEvent;
import com.talmelin.core.events.inapp.PurchaseEvent;
import com.talmelin.core.events.inapp.PurchaseValidationEvent;
import com.talmelin.core.models.inapp.PurchaseInfos;
import com.talmelin.core.services.ConnectivityService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as the billing client's purchases listener in connection, so the result of each flow
 * started by buy arrives in onPurchasesUpdated.
 */
@SuppressWarnings("deprecation")
public class InAppManager implements PurchasesUpdatedListener {
    public interface SkuDetailsListener {
        void onSuccess(List<SkuDetails> details);
        void onError(int responseCode);
    }

    /**
     * Eager singleton; billingClient stays null until init has called connection, so the billing
     * calls need init first.
     */
    private static final InAppManager instance = new InAppManager();

    private Context context;
    private String bookId;
    /**
     * True only between a successful setup and a disconnect; buy, queryPurchases and
     * requestDetails return early while it is false.
     */
    private boolean ready = false;
    private HashMap<String, SkuDetails> skuDetailsById = new HashMap<>();
    /**
     * Keyed by SKU, so it holds one purchase per product; rebuilt by queryPurchases and added to
     * by handlePurchase.
     */
    private HashMap<String, Purchase> purchasesById = new HashMap<>();

    private BillingClient billingClient;
    private AcknowledgePurchaseResponseListener acknowledgeListener;

    public static InAppManager getInstance() {
        return instance;
    }

    public static boolean isTestMode() {
        return ConfigManager.getInstance().getInternalConfig().inAppTestMode;
    }

    public static boolean isResetEnabled() {
        return ConfigManager.getInstance().getInternalConfig().inAppReset;
    }

    public boolean buy(Activity activity, SkuDetails skuDetails) {
        if(!ready)
            return false;

        // Check if item was already purchased
        queryPurchases();

        // The synchronous query above has just refreshed this map from the Play Store, so a
        // non-null entry means the product is already owned.
        Purchase purchase = purchasesById.get(skuDetails.getSku());

        if(purchase == null) {
            BillingFlowParams billingFlowParams = BillingFlowParams
                    .newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();

            BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
            // True here only means the purchase screen opened; the outcome arrives later in
            // onPurchasesUpdated.
            if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                return true;
            }
        }
        else {
            // Owned and acknowledged counts as success without opening a flow.
            if(purchase.isAcknowledged()) {
                // Purchase already acknowledged
                return true;
            }
            else {
                // Missed purchase verification. Re-validate
                handlePurchase(purchase);
            }
        }

        // Reached when the flow failed to launch, or when an unacknowledged purchase was sent back
        // through validation; in that case the outcome comes from the events, not from this value.
        return false;
    }

    /**
     * Builds a new client with this object as purchases listener and pending purchases enabled,
     * then connects. The given listener hears about setup only when it returns OK, so a failed
     * setup leaves ready false with no callback.
     */
    public void connection(BillingClientStateListener listener) {
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    ready = true;

                    if(listener != null)
                        listener.onBillingSetupFinished(billingResult);

                    // The test SKUs are requested with no listener, which only fills
                    // skuDetailsById for later getSkuDetails calls.
                    if(isTestMode()) {
                        ArrayList<String> skuList = new ArrayList<>();
                        skuList.add("android.test.purchased");
                        skuList.add("android.test.canceled");
                        skuList.add("android.test.item_unavailable");
                        requestDetails(skuList, null);
                    }

                    Log.d("InAppManager", "Billing Client is ready!");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing ready turns later buy and query calls into no-ops until connection is
                // called again.
                ready = false;
                if(listener != null)
                    listener.onBillingServiceDisconnected();

                Log.d("InAppManager", "Billing Service disconnected!");
            }
        });
    }

    /**
     * Consumes asynchronously by purchase token; orderId only reaches the log, and
     * onConsumeResponse only logs the result.
     */
    public void consume(String token, String orderId) {
        Log.d("InAppManager", "consume: " + token + ", " + orderId);
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(token)
                .build();

        final ConsumeResponseListener listener = InAppManager::onConsumeResponse;
        billingClient.consumeAsync(consumeParams, listener);

    }

    /**
     * Covers only what purchasesById holds at call time, that is, purchases from an earlier query
     * or handled in this session.
     */
    public void consumeAllPurchases() {
        for(Purchase purchase : purchasesById.values()) {
            consume(purchase.getPurchaseToken(), purchase.getDeveloperPayload());
        }
    }

    public String getBookId() {
        return bookId;
    }

    public Purchase getPurchase(String sku) {
        return purchasesById.get(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetailsById.get(sku);
    }

    /**
     * Supplies the context used to build the client, so it must run before the billing calls. The
     * acknowledge listener is set after the asynchronous connection starts and is read only when a
     * validated purchase is acknowledged.
     */
    public void init(Context context) {
        Log.d("InAppManager", "Init...");
        this.context = context;

        connection(null);

        acknowledgeListener = InAppManager::logAcknowledgeResponse;
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {

        // An OK result with a null list falls through to the generic error branch below.
        if(result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for(Purchase purchase : list) {
                handlePurchase(purchase);
            }
        }
        else if(result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d("InAppManager", "onPurchasesUpdated: USER_CANCELED");
            // -10001 marks a cancellation, kept apart from the -10002 generic failure below and
            // the -10000 offline failure in doServerValidation.
            EventsManager.getEventBus().post(new PurchaseErrorEvent(-10001, result));
        }
        else {
            Log.d("InAppManager", "onPurchasesUpdated: " + result.getDebugMessage());
            EventsManager.getEventBus().post(new PurchaseErrorEvent(-10002, result));
        }
    }

    /**
     * Does nothing when not ready, leaving the map as it was.
     */
    public void queryPurchases() {
        if(!ready)
            return;

        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

        if(result != null) {
            Log.d("InAppManager", "queryPurchases " + result.getBillingResult().getResponseCode() + " " + result.getBillingResult().getDebugMessage());

            // Cleared only on a non-null result, so products no longer owned drop out, while a
            // null result keeps the previous map.
            purchasesById.clear();

            for(Purchase purchase : result.getPurchasesList()) {
                purchasesById.put(purchase.getSku(), purchase);
                logPurchase(purchase);
            }
        }
        else {
            Log.e("InAppManager", "Unable to query purchases!! ");

        }
    }

    /**
     * Returns false without calling the listener when not ready; true only means the asynchronous
     * query was sent, and onSkuDetailsResponse handles its results.
     */
    public boolean requestDetails(ArrayList<String> skuList, SkuDetailsListener listener) {
        if(!ready)
            return false;

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), (result, skuDetailsList) -> onSkuDetailsResponse(listener, result, skuDetailsList));
        return true;
    }

    /**
     * Matches each purchase the database holds as awaiting validation against the Play Store list.
     * Those still owned are revalidated and the rest are marked refunded by order id. Returns true
     * when at least one entry was pending, whatever each outcome. When the client is not ready,
     * the entries are matched against purchasesById as last loaded.
     */
    public boolean restorePurchase() {
        final String userId = UsersManager.getInstance().getUserId();

        // Check purchases from Play Store
        queryPurchases();

        // Load purchases still awaiting validation
        ArrayList<PurchaseInfos> purchases = getPurchaseDatabase().getPurchasesToValidate(userId);

        Log.d("InAppManager", purchases.size() + " purchases to validate.");
        for(PurchaseInfos itemToValidate : purchases) {
            Purchase purchase = purchasesById.get(itemToValidate.getSku());

            if(purchase != null) {
                Log.d("InAppManager", "\tPurchase to validate: " + itemToValidate.getSku());
                validatePurchase2(purchase, itemToValidate);
            }
            else {
                Log.d("InAppManager", "\tPurchase refunded: " + itemToValidate.getSku());
                getPurchaseDatabase().purchaseRefunded(userId, itemToValidate.getOrderId());
            }
        }

        return purchases.size() > 0;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    private static void logAcknowledgeResponse(BillingResult result) {
        Log.d("InAppManager", "onAcknowledgePurchaseResponse " + result.getResponseCode() + " " + result.getDebugMessage());
    }

    /**
     * Caches each detail before notifying the listener, so getSkuDetails already works inside
     * onSuccess.
     */
    private void onSkuDetailsResponse(SkuDetailsListener listener, BillingResult result, List<SkuDetails> skuDetailsList) {
        if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (SkuDetails details : skuDetailsList) {
                handleSkuDetails(details);
            }

            if(listener != null)
                listener.onSuccess(skuDetailsList);
        }
        else {
            if(listener != null)
                listener.onError(result.getResponseCode());

            Log.e("InAppManager", "querySkuDetails Error(" + result.getResponseCode() + ")");
        }
    }

    private static void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        Log.d("InAppManager", "onConsumeResponse: " + billingResult.getDebugMessage());

        billingResult.getResponseCode();
    }

    /**
     * Only the PURCHASED state goes further, so a pending purchase is neither recorded nor
     * validated here.
     */
    private void handlePurchase(Purchase purchase) {
        if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
            return;

        Log.d("InAppManager", "handlePurchase: ");

        logPurchase(purchase);

        purchasesById.put(purchase.getSku(), purchase);

        // Test mode skips the database entry and the server check and grants the purchase
        // directly.
        if(InAppManager.isTestMode()) {
            handleValidatedPurchase(purchase);
        }
        else {
            doServerValidation(purchase);
        }
    }

    /**
     * The purchase is stored as awaiting validation before any network call, so restorePurchase
     * can retry it after an offline failure or a failed API call.
     */
    private void doServerValidation(Purchase purchase) {
        PurchaseInfos purchaseInfos = new PurchaseInfos(purchase);

        getPurchaseDatabase().addPurchaseToValidate(UsersManager.getInstance().getUserId(), purchaseInfos);

        if(ConnectivityService.isConnected()) {
            validatePurchase2(purchase, purchaseInfos);
        }
        else {
            // Offline: the purchase is recorded as failed and posted with code -10000 instead of
            // calling the API.
            onPurchaseFailed(-10000, purchase);
        }
    }

    private void handleSkuDetails(SkuDetails skuDetails) {
        Log.d("InAppManager", "handleRequestDetails: " + skuDetails.toString());
        skuDetailsById.put(skuDetails.getSku(), skuDetails);
    }

    /**
     * Marks the order validated, acknowledges the purchase if it is not already acknowledged, then
     * posts PurchaseEvent.
     */
    private void handleValidatedPurchase(Purchase purchase) {
        getPurchaseDatabase().validatePurchase(UsersManager.getInstance().getUserId(), purchase.getOrderId());

        if(!purchase.isAcknowledged()) {
            // Grant entitlement to the user.

            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            // The acknowledgement result is only logged, through the acknowledgeListener set in
            // init.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
        }

        EventsManager.getEventBus().post(new PurchaseEvent(purchase));
    }

    /**
     * Casts the current API to the v2 service and sends it the purchase infos. Begin is posted
     * before the call, and End is posted in both outcomes before the purchase is granted or
     * failed.
     */
    private void validatePurchase2(Purchase purchase, PurchaseInfos purchaseInfos) {
        EventsManager.getEventBus().post(new PurchaseValidationEvent(PurchaseValidationEvent.State.Begin));

        APIServiceV2 api = (APIServiceV2) APIManager.getCurrentAPI();
        APICallback<String> apiCallback = new APICallback<String>() {
            @Override
            public void onError(APIError error) {
                EventsManager.getEventBus().post(new PurchaseValidationEvent(PurchaseValidationEvent.State.End));
                onPurchaseFailed(error.getCode(), (Purchase)tag);
            }

            @Override
            public void onSuccess(APIResponse<?> response) {
                EventsManager.getEventBus().post(new PurchaseValidationEvent(PurchaseValidationEvent.State.End));
                handleValidatedPurchase((Purchase)tag);
            }
        };
        // The purchase travels in the callback's tag field, which both outcomes cast back to
        // Purchase.
        apiCallback.tag = purchase;

        api.purchase(UsersManager.getInstance().getUserToken(), purchaseInfos, apiCallback);
    }

    /**
     * Marks the order failed for the current user and posts the error code with no billing result.
     */
    private void onPurchaseFailed(int error, Purchase purchase) {
        getPurchaseDatabase().purchaseFailed(UsersManager.getInstance().getUserId(), purchase.getOrderId());
        EventsManager.getEventBus().post(new PurchaseErrorEvent(error, null));
    }

    private IDatabaseInAppPurchase getPurchaseDatabase() {
        return (IDatabaseInAppPurchase) DatabaseManager.getManagerByCategory("InAppPurchase");
    }

    private void logPurchase(Purchase purchase) {
        Log.d("InAppManager",
                "Purchase " +
                        "\tOrder Id: " + purchase.getOrderId() +
                        "\n\tState: " +  purchase.getPurchaseState() +
                        "\n\tToken: " + purchase.getPurchaseToken() +
                        "\n\tSignature: " + purchase.getSignature() +
                        "\n\tSku: " + purchase.getSku() +
                        "\n\tPackage Name: " + purchase.getPackageName() +
                        "\n\tJson: " + purchase.getOriginalJson() +
                        "\n\tDev Payload: " + purchase.getDeveloperPayload());
    }
}
