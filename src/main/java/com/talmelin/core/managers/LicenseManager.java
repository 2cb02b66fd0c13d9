/*
 * Keeps the user's license packs per project and derives each project's latest end time, which
 * decides whether a book has expired or ends within 14 days. loadLicenses fetches from the v2 API
 * on the main looper; a successful response is then applied, cached in the API database and
 * compared on a background thread. loadLastLicenses rebuilds the same state from that cache. The
 * set of soon-expiring project ids is stored in user preferences, so the warning event is posted
 * only when a project not already stored joins that set; checkLicenses removes expired books from
 * the shelf.
 */
package com.talmelin.core.managers;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.apis.v2.licenses.APIExpiredBookInfo;
import com.talmelin.core.apis.v2.licenses.APILicensePackInfo;
import com.talmelin.core.apis.v2.licenses.APILicensesResponse;
import com.talmelin.core.database.core.IDatabaseApi;
import com.talmelin.core.database.core.IDatabaseUserPreferences;
import com.talmelin.core.events.shelf.NewLicenseSoonToExpireEvent;
import com.talmelin.core.managers.store.StoreManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.models.licenses.ExpiredBookInfo;
import com.talmelin.core.models.licenses.LicensePackInfo;
import com.talmelin.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LicenseManager {
    private static final LicenseManager instance = new LicenseManager();

    /**
     * Warning window of 14 days in seconds (1,209,600); end times are epoch seconds, compared with
     * currentTimeMillis / 1000.
     */
    private static final Long expiryWarningSeconds = (60 * 60 * 24 * 14L);

    private final HashMap<String, ArrayList<LicensePackInfo>> licensesByProjectId = new HashMap<>();
    private final HashMap<String, ExpiredBookInfo> expiredBookInfos = new HashMap<>();

    /**
     * Latest end time per project in epoch seconds, where 0 means a pack without end date;
     * projects without packs have no entry.
     */
    private final HashMap<String, Long> expirationTimeByProjectId = new HashMap<>();
    /**
     * Filled by getExpiringLicenses(false) and returned as it is by getExpiringLicenses(true).
     */
    private final Set<String> expiringLicenseIds = new HashSet<>();

    public static LicenseManager getInstance() {
        return instance;
    }

    public void checkLicenses() {
        boolean refresh = false;

        // Walks the shelf's books only (a licence concerns the books the user holds; an expired one
        // stays for sale in the store), over a copy because removeBookById changes the shelf. The
        // shelf event is posted once, and only when a book was removed.
        ArrayList<Book> books = new ArrayList<>(ContentManager.getInstance().getShelfBooks());
        for(Book book : books) {
            if (isExpired(book.getProjectId())) {
                Log.d("License", "Book expired: " + book.getTitle());
                ContentManager.getInstance().removeBookById(book.getId());
                refresh = true;
            }
        }

        if(refresh)
            EventsManager.getInstance().publishShelfContentUpdateEvent();
    }

    public void clear() {
        licensesByProjectId.clear();
        expirationTimeByProjectId.clear();
        expiredBookInfos.clear();
    }

    public long getExpirationTime(String projectId) {
        return getExpirationTime(getLongestLicenseByProjectId(projectId));
    }

    public ExpiredBookInfo getExpiredBookInfo(String projectId) {
        return expiredBookInfos.get(projectId);
    }

    public HashMap<String, ArrayList<LicensePackInfo>> getLicenses() {
        return licensesByProjectId;
    }

    public ArrayList<LicensePackInfo> getLicensesByProjectId(String projectId) {
        return licensesByProjectId.get(projectId);
    }

    /**
     * A missing project returns 0, which getExpirationTime treats like an unlimited license, so a
     * project with no pack never counts as expired.
     */
    public Long getLongestLicenseByProjectId(String projectId) {
        if(licensesByProjectId == null)
            return 0L;

        Long longestEnd = expirationTimeByProjectId.get(projectId);
        if(longestEnd == null)
            return 0L;

        return longestEnd;
    }

    /**
     * Recomputes the expiring set and is true when any of its ids is missing from the set last
     * stored; an empty current set gives false.
     */
    public boolean hasNewLicenseSoonToExpire() {
        return !getLastExpiredLicenses().containsAll(getExpiringLicenses(false));
    }

    /**
     * Negative only once the latest end has passed: an end 10 s ago gives -10 and true, while 0
     * for an unlimited or unknown project, or any positive remainder, gives false.
     */
    public boolean isExpired(String projectId) {
        long delta = getExpirationTime(projectId);
        return delta < 0;
    }

    /**
     * A blank cached response becomes null, so setLicenses leaves every map empty.
     */
    public void loadLastLicenses() {
        String response = getApiDatabase().loadLastAPICall(ConfigManager.getInstance().getConfigApp().appStudio_id, UsersManager.getInstance().getUserId(), "licenses");
        APILicensesResponse licenses = StringUtils.isBlank(response) ? null : new Gson().fromJson(response, APILicensesResponse.class);
        setLicenses(licenses);
    }

    /**
     * Fetches only when the store or the access-and-purchase feature is enabled, and posts the
     * request to the main looper instead of running it on the caller's thread.
     */
    public void loadLicenses() {
        if(StoreManager.getInstance().isEnabled() || ConfigManager.getInstance().getConfigApp().features.accessAndPurchase.getValue())
            new Handler(Looper.getMainLooper()).post(this::loadLicensesFromApi);
    }

    /**
     * Replaces all state: the maps are cleared first, so a null response leaves no licenses. Each
     * pack is added to the list of every project it names.
     */
    public void setLicenses(APILicensesResponse response) {
        Log.d("LicenseManager", "setLicenses: " + (response == null ? "" : response.toString()));

        clear();

        if(response == null)
            return;

        for(final APILicensePackInfo APILicensePackInfo : response.licenses) {
            for(final String projectId : APILicensePackInfo.projectIds) {
                ArrayList<LicensePackInfo> list = licensesByProjectId.get(projectId);

                if (list == null) {
                    list = new ArrayList<>();
                    licensesByProjectId.put(projectId, list);
                }

                LicensePackInfo licensePackInfo = new LicensePackInfo(APILicensePackInfo);
                list.add(licensePackInfo);

                // Store end date longest license
                if(APILicensePackInfo.getEndDate() == 0) {
                    // A stored 0 is never replaced by the check below: packs ending 0 then 200
                    // give 0, and packs ending 100 then 200 give 200.
                    expirationTimeByProjectId.put(projectId, 0L);
                }
                else {
                    Long longestEnd = expirationTimeByProjectId.get(projectId);
                    if (longestEnd == null || (longestEnd != 0L && longestEnd < APILicensePackInfo.getEndDate()))
                        expirationTimeByProjectId.put(projectId, APILicensePackInfo.getEndDate());
                }
            }
        }

        // Keyed by project id, so a later entry for the same project replaces an earlier one.
        for(APIExpiredBookInfo data : response.expiredBooks) {
            expiredBookInfos.put(data.projectId, new ExpiredBookInfo(data));
        }
    }

    /**
     * Returns seconds left only inside the warning window, else 0. An end 3 days away gives
     * 259,200; one 30 days away gives 0, the same as an unlimited license; a past end gives a
     * negative value.
     */
    public long getExpirationTime(Long expirationTime) {
        if(expirationTime == 0)
            return 0;

        long left = expirationTime - (System.currentTimeMillis() / 1000L);
        return left < expiryWarningSeconds ? left : 0;
    }

    /**
     * Order matters: hasNewLicenseSoonToExpire recomputes the expiring set, and that cached set is
     * then written with useCached true, so preferences change only when a new id appeared.
     */
    private void saveLicenses(APILicensesResponse response) {
        setLicenses(response);

        getApiDatabase().saveAPICall(ConfigManager.getInstance().getConfigApp().appStudio_id, UsersManager.getInstance().getUserId(), "licenses", response);

        if(hasNewLicenseSoonToExpire()) {
            EventsManager.getEventBus().post(new NewLicenseSoonToExpireEvent());
            saveLastExpiredLicenses(getExpiringLicenses(true));
        }
    }

    private void onLicensesLoaded(APILicensesResponse response) {
        Log.d("LicenseManager", "License loading successful!\n" + response.toString());
        // Applying and saving run on a new thread, off the API callback.
        new Thread(() -> saveLicenses(response)).start();
    }

    private void onLicenseLoadError(APIError error) {
        Log.d("LicenseManager", "Unable to retrieve licenses!\n" + error.getMessage());
    }

    private void loadLicensesFromApi() {
        // When no v2 service is registered, nothing is fetched and nothing is logged.
        APIServiceV2 api = (APIServiceV2) APIManager.getAPI("v2");
        if(api != null) {
            api.getLicenses(UsersManager.getInstance().getUserToken(), new APICallback<Object>() {
                @Override
                public void onError(APIError error) {
                    onLicenseLoadError(error);
                }

                @Override
                public void onSuccess(APIResponse<?> response) {
                    onLicensesLoaded((APILicensesResponse) response.getResponse());
                }
            });
        }
    }

    private IDatabaseApi getApiDatabase() {
        return (IDatabaseApi)DatabaseManager.getManagerByCategory("Api");
    }

    // Returns the cached set when useCached is true, otherwise recomputes it
    private Set<String> getExpiringLicenses(boolean useCached) {
        if(!useCached) {
            expiringLicenseIds.clear();

            final Long currentTime = System.currentTimeMillis() / 1000L;
            for(Map.Entry<String, Long> entry : expirationTimeByProjectId.entrySet()) {
                // Counts a project only when its end is set, still in the future and less than 14
                // days away: with now at 1,000, an end of 87,400 qualifies and one of 2,000,000
                // does not.
                if(entry.getValue() > 0 && entry.getValue() > currentTime && entry.getValue() - currentTime < expiryWarningSeconds) {
                    expiringLicenseIds.add(entry.getKey());
                }
            }
        }

        return expiringLicenseIds;
    }

    /**
     * Stored per user id in the user-preferences database and read back by getLastExpiredLicenses.
     */
    private void saveLastExpiredLicenses(Set<String> licenseIds) {
        final String userId = UsersManager.getInstance().getUserId();
        IDatabaseUserPreferences db = (IDatabaseUserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");
        db.saveExpiredLicenses(userId, licenseIds);
    }

    private Set<String> getLastExpiredLicenses() {
        final String userId = UsersManager.getInstance().getUserId();
        IDatabaseUserPreferences db = (IDatabaseUserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");
        return db.loadLastExpiredLicenses(userId);
    }
}
