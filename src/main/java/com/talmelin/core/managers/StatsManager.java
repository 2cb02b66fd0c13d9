/*
 * Holds the app's reading statistics in one shared instance: three aggregate AllStats fields plus
 * per-book and per-assignment maps. They are filled in one of two ways. When the internal
 * localStats flag is on, computeLocalStats rebuilds everything from the stats database and the
 * content catalog. Otherwise loadStats fetches from the server, caches the response JSON in the
 * API database, applies it and posts a StatsChangedEvent, while loadCachedStats restores the last
 * cached response without the network. saveStats and updateBookStats keep a single book's entry in
 * step as its local record is saved.
 */
package com.talmelin.core.managers;

import android.util.Log;

import com.google.gson.Gson;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v2.login.APILoginResponseDistrib;
import com.talmelin.core.apis.v2.login.APILoginResponseLMS;
import com.talmelin.core.apis.v2.login.APILoginResponseV2;
import com.talmelin.core.apis.v2.statistics.APIStatisticsResponse;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.database.core.IDatabaseApi;
import com.talmelin.core.database.core.IDatabaseStats;
import com.talmelin.core.events.statistics.StatsChangedEvent;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.services.ConnectivityService;
import com.talmelin.core.stats.BookStats;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Manages statistics
 */
public class StatsManager {

    /**
     * Created eagerly at class load; every caller shares the same fields and maps, which the load
     * methods replace or refill in place.
     */
    private static final StatsManager instance = new StatsManager();

    /**
     * Aggregates over both books and assignments; null until applyStats or computeLocalStats first
     * runs.
     */
    public APIStatisticsResponse.Stats.AllStats mAll;
    public APIStatisticsResponse.Stats.AllStats mAllBooks;
    public APIStatisticsResponse.Stats.AllStats mAllAssignments;

    /**
     * Keyed by project_id in project mode and in local computation, by id otherwise;
     * updateBookStats keys by the BookStats id.
     */
    public HashMap<String, APIStatisticsResponse.BookStat> mBooks = new HashMap<>();
    public HashMap<String, APIStatisticsResponse.AssignmentStat> mAssignments = new HashMap<>();

    /**
     * Get Instance ref
     *
     * @return Instance ref
     */
    public static StatsManager getInstance() {
        return instance;
    }

    /**
     * Get stats for specific Assignment
     *
     * @param id Assignment identifier
     * @return Stat informations
     */
    public APIStatisticsResponse.AssignmentStat getAssignmentStats(String id) {
        // Returns null for an unknown id or before any stats have been loaded.
        return mAssignments.get(id);
    }

    /**
     * Get all Assignment stats
     *
     * @return Stats informations
     */
    public Collection<APIStatisticsResponse.AssignmentStat> getAssignments() {
        // A live view of the map, not a copy, so a later reload that clears and refills the map
        // shows through to holders of this collection.
        return mAssignments.values();
    }

    /**
     * Get stats for specific Book
     *
     * @param id Book identifier
     * @return Stat informations
     */
    public APIStatisticsResponse.BookStat getBookStats(String id) {
        return mBooks.get(id);
    }

    /**
     * Get all Book stats
     *
     * @return Stats informations
     */
    public Collection<APIStatisticsResponse.BookStat> getBooks() {
        return mBooks.values();
    }

    /**
     * Get global stats
     *
     * @return Stats informations
     */
    public APIStatisticsResponse.Stats.AllStats getGlobalStats() {
        return mAll;
    }

