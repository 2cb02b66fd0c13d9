/*
 * Keeps the user's shelf and, when the store feature is on, the in-app store in step with the
 * backend, and hands both to ContentManager. Each source has its own FetchState: a refresh
 * (getContents) or a cache load (getLastContents through CacheLoader) marks them ToLoad, responses
 * are handled on their own worker threads, and applyContents pushes the result only once both are
 * back to NothingToDo. Store entries pass through applyStorePurchases, which keeps only books the
 * billing side returns details for. Fresh responses are saved to the API database under an id
 * chosen by login type, so a later getLastContents can show them before the network answers.
 * Progress goes out on the event bus as ShelfStoreLoadingEvent and ShelfStoreAutoLoadingEvent.
 */
package com.talmelin.core.managers.store;

import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.core.store.APIStoreParams;
import com.talmelin.core.apis.v2.APIRetrofitErrorV2;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.apis.v2.login.APILoginResponseDistrib;
import com.talmelin.core.apis.v2.login.APILoginResponseLMS;
import com.talmelin.core.apis.v2.login.APILoginResponseV2;
import com.talmelin.core.apis.v2.store.APIStoreParamsDistrib;
import com.talmelin.core.apis.v2.store.APIStoreParamsLMS;
import com.talmelin.core.apis.v2.store.APIStoreParamsV2;
import com.talmelin.core.apis.v2.store.APIStoreResponseV2;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.database.core.IDatabaseApi;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.InAppManager;
import com.talmelin.core.managers.LicenseManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.store.BookStore;
import com.talmelin.core.models.store.GroupStore;
import com.talmelin.core.services.ConnectivityService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoreManager {

    /**
     * Parses cached shelf and store JSON on a separate thread and then follows the same completion
     * steps as a network response, so cached and fresh data are applied the same way; with no
     * shelf JSON it returns without touching any state.
     */
    class CacheLoader implements Runnable {

        String shelfJson;
        String storeJson;

        public CacheLoader(String shelfJson, String storeJson) {
            this.shelfJson = shelfJson;
            this.storeJson = storeJson;
        }

        @Override
        public void run() {
            if (shelfJson == null) {
                return;
            }

            Gson gson = new Gson();

            // Marking both sources ToLoad before parsing makes a getContents call that arrives
            // meanwhile return early; the LOADING event is skipped because getLastContents cleared
            // showLoading.
            beginLoading();

            shelfResponse = gson.fromJson(shelfJson, APIStoreResponseV2.class);
            shelfState = FetchState.NothingToDo;

            // With the store enabled but no cached store JSON, the shelf is applied alone, with
            // reloadStorage true.
            if (storeEnabled && storeJson != null) {
                storeResponse = gson.fromJson(storeJson, APIStoreResponseV2.class);
                // fromCache true makes the offline branch apply with reloadStorage true; the
                // billing branches apply with false.
                applyStorePurchases(showLoading, true);
            }
            else {
                storeState = FetchState.NothingToDo;
                applyContents(true);
            }
        }
    }


    /**
     * Life of one source: ToLoad from beginLoading, Loading while its request is in flight,
     * NothingToDo once it has finished, failed, or has nothing to fetch.
     */
    private enum FetchState {
        NothingToDo,
        ToLoad,
        Loading
    }

    /**
     * LOADING and LOADING_SUCCESS are posted only when showLoading is set; LOADING_ERROR is posted
     * on every fetch error.
     */
    public enum LoadingState {
        LOADING,
        LOADING_SUCCESS,
        LOADING_ERROR
    }

    private static StoreManager instance;

    private FetchState shelfState = FetchState.NothingToDo;

    private FetchState storeState = FetchState.NothingToDo;

    private APIStoreResponseV2 shelfResponse;

    private APIStoreResponseV2 storeResponse;

    /**
     * Type names under which the shelf and store responses are saved in the API database; init
     * moves older records to these names.
     */
    private String shelfType = "shelf";

    private String storeType = "store";

    /**
     * Stays false until init reads the feature flag, so before init only the shelf is fetched or
     * loaded from cache.
     */
    private boolean storeEnabled = false;

    /**
     * Guards applyContents against running again while it is already pushing contents;
     * beginLoading clears it.
     */
    private boolean contentsUpdating = false;

    /**
     * True for visible refreshes (getContents, requestAutoLoad) and false for silent cache loads;
     * it decides whether LOADING and LOADING_SUCCESS are posted.
     */
    private boolean showLoading = false;

    /**
     * Set by getLastContents; once cached contents are applied, it triggers a single
     * ShelfStoreAutoLoadingEvent.
     */
    private boolean autoLoad = false;

    /**
     * Runs only when both sources are done. E.g. a Distrib refresh with the store on: the shelf
     * answers first, sets shelfState to NothingToDo and calls this, which returns because the
     * store is still Loading; when the store's billing step finishes, this runs once with both
     * responses.
     */
    private void applyContents(boolean reloadStorage) {
        if (!isIdle() || contentsUpdating) {
            return;
        }

        contentsUpdating = true;

        // A failure in setContents is only logged, so the license check and update events below
        // still run and listeners are not left waiting.
        try {
            ContentManager.getInstance().setContents(UsersManager.getInstance().getUserId(), shelfResponse, storeResponse, reloadStorage, true);
        }
        catch(Exception e) {
            if (e.getMessage() != null) {
                Log.e("StoreManager", e.getMessage());
            }
        }

        LicenseManager.getInstance().checkLicenses();

        EventsManager.getInstance().publishShelfContentUpdateEvent();

        if (storeEnabled) {
            EventsManager.getInstance().publishStoreContentUpdateEvent();
        }

        if (showLoading) {
            EventsManager.getEventBus().post(new ShelfStoreLoadingEvent(LoadingState.LOADING_SUCCESS));
        }

        contentsUpdating = false;

        // requestAutoLoad clears autoLoad, so one getLastContents(true) leads to at most one
        // auto-load request.
        if (autoLoad) {
            requestAutoLoad();
        }
    }

    /**
     * Fills store books with billing data, then marks the store done and applies contents. The
     * offline branch and the billing-not-ready branch both empty every group's book list, since no
     * prices can be shown.
     */
    private void applyStorePurchases(final boolean reloadStorage, final boolean fromCache) {
        // If not connected, don't load In App Store...
        if (!ConnectivityService.isConnected()) {
            if (storeResponse != null) {
                for (GroupStore groupStore : storeResponse) {
                    groupStore.books.clear();
                }
            }

            storeState = FetchState.NothingToDo;
            applyContents(fromCache);
            return;
        }

        // Only non-empty in-app purchase ids are sent to the billing query.
        ArrayList<String> skus = new ArrayList<>();
        if (storeResponse != null) {
            for (GroupStore s : storeResponse) {
                for (BookStore book : s.books) {
                    String inappPurchaseId = book.getInAppPurchaseId();
                    if (!inappPurchaseId.isEmpty()) {
                        skus.add(inappPurchaseId);
                    }
                }
            }
        }

        if (InAppManager.getInstance().isReady()) {
            InAppManager.getInstance().queryPurchases();
            InAppManager.getInstance().requestDetails(skus, new InAppManager.SkuDetailsListener() {
                @Override
                public void onError(int error) {
                    if (storeResponse != null) {
                        for (GroupStore groupStore : storeResponse) {
                            groupStore.books.clear();
                        }
                    }

                    storeState = FetchState.NothingToDo;
                    applyContents(false);
                }

                @Override
                public void onSuccess(List<SkuDetails> skuDetailsList) {
                    // E.g. a group with books A (sku "a") and B (sku "b"), and details returned
                    // only for "a": the group keeps only A, marked buyable, and bought when
                    // InAppManager has a purchase for "a".
                    if (storeResponse != null) {
                        HashMap<String, SkuDetails> mapSkuDetails = new HashMap<>();
                        for (SkuDetails skuDetails : skuDetailsList) {
                            mapSkuDetails.put(skuDetails.getSku(), skuDetails);
                        }

                        for (GroupStore groupStore : storeResponse) {
                            ArrayList<BookStore> books = new ArrayList<>();
                            for (BookStore bookStore : groupStore.books) {
                                String sku = bookStore.getInAppPurchaseId();
                                if (mapSkuDetails.containsKey(sku)) {
                                    bookStore.skuDetails = mapSkuDetails.get(sku);
                                    bookStore.buyable = true;
                                    bookStore.bought = InAppManager.getInstance().getPurchase(sku) != null;
                                }
                                else {
                                    // Books without matching SKU details are dropped
                                    continue;
                                }

                                books.add(bookStore);
                            }
                            groupStore.books = books;
                        }
                    }

                    storeState = FetchState.NothingToDo;
                    applyContents(false);
                }
            });
        }
        else {
            // Billing is not ready: the store is emptied as in the offline branch, but applied
            // with reloadStorage false.
            if (storeResponse != null) {
                for (GroupStore groupStore : storeResponse) {
                    groupStore.books.clear();
                }
            }

            storeState = FetchState.NothingToDo;
            applyContents(false);
        }

    }

    /**
     * Resets the apply guard and marks sources pending; storeState is left untouched when the
     * store is disabled, so it stays NothingToDo and does not block isIdle.
     */
    private void beginLoading() {
        contentsUpdating = false;

        shelfState = FetchState.ToLoad;
        if (storeEnabled) {
            storeState = FetchState.ToLoad;
        }

        if (showLoading) {
            EventsManager.getEventBus().post(new ShelfStoreLoadingEvent(LoadingState.LOADING));
        }
    }

    private IDatabaseApi getApiDatabase() {
        return (IDatabaseApi)DatabaseManager.getManagerByCategory("Api");
    }

    /**
     * Created on first call.
     */
    public static StoreManager getInstance() {
        if (instance == null) {
            instance = new StoreManager();
        }

        return instance;
    }

    /**
     * V2 logins request the shelf straight away; Distrib and LMS logins first ask for a cache
     * token and continue in fetchShelfWithToken.
     */
    private void fetchShelf() {
        shelfState = FetchState.Loading;
        Object userInfos = UsersManager.getInstance().getUserInfos();
        if (userInfos instanceof APILoginResponseV2) {
            APILoginResponseV2 loginInfos = (APILoginResponseV2)userInfos;
            APIStoreParamsV2 params = new APIStoreParamsV2(loginInfos.session, loginInfos.token);
            APIManager.getCurrentAPI().shelf(params, new APICallback<Object>() {
                @Override
                public void onError(APIError error) {
                    onShelfError(error);
                }

                @Override
                public void onSuccess(APIResponse<?> data) {
                    processShelfResponse(data);
                }
            });
        }
        else if (userInfos instanceof APILoginResponseDistrib || userInfos instanceof APILoginResponseLMS) {
            // Get cacheToken first
            APIServiceV2 api = (APIServiceV2)APIManager.getAPI("v2");
            ConfigApp configApp = ConfigManager.getInstance().getConfigApp();

            String appStudioId = configApp.getAppStudioId();
            String userToken = UsersManager.getInstance().getUserToken();

            // A failed token request does not stop the shelf: it continues without a token, and an
            // empty token is also passed as null.
            api.getCacheToken(appStudioId, userToken, new APICallback<Object>() {
                @Override
                public void onError(APIError error) {
                    Log.d("Shelf", "CacheToken: " + error.getMessage());
                    fetchShelfWithToken(null);
                }

                @Override
                public void onSuccess(final APIResponse<?> data) {
                    String cacheToken = (String)data.getResponse();
                    Log.d("Shelf", "CacheToken: " + cacheToken);
                    fetchShelfWithToken(cacheToken.isEmpty() ? null : cacheToken);
                }
            });
        }
    }

    /**
     * Step 2: requests the shelf with the cache token.
     */
    private void fetchShelfWithToken(String mCacheToken) {
        Object userInfos = UsersManager.getInstance().getUserInfos();
        if (userInfos instanceof APILoginResponseDistrib) {
            APILoginResponseDistrib loginInfos = (APILoginResponseDistrib)userInfos;
            ConfigApp configApp = ConfigManager.getInstance().getConfigApp();

            // Distrib requests use the session and the app studio id; LMS requests use the user
            // token alone.
            APIStoreParams params = new APIStoreParamsDistrib(loginInfos.getSession(), configApp.appStudio_id);
            params.mCacheToken = mCacheToken;
            APIManager.getCurrentAPI().shelf(params, new APICallback<Object>() {
                @Override
                public void onError(APIError error) {
                    onShelfError(error);
                }

                @Override
                public void onSuccess(APIResponse<?> data) {
                    processShelfResponse(data);
                }
            });
        }
        else if (userInfos instanceof APILoginResponseLMS) {
            APIStoreParams params = new APIStoreParamsLMS(UsersManager.getInstance().getUserToken());
            params.mCacheToken = mCacheToken;
            APIManager.getCurrentAPI().shelf(params, new APICallback<Object>() {
                @Override
                public void onError(APIError error) {
                    onShelfError(error);
                }

                @Override
                public void onSuccess(APIResponse<?> data) {
                    processShelfResponse(data);
                }
            });
        }
    }

    /**
     * Only Distrib logins have a store; for other logins the store is done at once.
     */
    private void fetchStore() {
        storeState = FetchState.Loading;
        Object userInfos = UsersManager.getInstance().getUserInfos();
        if (userInfos instanceof APILoginResponseDistrib) {
            // Get cacheToken first
            APIServiceV2 api = (APIServiceV2)APIManager.getAPI("v2");
            ConfigApp configApp = ConfigManager.getInstance().getConfigApp();

            String appStudioId = configApp.getAppStudioId();
            String userToken = UsersManager.getInstance().getUserToken();

            // Same token step as for the shelf: an error or an empty token leads to a store
            // request without a token.
            api.getCacheToken(appStudioId, userToken, new APICallback<Object>() {
                @Override
                public void onError(APIError error) {
                    Log.d("Store", "CacheToken: " + error.getMessage());
                    fetchStoreWithToken(null);
                }

                @Override
                public void onSuccess(final APIResponse<?> data) {
                    String cacheToken = (String)data.getResponse();
                    Log.d("Store", "CacheToken: " + cacheToken);
                    fetchStoreWithToken(cacheToken.isEmpty() ? null : cacheToken);
                }
            });
        }
        else {
            // Non-Distrib logins have no store request, so the store is marked done at once; this
            // apply succeeds only if the shelf has already finished.
            storeState = FetchState.NothingToDo;
            applyContents(false);
        }
    }

    /**
     * Step 2: requests the store with the cache token.
     */
    private void fetchStoreWithToken(String mCacheToken) {
        Object userInfos = UsersManager.getInstance().getUserInfos();
        if (userInfos instanceof APILoginResponseDistrib) {
            APILoginResponseDistrib loginInfos = (APILoginResponseDistrib)userInfos;
            ConfigApp configApp = ConfigManager.getInstance().getConfigApp();

            APIStoreParams params = new APIStoreParamsDistrib(loginInfos.getSession(), configApp.appStudio_id);
            params.mCacheToken = mCacheToken;
            ((APIServiceV2) APIManager.getCurrentAPI()).store(params, new APICallback<Object>() {
                @Override
                public void onError(APIError error) {
                    onStoreError(error);
                }

                @Override
                public void onSuccess(APIResponse<?> data) {
                    processStoreResponse(data);
                }
            });
        }
    }

    /**
     * Runs on the worker thread started by processShelfResponse. The save id depends on login type
     * (editor for V2, appStudio_id for Distrib, workspace_id for LMS), and getLastContents reads
     * with the same ids, so the two must change together.
     */
    private void handleShelfResponse(APIResponse data) {
        shelfResponse = (APIStoreResponseV2)data.getResponse();

        Object userInfos = UsersManager.getInstance().getUserInfos();
        String userId = UsersManager.getInstance().getUserId();

        if (userInfos instanceof APILoginResponseV2) {
            getApiDatabase().saveAPICall(ConfigManager.getInstance().getConfigApp().editor.intValue(), userId, shelfType, shelfResponse);
        }
        else if (userInfos instanceof APILoginResponseDistrib) {
            getApiDatabase().saveAPICall(ConfigManager.getInstance().getConfigApp().appStudio_id, userId, shelfType, shelfResponse);
        }
        else if (userInfos instanceof APILoginResponseLMS) {
            getApiDatabase().saveAPICall(ConfigManager.getInstance().getConfigApp().workspace_id, userId, shelfType, shelfResponse);
        }

        shelfState = FetchState.NothingToDo;
        applyContents(false);
    }

    /**
     * Only Distrib logins ever request a store, so only their responses are saved and priced here.
     */
    private void handleStoreResponse(APIResponse data) {
        Object userInfos = UsersManager.getInstance().getUserInfos();

        if (userInfos instanceof APILoginResponseDistrib) {
            storeResponse = (APIStoreResponseV2)data.getResponse();
            String userId = UsersManager.getInstance().getUserId();
            getApiDatabase().saveAPICall(ConfigManager.getInstance().getConfigApp().appStudio_id, userId, storeType, storeResponse);

            // Both flags false: the data is fresh, so even the offline branch applies with
            // reloadStorage false.
            applyStorePurchases(false, false);
        }
    }

    /**
     * Must run before any fetch or cache load, since it sets storeEnabled.
     */
    public void init() {
        storeEnabled = ConfigManager.getInstance().getConfigApp().features.store.getValue();

        if (!getApiDatabase().hasType(shelfType)) {
            // When no "shelf" record exists yet, records from older type names are moved: "store"
            // to "shelf" first, then "real_store" to "store", so the old store record is not mixed
            // up with the old shelf record.
            getApiDatabase().renameLastAPICallType("store", shelfType);
            getApiDatabase().renameLastAPICallType("real_store", storeType);
        }
    }

    /**
     * True only when neither source is ToLoad or Loading; getContents and applyContents both wait
     * on it.
     */
    private boolean isIdle() {
        return shelfState == FetchState.NothingToDo && storeState == FetchState.NothingToDo;
    }

    public boolean isEnabled() {
        return storeEnabled;
    }

    /**
     * Contents are not applied here; if the store fetch is still running, its own completion
     * applies contents with the shelfResponse already held.
     */
    private void onShelfError(APIError error) {
        shelfState = FetchState.NothingToDo;

        EventsManager.getEventBus().post(new ShelfStoreLoadingEvent(LoadingState.LOADING_ERROR));

        if (error instanceof APIRetrofitErrorV2) {
            APIServiceV2.onError((APIRetrofitErrorV2)error);
        }
    }

    private void onStoreError(APIError error) {
        storeState = FetchState.NothingToDo;
        // A shelf fetched before this error is applied now that both fetches are done.
        applyContents(false);

        EventsManager.getEventBus().post(new ShelfStoreLoadingEvent(LoadingState.LOADING_ERROR));

        if (error instanceof APIRetrofitErrorV2) {
            APIServiceV2.onError((APIRetrofitErrorV2)error);
        }
    }

    /**
     * Force update of shelf and store contents.
     */
    public void getContents() {
        // Ignored while any source is still pending. Otherwise it shows progress, marks both
        // sources pending and queues the fetches.
        if (!isIdle()) {
            return;
        }

        showLoading = true;
        beginLoading();

        scheduleShelfFetch();
        if (storeEnabled) {
            scheduleStoreFetch();
        }
    }

    /**
     * Set content from last db api response.
     */
    public boolean getLastContents(boolean autoLoad) {
        Object userInfos = UsersManager.getInstance().getUserInfos();
        String userId = UsersManager.getInstance().getUserId();

        String cachedShelf = null;
        String cachedStore = null;

        // Uses the same per-login ids as the save step; a cached store is read only for Distrib
        // logins with the store enabled.
        if (userInfos instanceof APILoginResponseV2) {
            cachedShelf = getApiDatabase().loadLastAPICall(ConfigManager.getInstance().getConfigApp().editor.intValue(), userId, shelfType);
        }
        else if (userInfos instanceof APILoginResponseDistrib) {
            cachedShelf = getApiDatabase().loadLastAPICall(ConfigManager.getInstance().getConfigApp().appStudio_id, userId, shelfType);

            if (storeEnabled) {
                cachedStore = getApiDatabase().loadLastAPICall(ConfigManager.getInstance().getConfigApp().appStudio_id, userId, storeType);
            }
        }
        else if (userInfos instanceof APILoginResponseLMS) {
            cachedShelf = getApiDatabase().loadLastAPICall(ConfigManager.getInstance().getConfigApp().workspace_id, userId, shelfType);
        }

        this.autoLoad = autoLoad;

        // Cached data is parsed on a separate thread with showLoading off, so no LOADING or
        // LOADING_SUCCESS event is posted for it.
        if (cachedShelf != null) {
            showLoading = false;
            // Loading data in other thread
            Thread cacheLoader = new Thread(new CacheLoader(cachedShelf, cachedStore));
            cacheLoader.start();
        }
        else if (autoLoad) {
            requestAutoLoad();
        }

        // True means nothing cached was found for the shelf.
        return cachedShelf == null;
    }

    /**
     * Hands the response to a new thread, so the database save and the content update do not run
     * on the callback's thread.
     */
    private void processShelfResponse(final APIResponse data) {
        Thread handleShelfThread = new Thread(new Runnable() {
            @Override
            public void run() {
                handleShelfResponse(data);
            }
        });

        handleShelfThread.start();
    }

    private void processStoreResponse(final APIResponse data) {
        Thread handleStoreThread = new Thread(new Runnable() {
            @Override
            public void run() {
                handleStoreResponse(data);
            }
        });

        handleStoreThread.start();
    }

    /**
     * Clears autoLoad so it fires once, and turns showLoading on so the refresh that follows
     * reports its progress.
     */
    private void requestAutoLoad() {
        autoLoad = false;
        showLoading = true;

        EventsManager.getEventBus().post(new ShelfStoreAutoLoadingEvent());
    }

    private void scheduleShelfFetch() {
        // new Handler() binds to the calling thread's Looper and throws if that thread has none; a
        // zero delay still defers the fetch until the current message finishes, so getContents
        // returns before any request starts.
        new Handler().postDelayed(() -> fetchShelf(), 0);
    }

    private void scheduleStoreFetch() {
        new Handler().postDelayed(() -> fetchStore(), 0);
    }

    /**
     * Posted on the event bus with the current LoadingState; see LoadingState for when each value
     * is sent.
     */
    public class ShelfStoreLoadingEvent {
        private LoadingState state;

        public ShelfStoreLoadingEvent(LoadingState state) {
            this.state = state;
        }

        public LoadingState getState() {
            return state;
        }
    }

    /**
     * Carries no data; posted by requestAutoLoad to ask listeners for a refresh.
     */
    public class ShelfStoreAutoLoadingEvent {}
}