    /**
     * Get cached stats
     */
    public void loadCachedStats() {
        // In local mode the cache is never read; stats are recomputed from the stats database
        // instead.
        if (ConfigManager.getInstance().getInternalConfig().localStats) {
            computeLocalStats();
        } else {
            IDatabaseApi apiDatabase = (IDatabaseApi) DatabaseManager.getManagerByCategory("Api");

            String stats = null;
            Object userInfos = UsersManager.getInstance().getUserInfos();
            String lastUserId = UsersManager.getInstance().getUserId();

            if (userInfos instanceof APILoginResponseV2) {
                // The first cache key part depends on the login response type and must match the
                // choice in cacheStatsResponse, or the saved response is never found; any other
                // login type leaves stats null and applies nothing.
                stats = apiDatabase.loadLastAPICall(ConfigManager.getInstance().getConfigApp().editor, lastUserId, "stats");
            } else if (userInfos instanceof APILoginResponseDistrib) {
                stats = apiDatabase.loadLastAPICall(ConfigManager.getInstance().getConfigApp().appStudio_id, lastUserId, "stats");
            } else if (userInfos instanceof APILoginResponseLMS) {
                stats = apiDatabase.loadLastAPICall(ConfigManager.getInstance().getConfigApp().workspace_id, lastUserId, "stats");
            }

            if (stats != null) {
                // Exceptions from Gson or applyStats are only logged; fields assigned before the
                // failure stay as assigned, and no event is posted here in either case.
                try {
                    applyStats(new Gson().fromJson(stats, APIStatisticsResponse.class));
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        Log.e("StatsManager", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Load stats
     */
    public void loadStats() {
        if (ConfigManager.getInstance().getInternalConfig().localStats) {
            computeLocalStats();

            // Local mode posts the success event synchronously, whereas loadCachedStats posts
            // none.
            EventsManager.getEventBus().post(new StatsChangedEvent(true));
        } else {
            // Offline, this returns without posting any event, so listeners see no failure.
            if (!ConnectivityService.isConnected()) {
                return;
            }

            String authToken = null;
            Object userInfos = UsersManager.getInstance().getUserInfos();

            // Only Distrib and LMS logins yield a token here; any other login leaves authToken
            // null and returns without a request or event.
            if (userInfos instanceof APILoginResponseDistrib) {
                authToken = ((APILoginResponseDistrib) userInfos).getSession();
            } else if (userInfos instanceof APILoginResponseLMS) {
                authToken = UsersManager.getInstance().getUserToken();
            }

            if (authToken == null) return;

            // On success the response is cached, then applied, then announced; on error only a
            // failure event is posted and the fields keep their previous values.
            APIManager.getCurrentAPI().getStatistics(authToken, new APICallback<APIStatisticsResponse>() {
                @Override
                public void onError(APIError error) {
                    handleError(error);
                }

                @Override
                public void onSuccess(APIResponse<?> response) {
                    APIStatisticsResponse statResponse = (APIStatisticsResponse) response.getResponse();
                    handleStatsResponse(statResponse);
                }
            });
        }
    }

    /**
     * <pre>
     * 	- Parse dateTime in UTC or ISO_8601 Format
     * </pre>
     *
     * @param dateStr dateTime String
     * @return parsed date, or null if parsing fails
     */
    public static Date convertDate(String dateStr) {
        // A string ending in Z is parsed with a literal Z in UTC; any other string must carry a
        // numeric offset such as +0100 for the Z pattern letter. A null dateStr throws
        // NullPointerException at endsWith.
        SimpleDateFormat format;
        if (dateStr.endsWith("Z")) {
            format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        } else {
            format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        }

        try {
            // A string matching neither pattern makes parse throw, so the caller gets null rather
            // than an exception.
            return format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    //region Private Methods
    private IDatabaseStats getStatsDatabase() {
        return (IDatabaseStats) DatabaseManager.getManagerByCategory("Stats");
    }

    private void handleError(APIError error) {
        Log.d("StatsManager", "onError " + error.getMessage());
        EventsManager.getEventBus().post(new StatsChangedEvent(false));
    }

    private void handleStatsResponse(APIStatisticsResponse response) {
        Log.d("StatsManager", "onSuccess " + new Gson().toJson(response));

        // Caching comes before applying, so the raw response is stored even if applyStats then
        // throws, in which case the success event is not posted.
        cacheStatsResponse(response);
        applyStats(response);
        EventsManager.getEventBus().post(new StatsChangedEvent(true));
    }

    /**
     * Replaces all held stats with the response; response.statistics must be non-null or this
     * throws before any field changes.
     */
    private void applyStats(APIStatisticsResponse response) {
        mAll = response.statistics.all;
        mAllBooks = response.statistics.books;
        mAllAssignments = response.statistics.assignments;

        // Cleared before refilling so entries absent from the new response do not linger; a null
        // list leaves the map empty.
        mAssignments.clear();

        if (response.assignments != null) {
            for (APIStatisticsResponse.ContentStat stat : response.assignments) {
                // Each element is declared as ContentStat and is cast to AssignmentStat for
                // storage.
                mAssignments.put(stat.id, (APIStatisticsResponse.AssignmentStat)stat);
            }
        }

        mBooks.clear();

        if (response.books != null) {
            // Project mode keys books by project_id, otherwise by id; callers of getBookStats must
            // pass the matching identifier.
            if (ContentManager.getInstance().isProjectMode()) {
                for (APIStatisticsResponse.BookStat stat : response.books) {
                    mBooks.put(stat.project_id, stat);
                }
            } else {
                for (APIStatisticsResponse.ContentStat stat : response.books) {
                    mBooks.put(stat.id, (APIStatisticsResponse.BookStat)stat);
                }
            }
        }
    }

    /**
     * Uses the same login-type key choice as loadCachedStats; for any other login type nothing is
     * cached.
     */
    private void cacheStatsResponse(APIStatisticsResponse response) {
        IDatabaseApi apiDatabase = (IDatabaseApi) DatabaseManager.getManagerByCategory("Api");

        Object userInfos = UsersManager.getInstance().getUserInfos();
        String lastUserId = UsersManager.getInstance().getUserId();

        if (userInfos instanceof APILoginResponseV2) {
            apiDatabase.saveAPICall(ConfigManager.getInstance().getConfigApp().editor, lastUserId, "stats", response);
        } else if (userInfos instanceof APILoginResponseDistrib) {
            apiDatabase.saveAPICall(ConfigManager.getInstance().getConfigApp().appStudio_id, lastUserId, "stats", response);
        } else if (userInfos instanceof APILoginResponseLMS) {
            apiDatabase.saveAPICall(ConfigManager.getInstance().getConfigApp().workspace_id, lastUserId, "stats", response);
        }
    }

    /**
     * Each stored record is matched first as an assignment, then as a book or project; a record
     * matching neither adds no entry. Counts, started items and averages are rebuilt from scratch
     * on every call.
     */
    private void computeLocalStats() {
        ArrayList<BookStats> allStats = getStatsDatabase().loadAllBooksStats(UsersManager.getInstance().getUserId());

        BookStats globalStats = new BookStats("all");

        mAll = new APIStatisticsResponse.Stats.AllStats();
        mAllBooks = new APIStatisticsResponse.Stats.AllStats();
        mAllAssignments = new APIStatisticsResponse.Stats.AllStats();

        mAssignments.clear();
        mBooks.clear();

        // Running sums and counts of individual exercise results, kept apart for books and
        // assignments and turned into averages after the loop.
        double averageBookScore = 0, averageBookScoreCount = 0, averageAssignmentScore = 0, averageAssignmentScoreCount = 0;

        // Counts come from the content catalog, so they include items never opened, while started
        // only counts records that matched content.
        mAllAssignments.count = ContentManager.getInstance().getAssignments().size();
        mAllBooks.count = ContentManager.getInstance().getShelfBooks().size();
        mAll.count = mAllAssignments.count + mAllBooks.count;
        
        // The UTC zone is set so that last_activity matches the literal Z at the end of the
        // pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        for (BookStats stats : allStats) {
            globalStats.setTotalReadingSession(globalStats.getTotalReadingSession() + stats.getTotalReadingSession());
            globalStats.setTotalReadingTime(globalStats.getTotalReadingTime() + stats.getTotalReadingTime());

            Assignment assignment = ContentManager.getInstance().getAssignment(stats.id);
            if (assignment != null) {

                APIStatisticsResponse.AssignmentStat assignmentStat = new APIStatisticsResponse.AssignmentStat();
                assignmentStat.id = assignment.getId();
                assignmentStat.cover = "";
                assignmentStat.title = assignment.getTitle();

                // Mode 1 maps to evaluation; any other mode maps to training.
                assignmentStat.type = assignment.getMode() == 1 ? "evaluation" : "training";

                assignmentStat.statistics.average_score = stats.getAverageResult();
                assignmentStat.statistics.pages_read = stats.pagesRead.size();
                assignmentStat.statistics.pages_total = assignment.getCountContents();
                // Narrowed to int, so a reading time beyond the int range wraps.
                assignmentStat.statistics.time_spent = (int) (long) stats.getTotalReadingTime();
                // lastOpened is read as epoch milliseconds and written in UTC with a literal Z,
                // the form convertDate's first branch parses back.
                assignmentStat.statistics.last_activity = format.format(new Date((long) stats.lastOpened));

                mAll.time_spent += assignmentStat.statistics.time_spent;
                mAll.started += 1;
                // These per-item score sums are overwritten at the end by averages over exercise
                // results.
                mAll.average_score += assignmentStat.statistics.average_score;

                mAllAssignments.time_spent += assignmentStat.statistics.time_spent;
                mAllAssignments.started += 1;
                mAllAssignments.average_score += assignmentStat.statistics.average_score;

                mAssignments.put(assignmentStat.id, assignmentStat);

                // Every exercise result weighs the same, not every item: results 80 and 60 in one
                // assignment and 100 in another give (80+60+100)/3 = 80, not the mean of item
                // averages, 85.
                if (stats.exercises.values().size() > 0) {
                    for (Double result : stats.exercises.values()) {
                        averageAssignmentScore += result;
                        averageAssignmentScoreCount++;
                    }
                }
            } else {
                Book book;

                // Library apps resolve ids as projects; other app types resolve them as books.
                if (ConfigManager.getInstance().getConfigApp().getAppType() == ConfigApp.AppType.Library) {
                    book = ContentManager.getInstance().getProject(stats.id);
                } else {
                    book = ContentManager.getInstance().getBook(stats.id);
                }

                if (book != null) {
                    APIStatisticsResponse.BookStat bookStat = new APIStatisticsResponse.BookStat();
                    bookStat.project_id = book.getProjectId();
                    bookStat.id = book.getId();
                    bookStat.book_content_id = book.getProjectId();
                    bookStat.newapi_id = book.getApiId();
                    bookStat.title = book.getTitle();
                    bookStat.cover = book.getCover();

                    bookStat.statistics.pages_read = stats.pagesRead.size();
                    bookStat.statistics.pages_total = book.getPageCount();
                    bookStat.statistics.time_spent = (int) (long) stats.getTotalReadingTime();
                    bookStat.statistics.last_activity = format.format(new Date((long) stats.lastOpened));

                    mAll.time_spent += bookStat.statistics.time_spent;
                    mAll.started += 1;
                    mAll.average_score += bookStat.statistics.average_score;

                    mAllBooks.time_spent += bookStat.statistics.time_spent;
                    mAllBooks.started += 1;
                    mAllBooks.average_score += bookStat.statistics.average_score;

                    // Keyed by project_id whatever the project mode, unlike applyStats.
                    mBooks.put(bookStat.project_id, bookStat);

                    if (stats.exercises.values().size() > 0) {
                        for (Double result : stats.exercises.values()) {
                            averageBookScore += result;
                            averageBookScoreCount++;
                        }
                    }
                }
            }
        }

        // Zero when no results were seen, which avoids dividing by zero.
        mAllAssignments.average_score = averageAssignmentScoreCount > 0 ? averageAssignmentScore / averageAssignmentScoreCount : 0;
        mAllBooks.average_score = averageBookScoreCount > 0 ? averageBookScore / averageBookScoreCount : 0;

        // Merged only after both per-category averages are set, so mAll pools every result: books
        // with results summing 150 over 2, plus assignments with 90 over 1, give a books average
        // of 75 and an overall average of 240/3 = 80.
        averageBookScore += averageAssignmentScore;
        averageBookScoreCount += averageAssignmentScoreCount;

        mAll.average_score = averageBookScoreCount > 0 ? averageBookScore / averageBookScoreCount : 0;
    }

    //endregion

    //region Public Methods
    public void updateBookStats(BookStats stats) {
        // Always resolves through getProject, whatever the app type; an unknown id leaves mBooks
        // unchanged.
        Book book = ContentManager.getInstance().getProject(stats.id);

        if (book != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            // An existing entry is updated in place, so references already handed out see the new
            // values; otherwise a new entry is stored under the record's id.
            APIStatisticsResponse.BookStat bookStat = mBooks.get(stats.id);
            if (bookStat == null) {
                bookStat = new APIStatisticsResponse.BookStat();
                mBooks.put(stats.id, bookStat);
            }

            bookStat.project_id = book.getProjectId();
            bookStat.id = book.getId();
            bookStat.book_content_id = book.getProjectId();
            bookStat.newapi_id = book.getApiId();
            bookStat.title = book.getTitle();
            bookStat.cover = book.getCover();

            bookStat.statistics.pages_read = stats.pagesRead.size();
            bookStat.statistics.pages_total = book.getPageCount();
            bookStat.statistics.time_spent = (int) (long) stats.totalReadingTime;
            bookStat.statistics.last_activity = format.format(new Date((long) stats.lastOpened));
        }
    }

    /**
     * Memory is updated before the record is persisted; no StatsChangedEvent is posted.
     */
    public void saveStats(String bookId, String userId, BookStats stats) {
        updateBookStats(stats);
        getStatsDatabase().saveBookStats(bookId, userId, stats);
    }

    /**
     * Reads one record from the stats database and leaves the manager's fields untouched, unlike
     * the no-argument loadStats.
     */
    public BookStats loadStats(String bookId, String userId) {
        return getStatsDatabase().loadBookStats(bookId, userId);
    }
    //endregion
}
